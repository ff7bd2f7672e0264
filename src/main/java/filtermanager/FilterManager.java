package filtermanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import filterentry.FilterEntry;

/** Holds the entries of the filter list being built. */
public class FilterManager {
    private static final List<FilterEntry> entries = new ArrayList<>();

    public static void clear() {
        entries.clear();
    }

    public static void add(FilterEntry entry) {
        entries.add(entry);
    }

    /** A copy of the entries added since the last clear. */
    public static List<FilterEntry> getEntries(Context context) {
        return new ArrayList<>(entries);
    }
}
