package sticker;

import android.app.Activity;
import android.content.Context;

/**
 * Where the downloaded sticker packs are kept, and the saved-sticker state that saveState records
 * under KEY_SAVED in PREFS_NAME.
 */
public class StickerStorage {
    public static final String PREFS_NAME = "sticker_storage";
    public static final String KEY_SAVED = "saved_stickers";

    /**
     * Name of the folder, under the app's files folder, that holds the downloaded sticker packs.
     */
    public static String getDirectoryName(Context context) {
        return "s";
    }

    public static boolean hasSavedStickers(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_SAVED, false);
    }

    // Records that the user saved a picture, and when.
    public static void saveState(Activity activity) {
        activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_SAVED, true)
                .putLong("lastSaved", System.currentTimeMillis()).apply();
    }
}
