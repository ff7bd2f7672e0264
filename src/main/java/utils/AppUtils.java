package utils;

import android.content.Context;
import android.util.TypedValue;

import java.util.Locale;

public class AppUtils {

    /**
     * Converts value in the given TypedValue unit (1 = dp) to pixels.
     */
    public static int calculateSize(Context context, int unit, float value) {
        return (int) TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    public static int convertDimension(Context context, int unit, float value) {
        return (int) TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    /**
     * True for the picture files a pattern folder may hold, told by the name's extension.
     */
    public static boolean isSupportedFile(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp");
    }
}
