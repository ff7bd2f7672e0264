package testhost;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import filters.selfie.sweet.snap.live.face.server.frames.datasource.FrameEditorActivity;

import static org.robolectric.Shadows.shadowOf;

/** Opens the frame editor as the home screen's openFrameEditor does, on a photo written to a file. */
public final class EditorLauncher {

    private EditorLauncher() {
    }

    /** A w x h photo: red on the left half, blue on the right. */
    public static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        return bitmap;
    }

    public static File save(Bitmap bitmap, String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The extras of BaseMainActivity.openFrameEditor for a photo file (orientation 0, shop off). */
    public static Intent intentFor(String imagePath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", imagePath);
        intent.putExtra("MAX_SIZE", 1500);
        intent.putExtra("fromFile", true);
        intent.putExtra("orientationImage", 0);
        intent.putExtra("selectedSticker", "sticker");
        intent.putExtra("shop", false);
        intent.putExtra("selectedFrameType", -2);
        return intent;
    }

    /** Opens the editor on a photo file and closes the frame picker it opens with (frames/ holds groups), as a user does to reach the tools. */
    public static FrameEditorActivity openAtTools(File photo) {
        FrameEditorActivity editor = open(intentFor(photo.getPath())).get();
        editor.onBackPressed();
        idle();
        return editor;
    }

    public static ActivityController<FrameEditorActivity> open(Intent intent) {
        ActivityController<FrameEditorActivity> controller = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The editor's picture as its view draws it (drawContent, which the save path's export draws too), at the window's size. */
    public static Bitmap picture(FrameEditorActivity activity) {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        editorView(window).draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The picture as the save path writes it (ImageEditorView.exportImage): the photo and what lies on it. */
    public static Bitmap saved(FrameEditorActivity activity) throws Exception {
        Method export = FrameEditorActivity.ImageEditorView.class.getDeclaredMethod("exportImage");
        export.setAccessible(true);
        return BitmapFactory.decodeFile(((Uri) export.invoke(editorView(activity.getWindow().getDecorView()))).getPath());
    }

    private static FrameEditorActivity.ImageEditorView editorView(View v) {
        if (v instanceof FrameEditorActivity.ImageEditorView) {
            return (FrameEditorActivity.ImageEditorView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                FrameEditorActivity.ImageEditorView found = editorView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /** Runs the main looper and the background work it waits for. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
