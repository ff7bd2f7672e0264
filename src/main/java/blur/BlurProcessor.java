/*
 * Produces a blurred ARGB_8888 copy of a bitmap. process scales the source to the requested size,
 * copies its pixels into an array, and runs three rounds of a horizontal then a vertical boxBlur.
 * The rounds alternate between two arrays so that each one ends back in pixels. boxBlur slides a
 * window of 2 × radius + 1 samples along each row or column, and clamp and index turn a line and
 * an offset into an array slot.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java: three box-blur passes each way, which come close to a Gaussian
 * of the same radius. The source is never changed.
 */
public class BlurProcessor {

    public static Bitmap process(Context context, Bitmap source, BlurParams params) {
        // A width or height of 0 or less keeps the source's own size on that axis.
        int width = params.width > 0 ? params.width : source.getWidth();
        int height = params.height > 0 ? params.height : source.getHeight();
        Bitmap out = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int radius = params.level;
        if (radius <= 0) {
            return out;
        }
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /** One running-sum pass along rows (horizontal) or columns, edges clamped. */
    static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            // The window for the first sample is primed with offsets -radius..radius, clamped, so
            // edge samples repeat. With radius 1, a row whose red values are 0, 90, 0 starts at
            // 0+0+90 and gives 90/3 = 30 at index 0.
            for (int k = -radius; k <= radius; k++) {
                int p = in[index(line, clamp(k, length), width, horizontal)];
                a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // After sample i is written, the sample at i + radius + 1 enters and the one at i
                // - radius leaves. Each output therefore costs the same work whatever the radius.
                int add = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                int sub = in[index(line, clamp(i - radius, length), width, horizontal)];
                a += (add >>> 24) - (sub >>> 24);
                r += ((add >> 16) & 0xFF) - ((sub >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((sub >> 8) & 0xFF);
                b += (add & 0xFF) - (sub & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : Math.min(i, length - 1);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
