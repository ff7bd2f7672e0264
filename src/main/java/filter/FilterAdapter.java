/*
 * A filter thumbnail strip whose count, row names, previews and click handling all come from a
 * FilterAdapterCallback. Each bind asks the callback for a new preview by name, with no caching
 * here. A click only reports the row's current adapter position. The red highlight moves only when
 * the callback or another caller calls setSelectedIndex.
 */
package filter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import android.graphics.Bitmap;

import beauty.picshop.filters.selfie.R;

/** A strip of named filters whose rows, thumbnails and clicks come from a FilterAdapterCallback. */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {
    private final FilterAdapterCallback callback;
    /**
     * Index of the row with a red background; -1, or any index outside the list, highlights none.
     */
    private int selectedIndex = -1;

    public FilterAdapter(FilterAdapterCallback callback) {
        this.callback = callback;
    }

    /** Marks one row; -1 clears the mark. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Rebinding every row also rebuilds every thumbnail through createPreview.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.uitem_filter_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        String name = callback.getName(position);
        holder.name.setText(name);
        // The preview is created on each bind, so scrolling back to a row creates it again.
        holder.image.setImageBitmap(callback.createPreview(name));
        holder.itemView.setBackgroundColor(position == selectedIndex ? Color.RED : Color.TRANSPARENT);
        // The position is read at click time rather than at bind time, so it follows later inserts
        // and removals. It is RecyclerView.NO_POSITION (-1) if the row was removed before the tap.
        holder.itemView.setOnClickListener(v -> callback.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return callback.getCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.filter_thumb_image);
            name = itemView.findViewById(R.id.filter_thumb_name);
        }
    }

    public interface FilterAdapterCallback {
        int getCount();

        String getName(int index);

        void onItemClick(int index);

        Bitmap createPreview(String name);
    }
}
