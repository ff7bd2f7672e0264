package imaging;

import android.graphics.Bitmap;

/** Makes the small copies shown in thumbnail lists. */
public class BitmapScaler {
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
