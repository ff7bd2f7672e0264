package watermarks;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.StickerItem;

/** Reads the bundled watermarks: one asset item per file in the "watermark" assets folder. */
public class WatermarkLoader {

    /** Empty when the app ships no watermarks. */
    public static List<StickerItem> loadWatermarks(FragmentActivity activity) {
        List<StickerItem> items = new ArrayList<>();
        try {
            String[] names = activity.getAssets().list("watermark");
            if (names != null) {
                for (String name : names) {
                    StickerItem item = new StickerItem(-1, "watermark/" + name);
                    item.setType(3);
                    items.add(item);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }
}
