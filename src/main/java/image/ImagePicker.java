/*
 * Copies the image a gallery result points at into the cache directory on a worker thread, then
 * reports back on the main thread. onPickStarted comes before the copy and onPickCancelled after
 * it, whether or not the copy worked. onImagePicked comes only after a successful copy, once
 * filePath names it. setListener must be called before handleActivityResult, which calls the
 * listener at once.
 */
package image;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a gallery pick into a file: the picked image is copied into the app's cache on a worker
 * thread, and filePath names the copy.
 */
public class ImagePicker {
    private final Context context;
    private ImagePickerListener listener;
    public String filePath;

    public ImagePicker(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(ImagePickerListener listener) {
        this.listener = listener;
    }

    /** Copies data's image; onPickCancelled always ends the pick, onImagePicked follows a copy. */
    public void handleActivityResult(Intent data, int requestCode) {
        final Uri uri = data == null ? null : data.getData();
        final Handler main = new Handler(Looper.getMainLooper());
        listener.onPickStarted();
        new Thread(() -> {
            // The copy is named by requestCode, so a later pick with the same code overwrites the
            // earlier file.
            File out = new File(context.getCacheDir(), "picked_" + requestCode + ".jpg");
            boolean copied = false;
            if (uri != null) {
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0)
                        os.write(buffer, 0, n);
                    copied = true;
                } catch (Exception e) {
                    // Any failure, including a null uri stream, leaves copied false, so only
                    // onPickCancelled follows.
                    e.printStackTrace();
                }
            }
            final boolean done = copied;
            main.post(() -> {
                listener.onPickCancelled();
                if (done) {
                    // filePath is set on the main thread just before onImagePicked, so the
                    // listener can read it there.
                    filePath = out.getAbsolutePath();
                    listener.onImagePicked();
                }
            });
        }).start();
    }

    public interface ImagePickerListener {
        void onImagePicked();

        void onPickCancelled();

        void onPickStarted();
    }
}
