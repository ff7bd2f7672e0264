package utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Static helpers shared by the editor, the sticker tab and the shop.
 */
public class AppUtils {

    /**
     * The app's private folder for one kind of downloaded pack: files dir + sub + name, e.g.
     * "/s/" stickers, "/f/" frames, "/bg/" backgrounds. The folder is made when missing, so callers
     * can list it at once.
     */
    public static File getDirectory(Context context, String sub, String name) {
        File dir = new File(context.getFilesDir().getAbsolutePath() + sub + name);
        dir.mkdirs();
        return dir;
    }

    /**
     * The editor's name for the same folder as getDirectory.
     */
    public static File getStorageDir(Context context, String sub, String name) {
        return getDirectory(context, sub, name);
    }

    /**
     * True for the image files the app can show (png, jpg, jpeg, webp), judged by the name only.
     */
    public static boolean isSupportedFile(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp");
    }
}
