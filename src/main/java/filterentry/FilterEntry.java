package filterentry;

import android.graphics.Bitmap;

import filter.FilterItem;

/** A row of a filter list: the filter and the bitmap its thumbnail is made from. */
public class FilterEntry {
    public Bitmap bitmap;
    public FilterItem item;
}
