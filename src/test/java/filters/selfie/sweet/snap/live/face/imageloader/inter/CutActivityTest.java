/*
 * Drives the cut-out screen under Robolectric with native graphics, so drawing and pixel reads are
 * real. First the user traces an outline on a BlurView; closing it must switch the screen to an
 * EraserView with tabs, where a stroke erases a band, the blur tab sets the feathering, and save
 * writes the result. The helpers turn picture coordinates into touches through K and
 * CutActivity.sharedMatrix, so strokes land on the same picture pixels at any display width. The
 * tests then follow the "from" extra to see where the result goes: back to the caller as a result
 * (-2, 999), on to FrameEditorActivity (-3, 975, -6), or to SaveAndShareActivity (0).
 */
package filters.selfie.sweet.snap.live.face.imageloader.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.cutout.EraserView;
import beauty.picshop.filters.selfie.R;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.SaveAndShareActivity;
import filters.selfie.sweet.snap.live.face.server.frames.datasource.FrameEditorActivity;
import filters.selfie.sweet.snap.live.face.tabs.policy.ads.BlurView;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;
import testhost.EditorLauncher;
import testhost.Screen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutActivityTest {

    /** The screen shows the photo at the screen's width: picture pixels of a 320 px wide picture, times this. */
    private static final float K = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 320f;

    /** As BaseMainActivity.openCutEditor and the editor's cut tool start it, on a 640x480 red|blue photo. */
    private static CutActivity open(int from) throws Exception {
        // The 640x480 photo is shown as a 320x240 picture, so every stroke below uses coordinates
        // within 320x240.
        File photo = EditorLauncher.save(EditorLauncher.photo(640, 480), "cut.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("path", photo.getAbsolutePath());
        intent.putExtra("orientationImage", 0);
        intent.putExtra("shop", false);
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        EditorLauncher.idle();
        return cut;
    }

    private static View shownView(CutActivity cut) {
        ViewGroup container = cut.findViewById(R.id.linear);
        // The active tool view is the last child of R.id.linear. The tests expect a BlurView there
        // while outlining and an EraserView once the outline closes.
        return container.getChildAt(container.getChildCount() - 1);
    }

    /** A finger stroke through points given in picture pixels, mapped to the screen as the screen shows the picture. */
    private static void stroke(View view, float... xy) {
        draw(view);
        float[] screen = new float[xy.length];
        for (int i = 0; i < xy.length; i++) {
            // Points are scaled by K first and then mapped through the shared matrix. For example,
            // on a 640 px wide display K is 2, so picture point (40,40) becomes (80,80) before the
            // matrix is applied.
            screen[i] = xy[i] * K;
        }
        CutActivity.sharedMatrix.mapPoints(screen);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < screen.length; i += 2) {
            // The first pair becomes DOWN, the last pair UP, and every pair between them MOVE, so
            // five points give DOWN, MOVE, MOVE, MOVE, UP. Event times rise with the array index.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == screen.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i, action, screen[i], screen[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        draw(view);
    }

    /** A frame of the screen, as the device draws the view before and after each touch. */
    private static void draw(View view) {
        // The bitmap is one pixel larger each way so that createBitmap, which rejects a zero width
        // or height, still works on a view that has not been laid out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth() + 1, view.getHeight() + 1, Bitmap.Config.ARGB_8888)));
    }

    /** Outlines the box (40,40)-(280,200) of the 320x240 picture the screen shows, erases a band at x=100, feathers by 20. */
    private static void outlineEraseAndBlur(CutActivity cut) {
        assertTrue(shownView(cut) instanceof BlurView);
        // The last point (40,41) lies one pixel from the first, closing the box. Closing it must
        // switch the screen to the eraser step and show the tabs.
        stroke(shownView(cut), 40, 40, 280, 40, 280, 200, 40, 200, 40, 41);
        EditorLauncher.idle();
        assertEquals(View.VISIBLE, cut.findViewById(R.id.tablayout_cut).getVisibility());
        assertTrue(shownView(cut) instanceof EraserView);
        // A vertical erase stroke at x=100, from y=60 to y=180, inside the box on the red half.
        stroke(shownView(cut), 100, 60, 100, 120, 100, 180);

        TabLayout tabs = cut.findViewById(R.id.tablayout_cut);
        // Tab 1 must bring back the BlurView, whose seek bar sets the feathering to 20 before
        // saving.
        tabs.getTabAt(1).select();
        EditorLauncher.idle();
        assertTrue(shownView(cut) instanceof BlurView);
        SeekBar level = cut.findViewById(R.id.seekbar_blur_level);
        level.setProgress(20);
        cut.findViewById(R.id.btnSave).performClick();
        EditorLauncher.idle();
    }

    /** The cut-out: the outlined box, red left and blue right, the band erased, the outside gone. */
    private static void assertCutOut(Bitmap cutOut) {
        assertNotNull(cutOut);
        // The box runs from x 40 to 280 inclusive, which is 241 picture pixels, and from y 40 to
        // 200, which is 161 pixels, both times K. The tolerance of 3 allows for rounding after
        // scaling.
        assertEquals(241 * K, cutOut.getWidth(), 3);
        assertEquals(161 * K, cutOut.getHeight(), 3);
        int middle = cutOut.getHeight() / 2;
        // In cut-out coordinates, x 15 is picture x 55: left of the erased band and inside the red
        // half (below 160). x 200 is picture x 240, inside the blue half. x 60 in the check below
        // is picture x 100, the erased band.
        int red = cutOut.getPixel((int) (15 * K), middle);
        int blue = cutOut.getPixel((int) (200 * K), middle);
        // Feathering may leave the red sample partly transparent, so only an alpha above 128 and
        // pure red channels are required. The blue sample must be fully opaque blue.
        assertTrue(Integer.toHexString(red), Color.alpha(red) > 128 && Color.red(red) == 255 && Color.blue(red) == 0);
        assertEquals(Color.BLUE, blue);
        // The soft eraser (hardness 50) leaves a trace in the middle of its band.
        assertTrue(Color.alpha(cutOut.getPixel((int) (60 * K), middle)) < 64);
        // Feathered by 20, the corner of the outline fades.
        assertTrue(Integer.toHexString(cutOut.getPixel(0, 0)), Color.alpha(cutOut.getPixel(0, 0)) < 200);
    }

    private static Bitmap savedCutOut() {
        // Reads the cut-out the screen leaves in the app-private file tmp191119, where the result
        // and frame modes are expected to put it.
        return BitmapFactory.decodeFile(RuntimeEnvironment.getApplication().getFileStreamPath("tmp191119").getPath());
    }

    @Test
    public void theEditorsCutToolGetsTheCutOutBackAsASticker() throws Exception {
        File photo = EditorLauncher.save(EditorLauncher.photo(640, 480), "picked.png");
        FrameEditorActivity editor = EditorLauncher.openAtTools(photo);
        Screen.tap(editor.findViewById(R.id.button_pip_cut));
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Answering the chooser with the photo's file Uri must make the editor start CutActivity
        // for a result, with from set to -2.
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        EditorLauncher.idle();
        ShadowActivity.IntentForResult cutRequest = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(-2, cutRequest.intent.getIntExtra("from", 0));

        // The screen is built from the intent the editor actually started, so it runs exactly as
        // requested.
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, cutRequest.intent).setup().get();
        assertEquals(cut.getString(R.string.toast_draw), ShadowToast.getTextOfLatestToast());
        outlineEraseAndBlur(cut);
        assertTrue(cut.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        assertCutOut(savedCutOut());

        ViewGroup stickers = editor.findViewById(R.id.sticker_view_container);
        int before = stickers.getChildCount();
        // Handing the cut screen's result intent back to the editor must add exactly one sticker,
        // with the cut-out's width.
        shadowOf(editor).receiveResult(cutRequest.intent, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
        EditorLauncher.idle();
        assertEquals(before + 1, stickers.getChildCount());
        assertEquals(241 * K, ((DialogHost) stickers.getChildAt(before)).getSavedStickerBitmap().getWidth(), 3);
    }

    @Test
    public void redoAnEraseUndoneIsOffOnceTheToolTurnsToRestore() throws Exception {
        CutActivity cut = open(-2);
        stroke(shownView(cut), 40, 40, 280, 40, 280, 200, 40, 200, 40, 41);
        EditorLauncher.idle();
        View eraser = shownView(cut);
        stroke(eraser, 100, 60, 100, 120, 100, 180);
        View redo = cut.findViewById(R.id.btn_eraser_redo_cut);
        // Undoing the erase stroke enables redo. Switching the tool to restore (btn_redraw_cut)
        // must then disable redo again. The draw calls let the eraser render between taps.
        Screen.tap(cut.findViewById(R.id.btn_eraser_undo_cut));
        draw(eraser);
        assertTrue(redo.isEnabled());
        Screen.tap(cut.findViewById(R.id.btn_redraw_cut));
        draw(eraser);
        assertFalse(redo.isEnabled());
    }

    @Test
    public void aPictureThatCannotBeWrittenKeepsTheScreenAndSaysSo() throws Exception {
        // A file stands where the pictures' folder goes, so the folder can't be made.
        File folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.directory));
        // Only the parent folder is made; then a plain file is created at the folder's own path.
        // createNewFile returning true confirms nothing stood there before.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        CutActivity cut = open(0);
        outlineEraseAndBlur(cut);
        assertNull(shadowOf(cut).getNextStartedActivity());
        assertFalse(cut.isFinishing());
        assertEquals(cut.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesTheCutOutForTheOutlineThenCloses() throws Exception {
        CutActivity cut = open(-2);
        stroke(shownView(cut), 40, 40, 280, 40, 280, 200, 40, 200, 40, 41);
        // The first back press must leave the eraser step, hiding the tabs and restoring the
        // BlurView for a new outline. Only the second press finishes the screen.
        cut.onBackPressed();
        assertFalse(cut.isFinishing());
        assertEquals(View.GONE, cut.findViewById(R.id.tablayout_cut).getVisibility());
        assertTrue(shownView(cut) instanceof BlurView);
        cut.onBackPressed();
        assertTrue(cut.isFinishing());
    }

    @Test
    public void framesModesOpenTheEditorOnTheCutOut() throws Exception {
        // Each pair holds the "from" value sent in and the fromFrame value expected out; 975 must
        // lead to -3, like -3 itself.
        int[][] modes = {{-3, -3}, {975, -3}, {-6, -6}};
        for (int[] mode : modes) {
            CutActivity cut = open(mode[0]);
            outlineEraseAndBlur(cut);
            assertTrue(cut.isFinishing());
            Intent next = shadowOf(cut).getNextStartedActivity();
            assertEquals(FrameEditorActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(mode[1], next.getIntExtra("fromFrame", 0));
            assertFalse(next.getBooleanExtra("shop", true));
            assertCutOut(savedCutOut());
            FrameEditorActivity editor = EditorLauncher.open(next).get();
            assertFalse("from " + mode[0], editor.isFinishing());
            // For -6 the cut-out must become the editor's base bitmap, originalBitmap2. The other
            // modes lay it on the canvas as a sticker.
            if (mode[1] == -6) {
                assertEquals(241 * K, editor.originalBitmap2.getWidth(), 3);
            } else {
                // -3 lays the cut-out as a sticker over the first cut-out background (flower_01, pink).
                ViewGroup stickers = editor.findViewById(R.id.sticker_view_container);
                DialogHost sticker = (DialogHost) stickers.getChildAt(stickers.getChildCount() - 1);
                assertEquals(241 * K, sticker.getSavedStickerBitmap().getWidth(), 3);
                // The background fills the picture to its edges, and the whole cut-out, red and blue, lies within them.
                Bitmap picture = EditorLauncher.saved(editor);
                int w = picture.getWidth(), h = picture.getHeight();
                // One loop walks all four edges. i runs to the longer side and is clamped with
                // Math.min, so the shorter side repeats its last pixel. For example, with 400x300
                // the top and bottom rows take x 0..399, while the side columns stop at y 299.
                for (int i = 0; i < Math.max(w, h); i++) {
                    assertEquals(0xfff06292, picture.getPixel(Math.min(i, w - 1), 0));
                    assertEquals(0xfff06292, picture.getPixel(Math.min(i, w - 1), h - 1));
                    assertEquals(0xfff06292, picture.getPixel(0, Math.min(i, h - 1)));
                    assertEquals(0xfff06292, picture.getPixel(w - 1, Math.min(i, h - 1)));
                }
                // Only the middle row is read. It must contain at least one near-pure red pixel
                // and one near-pure blue pixel, allowing 16 per channel for blending.
                int[] middle = new int[w];
                picture.getPixels(middle, 0, w, 0, h / 2, w, 1);
                boolean red = false, blue = false;
                for (int c : middle) {
                    red |= Color.red(c) > 240 && Color.green(c) < 16 && Color.blue(c) < 16;
                    blue |= Color.blue(c) > 240 && Color.red(c) < 16 && Color.green(c) < 16;
                }
                assertTrue(red && blue);
            }
        }
    }

    @Test
    public void anOutlineGivenByPointsGoesStraightToTheEraserAndBack() throws Exception {
        // tmp191119 is filled with a 320x240 photo before the screen opens. With from 999, points
        // and bounds, the screen must skip the drawing step: no toast, the EraserView shown at
        // once, and the tabs visible.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("tmp191119", 0)) {
            EditorLauncher.photo(320, 240).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Point> points = new ArrayList<>();
        points.add(new Point(50, 50));
        points.add(new Point(290, 50));
        points.add(new Point(290, 210));
        points.add(new Point(50, 210));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class);
        intent.putExtra("from", 999);
        intent.putExtra("boundLeft", 10);
        intent.putExtra("boundTop", 10);
        intent.putParcelableArrayListExtra("points", points);
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        EditorLauncher.idle();
        assertNull(ShadowToast.getLatestToast());
        assertTrue(shownView(cut) instanceof EraserView);
        assertEquals(View.VISIBLE, cut.findViewById(R.id.tablayout_cut).getVisibility());
        cut.findViewById(R.id.btnSave).performClick();
        EditorLauncher.idle();
        assertTrue(cut.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        // The points span x 50..290, which is 241 pixels. This width is checked in plain pixels,
        // without K.
        assertEquals(241, savedCutOut().getWidth(), 2);
    }

    @Test
    public void otherModesSaveThePictureAndOpenSaveAndShare() throws Exception {
        CutActivity cut = open(0);
        outlineEraseAndBlur(cut);
        Intent next = shadowOf(cut).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("KEY_CHOOSE"));
        // The saved picture must sit in a folder named after R.string.directory, the same folder
        // the unwritable-folder test blocks.
        assertEquals(cut.getString(R.string.directory), saved.getParentFile().getName());
        assertCutOut(BitmapFactory.decodeFile(saved.getPath()));
    }
}
