package matrix;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

/** Matrices that place a bitmap in a view or a rectangle. */
public class MatrixUtils {

    /** Scales the bitmap to fit inside width x height, keeping its shape, and centres it. */
    public static Matrix createFitMatrix(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        return matrix;
    }

    /** The same fit, with the height given first. */
    public static Matrix computeFitMatrix(Bitmap bitmap, int height, int width) {
        return createFitMatrix(bitmap, width, height);
    }

    /** Scales the bitmap to cover the whole rect, keeping its shape, centred on it. */
    public static Matrix createFitMatrix(Rect rect, Bitmap bitmap) {
        float scale = Math.max((float) rect.width() / bitmap.getWidth(), (float) rect.height() / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(rect.left + (rect.width() - bitmap.getWidth() * scale) / 2f,
                rect.top + (rect.height() - bitmap.getHeight() * scale) / 2f);
        return matrix;
    }

    /** The matrix's scale along x (the length of its mapped unit x vector, so rotation is left out). */
    public static float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }
}
