/*
 * Tests SlimBodyActivity's editing screen in Robolectric with native graphics, so the bitmaps hold
 * real pixels that can be compared. Each test writes a made-up 200x300 PNG, opens the activity
 * with its uri, and waits until topUtils is set, which marks the end of loading. Strokes are given
 * in photo pixels and mapped through the view's image matrix before dispatch, so they hit the same
 * photo points whatever the view's scale. Undo and redo are tested only after the step files
 * main_<n>.png exist in the files dir, because those files are written off the main thread.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import beauty.picshop.filters.selfie.R;
import testhost.Screen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlimBodyActivityTest {
    /**
     * The pixel arrays are row-major, so point (x, y) sits at index y * W + x; for example, (105,
     * 60) is original[60 * W + 105].
     */
    private static final int W = 200;
    private static final int H = 300;
    private static final int LIGHT = Color.rgb(200, 200, 200);
    /**
     * DARK has far more blue than red (120 against 30), which lets the rotation test recognise it
     * even after JPEG loss.
     */
    private static final int DARK = Color.rgb(30, 40, 120);

    // Light left half, dark right half, and a red stripe over rows 150-169.
    private static Uri writePhoto() throws Exception {
        // ARGB_8888 with lossless PNG keeps exact colours, so after reloading, the tests can
        // compare pixels with LIGHT and DARK as exact ints.
        Bitmap photo = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // For example, (40, 40) is LIGHT, (150, 40) is DARK, and any pixel on row 155 is
                // red whatever its x.
                photo.setPixel(x, y, y >= 150 && y < 170 ? Color.RED : x < W / 2 ? LIGHT : DARK);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Loading and saving finish off the main thread, so each pass first drains the main looper to
     * run posted results and then tests the condition. It sleeps 20 ms between tries and fails
     * after about 10 seconds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is the only way out of the loop besides the
                // return.
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    private static SlimBodyActivity open(boolean hairColor) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlimBodyActivity.class)
                .putExtra("path", writePhoto().toString()).putExtra("orientationImage", 0);
        if (hairColor) {
            intent.putExtra("HairColor", true);
        }
        SlimBodyActivity activity = Robolectric.buildActivity(SlimBodyActivity.class, intent).setup().get();
        // Tests touch topUtils, menuRecycler and currentBitmap right away, so they wait for
        // loading to set topUtils first.
        waitFor(() -> activity.topUtils != null);
        return activity;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so the whole image fits the array with no gaps and
        // whole-image states can be compared with Arrays.equals.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static void chooseTool(SlimBodyActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. Idling the
        // looper afterwards runs the work the click posted.
        activity.menuRecycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    // A one-finger stroke on the photo view, given in photo pixels.
    private static void stroke(SlimBodyActivity activity, float... points) {
        ScaleImage view = activity.findViewById(R.id.mScaleImage);
        for (int i = 0; i < points.length; i += 2) {
            float[] p = {points[i], points[i + 1]};
            // mapPoints rewrites p in place, from photo coordinates to view coordinates.
            view.getImageMatrix().mapPoints(p);
            // The first pair is DOWN, the last is UP and the rest are MOVE; the index i doubles as
            // the event time (0, 2, 4...). A single pair would be sent only as DOWN, because i ==
            // 0 is tested first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, p[0], p[1], 0));
        }
    }

    private static void click(SlimBodyActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Bitmap decode(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            // A missing or unreadable file gives null, and so does data that decodeStream cannot
            // decode; written() treats null as "not saved yet".
            return null;
        }
    }

    private static boolean written(SlimBodyActivity activity, int step) {
        // Step n is expected in the files dir as main_n.png, starting at main_1.png after the
        // first apply.
        return decode(new File(activity.getFilesDir(), "main_" + step + ".png")) != null;
    }

    @Test
    public void refineChangesThePhotoAndUndoRedoStepBackAndForth() throws Exception {
        SlimBodyActivity activity = open(false);
        int[] original = pixels(activity.currentBitmap);
        chooseTool(activity, 0);
        assertEquals(View.GONE, activity.topUtils.getVisibility());
        // Row 60 from x 85 to 115 starts in the light half (x < 100) and drags right across the
        // boundary.
        stroke(activity, 85, 60, 95, 60, 105, 60, 115, 60);
        click(activity, R.id.toolApply);
        int[] first = pixels(activity.currentBitmap);
        // The light half was pushed right, over the dark half.
        assertEquals(DARK, original[60 * W + 105]);
        assertEquals(LIGHT, activity.currentBitmap.getPixel(105, 60));
        assertEquals(View.VISIBLE, activity.topUtils.getVisibility());
        assertTrue(activity.undoButton.isEnabled());

        chooseTool(activity, 0);
        // The second stroke, on row 240, runs left from 115 to 70, so the second state must differ
        // from the first.
        stroke(activity, 115, 240, 100, 240, 85, 240, 70, 240);
        click(activity, R.id.toolApply);
        int[] second = pixels(activity.currentBitmap);
        assertFalse(java.util.Arrays.equals(first, second));
        // Undo and redo go back to saved steps, so both step files must exist before they are
        // pressed.
        waitFor(() -> written(activity, 1) && written(activity, 2));

        click(activity, R.id.mUndoButton);
        // currentId tracks the step shown, and the first undo from step 2 lands on step 1.
        waitFor(() -> activity.currentId == 1);
        assertTrue(java.util.Arrays.equals(first, pixels(activity.currentBitmap)));
        click(activity, R.id.mUndoButton);
        // This undo back to the opened photo is checked without waiting, unlike the steps that go
        // back to step 1 or step 2.
        assertTrue(java.util.Arrays.equals(original, pixels(activity.currentBitmap)));
        // With nothing left to undo, the undo button is disabled; after the last redo the redo
        // button is disabled too.
        assertFalse(activity.undoButton.isEnabled());
        click(activity, R.id.mRedoButton);
        waitFor(() -> activity.currentId == 1);
        assertTrue(java.util.Arrays.equals(first, pixels(activity.currentBitmap)));
        click(activity, R.id.mRedoButton);
        waitFor(() -> activity.currentId == 2);
        assertTrue(java.util.Arrays.equals(second, pixels(activity.currentBitmap)));
        assertFalse(activity.redoButton.isEnabled());
    }

    @Test
    public void turningThePhoneKeepsTheEditAndItsUndo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlimBodyActivity.class)
                .putExtra("path", writePhoto().toString()).putExtra("orientationImage", 0);
        ActivityController<SlimBodyActivity> controller = Robolectric.buildActivity(SlimBodyActivity.class, intent).setup();
        SlimBodyActivity activity = controller.get();
        waitFor(() -> activity.topUtils != null);
        Screen.tap(Screen.row(activity.menuRecycler, 0));
        stroke(activity, 85, 60, 95, 60, 105, 60, 115, 60);
        Screen.tap(activity.findViewById(R.id.toolApply));
        int[] edited = pixels(activity.currentBitmap);
        waitFor(() -> written(activity, 1));

        // recreate destroys the activity and builds a new instance, as a configuration change
        // does, and the edit must survive this.
        SlimBodyActivity turned = controller.recreate().get();
        waitFor(() -> turned.topUtils != null);
        assertTrue(java.util.Arrays.equals(edited, pixels(turned.currentBitmap)));
        // Undo goes back to the photo as opened (kept as a JPEG): the pushed-over point is dark again.
        Screen.tap(turned.findViewById(R.id.mUndoButton));
        int back = turned.currentBitmap.getPixel(105, 60);
        // An exact DARK is not expected after JPEG; instead blue must exceed red by more than 50,
        // and DARK has 120 against 30.
        assertTrue(Color.blue(back) > Color.red(back) + 50);
    }

    /**
     * Counts the rows whose pixel in column 50 is strongly red (red > 200, green < 60). The loose
     * limits let resampled stripe rows still count. In the opened photo this gives 20, rows 150 to
     * 169.
     */
    private static int redRows(Bitmap bitmap) {
        int rows = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            int c = bitmap.getPixel(50, y);
            if (Color.red(c) > 200 && Color.green(c) < 60) {
                rows++;
            }
        }
        return rows;
    }

    @Test
    public void heightMakesTheChosenBandTaller() throws Exception {
        SlimBodyActivity activity = open(false);
        assertEquals(20, redRows(activity.currentBitmap));
        chooseTool(activity, 2);
        // The band starts over rows 120-210; its top line is moved up to row 100.
        stroke(activity, 100, 121, 100, 110, 100, 100);
        ((SeekBar) activity.findViewById(R.id.toolSeekBar)).setProgress(100);
        click(activity, R.id.toolApply);
        // Half as tall again: 30 rows, from row 100 + 50 * 1.5 = 175.
        assertEquals(30, redRows(activity.currentBitmap), 2);
        // Row 190 lies below the original stripe but inside the moved one, which spans rows 175 to
        // 205.
        assertEquals(Color.RED, activity.currentBitmap.getPixel(50, 190));
        // Row 99 lies just above the moved top line and must stay untouched.
        assertEquals(LIGHT, activity.currentBitmap.getPixel(50, 99));
        // The canvas keeps its 200x300 size, and only the content inside the band is stretched.
        assertEquals(W, activity.currentBitmap.getWidth());
        assertEquals(H, activity.currentBitmap.getHeight());
    }

    private static Bitmap shown(SlimBodyActivity activity, int action) {
        // Sends one event at (1, 1) to mBefore. The test then expects the bitmap object shown by
        // mScaleImage to be swapped, which assertSame checks by reference.
        activity.findViewById(R.id.mBefore).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        ImageView view = activity.findViewById(R.id.mScaleImage);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void beforeShowsTheOriginalWhileHeld() throws Exception {
        SlimBodyActivity activity = open(false);
        assertSame(activity.originalBitmap, shown(activity, MotionEvent.ACTION_DOWN));
        assertSame(activity.originalBitmap, shown(activity, MotionEvent.ACTION_MOVE));
        // DOWN and MOVE keep the original showing, and only UP brings the current bitmap back.
        assertSame(activity.currentBitmap, shown(activity, MotionEvent.ACTION_UP));
    }

    private static Intent waitForStart(SlimBodyActivity activity) throws InterruptedException {
        // A lambda can only capture effectively final locals, so a one-element array holds the
        // intent. Because getNextStartedActivity removes the intent it returns, the first non-null
        // result must be kept.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void saveWritesThePictureAndOpensSaveAndShare() throws Exception {
        SlimBodyActivity activity = open(false);
        click(activity, R.id.mShare);
        Intent started = waitForStart(activity);
        assertEquals(SaveAndShareActivity.class.getName(), started.getComponent().getClassName());
        // KEY_CHOOSE carries a uri string whose path names the saved file. Its pixels must match
        // the current bitmap exactly.
        Bitmap saved = decode(new File(Uri.parse(started.getStringExtra("KEY_CHOOSE")).getPath()));
        assertNotNull(saved);
        assertTrue(java.util.Arrays.equals(pixels(activity.currentBitmap), pixels(saved)));
    }

    @Test
    public void backAsksBeforeLeavingAndClosesAnOpenToolFirst() throws Exception {
        SlimBodyActivity activity = open(false);
        // With tool 3 open, the first back press should only close the tool and show topUtils
        // again, with no dialog.
        chooseTool(activity, 3);
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.topUtils.getVisibility());
        assertEquals(null, ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Only the positive button is expected to finish; idling runs the work the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hairColourModeOpensTheColourToolAndSaveTintsThePaintedHair() throws Exception {
        SlimBodyActivity activity = open(true);
        // With HairColor set, the home menu stays hidden and the tool panel opens straight away.
        assertEquals(View.GONE, activity.findViewById(R.id.containerMenuHome).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolPanel).getVisibility());
        assertEquals("Hair Color", ((TextView) activity.findViewById(R.id.txt_slim_body_title)).getText().toString());
        // A stroke on row 40 from x 30 to 50, inside the light half.
        stroke(activity, 30, 40, 40, 40, 50, 40);
        // Not in the photo until saved.
        assertEquals(LIGHT, activity.currentBitmap.getPixel(40, 40));
        click(activity, R.id.mShare);
        waitForStart(activity);
        // The tint is read only after the next screen has started, which shows the save has
        // finished.
        int tinted = activity.currentBitmap.getPixel(40, 40);
        // The first hair colour is a red: the painted grey turns reddish, the rest stays.
        assertTrue(Color.red(tinted) > Color.green(tinted) + 40);
        // (40, 200) is an unpainted light pixel and (150, 40) lies in the dark half; both must
        // keep their colours.
        assertEquals(LIGHT, activity.currentBitmap.getPixel(40, 200));
        assertEquals(DARK, activity.currentBitmap.getPixel(150, 40));
    }

    @Test
    public void hairColourPaintAfterUndoSavesOnlyTheNewStroke() throws Exception {
        SlimBodyActivity activity = open(true);
        stroke(activity, 30, 40, 40, 40, 50, 40);
        // Apply commits the first stroke into currentBitmap, so the undo that follows has a step
        // to remove.
        Screen.tap(activity.findViewById(R.id.toolApply));
        assertNotEquals(LIGHT, activity.currentBitmap.getPixel(40, 40));
        Screen.tap(activity.findViewById(R.id.mUndoButton));
        stroke(activity, 30, 240, 40, 240, 50, 240);
        // The photo view shows the new stroke over the photo as it was before the first.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.mScaleImage)).getDrawable()).getBitmap();
        assertEquals(LIGHT, shown.getPixel(40, 40));
        int tinted = shown.getPixel(40, 240);
        // The new stroke must show as tinted on screen; its colour becomes the reference for the
        // saved file.
        assertNotEquals(LIGHT, tinted);

        Screen.tap(activity.findViewById(R.id.mShare));
        Bitmap saved = decode(new File(Uri.parse(waitForStart(activity).getStringExtra("KEY_CHOOSE")).getPath()));
        // The undone first stroke must not come back when saving, while the new stroke must match
        // the colour shown on screen.
        assertEquals(LIGHT, saved.getPixel(40, 40));
        assertEquals(tinted, saved.getPixel(40, 240));
    }
}
