package image;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

/**
 * Thumbnails of the device's pictures for the photo chooser.
 */
public class AlbumRepository {
    private static final int THUMBNAIL_SIZE = 256;

    /**
     * The MediaStore thumbnail of image imageId, turned upright by its orientation in degrees;
     * null when it cannot be loaded.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap loadBitmap(Context context, long imageId, int orientation) {
        Bitmap bitmap;
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                // loadThumbnail already turns the picture by its orientation.
                return context.getContentResolver().loadThumbnail(uri, new Size(THUMBNAIL_SIZE, THUMBNAIL_SIZE), null);
            } else {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
        } catch (Exception e) {
            return null;
        }
        if (bitmap == null || orientation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
