package scaler;

import android.graphics.Bitmap;

/**
 * Shrinks a bitmap to fit a box, keeping its proportions; one that fits is returned as it is.
 */
public class BitmapScaler {

    public static Bitmap scale(Bitmap bitmap, int maxWidth, int maxHeight) {
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (ratio >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }
}
