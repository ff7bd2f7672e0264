package imaging;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns a photo upright by a number of clockwise degrees.
 */
public class ImageRotator {

    /**
     * A new bitmap turned by degrees; 0 (or a whole turn) hands back the source itself. Null when
     * there is no source or no memory for the turned copy, so callers keep the source.
     */
    public static Bitmap rotate(Bitmap source, int degrees) {
        if (source == null) {
            return null;
        }
        if (degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
