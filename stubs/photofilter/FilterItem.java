// Stand-in for the photo-filter library's filter (a chain of sub-filters applied to a bitmap).
// The library does its pixel work in a native part (NativeImageProcessor, loaded by
// System.loadLibrary); no native library exists here, so this small Java replacement does the
// steps itself and nothing has to be loaded.
package photofilter;

import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.List;
import subfilter.FilterParam;

public class FilterItem {
    private final List<FilterParam> params = new ArrayList<>();

    public void add(FilterParam param) {
        params.add(param);
    }

    /** Applies every step in order to the given (mutable) bitmap and returns it. */
    public Bitmap process(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (FilterParam param : params) {
            param.apply(pixels);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
