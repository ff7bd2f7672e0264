package filterlistener;

import filter.FilterItem;
import filterentry.FilterEntry;

/** Told which filter row the user picked. */
public interface FilterSelectListener {
    void onFilterSelected(FilterEntry entry, FilterItem item, int position);
}
