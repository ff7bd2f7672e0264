package imaging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * Prepares a bitmap for the outline tool: prepareSource shrinks it into a box and leaves a clear
 * margin round it for the outline; prepareResult crops the drawing back to what is not
 * transparent.
 */
public class BitmapUtils {

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales source down (never up) to fit maxWidth x maxHeight and centres it on a transparent
     * bitmap with padding pixels of margin on every side.
     */
    public static Bitmap prepareSource(Bitmap source, int padding, int maxWidth, int maxHeight) {
        float scale = Math.min(1f, Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight()));
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap result = Bitmap.createBitmap(width + 2 * padding, height + 2 * padding, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, null, new Rect(padding, padding, padding + width, padding + height), null);
        return result;
    }

    /**
     * The smallest part of bitmap holding every pixel that is not fully transparent; an empty
     * drawing is returned as it is.
     */
    public static Bitmap prepareResult(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(pixels[y * width + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
