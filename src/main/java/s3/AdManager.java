package s3;

import android.content.Context;
import prefs.PrefsUtils;

/** Writes the editor's stored settings (despite its name, not an ad class; PrefsUtils reads them). */
public class AdManager {
    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(PrefsUtils.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
