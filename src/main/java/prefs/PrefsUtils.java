package prefs;

import android.content.Context;

/** Reads the editor's stored settings (s3.AdManager writes them, in the same file). */
public class PrefsUtils {
    public static final String PREFS_NAME = "editor_prefs";

    public static int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }
}
