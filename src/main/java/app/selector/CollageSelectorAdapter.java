/*
 * Shows an array of colours as a row of square swatches built in code and tracks one chosen
 * position. onCreateViewHolder wraps each swatch in a padded frame and makes the adapter its click
 * listener, and onBindViewHolder paints the swatch and gives the chosen frame a dark grey border.
 * A click looks the frame's position up in the RecyclerView, moves the selection there and reports
 * it to the SelectionListener, while setSelectedIndex moves it without telling anyone.
 */
package app.selector;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemAdapterBase;

import utils.AppUtils;

/**
 * A strip of colour swatches; the tapped one is framed and reported by its position.
 */
public class CollageSelectorAdapter extends ItemAdapterBase<CollageSelectorAdapter.SwatchHolder> implements View.OnClickListener {

    public interface SelectionListener {
        void onSelected(int position);

        void onSelectedIndex(int index, int newSelectedIndex);
    }

    private final Activity activity;
    private final RecyclerView recyclerView;
    private final int[] colors;
    private SelectionListener selectionListener;
    /**
     * -1 means no swatch is chosen; any other value is an index into colors.
     */
    private int selectedPosition = -1;

    public CollageSelectorAdapter(Activity activity, RecyclerView recyclerView, int[] colors) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.colors = colors;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /** Marks the swatch at index as chosen (-1: none), without telling the listener. */
    public void setSelectedIndex(int index) {
        selectedPosition = index;
        notifyDataSetChanged();
    }

    @Override
    public void clearSelection() {
        // Only the field is reset here; frames already drawn keep their border until they are next
        // bound.
        selectedPosition = -1;
    }

    static class SwatchHolder extends RecyclerView.ViewHolder {
        final View swatch;

        SwatchHolder(FrameLayout frame, View swatch) {
            super(frame);
            this.swatch = swatch;
        }
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = AppUtils.calculateSize(activity, 1, 48f);
        // The padding is the strip of frame left around the swatch, which shows the frame's
        // background as a border when the swatch is chosen.
        int padding = AppUtils.calculateSize(activity, 1, 4f);
        FrameLayout frame = new FrameLayout(activity);
        frame.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        frame.setPadding(padding, padding, padding, padding);
        View swatch = new View(activity);
        frame.addView(swatch, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.setOnClickListener(this);
        return new SwatchHolder(frame, swatch);
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        holder.swatch.setBackgroundColor(colors[position]);
        holder.itemView.setBackgroundColor(position == selectedPosition ? Color.DKGRAY : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is the frame itself, so the RecyclerView maps it back to its adapter
        // position. NO_POSITION, as for a row being removed, makes the click do nothing.
        int position = recyclerView.getChildAdapterPosition(v);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int previous = selectedPosition;
        selectedPosition = position;
        // Both the old and the new row are rebound, so the old border turns transparent and the
        // new one dark grey without redrawing the whole strip.
        notifyItemChanged(previous);
        notifyItemChanged(position);
        if (selectionListener != null) {
            selectionListener.onSelectedIndex(position, selectedPosition);
        }
    }
}
