package store;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import filter.FilterItem;
import filterparam.FilterParam;

/** The colour filters the editor offers. */
public class FilterStore {
    /** A new list on each call, so callers may add to it (the "None" entry). */
    public static List<FilterItem> getFilters(Context context) {
        String[] names = {"Mono", "Sepia", "Warm", "Cool", "Vivid", "Fade", "Invert"};
        List<FilterItem> items = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            FilterItem item = new FilterItem();
            item.setName(names[i]);
            item.setParam(new FilterParam(i + 1));
            items.add(item);
        }
        return items;
    }
}
