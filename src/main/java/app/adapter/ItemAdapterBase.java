package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter whose highlighted row can be cleared from outside.
 */
public abstract class ItemAdapterBase<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract void clearSelection();
}
