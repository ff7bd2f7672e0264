/*
 * Binds each path by decoding the file twice on the calling thread. The first pass reads only the
 * size; the second decodes at a power-of-two sample size. Clicks go to the listener given to
 * setOnItemClickListener, which is read at tap time, so it may be set after cells are bound.
 */
package images;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import beauty.picshop.filters.selfie.R;

/**
 * The saved-pictures grid: one cell per picture file path, showing a reduced copy of the picture;
 * a tap reports the cell's view and position.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    private static final int THUMBNAIL_SIZE = 256;
    private final Context context;
    private final List<String> paths;
    private OnItemClickListener onItemClickListener;

    public ImageAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.uitem_collection_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        String path = paths.get(position);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample while both sides would stay at least 256 px; for 4000x3000 it stops
        // at 8, giving 500x375. An unreadable file reports -1 sizes, so the sample stays 1 and the
        // null decode clears the cell.
        while (bounds.outWidth / (options.inSampleSize * 2) >= THUMBNAIL_SIZE
                && bounds.outHeight / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
        // Setting the click listener on each bind replaces the one a recycled holder carried.
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because items may have moved since binding;
            // NO_POSITION means the holder is leaving the list.
            int adapterPosition = holder.getAdapterPosition();
            if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells.
        return paths == null ? 0 : paths.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_collection);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
