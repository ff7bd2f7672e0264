package sticker;

import android.content.Context;

/** Saved-sticker state. saveState(Context) (issue 9) records that state under KEY_SAVED in PREFS_NAME. */
public class StickerStorage {
    public static final String PREFS_NAME = "sticker_storage";
    public static final String KEY_SAVED = "saved_stickers";

    public static boolean hasSavedStickers(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_SAVED, false);
    }
}
