/*
 * Lists frames or frame categories as image tiles with an optional caption and a selection mark,
 * and reports taps and selection changes to listeners the caller sets. Items of type 3 are loaded
 * from the assets, and all others from files on disk. The selected row is tracked by position
 * alone. setSelectedPosition only records it and tells the listener, so rows show the new mark
 * once they are bound again.
 */
package u2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import beauty.picshop.filters.selfie.R;
import model.StickerItem;

/** A frame list: categories (with their folder names) or the frames of one category. */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
    private final List<StickerItem> items;
    private final Context context;
    private final boolean isCategoryList;
    private final int layoutRes;
    private List<String> folderNames;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    private OnItemClickListener itemClickListener;
    private OnSelectionChangedListener selectionChangedListener;

    public FrameAdapter(List<StickerItem> items, Context context, boolean isCategoryList, int layoutRes) {
        this.items = items;
        this.context = context;
        this.isCategoryList = isCategoryList;
        this.layoutRes = layoutRes;
    }

    public void setFolderNames(List<String> folderNames) {
        this.folderNames = folderNames;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    /** Marks position and tells the selection listener which row lost the mark. */
    public void setSelectedPosition(int position) {
        // On the first selection old is -1, and choosing the same row again passes the same
        // position twice.
        int old = selectedPosition;
        selectedPosition = position;
        if (selectionChangedListener != null)
            selectionChangedListener.onSelectionChanged(old, position);
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {
        StickerItem item = items.get(position);
        // Type 3 paths are relative to the assets root and become asset uris, while any other type
        // is read as a file path.
        if (item.getType() == 3)
            Picasso.get().load("file:///android_asset/" + item.getPath()).fit().centerInside().into(holder.image);
        else
            Picasso.get().load(new File(item.getPath())).fit().centerInside().into(holder.image);
        // The name view may be absent from the layout, in which case findViewById left it null.
        // Captions show only in category lists, and a position past the end of folderNames gets an
        // empty caption.
        if (holder.name != null)
            holder.name.setText(isCategoryList && folderNames != null && position < folderNames.size() ? folderNames.get(position) : "");
        // INVISIBLE rather than GONE keeps the mark's space, so tiles keep their size when the
        // selection moves.
        holder.selectionIndicator.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        // The item is fixed at bind time, while the position is read at tap time.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null)
                itemClickListener.onItemClick(item, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        public View selectionIndicator;

        FrameViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.frame_item_image);
            name = itemView.findViewById(R.id.frame_item_name);
            selectionIndicator = itemView.findViewById(R.id.frame_item_selected);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(StickerItem item, int position);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int oldPosition, int newPosition);
    }
}
