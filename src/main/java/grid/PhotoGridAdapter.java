/*
 * Feeds the chooser's GridView from the public photos list, which the chooser may replace to show
 * another album. getView reuses or inflates a cell, squares it to the grid's column width, and
 * loads the photo's thumbnail through AlbumRepository.loadBitmap on the calling thread. It then
 * sets the pick count and the tint from the photo's selected count.
 */
package grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import beauty.picshop.filters.selfie.R;
import image.AlbumRepository;
import photo.PhotoItem;

/**
 * The chooser's photo grid. Each square cell shows the photo's thumbnail and, while the photo is in
 * the tray, its pick count (textViewSelectedItemCount) over a tint (choose). The chooser swaps
 * photos to show another album.
 */
public class PhotoGridAdapter extends BaseAdapter {
    private final Context context;
    private final GridView gridView;
    public List<PhotoItem> photos;

    public PhotoGridAdapter(Context context, List<PhotoItem> photos, GridView gridView) {
        this.context = context;
        this.photos = photos;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so the grid draws nothing until photos is set.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public PhotoItem getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the photo's id, the same value loadBitmap uses to find the thumbnail.
        return photos.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.ulayout_photo_grid_item, parent, false);
        // Column width can be zero before the grid is laid out; the guard then leaves the inflated
        // height in place.
        int side = gridView.getColumnWidth();
        if (side > 0 && view.getLayoutParams() != null) {
            view.getLayoutParams().height = side;
        }
        PhotoItem photo = photos.get(position);
        // A null thumbnail clears the ImageView, so a recycled cell does not keep the previous
        // photo.
        Bitmap bitmap = AlbumRepository.loadBitmap(context, photo.getId(), photo.getOrientation());
        ((ImageView) view.findViewById(R.id.img_photo)).setImageBitmap(bitmap);
        TextView countText = view.findViewById(R.id.textViewSelectedItemCount);
        int selectedCount = photo.getSelectedCount();
        countText.setText(String.valueOf(selectedCount));
        // Count and tint are set on every bind because a recycled cell may still show the last
        // photo's state; the count goes INVISIBLE, keeping its space, while the tint goes GONE.
        countText.setVisibility(selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.choose).setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
