/*
 * Binds a list of ToolItems into tool buttons and remembers one chosen position. That row is drawn
 * with the item's selected icon and the selected text colour. A tap stores the position, rebinds
 * every row so the old highlight clears, then passes the position to the listener. reset clears
 * the choice without telling the listener.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import beauty.picshop.filters.selfie.R;
import model.ToolItem;

/**
 * The editor's tool menu: a tap marks the tool chosen and hands its position to the listener.
 */
public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolHolder> {

    public interface OnToolClickListener {
        /**
         * Receives the tapped adapter position, not a value read from the ToolItem.
         */
        void onToolSelected(int id);
    }

    private final List<ToolItem> items;
    private final Context context;
    private OnToolClickListener listener;
    /**
     * -1 means no tool is chosen, since no row can match it.
     */
    private int selectedPosition = -1;

    public ToolAdapter(List<ToolItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnToolSelectListener(OnToolClickListener listener) {
        this.listener = listener;
    }

    // No tool is chosen any more.
    public void reset() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public ToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ToolHolder(LayoutInflater.from(context).inflate(R.layout.uitem_slim_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(ToolHolder holder, int position) {
        ToolItem item = items.get(position);
        boolean selected = position == selectedPosition;
        holder.icon.setImageResource(selected ? item.selectedIconRes : item.iconRes);
        holder.title.setText(item.title);
        holder.title.setTextColor(ContextCompat.getColor(context, selected ? R.color.slim_tool_selected : R.color.slim_tool_normal));
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time rather than captured from position, because the holder may since
            // have been rebound to another row.
            int clicked = holder.getAdapterPosition();
            // NO_POSITION comes while the item is being removed or a layout is pending; the tap is
            // then ignored.
            if (clicked == RecyclerView.NO_POSITION) {
                return;
            }
            selectedPosition = clicked;
            // Every row is rebound because the previous choice may be on any visible row.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onToolSelected(clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ToolHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ToolHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.slim_tool_icon);
            title = itemView.findViewById(R.id.slim_tool_title);
        }
    }
}
