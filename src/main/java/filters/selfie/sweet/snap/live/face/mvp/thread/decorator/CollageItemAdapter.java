/*
 * Shows a list of FrameItem thumbnails in a RecyclerView, highlights one selected row with a
 * background colour and reports taps to a listener. Each row inflated from layoutId gets this
 * adapter as its click listener, and onClick turns the tapped view into a position through the
 * RecyclerView saved when the adapter was attached. onItemClick then calls one of the two listener
 * methods, chosen by withItemData, and may move the selection. setSelectedPosition refreshes the
 * old and the new row, so onBindViewHolder repaints both with the right colour.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import model.FrameItem;

import beauty.picshop.filters.selfie.R;

import com.squareup.picasso.Picasso;

import utils.AppUtils;

import app.adapter.ItemAdapterBase;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CollageItemAdapter extends ItemAdapterBase<CollageItemAdapter.ItemViewHolder> implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemSelected(int position);

        void onItemDataClick(FrameItem frameItem, int position);
    }

    /**
     * Called without a null check on every click, so it must be set.
     */
    OnItemClickListener listener;
    public ArrayList<FrameItem> items;
    private int layoutId;
    int normalColor;
    RecyclerView recyclerView;
    int selectedColor;
    /**
     * Starts at 0, so the first row is highlighted until the selection is moved or cleared; -1
     * means no row is selected.
     */
    int selectedPosition;
    boolean selectOnClick = true;
    /**
     * Picks which listener method a click calls, and keeps the layout's own icon scale type
     * instead of centre-cropping.
     */
    boolean withItemData = false;


    public CollageItemAdapter(Context context, ArrayList<FrameItem> items, OnItemClickListener onItemClickListener, int normalColor, int selectedColor, boolean withItemData, boolean selectOnClick, int layoutId) {
        this.items = items;
        this.listener = onItemClickListener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.withItemData = withItemData;
        this.selectOnClick = selectOnClick;
        this.layoutId = layoutId;
        AppUtils.calculateSize(context, 1, 500F);
    }

    @Override
    public void clearSelection() {
        // Triggers no refresh, so rows already on screen keep their highlight until they are bound
        // again.
        this.selectedPosition = -1;
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        private RelativeLayout itemLayout;

        public ItemViewHolder(View itemView, boolean withItemData) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.image_view_collage_icon);
            this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.itemView);
            if (!withItemData) {
                this.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        FrameItem item = this.items.get(position);
        loadImage(holder, item, position);
        // Both branches set the colour, so a recycled row never keeps the highlight of the item it
        // showed before.
        if (this.selectedPosition == position) {
            holder.itemLayout.setBackgroundColor(this.selectedColor);
        } else {
            holder.itemLayout.setBackgroundColor(this.normalColor);
        }
    }

    public void onItemClick(int current) {
        if (this.withItemData) {
            // The item is read from the current list at click time, so it matches the row the user
            // tapped.
            this.listener.onItemDataClick(this.items.get(current), current);
        } else {
            this.listener.onItemSelected(current);
        }
        // When selectOnClick is false, the listener is told but the highlight stays where it was.
        if (this.selectOnClick) {
            setSelectedPosition(current);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null root means the layout params of the XML root are not applied; the class-level
        // SuppressLint silences the lint warning about this.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, null);
        ItemViewHolder itemViewHolder = new ItemViewHolder(itemView, this.withItemData);
        // This one adapter handles clicks for every row and works out the position in onClick.
        itemView.setOnClickListener(this);
        return itemViewHolder;
    }

    public void setItems(ArrayList<FrameItem> items) {
        // Keeps a reference to the caller's list rather than a copy and redraws every row;
        // selectedPosition is not reset.
        this.items = items;
        notifyDataSetChanged();
    }

    // Loads the item thumbnail either from a local file path or from the item's source.
    public void loadImage(ItemViewHolder holder, FrameItem item, int position) {
        // Here the name holds a file path; if that file is missing, no load is started and the
        // icon shows the placeholder instead of a recycled row's image.
        if (item.fromName) {
            File file = new File(item.getName());
            if (file.exists()) {
                // A width of 400 with height 0 keeps the aspect ratio, for example 1200x800
                // becomes 400x267, and onlyScaleDown leaves a 300x200 image at its own size.
                Picasso.get().load(Uri.fromFile(file)).resize(400, 0).onlyScaleDown().placeholder(R.color.place_holder_even).into(holder.icon);
            } else {
                Picasso.get().cancelRequest(holder.icon);
                holder.icon.setImageResource(R.color.place_holder_even);
            }
        } else {
            Picasso.get().load(item.type).resize(400, 0).onlyScaleDown().placeholder(R.color.place_holder_even).into(holder.icon);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        // The old row is refreshed before the field is overwritten so that it rebinds with
        // normalColor. For example, going from 2 to 5 rebinds row 2 as normal and row 5 as
        // selected.
        notifyItemChanged(this.selectedPosition);
        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Saved so that onClick can map a clicked view back to its adapter position.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        int position = this.recyclerView.getChildAdapterPosition(v);
        // NO_POSITION comes back when the view has no valid position at that moment, and such taps
        // are ignored.
        if (position != RecyclerView.NO_POSITION) {
            onItemClick(position);
        }
    }
}
