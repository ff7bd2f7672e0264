/*
 * Binds StickerItem entries into RecyclerView rows of a caller-chosen layout, loading each image
 * with Picasso from a URL, drawable resource, file or asset according to the item's type. Rows
 * also fill an optional title, sticker count, type label and selection mark when the layout has
 * those views. items is the list on screen and allItems the unfiltered one; the name filter swaps
 * items while allItems stays, and setItems replaces both. Taps go to an item click or action
 * listener, a bind listener can decorate rows that have a status image, and setSelectedPosition
 * redraws the old and new selected rows.
 */
package ui.sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.filters.selfie.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import listener.ColorSelectListener;
import model.StickerItem;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> implements Filterable {

    private Context context;
    /**
     * List currently shown, possibly a filtered subset; every position passed to listeners indexes
     * into it.
     */
    private List<StickerItem> items;

    /**
     * Row layout inflated for each view holder.
     */
    private int layoutId;

    /**
     * Pixel radius from a dimension resource, applied only when roundedCorners is on.
     */
    private int     cornerRadius;
    /**
     * Cast to int in onCreateViewHolder; values of 0 or less keep the size from the layout.
     */
    private float itemWidth;
    private float itemHeight;

    /**
     * When true and resizeToFit is false, images are fitted to the view and center-cropped.
     */
    private boolean fadeIn           = true;
    private boolean roundedCorners;
    /**
     * Takes precedence over fadeIn: images are scaled to 400 px wide instead.
     */
    private boolean resizeToFit;
    private boolean showBackground   = true;
    private boolean showMoreButton   = false;

    private OnStickerActionListener             actionListener;
    private OnStickerClickListener              itemClickListener;
    private OnStickerMoreListener moreListener;
    private StickerListener                  selectListener;
    private OnStickerBindListener bindListener;

    private List<StickerItem> allItems;
    /**
     * -1 means no row shows the selection mark.
     */
    public int selectedPosition = -1;

    /**
     * Starts as a resource id, but each bind replaces it with a colour value before use.
     */
    protected int placeholderColor = R.color.placeholder_bg;

    public StickerAdapter(List<StickerItem> items, Context context, int layoutId) {
        this.items = items;
        // Both fields start as the same list; filtering builds new lists and does not change this
        // one.
        this.allItems = items;
        this.context = context;
        this.layoutId = layoutId;
        // The dimension is truncated to whole pixels.
        this.cornerRadius = (int) context.getResources().getDimension(R.dimen.radius_item_main_list);
    }

    /** A strip of pack thumbnails: a tap tells listener the position. */
    public StickerAdapter(List<StickerItem> items, Context context, ColorSelectListener listener) {
        this(items, context, R.layout.uitem_sticker_thumb);
        // The colour-select listener receives only the tapped position, not the item.
        setItemClickListener((item, position) -> listener.onItemSelected(position));
    }

    public void setItems(List<StickerItem> items) {
        // Resets any filter result, since the shown and full lists both become the new list.
        this.items = items;
        this.allItems = items;
        notifyDataSetChanged();
    }

    public StickerItem getItem(int position){
        // Indexes the current list, so after filtering position 0 is the first match, not the
        // first item overall.
        return items.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test on the item name: "Cat" keeps
                // "Wild cats". An empty query restores the full list.
                String charString = charSequence.toString();
                // The result goes only to publishResults, which sets items on the UI thread.
                List<StickerItem> result;
                if (charString.isEmpty()) {
                    result = allItems;
                } else {
                    List<StickerItem> filterList = new ArrayList<StickerItem>();
                    for (StickerItem row : allItems) {

                        // filter by name
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filterList.add(row);
                        }
                    }
                    result = filterList;
                }

                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // Runs on the UI thread after performFiltering, so the list swap and refresh
                // happen together.
                items = (ArrayList<StickerItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //region ViewHolder
    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        /**
         * onBindViewHolder checks most of these for null, so one holder class serves layouts that
         * omit some views.
         */
        private ImageView     frameImage;
        private ImageView     statusImage;
        private RelativeLayout moreView;
        private FrameLayout adsContainer;
        private LinearLayout freeLayout;
        private ImageView selectedImage;

        private TextView titleText;
        private TextView subtitleText;
        private TextView typeText;

        public StickerViewHolder(View itemView) {
            super(itemView);
            frameImage = itemView.findViewById(R.id.imv_item_sticker_frame);
            statusImage = itemView.findViewById(R.id.imv_item_sticker_status);
            selectedImage = itemView.findViewById(R.id.imv_item_selected);

            titleText = itemView.findViewById(R.id.txt_shop_title);
            typeText = itemView.findViewById(R.id.txtType);
            subtitleText = itemView.findViewById(R.id.txt_shop_sub);
            freeLayout = itemView.findViewById(R.id.ll_shop_free);
            adsContainer = itemView.findViewById(R.id.rlt_item_sticker_banner_ads);
        }

        /**
         * Only positive sizes override the layout params; 0 leaves the inflated size.
         */
        public void setImageSize(int width, int height) {
            if (width > 0) {
                this.frameImage.getLayoutParams().width = width;
            }
            if (height > 0) {
                this.frameImage.getLayoutParams().height = height;
            }
        }
    }
    //endregion

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout chosen in the constructor and applies itemWidth/itemHeight to the
        // image.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        StickerViewHolder viewHolder = new StickerViewHolder(itemView);
        viewHolder.setImageSize((int) itemWidth, (int) itemHeight);
        return viewHolder;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    //region Bind View
    @Override
    public void onBindViewHolder(final StickerViewHolder holder, final int position) {
        final StickerItem item = items.get(position);

        // Type 4 rows are left as inflated: no image, text or listener is bound for them.
        if(item.getType() == 4) {
            return;
        }

        // Stays null for a type 0 item with no resource id and an empty path, or for a type
        // outside 0 to 3; the image step is then skipped.
        RequestCreator requestCreator = null;
        if (item.getType() == 1) { //Online
            requestCreator = Picasso.get().load(item.getUrl());
        }
        else if (item.getType() == 0) { //App
            if(item.imageResId != -1) {
                requestCreator = Picasso.get().load(item.imageResId);
            }
            else if(!item.getImagePath().isEmpty()){
                requestCreator = Picasso.get().load(new File(item.getImagePath()));
            }
        }
        else if (item.getType() == 2) { //Local
            // A downloaded copy is used when it exists on disk, otherwise the image is loaded from
            // its URL.
            File localFile = new File(item.getLocalPath());
            if(localFile.exists()) {
                requestCreator = Picasso.get().load(Uri.fromFile(localFile));
            }
            else {
                requestCreator = Picasso.get().load(item.getUrl());
            }
        }
        else if (item.getType() == 3) { //Assets
            // Asset paths are loaded through the android_asset file URI.
            requestCreator = Picasso.get().load("file:///android_asset/" + item.getImagePath());
        }

        if (requestCreator != null) {
            // An item without a color takes the default, not the one left by the previous item.
            placeholderColor = context.getResources().getColor(R.color.placeholder_bg);
            try {
                if(!TextUtils.isEmpty(item.getColor())) {
                    placeholderColor = Color.parseColor(item.getColor());
                }
            } catch (Exception ex) {
                // Color.parseColor throws on an unrecognised string. In that case the default
                // colour stays.
            }

            // placeholderColor is a colour value here, not a resource id.
            requestCreator
                    .placeholder(new ColorDrawable(placeholderColor))
                    .tag(context)
                    .error(new ColorDrawable(placeholderColor));

            // Shows the same colour behind the image while it loads.
            if (showBackground) {
                holder.frameImage.setBackgroundColor(placeholderColor);
            }
            if (roundedCorners) {
                // Corner radius in pixels with a margin of 0.
                requestCreator.transform(new RoundedCornersTransformation(cornerRadius, 0));
            }

            if (resizeToFit) {
                // Width 400 with height from the aspect ratio, never enlarging: 1200x800 becomes
                // 400x267, while 300x200 is left as is.
                requestCreator
                        .resize(400, 0)
                        .onlyScaleDown();
            } else if (fadeIn) {
                requestCreator.fit().centerCrop();
            }

            requestCreator.into(holder.frameImage);
        }

        // The bind listener is called only for layouts that contain a status image.
        if(holder.statusImage != null) {
            if(bindListener != null) {
                bindListener.onStickerBound(item, holder);
            }
        }

        // Both this and the action listener set the frame's click handler; the action listener is
        // set second, so when both exist it is the one that runs.
        if (itemClickListener != null) {
            holder.frameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onStickerClick(item, position);
                }
            });
        }

        if (actionListener != null) {
            holder.frameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current list, so the receiver sees the filtered items when a
                    // filter is active.
                    actionListener.onStickerAction(item, items, position);
                }
            });
        }

        // The more button appears only on the last row of the current list.
        if (holder.moreView != null && showMoreButton) {
            if (position == getItemCount() - 1) {
                holder.moreView.setVisibility(View.VISIBLE);
            } else {
                holder.moreView.setVisibility(View.GONE);
            }

            holder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreListener != null) {
                        moreListener.onStickerMore(item);
                    }
                }
            });
        }

        if (holder.selectedImage != null) {
            // Only the row at selectedPosition shows the mark; all others hide it.
            if (position == selectedPosition) {
                holder.selectedImage.setVisibility(View.VISIBLE);
            } else {
                holder.selectedImage.setVisibility(View.GONE);
            }
        }

        if (holder.subtitleText != null){
            // Shows the count followed by " Sticker", for example "12 Sticker".
            holder.subtitleText.setText(item.getStickerCount() + " Sticker");
        }

        if (holder.titleText != null){
            holder.titleText.setText(item.getName());
        }

        if (holder.typeText != null) {
            // Online items read Premium or Free; every other type reads Use.
            if(item.getType() == 1){
                if(item.isPremium()){
                    holder.typeText.setText("Premium");
                } else {
                    holder.typeText.setText("Free");
                }
            } else {
                holder.typeText.setText("Use");
            }
        }

        if (selectListener != null) {
            holder.freeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onStickerAction(item, items, position);
                }
            });
        }
    }

    public void setItemClickListener(OnStickerClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setShowBackground(boolean showBackground) {
        this.showBackground = showBackground;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setCropEnabled(boolean cropToSquare) {
    }

    public void setRoundedCorners(boolean rounded) {
        this.roundedCorners = rounded;
    }

    public interface StickerListener {
    }

    /**
     * Receives the tapped item and its position in the current list.
     */
    public interface OnStickerClickListener {
        void onStickerClick(StickerItem item, int position);
    }

    public interface OnStickerMoreListener {
        void onStickerMore(StickerItem item);
    }

    /**
     * Receives the tapped item, the list shown at that time and the item's position in it.
     */
    public interface OnStickerActionListener {
        void onStickerAction(StickerItem item, List<StickerItem> stickerItems, int position);
    }

    /**
     * Called during binding so the receiver can set up the row's status image.
     */
    public interface OnStickerBindListener {
        void onStickerBound(StickerItem item, StickerViewHolder holder);
    }

    /**
     * Redraws the new and the previous row so that only one shows the mark; negative positions are
     * skipped. Moving from 2 to 5 refreshes rows 5 and 2.
     */
    public void setSelectedPosition(int selectedPosition) {
        int oldSelectedPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }
        if (oldSelectedPosition >= 0) {
            notifyItemChanged(oldSelectedPosition);
        }
    }
}
