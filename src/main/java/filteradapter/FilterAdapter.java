/*
 * A filter thumbnail strip backed by a list of entries. It marks the chosen row through the view's
 * selected state rather than a colour. Each bind passes the entry's bitmap to BitmapScaler.resize
 * with 100 by 100 and runs the filter over the whole result. A tap first moves the selection,
 * which rebinds and recomputes every thumbnail, and then tells the listener.
 */
package filteradapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import beauty.picshop.filters.selfie.R;
import filterentry.FilterEntry;
import filterlistener.FilterSelectListener;
import imaging.BitmapScaler;

/**
 * A strip of filter thumbnails: each row shows its filter applied to a small copy of the entry's
 * bitmap, and its name; a tap marks the row and tells the listener. selectedPosition is -1 while
 * nothing is chosen.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    /**
     * Held by reference, not copied, so changes to the caller's list show up only after a notify
     * call.
     */
    private final List<FilterEntry> entries;
    private final Context context;
    private final FilterSelectListener listener;
    private int selectedPosition = -1;

    public FilterAdapter(List<FilterEntry> entries, Context context, FilterSelectListener listener) {
        this.entries = entries;
        this.context = context;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinding every row runs the filter again for every visible thumbnail.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(context).inflate(R.layout.uitem_filter_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        FilterEntry entry = entries.get(position);
        holder.name.setText(entry.item.getName());
        // A null bitmap leaves the image empty. A filter of type 0 shows the resized bitmap
        // unfiltered, because FilterItem.apply returns its input as is.
        holder.image.setImageBitmap(entry.bitmap == null ? null : entry.item.apply(BitmapScaler.resize(entry.bitmap, 100, 100)));
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, so it stays correct after rows move; it is
            // RecyclerView.NO_POSITION (-1) if the row was removed.
            int pos = holder.getAdapterPosition();
            setSelectedPosition(pos);
            // The listener is called after the selection has already moved, so getSelectedPosition
            // already returns pos inside the callback.
            listener.onFilterSelected(entry, entry.item, pos);
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        FilterHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.filter_thumb_image);
            name = itemView.findViewById(R.id.filter_thumb_name);
        }
    }
}
