package imaging;

import android.graphics.Bitmap;

/** Bitmap helpers. */
public class BitmapUtils {
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
