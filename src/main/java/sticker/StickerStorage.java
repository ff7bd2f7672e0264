package sticker;

import android.app.Activity;
import android.content.Context;

public class StickerStorage {
    private static final String PREFS = "sticker_storage";

    // Records the time of the user's last saved picture.
    public static void saveState(Activity activity) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong("lastSaved", System.currentTimeMillis()).apply();
    }
}
