package image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Decodes, turns and saves the app's pictures. */
public class BitmapLoader {

    /** maxSize limits the longer side (by powers of two); -1 decodes at full size. Null on failure. */
    public static Bitmap loadAsset(Context context, String assetPath, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            if (maxSize > 0) {
                options.inJustDecodeBounds = true;
                try (InputStream in = context.getAssets().open(assetPath)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                int sample = 1;
                while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize)
                    sample *= 2;
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            try (InputStream in = context.getAssets().open(assetPath)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** A file on disk, decoded like loadAsset: maxSize limits the longer side, -1 full size. */
    public static Bitmap loadFromFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxSize > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize)
                sample *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(path, options);
    }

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
     * The rotation in degrees that the picture's EXIF orientation asks for; 0 when it has none.
     */
    public static int getRotation(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return rotationFor(new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * The rotation in degrees that an EXIF orientation value asks for; 0 for any other value.
     */
    public static int rotationFor(int orientation) {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * The picked picture of a gallery result, as a uri string; null when the result has none.
     */
    public static String getPathFromIntent(Intent data) {
        Uri uri = data.getData();
        return uri == null ? null : uri.toString();
    }

    /**
     * Writes bitmap as fileName into dirPath under the external storage directory, as PNG when png
     * is true and otherwise as JPEG. Returns the file's uri, or null when it cannot be written.
     */
    public static Uri saveImage(Context context, Bitmap bitmap, String fileName, String dirPath, boolean png) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * Opens the system picker for one image; the pick comes back to activity's onActivityResult
     * under requestCode, its uri in the result's data. authority is the app's FileProvider
     * authority; the system picker hands back its own content uri, so it needs none.
     */
    public static void openImagePicker(Activity activity, int requestCode, String authority) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The picture's EXIF orientation tag (ExifInterface.ORIENTATION_*, NORMAL when it has none;
     * UNDEFINED when it can't be read). uri may be a content or file uri, or a plain path.
     */
    public static int getImageOrientation(Context context, Uri uri) {
        try (InputStream in = open(context, uri)) {
            return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | RuntimeException e) {
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }
}
