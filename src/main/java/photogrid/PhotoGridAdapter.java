/*
 * Shows either the saved pictures or the frame thumbnails as a grid, chosen once by whether photos
 * is null. The constructor fills frames only in frame mode. onBindViewHolder and getItemCount then
 * read whichever source is active, and a tap reports the tile's current adapter position to the
 * listener.
 */
package photogrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import beauty.picshop.filters.selfie.R;
import listener.ColorSelectListener;
import model.PhotoItem;

/**
 * A grid of the saved pictures, or, when photos is null, of the frames (the frame thumbnails in
 * the assets' frames folder). A tap tells the listener the tile's position.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {
    private final ArrayList<PhotoItem> photos;
    private final List<String> frames = new ArrayList<>();
    private final Context context;
    private final ColorSelectListener listener;

    /** maxCount caps the number of frame tiles (0 or less: all of them). */
    public PhotoGridAdapter(ArrayList<PhotoItem> photos, Context context, int maxCount, ColorSelectListener listener) {
        this.photos = photos;
        this.context = context;
        this.listener = listener;
        // Frame paths are asset uris that Picasso loads, and only .png names count. With maxCount
        // 3 and five pngs, the first three in listing order are kept. If listing fails, frames
        // stays empty and the grid shows nothing.
        if (photos == null) {
            try {
                String[] names = context.getAssets().list("frames");
                for (String name : names == null ? new String[0] : names) {
                    if (name.endsWith(".png") && (maxCount <= 0 || frames.size() < maxCount))
                        frames.add("file:///android_asset/frames/" + name);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.uitem_photo_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        // Photos are cropped to fill the tile, while frames are fitted inside it so the whole
        // frame shows.
        if (photos != null)
            Picasso.get().load(new File(photos.get(position).getPath())).fit().centerCrop().into(holder.image);
        else
            Picasso.get().load(frames.get(position)).fit().centerInside().into(holder.image);
        // The position is read at tap time, so tiles that moved since binding report where they
        // are now.
        holder.itemView.setOnClickListener(v -> listener.onItemSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return photos != null ? photos.size() : frames.size();
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        PhotoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_photo_grid);
        }
    }
}
