package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapLoader {

    /**
     * Decodes the picture at uri (a content or file uri, or a plain path) so that its longer side
     * is at most maxSize, then turns it by rotation when that is 90, 180 or 270 degrees.
     * Returns null when the picture can't be read.
     */
    public static Bitmap loadScaled(Context context, Uri uri, int rotation, int maxSize) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = open(context, uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            options.inMutable = true;
            Bitmap bitmap;
            try (InputStream in = open(context, uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longSide > maxSize) {
                float ratio = (float) maxSize / longSide;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                        Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            if (rotation == 90 || rotation == 180 || rotation == 270) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            return bitmap;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * Writes bitmap as fileName into the shared Pictures folder under dirPath (PNG when png is
     * true, else JPEG), has the media scanner add it to the gallery and returns its uri; null when
     * the write fails.
     */
    public static Uri saveImage(Context context, Bitmap bitmap, String fileName, String dirPath, boolean png) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 95, out)) {
                return null;
            }
        } catch (IOException e) {
            file.delete();
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                new String[]{png ? "image/png" : "image/jpeg"}, null);
        return Uri.fromFile(file);
    }
}
