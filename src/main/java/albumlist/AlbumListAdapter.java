/*
 * Turns a list of album covers into rows of a RecyclerView: onCreateViewHolder inflates the row
 * layout and AlbumHolder finds its three views once, onBindViewHolder fills them from the cover at
 * that position, and a tap goes to OnAlbumSelectedListener with the row's current position. The
 * covers list is held by reference, not copied, so the caller owns it and must notify the adapter
 * after changing it.
 */
package albumlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import beauty.picshop.filters.selfie.R;
import image.AlbumRepository;
import photo.PhotoItem;

/**
 * The chooser's album list: one row per album cover (thumbnail, name, photo count); a tap reports
 * the album's position, which is its index in the chooser's albums.
 */
public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumHolder> {
    private final Context context;
    private final List<PhotoItem> covers;
    private final Bitmap placeholder;
    private final OnAlbumSelectedListener listener;

    /** placeholder is shown for a cover whose thumbnail cannot be loaded (null: none). */
    public AlbumListAdapter(Context context, List<PhotoItem> covers, Bitmap placeholder, OnAlbumSelectedListener listener) {
        this.context = context;
        this.covers = covers;
        this.placeholder = placeholder;
        this.listener = listener;
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(context).inflate(R.layout.ulayout_album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        PhotoItem cover = covers.get(position);
        // The thumbnail is fetched on each bind from the cover's id and orientation. A null result
        // shows the placeholder, which may itself be null and leave the image empty.
        Bitmap bitmap = AlbumRepository.loadBitmap(context, cover.getId(), cover.getOrientation());
        holder.coverImage.setImageBitmap(bitmap != null ? bitmap : placeholder);
        holder.nameText.setText(cover.getName());
        holder.countText.setText(String.valueOf(cover.getCount()));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than taken from the bind, because rows can
            // move after binding. NO_POSITION, as during a pending layout change, makes the tap do
            // nothing.
            int adapterPosition = holder.getAdapterPosition();
            if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                listener.onAlbumSelected(adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return covers == null ? 0 : covers.size();
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {
        final ImageView coverImage;
        final TextView nameText;
        final TextView countText;

        AlbumHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.img_album_cover);
            nameText = itemView.findViewById(R.id.tv_album_name);
            countText = itemView.findViewById(R.id.tv_album_count);
        }
    }

    public interface OnAlbumSelectedListener {
        void onAlbumSelected(int position);
    }
}
