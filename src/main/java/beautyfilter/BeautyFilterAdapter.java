package beautyfilter;

import android.content.Context;

import java.util.List;

import filterentry.FilterEntry;
import filterlistener.FilterSelectListener;

/** The beauty-filter strip: the effect screen's name for the filter thumbnail strip. */
public class BeautyFilterAdapter extends filteradapter.FilterAdapter {

    public BeautyFilterAdapter(List<FilterEntry> entries, Context context, FilterSelectListener listener) {
        super(entries, context, listener);
    }
}
