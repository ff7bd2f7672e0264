package spinner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import photo.PhotoItem;

/**
 * The chooser's album spinner: one entry per album cover, showing the album name and its photo
 * count; the item at a position is that cover PhotoItem.
 */
public class AlbumSpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final List<PhotoItem> covers;

    /** placeholder is accepted for the same calls as the album list; the spinner shows text only. */
    public AlbumSpinnerAdapter(Context context, List<PhotoItem> covers, Bitmap placeholder) {
        this.context = context;
        this.covers = covers;
    }

    @Override
    public int getCount() {
        return covers == null ? 0 : covers.size();
    }

    @Override
    public PhotoItem getItem(int position) {
        return covers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return covers.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        PhotoItem cover = covers.get(position);
        view.setText(cover.getName() + " (" + cover.getCount() + ")");
        return view;
    }
}
