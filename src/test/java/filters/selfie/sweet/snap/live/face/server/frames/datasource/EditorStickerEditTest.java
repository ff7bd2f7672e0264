/*
 * Robolectric tests that open the editor on a 200 × 150 photo and add one sticker by replaying the
 * cut-out result: the file tmp191119 is written first, then request 10 is delivered. The sticker
 * is selected with a tap, and the tests drive its edit panels (opacity, blur, skew, eraser, focal
 * zoom, motion blur, hair colour) plus duplicate and delete and the canvas pan, pinch and rotate
 * gestures. Touches are built as real multi-pointer MotionEvents in window coordinates and are
 * normally dispatched through the decor view, so the layout's own touch routing picks the handler.
 * The fields activity, container, sticker and target are shared state: open and openWithSticker
 * set them, and every helper reads them. Bitmap points are mapped to container coordinates through
 * the sticker's canvas matrix, and the main looper is advanced after taps and events so posted
 * work runs before assertions.
 */
package filters.selfie.sweet.snap.live.face.server.frames.datasource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.time.Duration;

import beauty.picshop.filters.selfie.R;
import eraser.EraserView;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;
import testhost.EditorLauncher;
import testhost.Screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The selected sticker's edit panel and the canvas gestures, driven through the editor as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStickerEditTest {
    /**
     * These are set by open; sticker is set only by openWithSticker, so onScreen and shown need
     * that call first.
     */
    private FrameEditorActivity activity;
    private FrameLayout container;
    private DialogHost sticker;

    private void open(Intent intent) {
        // The launcher returns a controller whose get() yields the started activity; the container
        // is looked up once here.
        activity = EditorLauncher.open(intent).get();
        container = activity.findViewById(R.id.sticker_view_container);
    }

    private Intent photoIntent() throws Exception {
        return EditorLauncher.intentFor(EditorLauncher.save(EditorLauncher.photo(200, 150), "sticker-edit.png").getPath());
    }

    /** Opens the editor, adds an 80 px green sticker (yellow right quarter) as a cut-out comes back (request 10) and taps it. */
    private void openWithSticker() throws Exception {
        open(photoIntent());
        Bitmap green = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // Columns 60–80 are yellow, leaving 0–60 green. Tests sample at x = 30 for pure green and
        // near x = 60 for mixing at the boundary.
        new Canvas(green).drawRect(60, 0, 80, 80, paint(Color.YELLOW));
        // The file must exist before the result arrives, because the request-10 result itself
        // carries no data (null here).
        try (OutputStream out = activity.openFileOutput("tmp191119", Activity.MODE_PRIVATE)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.onActivityResult(10, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The newly added sticker is expected to be the container's last child.
        sticker = (DialogHost) container.getChildAt(container.getChildCount() - 1);
        // The tap at bitmap point (30, 40) lands in the green area. The visible eraser panel is
        // the sign that the sticker is selected.
        float[] c = onScreen(30, 40);
        long down = SystemClock.uptimeMillis();
        fingers(container, down, MotionEvent.ACTION_DOWN, c[0], c[1]);
        fingers(container, down, MotionEvent.ACTION_UP, c[0], c[1]);
        EditorLauncher.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_eraser_sticker).getVisibility());
    }

    private static android.graphics.Paint paint(int color) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(color);
        return paint;
    }

    /** A point of the sticker bitmap, in the sticker container. */
    private float[] onScreen(float x, float y) {
        float[] p = {x, y};
        // mapPoints works in place on p, turning bitmap coordinates into container coordinates.
        sticker.getStickerData().getCanvasMatrix().mapPoints(p);
        return p;
    }

    /** The sticker pixel at bitmap point (x, y), as the container draws it. */
    private int shown(float x, float y) {
        float[] p = onScreen(x, y);
        // The whole container is drawn on each call. The mapped point is truncated to whole pixels
        // before sampling.
        return draw(container).getPixel((int) p[0], (int) p[1]);
    }

    /** Where fingers() sends events: null for the window (as a device does). */
    private View target;

    /** Sends an event with one pointer per (x, y) pair through the window, at points of view. */
    private void fingers(View view, long down, int action, float... xy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids are 0 to n−1 in argument order, so a pointer keeps its id across events
            // as long as callers keep the pair order.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The view's window location is added so the event means the same point when it enters
            // at the decor view.
            coords[i].x = at[0] + xy[2 * i];
            coords[i].y = at[1] + xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every event in a gesture shares the caller's down time, while the event time is the
        // current uptime. The trailing arguments set no meta state, no buttons, precision 1 and
        // the touchscreen source.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        if (target == null) {
            activity.getWindow().getDecorView().dispatchTouchEvent(e);
        } else {
            // Dispatching straight to target needs view-local coordinates, so the window offset
            // added above is taken back out.
            e.offsetLocation(-at[0], -at[1]);
            target.dispatchTouchEvent(e);
        }
        e.recycle();
        // The looper is advanced 20 ms so handlers posted by the touch code run before the next
        // event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static Bitmap draw(View view) {
        // Bitmap.createBitmap throws for a zero width or height, so this needs a view that has
        // been laid out.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    private void click(int id) {
        Screen.tap(activity.findViewById(id));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A bar the user can reach: shown inside the window. */
    private SeekBar bar(int id) {
        return (SeekBar) Screen.inWindow(activity.findViewById(id));
    }

    /** Moves a bar as a finger does: progress, then release. */
    private void slide(int id, int progress) {
        SeekBar bar = bar(id);
        bar.setProgress(progress);
        // The release is simulated through the listener that Robolectric recorded;
        // onStartTrackingTouch is never called.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private boolean shows(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opacityBarFadesTheStickerAndDoneClosesThePanel() throws Exception {
        openWithSticker();
        click(R.id.btn_sticker_transparent);
        assertTrue(shows(R.id.ll_sticker_edit_transparent));
        assertEquals(255, bar(R.id.seekbar_sticker_opacity).getProgress());
        slide(R.id.seekbar_sticker_opacity, 0);
        assertEquals(0, Color.alpha(shown(30, 40)));
        slide(R.id.seekbar_sticker_opacity, 128);
        // A tolerance of 2 allows for rounding of the alpha when the sticker is drawn at opacity
        // 128.
        assertEquals(128, Color.alpha(shown(30, 40)), 2);
        slide(R.id.seekbar_sticker_opacity, 255);
        assertEquals(Color.GREEN, shown(30, 40));
        click(R.id.btn_transparent_sticker_done);
        assertFalse(shows(R.id.ll_sticker_edit_transparent));
        assertTrue(shows(R.id.ll_sticker_edit_option));
    }

    @Test
    public void blurBarSoftensTheStickerEdges() throws Exception {
        openWithSticker();
        click(R.id.btn_sticker_blur);
        assertTrue(shows(R.id.ll_sticker_edit_blur));
        assertEquals(Color.GREEN, sticker.getSavedStickerBitmap().getPixel(50, 40));
        // setProgress is used without a release, so the blur must take effect on progress alone.
        bar(R.id.seekbar_sticker_blur).setProgress(80);
        assertTrue(sticker.getBlurSticker() > 0);
        // Pixel (59, 40) is next to the yellow band, so any blur mixes yellow into it; (50, 40)
        // was pure green before.
        assertNotEquals(Color.GREEN, sticker.getSavedStickerBitmap().getPixel(59, 40));
        click(R.id.btn_blur_sticker_done);
        assertFalse(shows(R.id.ll_sticker_edit_blur));
        assertTrue(shows(R.id.ll_sticker_edit_option));
    }

    /** Drags the skew overlay's top-left corner a quarter of the way in. */
    private ViewGroup skewTopLeftCorner() {
        click(R.id.btn_sticker_skew);
        ViewGroup edit = activity.findViewById(R.id.fl_sticker_edit);
        // The skew overlay is expected as the last child of fl_sticker_edit. While it shows, the
        // sticker's own alpha is 0.
        View overlay = edit.getChildAt(edit.getChildCount() - 1);
        assertEquals(0, sticker.getBitmapAlpha());
        float[] from = onScreen(0, 0), to = onScreen(20, 20);
        long down = SystemClock.uptimeMillis();
        fingers(edit, down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        fingers(edit, down, MotionEvent.ACTION_MOVE, to[0], to[1]);
        fingers(edit, down, MotionEvent.ACTION_UP, to[0], to[1]);
        // This forces a draw pass over the edit layer; the bitmap it returns is discarded.
        draw(edit);
        return edit;
    }

    @Test
    public void skewWarpsTheStickerOnApplyAndBackLeavesIt() throws Exception {
        openWithSticker();
        Bitmap before = sticker.getSavedStickerBitmap();
        ViewGroup edit = skewTopLeftCorner();
        // The count includes the overlay, so closing the skew tool must leave exactly one fewer
        // child.
        int overlays = edit.getChildCount();
        activity.onBackPressed();
        assertEquals(overlays - 1, edit.getChildCount());
        assertSame(before, sticker.getSavedStickerBitmap());
        assertEquals(255, sticker.getBitmapAlpha());

        skewTopLeftCorner();
        click(R.id.apply_skew);
        assertEquals(overlays - 1, edit.getChildCount());
        Bitmap warped = sticker.getSavedStickerBitmap();
        // The top-left corner was moved to (20, 20), so (10, 10) lies outside the warped shape and
        // must be transparent, while the centre area stays green.
        assertEquals(0, Color.alpha(warped.getPixel(10, 10)));
        assertEquals(Color.GREEN, warped.getPixel(50, 50));
        assertEquals(255, sticker.getBitmapAlpha());
        assertTrue(shows(R.id.ll_sticker_edit_option));
    }

    private EraserView eraseMiddleRow() {
        click(R.id.btn_sticker_eraser);
        ViewGroup edit = activity.findViewById(R.id.fl_sticker_edit);
        EraserView eraser = (EraserView) edit.getChildAt(edit.getChildCount() - 1);
        assertFalse(activity.findViewById(R.id.btn_eraser_undo).isEnabled());
        // The stroke runs along y = 40 from x 0 to 80. Its up event lands at 80, so (30, 40) is
        // covered by the move from 0 to 40.
        float[] a = onScreen(0, 40), b = onScreen(40, 40), c = onScreen(80, 40);
        long down = SystemClock.uptimeMillis();
        fingers(edit, down, MotionEvent.ACTION_DOWN, a[0], a[1]);
        fingers(edit, down, MotionEvent.ACTION_MOVE, b[0], b[1]);
        fingers(edit, down, MotionEvent.ACTION_UP, c[0], c[1]);
        assertTrue(Color.alpha(eraser.getSourceBitmap().getPixel(30, 40)) < 60);
        assertTrue(activity.findViewById(R.id.btn_eraser_undo).isEnabled());
        return eraser;
    }

    @Test
    public void eraserErasesUndoesRedoesAndBackDropsTheStrokes() throws Exception {
        openWithSticker();
        eraseMiddleRow();
        // Back from the eraser drops its strokes, so the sticker as drawn must still be green at
        // the erased point.
        activity.onBackPressed();
        assertEquals(Color.GREEN, shown(30, 40));

        EraserView eraser = eraseMiddleRow();
        click(R.id.btn_eraser_undo);
        assertEquals(Color.GREEN, eraser.getSourceBitmap().getPixel(30, 40));
        assertTrue(activity.findViewById(R.id.btn_eraser_redo).isEnabled());
        click(R.id.btn_eraser_redo);
        assertTrue(Color.alpha(eraser.getSourceBitmap().getPixel(30, 40)) < 60);
        // The redraw row (its icon is not what takes the tap) paints the erased part back.
        click(R.id.layout_redraw);
        assertTrue(activity.findViewById(R.id.btn_redraw_cut).isSelected());
        ViewGroup edit = activity.findViewById(R.id.fl_sticker_edit);
        float[] a = onScreen(20, 40), c = onScreen(40, 40);
        long down = SystemClock.uptimeMillis();
        fingers(edit, down, MotionEvent.ACTION_DOWN, a[0], a[1]);
        fingers(edit, down, MotionEvent.ACTION_UP, c[0], c[1]);
        // The redraw stroke from x 20 to 40 covers (30, 40) and restores it to full green in the
        // eraser's source bitmap.
        assertEquals(Color.GREEN, eraser.getSourceBitmap().getPixel(30, 40));
        click(R.id.layout_eraser);
        click(R.id.btn_eraser_sticker_done);
        assertEquals(Color.GREEN, shown(30, 40));
        // Point (30, 5) lies far from both strokes, so it checks that done did not change the
        // untouched area.
        assertEquals(Color.GREEN, shown(30, 5));
        assertTrue(shows(R.id.ll_sticker_edit_option));
    }

    @Test
    public void focalZoomAndMotionBlurBarsSmearTheSticker() throws Exception {
        openWithSticker();
        click(R.id.btn_sticker_focal_zoom);
        assertTrue(shows(R.id.ll_sticker_edit_focal_zoom));
        slide(R.id.seekbar_sticker_focal_zoom_horizontal, 60);
        assertEquals(60, sticker.getFocalZoomHorizontal());
        // Pixel (62, 40) lies just inside the yellow band; the zoom must pull colour across the
        // boundary.
        int zoomed = sticker.getSavedStickerBitmap().getPixel(62, 40);
        assertNotEquals(Color.YELLOW, zoomed);
        // The bar is set back to 0 before done, so the motion blur below works without the zoom
        // applied.
        slide(R.id.seekbar_sticker_focal_zoom_horizontal, 0);
        click(R.id.btn_focal_zoom_sticker_done);
        assertFalse(shows(R.id.ll_sticker_edit_focal_zoom));

        click(R.id.btn_sticker_motion_blur);
        assertTrue(shows(R.id.ll_sticker_edit_motion_blur));
        slide(R.id.seekbar_sticker_motion_blur_distance, 30);
        assertEquals(30f, sticker.getMotionBlurDistance(), 0.01);
        assertNotEquals(Color.GREEN, sticker.getSavedStickerBitmap().getPixel(55, 40));
        // Distance 30 changes (55, 40), near the yellow band, but must leave (30, 40) pure green,
        // far from any colour edge.
        assertEquals(Color.GREEN, sticker.getSavedStickerBitmap().getPixel(30, 40));
        slide(R.id.seekbar_sticker_motion_blur_angle, 25);
        // A bar position of 25 is read back from the sticker as 90 degrees. The panel shows 25
        // again when reopened.
        assertEquals(90f, sticker.getMotionBlurAngle(), 0.01);
        click(R.id.btn_motion_blur_sticker_done);
        assertFalse(shows(R.id.ll_sticker_edit_motion_blur));
        assertTrue(shows(R.id.ll_sticker_edit_option));
        click(R.id.btn_sticker_motion_blur);
        assertEquals(25, bar(R.id.seekbar_sticker_motion_blur_angle).getProgress());
    }

    @Test
    public void hairColourFirstSwatchRecoloursAndNoneRestores() throws Exception {
        openWithSticker();
        click(R.id.btn_frame_hair_color);
        assertTrue(shows(R.id.ll_sticker_hair_color));
        RecyclerView swatches = activity.findViewById(R.id.rcv_frame_hair_color);
        assertTrue(swatches.getChildCount() > 0);
        Bitmap before = sticker.getSavedStickerBitmap();
        Screen.tap(Screen.row(swatches, 0));
        assertEquals(0, sticker.getColorStickerIndex());
        assertNotSame(before, sticker.getSavedStickerBitmap());
        click(R.id.btn_frame_hair_color_none);
        assertEquals(Color.GREEN, sticker.getSavedStickerBitmap().getPixel(30, 40));
        click(R.id.btn_frame_hair_color_back);
        assertFalse(shows(R.id.ll_sticker_hair_color));
        assertTrue(shows(R.id.ll_sticker_edit_option));
    }

    @Test
    public void deleteIconRemovesTheStickerAndDuplicateAddsAShiftedCopy() throws Exception {
        openWithSticker();
        int count = container.getChildCount();
        // The duplicate action is reached through the private deleteCallback field by reflection,
        // rather than through a view tap.
        java.lang.reflect.Field field = FrameEditorActivity.class.getDeclaredField("deleteCallback");
        field.setAccessible(true);
        // A copy of the matrix is passed so the original sticker's matrix is not shared with the
        // duplicate.
        Matrix matrix = new Matrix(sticker.getStickerData().getCanvasMatrix());
        ((DialogHost.DeleteCallback) field.get(activity)).onDuplicated(sticker.getSavedStickerBitmap(), matrix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(count + 1, container.getChildCount());
        DialogHost copy = (DialogHost) container.getChildAt(count);
        float[] p = {0, 0}, q = {0, 0};
        sticker.getStickerData().getCanvasMatrix().mapPoints(p);
        copy.getStickerData().getCanvasMatrix().mapPoints(q);
        // The copy's bitmap origin must sit 100 px to the right of the original's.
        assertEquals(p[0] + 100, q[0], 0.5);

        float[] corner = {0, 0};
        // A tap at the copy's bitmap origin (its top-left corner) is expected to remove that
        // sticker and clear the selection panel.
        copy.getStickerData().getCanvasMatrix().mapPoints(corner);
        long down = SystemClock.uptimeMillis();
        fingers(container, down, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        fingers(container, down, MotionEvent.ACTION_UP, corner[0], corner[1]);
        EditorLauncher.idle();
        assertEquals(count, container.getChildCount());
        assertEquals(-1, container.indexOfChild(copy));
        assertFalse(shows(R.id.fl_eraser_sticker));
    }

    @Test
    public void eraserAndSkewStartFromTheSourceSoABlurIsNotDoubled() throws Exception {
        openWithSticker();
        click(R.id.btn_sticker_blur);
        bar(R.id.seekbar_sticker_blur).setProgress(80);
        click(R.id.btn_blur_sticker_done);
        // EditorLauncher.pixels yields the pixel array. It is compared after the eraser and skew
        // tools each open and finish with no change.
        int[] blurred = EditorLauncher.pixels(sticker.getSavedStickerBitmap());
        click(R.id.btn_sticker_eraser);
        click(R.id.btn_eraser_sticker_done);
        assertArrayEquals(blurred, EditorLauncher.pixels(sticker.getSavedStickerBitmap()));
        click(R.id.btn_sticker_skew);
        draw(activity.findViewById(R.id.fl_sticker_edit));
        click(R.id.apply_skew);
        assertArrayEquals(blurred, EditorLauncher.pixels(sticker.getSavedStickerBitmap()));
    }

    @Test
    public void skewResetBeforeAnyDragKeepsTheSticker() throws Exception {
        openWithSticker();
        click(R.id.btn_sticker_skew);
        click(R.id.resetSkew);
        float[] p = onScreen(30, 40);
        assertEquals(Color.GREEN, draw(activity.findViewById(R.id.fl_sticker_edit)).getPixel((int) p[0], (int) p[1]));
        click(R.id.apply_skew);
        assertEquals(Color.GREEN, shown(30, 40));
    }

    @Test
    public void hairColourNoneKeepsWhatTheEraserRemoved() throws Exception {
        openWithSticker();
        eraseMiddleRow();
        click(R.id.btn_eraser_sticker_done);
        click(R.id.btn_frame_hair_color);
        click(R.id.btn_frame_hair_color_none);
        assertTrue(Color.alpha(shown(30, 40)) < 60);
        assertEquals(Color.GREEN, shown(30, 5));
    }

    @Test
    public void eraserPinchZoomsAsFarAsTheFingersSpread() throws Exception {
        openWithSticker();
        click(R.id.btn_sticker_eraser);
        click(R.id.layout_zoom);
        ViewGroup edit = activity.findViewById(R.id.fl_sticker_edit);
        View eraser = edit.getChildAt(edit.getChildCount() - 1);
        // The two fingers start 60 px apart around the centre of the edit layer.
        float x = edit.getWidth() / 2f, y = edit.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        fingers(edit, down, MotionEvent.ACTION_DOWN, x - 30, y);
        fingers(edit, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 30, y, x + 30, y);
        // The fingers spread from 60 px to 180 px apart: three times.
        for (int i = 1; i <= 10; i++) {
            fingers(edit, down, MotionEvent.ACTION_MOVE, x - 30 - 6 * i, y, x + 30 + 6 * i, y);
        }
        assertEquals(3, eraser.getScaleX(), 0.1);
    }

    @Test
    public void theLayerAboveTheStickersLeavesThemAsSaved() throws Exception {
        openWithSticker();
        float[] p = onScreen(30, 40);
        assertEquals(Color.GREEN, draw(activity.findViewById(R.id.layout_pip_main)).getPixel((int) p[0], (int) p[1]));
    }

    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    @Test
    public void panAndPinchMoveThePhotoWithAStickerOnIt() throws Exception {
        openWithSticker();
        View canvas = activity.editorView;
        Matrix stickerBefore = new Matrix(sticker.getStickerData().getCanvasMatrix());
        float[] before = values(activity.imageMatrix);
        long down = SystemClock.uptimeMillis();
        // The drag moves 60 px right and 30 px down in six steps. The asserts only ask for more
        // than half of that, leaving room for touch slop.
        fingers(canvas, down, MotionEvent.ACTION_DOWN, 10, 310);
        for (int i = 1; i <= 6; i++) {
            fingers(canvas, down, MotionEvent.ACTION_MOVE, 10 + 10 * i, 310 + 5 * i);
        }
        fingers(canvas, down, MotionEvent.ACTION_UP, 70, 340);
        float[] panned = values(activity.imageMatrix);
        assertTrue(panned[Matrix.MTRANS_X] - before[Matrix.MTRANS_X] > 30);
        assertTrue(panned[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y] > 15);
        // Matrix.equals compares values, so the sticker must not move or scale with the photo in
        // its own matrix.
        assertEquals(stickerBefore, sticker.getStickerData().getCanvasMatrix());

        down = SystemClock.uptimeMillis();
        // Fingers start wider apart than the least span the scale detector takes (170 dp).
        fingers(canvas, down, MotionEvent.ACTION_DOWN, 130, 320);
        // Pointer index 1 goes down at x = 410, 280 px from the first finger.
        fingers(canvas, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 320, 410, 320);
        for (int i = 1; i <= 10; i++) {
            // After 10 steps the fingers are 520 px apart. The span ratio is 520 / 280 ≈ 1.86,
            // above the 1.3 the assertion asks for.
            fingers(canvas, down, MotionEvent.ACTION_MOVE, 130 - 12 * i, 320, 410 + 12 * i, 320);
        }
        // Pointer index 1 lifts before the first finger, closing the two-finger gesture in order.
        fingers(canvas, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 320, 530, 320);
        fingers(canvas, down, MotionEvent.ACTION_UP, 10, 320);
        assertTrue(values(activity.imageMatrix)[Matrix.MSCALE_X] > panned[Matrix.MSCALE_X] * 1.3f);
    }

    @Test
    public void twoFingerTurnRotatesThePhotoAndShowsTheGuidesNearARightAngle() throws Exception {
        open(photoIntent());
        View canvas = activity.editorView;
        // With no frame and no sticker the view answers false to the first touch, so the window keeps
        // no gesture for it; the events go straight to it, as they do once it holds the gesture.
        target = canvas;
        float[] before = values(activity.imageMatrix);
        long down = SystemClock.uptimeMillis();
        fingers(canvas, down, MotionEvent.ACTION_DOWN, 40, 60);
        fingers(canvas, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 60, 140, 60);
        // The second finger circles the first on a 100 px radius, moving −8° per step. After 11
        // steps it is at −88°, which the photo matrix's rotation must follow within 1°.
        for (int i = 1; i <= 11; i++) {
            double a = Math.toRadians(-8 * i);
            fingers(canvas, down, MotionEvent.ACTION_MOVE, 40, 60, 40 + (float) (100 * Math.cos(a)), 60 + (float) (100 * Math.sin(a)));
        }
        float[] after = values(activity.imageMatrix);
        // The rotation is read as atan2(skewY, scaleX) of each matrix and taken as a difference,
        // so an initial scale does not affect it.
        double turned = Math.toDegrees(Math.atan2(after[Matrix.MSKEW_Y], after[Matrix.MSCALE_X]))
                - Math.toDegrees(Math.atan2(before[Matrix.MSKEW_Y], before[Matrix.MSCALE_X]));
        assertEquals(-88, turned, 1);
        assertTrue(activity.editorView.isDragging);
    }
}
