package utils;

import java.util.Locale;

public class AppUtils {
    /**
     * True for the image files the app can show (png, jpg, jpeg, webp), judged by the name only.
     */
    public static boolean isSupportedFile(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp");
    }
}
