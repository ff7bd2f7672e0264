package sticker;

import java.util.ArrayList;
import java.util.List;

import beauty.picshop.filters.selfie.R;
import model.StickerItem;

/** The loaded sticker/overlay catalogue. */
public class StickerStore {
    /** Set once the catalogue has been loaded; null before. */
    public static StickerStore instance;

    /** The overlay list the editor shows: each item's imageResId is the drawable it blends, the first (uno_pattern_frame) none. */
    public static List<StickerItem> items = new ArrayList<>();

    static {
        for (int resId : new int[]{R.drawable.uno_pattern_frame, R.drawable.utexture_01, R.drawable.utexture_02, R.drawable.utexture_03}) {
            StickerItem item = new StickerItem(resId, "");
            // Type 0: the list shows the resource itself.
            item.setType(0);
            items.add(item);
        }
    }
}
