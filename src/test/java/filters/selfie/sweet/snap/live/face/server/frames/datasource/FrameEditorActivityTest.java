/*
 * Robolectric tests that open FrameEditorActivity through the EditorLauncher helpers on a photo
 * given by path or by URI and check what the editor draws. Each photo is 800x600, and
 * assertRedThenBlue expects it to be red on the left half and blue on the right. Native graphics
 * mode makes drawing the window produce real pixels. shown() captures the whole window and crops
 * it to the rectangle that imageMatrix maps the bitmap to. The tests then check those pixels, the
 * saved file and the SaveAndShareActivity intent, and the discard dialog that cancel and back
 * bring up before the editor finishes.
 */
package filters.selfie.sweet.snap.live.face.server.frames.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import beauty.picshop.filters.selfie.R;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.SaveAndShareActivity;
import testhost.EditorLauncher;
import testhost.Screen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorActivityTest {

    /**
     * Saves an 800x600 test photo as a PNG and returns the editor opened on it.
     */
    private static FrameEditorActivity openPhoto() throws Exception {
        File photo = EditorLauncher.save(EditorLauncher.photo(800, 600), "photo.png");
        return EditorLauncher.openAtTools(photo);
    }

    /** The part of the window where the editor's canvas places the photo, as the user sees it. */
    private static Bitmap shown(FrameEditorActivity editor) {
        View window = editor.getWindow().getDecorView();
        // Drawing the decor view renders every view in the window, the editor canvas included,
        // into this full-window ARGB_8888 bitmap.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // Starts from the bitmap's own bounds, so mapping through imageMatrix gives where the
        // photo lands inside editorView; for example, scale 0.5 with translation (40,100) maps
        // 800x600 to (40,100,440,400).
        RectF placed = new RectF(0, 0, editor.originalBitmap2.getWidth(), editor.originalBitmap2.getHeight());
        editor.imageMatrix.mapRect(placed);
        int[] at = new int[2];
        editor.editorView.getLocationInWindow(at);
        // The photo must be over 100 px wide and lie wholly inside the view, or the crop below
        // would fall outside the capture; the message prints the rectangle.
        assertTrue(placed.toString(), placed.width() > 100
                && new RectF(0, 0, editor.editorView.getWidth(), editor.editorView.getHeight()).contains(placed));
        // Moves the rectangle from view-local to window coordinates, the space of the capture.
        placed.offset(at[0], at[1]);
        // The origin is rounded while width and height are truncated.
        return Bitmap.createBitmap(screen, Math.round(placed.left), Math.round(placed.top), (int) placed.width(), (int) placed.height());
    }

    /** The photo's red left half and blue right half (JPEG may shift a channel by a few steps). */
    private static void assertRedThenBlue(Bitmap picture) {
        // Samples the middle row at a quarter and at three quarters of the width, well away from
        // the red/blue seam.
        int y = picture.getHeight() / 2;
        int left = picture.getPixel(picture.getWidth() / 4, y);
        int right = picture.getPixel(picture.getWidth() * 3 / 4, y);
        // Limits of 240 and 16 leave room for small channel drift; the message is the pixel in
        // hex.
        assertTrue(Integer.toHexString(left), Color.red(left) > 240 && Color.blue(left) < 16);
        assertTrue(Integer.toHexString(right), Color.blue(right) > 240 && Color.red(right) < 16);
    }

    @Test
    public void opensAPhotoGivenByPathAndShowsIt() throws Exception {
        FrameEditorActivity editor = openPhoto();
        assertFalse(editor.isFinishing());
        // Width 800 shows the photo was decoded at its full size.
        assertEquals(800, editor.originalBitmap2.getWidth());
        assertRedThenBlue(shown(editor));
    }

    @Test
    public void opensAPhotoTurnedAsItsExifSays() throws Exception {
        File photo = EditorLauncher.save(EditorLauncher.photo(800, 600), "turned.png");
        Intent intent = EditorLauncher.intentFor(photo.getAbsolutePath());
        // What the home screen reads from a photo whose EXIF says "turn 90°".
        intent.putExtra("orientationImage", ExifInterface.ORIENTATION_ROTATE_90);
        Bitmap shown = shown(EditorLauncher.open(intent).get());
        // Turned clockwise: the red left half is now on top.
        assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getHeight() > shown.getWidth());
        // Samples the centre column at a quarter and at three quarters of the height.
        int top = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 4);
        int bottom = shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 3 / 4);
        assertTrue(Integer.toHexString(top), Color.red(top) > 240 && Color.blue(top) < 16);
        assertTrue(Integer.toHexString(bottom), Color.blue(bottom) > 240 && Color.red(bottom) < 16);
    }

    @Test
    public void opensAPhotoGivenByUriFromThePhotoList() throws Exception {
        File photo = EditorLauncher.save(EditorLauncher.photo(800, 600), "listed.png");
        // The extras of ListPhotoActivity.onItemClick.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class);
        // The path is given as a file URI string, not a plain path.
        intent.putExtra("selectedImagePath", Uri.fromFile(photo).toString());
        intent.putExtra("MAX_SIZE", 1500);
        intent.putExtra("selectedFrameRes", 3);
        intent.putExtra("selectedFrameType", 0);
        FrameEditorActivity editor = EditorLauncher.open(intent).get();
        assertFalse(editor.isFinishing());
        assertRedThenBlue(shown(editor));
    }

    @Test
    public void anUnreadablePhotoClosesTheEditor() {
        // The file does not exist, so the editor must finish itself rather than stay open.
        FrameEditorActivity editor = EditorLauncher.open(EditorLauncher.intentFor("/no/such/photo.png")).get();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveWritesThePictureAndOpensSaveAndShareWithIt() throws Exception {
        FrameEditorActivity editor = openPhoto();
        Screen.tap(editor.findViewById(R.id.button_save_pip_image));
        // Idles before reading the next started activity, so the save has run.
        EditorLauncher.idle();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        // KEY_CHOOSE holds the saved file's URI as a string; its path locates the file on disk.
        Uri saved = Uri.parse(next.getStringExtra("KEY_CHOOSE"));
        File file = new File(saved.getPath());
        // The file's folder must be named after the app's directory string resource.
        assertTrue(file.getPath(), file.getParent().endsWith("/" + editor.getString(R.string.directory)));
        // Decoding the saved file checks that the colours survived the save.
        assertRedThenBlue(BitmapFactory.decodeFile(file.getPath()));
    }

    private static AlertDialog discardDialog() {
        // Fails unless some dialog exists and is showing; the cast assumes the appcompat
        // AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    @Test
    public void cancelAsksBeforeDiscardingAndThenCloses() throws Exception {
        FrameEditorActivity editor = openPhoto();
        Screen.tap(editor.findViewById(R.id.button_cancel_pip_image));
        AlertDialog dialog = discardDialog();
        assertFalse(editor.isFinishing());
        // The negative button must leave the editor open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EditorLauncher.idle();
        assertFalse(editor.isFinishing());

        // A second tap must show the dialog again; its positive button finishes the editor without
        // starting another activity.
        Screen.tap(editor.findViewById(R.id.button_cancel_pip_image));
        discardDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorLauncher.idle();
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeDiscardingAndThenCloses() throws Exception {
        FrameEditorActivity editor = openPhoto();
        // Back first closes what the editor opened with (the frames panel, a tool panel), then asks.
        for (int i = 0; i < 3 && ShadowDialog.getLatestDialog() == null; i++) {
            editor.onBackPressed();
            EditorLauncher.idle();
            assertFalse(editor.isFinishing());
        }
        // Once the dialog is up, the flipper must be on child index 10.
        assertEquals(10, editor.pipViewFlipper.getDisplayedChild());
        discardDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorLauncher.idle();
        assertTrue(editor.isFinishing());
    }
}
