package layout;

import android.content.res.Resources;

/** Screen and panel sizes in pixels, read from the display. */
public class LayoutSizes {
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    /** The sticker pack pager takes a third of the screen height. */
    public static int getPagerHeight() {
        return screenHeight / 3;
    }

    /** The row of pack thumbnails above the pager: 56 dp. */
    public static int getHeaderHeight() {
        return (int) (56 * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The sticker shop panel: the row of pack thumbnails above the pager, and the pager. */
    public static int getPanelHeight() {
        return getHeaderHeight() + getPagerHeight();
    }
}
