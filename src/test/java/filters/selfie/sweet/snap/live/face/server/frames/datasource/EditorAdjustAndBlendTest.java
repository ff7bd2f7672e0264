/*
 * Drives FrameEditorActivity under Robolectric with native graphics, opening it on a saved 200x100
 * photo and tapping its bottom-bar buttons. Each test checks which child of pip_view_flipper is
 * displayed and how the pixels of the rendered picture change. Rendering can lag behind a tap, so
 * awaitRender polls until the pixels differ from a snapshot. Seek bars are moved by calling their
 * listener's start and stop around setProgress, so handlers that act on release still run.
 */
package filters.selfie.sweet.snap.live.face.server.frames.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import beauty.picshop.filters.selfie.R;
import testhost.EditorLauncher;
import testhost.Screen;

import static testhost.EditorLauncher.picture;
import static testhost.EditorLauncher.pixels;
import ui.sticker.StickerAdapter;
import utils.AppUtils;

/** Overlay textures, blend/PIP opacity, watermark and echo, reached from the editor's bottom bar (adjustments: EditorAdjustmentsTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorAdjustAndBlendTest {

    /** Red at (80, 220), blue at (240, 220) on the default 320x470 screen. */
    private static final int LEFT = 135, RIGHT = 405, ROW = 480;

    /**
     * Saves a fresh 200x100 photo as adjust.png and opens the editor at its tool bar, so no state
     * carries between tests.
     */
    private static FrameEditorActivity open() throws Exception {
        return EditorLauncher.openAtTools(EditorLauncher.save(EditorLauncher.photo(200, 100), "adjust.png"));
    }

    private static void click(FrameEditorActivity activity, int id) {
        Screen.tap(activity.findViewById(id));
    }

    /**
     * The index of the displayed flipper child is how these tests tell which panel is open. For
     * example, 8 is the overlay panel and 10 is the state after a panel closes.
     */
    private static int panel(FrameEditorActivity activity) {
        return ((ViewFlipper) activity.findViewById(R.id.pip_view_flipper)).getDisplayedChild();
    }

    /** Taps the row's image, as a finger does. */
    private static void tapRow(RecyclerView list, int position) {
        Screen.tap(Screen.row(list, position).findViewById(R.id.imv_item_sticker_frame));
    }

    /** Moves a bar as a drag does: progress while dragging, then release. */
    private static void drag(SeekBar bar, int progress) {
        // The listener is read from the shadow of the bar as placed in its window. setProgress
        // alone would reach only onProgressChanged, so start and stop tracking are called by hand
        // around it.
        SeekBar.OnSeekBarChangeListener listener = shadowOf((SeekBar) Screen.inWindow(bar)).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private static void awaitRender(FrameEditorActivity activity, int[] before) throws InterruptedException {
        // Polls at most 40 times, 50 ms apart (about two seconds), until the picture differs from
        // before. On timeout it returns quietly and the caller's next assertion reports the
        // failure.
        for (int i = 0; i < 40 && Arrays.equals(before, pixels(picture(activity))); i++) {
            Thread.sleep(50);
            EditorLauncher.idle();
        }
    }

    /**
     * A down and up pair at (10, 10) in the view's own coordinates, dispatched straight to the
     * view and followed by an idle so its handlers finish.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        EditorLauncher.idle();
    }

    @Test
    public void overlayTextureBlendsOverThePhotoAndOpacityAndNoneTakeItOff() throws Exception {
        // The app's overlay catalogue: row 0 is "none", row 1 a texture.
        FrameEditorActivity activity = open();
        int[] before = pixels(picture(activity));
        click(activity, R.id.button_overlay);
        // The overlay button opens panel 8.
        assertEquals(8, panel(activity));
        RecyclerView list = activity.findViewById(R.id.rcv_overlay_list);
        tapRow(list, 1);
        awaitRender(activity, before);
        int[] textured = pixels(picture(activity));
        assertFalse(Arrays.equals(before, textured));
        // Once a texture is chosen, the opacity bar appears.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_editor_overlay_transparent).getVisibility());

        // At opacity 0 the picture matches the original pixel for pixel, so the texture adds
        // nothing.
        drag(activity.findViewById(R.id.skb_overlay_transparent), 0);
        awaitRender(activity, textured);
        assertTrue(Arrays.equals(before, pixels(picture(activity))));

        tapRow(list, 0);
        assertTrue(Arrays.equals(before, pixels(picture(activity))));
    }

    @Test
    public void blendBarsFadeAndBlurThePhotoAndBackClosesThePanel() throws Exception {
        // A downloaded frame-overlay pack: the blend tool comes with the frame overlays.
        File pack = new File(AppUtils.getStorageDir(RuntimeEnvironment.getApplication(), "/f/", ""), "pack1");
        assertTrue(pack.mkdirs() || pack.isDirectory());
        FrameEditorActivity activity = open();
        Button blend = activity.findViewById(R.id.button_pip_blender);
        assertEquals(View.VISIBLE, blend.getVisibility());

        click(activity, R.id.button_pip_blender);
        // The blend button opens panel 4, whose view holds the foreground, blur and background
        // bars.
        assertEquals(4, panel(activity));
        View shown = ((ViewFlipper) activity.findViewById(R.id.pip_view_flipper)).getCurrentView();
        SeekBar foreground = shown.findViewById(R.id.skb_pip_foreground);
        SeekBar blur = shown.findViewById(R.id.pip_blur_seek_bar);
        assertNotNull(shown.findViewById(R.id.skb_pip_background));

        drag(foreground, 0);
        // Foreground at 0 leaves the sampled pixel fully transparent; at 255 it is opaque pure red
        // again.
        assertEquals(0, Color.alpha(picture(activity).getPixel(LEFT, ROW)));
        drag(foreground, 255);
        assertEquals(Color.RED, picture(activity).getPixel(LEFT, ROW));

        // The seam between red and blue sits at x = 270; a blur mixes the two there.
        int seamBefore = picture(activity).getPixel(268, ROW);
        drag(blur, 20);
        // Sampled two pixels left of the seam, so a blur of 20 must pull blue into a pixel that
        // was red.
        int seam = picture(activity).getPixel(268, ROW);
        assertNotEquals(seamBefore, seam);
        assertTrue(Color.blue(seam) > 0 && Color.red(seam) > 0);

        // Back closes the blend panel, which leaves the flipper at 10, and the activity stays
        // open.
        activity.onBackPressed();
        EditorLauncher.idle();
        assertEquals(10, panel(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void watermarkListNoneAndTapOnTheOverlay() throws Exception {
        FrameEditorActivity activity = open();
        click(activity, R.id.button_pip_watermark);
        assertEquals(6, panel(activity));

        // The watermark layer, taken before a watermark is picked.
        View overlay = ((ViewGroup) activity.findViewById(R.id.watermark_view_container)).getChildAt(0);

        RecyclerView list = activity.findViewById(R.id.recyclerView_Watermark);
        StickerAdapter adapter = (StickerAdapter) list.getAdapter();
        assertTrue(adapter.getItemCount() > 1);
        tapRow(list, 1);
        // The adapter's selection follows the tapped row.
        assertEquals(1, adapter.getSelectedPosition());
        // With a watermark picked the layer no longer takes taps.
        tap(overlay);
        assertEquals(6, panel(activity));

        click(activity, R.id.imvNone);
        // The none button clears the selection to -1.
        assertEquals(-1, adapter.getSelectedPosition());
    }

    @Test
    public void echoOpensItsPanelFromTheOverlayPanelAndTogglesOff() throws Exception {
        FrameEditorActivity activity = open();
        click(activity, R.id.button_overlay);
        assertEquals(8, panel(activity));

        click(activity, R.id.btn_sticker_echo);
        assertEquals(9, panel(activity));
        Button echo = activity.findViewById(R.id.btn_sticker_echo);
        // The first tap opens panel 9 and tints the echo button with colorAccent. A second tap on
        // the same button closes it to panel 10.
        assertEquals(activity.getColor(R.color.colorAccent), echo.getCurrentTextColor());

        click(activity, R.id.btn_sticker_echo);
        assertEquals(10, panel(activity));
    }
}
