package history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Undo/redo steps kept as numbered picture files in the app's private files folder.
 */
public class ImageHistory {

    public interface ImageUpdateListener {
        void onImageUpdated(Bitmap bitmap, int updatedPosition, int requestedPosition);
    }

    /**
     * Decodes fileName off the main thread and hands it back on the main thread as the picture
     * for requested position toPos, the screen showing fromPos; bitmap is null when it can't be
     * read.
     */
    public static void restoreImage(final int fromPos, final int toPos, final String fileName, Context context,
                                    final ImageUpdateListener listener) {
        final File file = new File(context.getFilesDir(), fileName);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap decoded = null;
            try (FileInputStream in = new FileInputStream(file)) {
                decoded = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                // A missing or unreadable step hands back null.
            }
            final Bitmap bitmap = decoded;
            handler.post(() -> listener.onImageUpdated(bitmap, fromPos, toPos));
        }).start();
    }
}
