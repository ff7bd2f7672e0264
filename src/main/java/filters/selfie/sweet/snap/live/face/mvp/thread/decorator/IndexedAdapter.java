/*
 * Fills a RecyclerView with plain Views, one per colour in indices, each sized width by height. A
 * tap passes the swatch's colour value, not its position, to listener.onItemSelected.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The background colours as a strip of width x height swatches. A tap hands the swatch's colour
 * to the listener's onItemSelected.
 */
public class IndexedAdapter extends RecyclerView.Adapter<IndexedAdapter.SwatchHolder> implements View.OnClickListener {

    public static int[] indices = {
            Color.WHITE, Color.BLACK, Color.LTGRAY, Color.DKGRAY, 0xFFE53935, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF009688, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63, 0xFF795548
    };

    private final CollageItemAdapter.OnItemClickListener listener;
    private final int width;
    private final int height;
    private RecyclerView recyclerView;

    public IndexedAdapter(CollageItemAdapter.OnItemClickListener listener, int width, int height) {
        this.listener = listener;
        this.width = width;
        this.height = height;
    }

    static class SwatchHolder extends RecyclerView.ViewHolder {
        SwatchHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is built in code and gets the adapter as its click listener once here, so
        // recycled holders keep it and binding only has to set the colour.
        View swatch = new View(parent.getContext());
        swatch.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        swatch.setOnClickListener(this);
        return new SwatchHolder(swatch);
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        holder.itemView.setBackgroundColor(indices[position]);
    }

    @Override
    public int getItemCount() {
        return indices.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept so onClick can map a tapped view back to its adapter position.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        // The position is looked up at tap time rather than stored in the holder, so it stays
        // right after views are recycled; NO_POSITION, as for a view being removed, is ignored.
        int position = recyclerView.getChildAdapterPosition(v);
        if (position != RecyclerView.NO_POSITION) {
            listener.onItemSelected(indices[position]);
        }
    }
}
