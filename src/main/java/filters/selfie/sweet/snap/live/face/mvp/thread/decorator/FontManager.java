/*
 * Lazily loads one Typeface from a font file in the app assets and shares it through a static
 * instance; only the context given on the first getInstance call is used.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
    private static FontManager instance;
    public Typeface typeface;

    private FontManager(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "font_text/Grota Sans Rounded.otf");
    }

    public static FontManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontManager(context);
        }
        return instance;
    }
}
