package p1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes an image file no larger than a given size. */
public class BitmapScaler {

    /**
     * Decodes with the largest power-of-two sample that keeps both sides at or above maxSize,
     * then scales down so the longer side is at most maxSize. Returns null if the file can't be
     * decoded.
     */
    public static Bitmap loadScaled(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxSize && options.outHeight / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSize) {
            return bitmap;
        }
        float scale = maxSize / (float) longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
