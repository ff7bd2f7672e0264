/*
 * Exercises the full-screen adjustments fragment, found by the tag FULL_FRAGMENT, opened from
 * button_pip_adj. Tests pick rows in its texture and overlay strips and then press OK, cancel or
 * back. Pixel snapshots of the editor's picture show whether a choice reached the photo. The save
 * run checks the written file through the KEY_CHOOSE extra of the intent the save starts.
 */
package filters.selfie.sweet.snap.live.face.server.frames.datasource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import beauty.picshop.filters.selfie.R;
import testhost.EditorLauncher;
import testhost.Screen;

import static testhost.EditorLauncher.picture;
import static testhost.EditorLauncher.pixels;

/** The adjustments tool (button_pip_adj): textures and light overlays on the whole photo, through the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorAdjustmentsTest {

    /** Red at (80, 220), blue at (240, 220) on the default 320x470 screen. */
    private static final int LEFT = 80, RIGHT = 240, ROW = 220;

    /**
     * A fresh 200x100 photo saved as adjustments.png, so each test starts from an unedited
     * picture.
     */
    private static FrameEditorActivity open() throws Exception {
        return EditorLauncher.openAtTools(EditorLauncher.save(EditorLauncher.photo(200, 100), "adjustments.png"));
    }

    private static Fragment openTool(FrameEditorActivity activity) {
        Screen.tap(activity.findViewById(R.id.button_pip_adj));
        Fragment adjust = activity.getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
        assertTrue(adjust.isVisible());
        // at[1] is the cancel button's top y in window coordinates. It must be at least the
        // header's height, so the tool's top bar does not cover the editor header.
        int[] at = new int[2];
        adjust.getView().findViewById(R.id.button_lib_cancel).getLocationInWindow(at);
        assertTrue("the editor's header stays readable", at[1] >= activity.findViewById(R.id.pip_header).getHeight());
        return adjust;
    }

    /** Taps the strip's row, as a finger does. */
    private static void pick(Fragment adjust, int listId, int position) {
        // Screen.row yields the row view at that position, and the tap goes to the whole row.
        Screen.tap(Screen.row(adjust.getView().findViewById(listId), position));
    }

    private static void press(Fragment adjust, int buttonId) {
        Screen.tap(adjust.getView().findViewById(buttonId));
    }

    private static void awaitChange(FrameEditorActivity activity, int[] before) throws InterruptedException {
        // Polls at most 40 times, 50 ms apart, while the picture still equals before; on timeout
        // it returns and leaves the verdict to the caller.
        for (int i = 0; i < 40 && Arrays.equals(before, pixels(picture(activity))); i++) {
            Thread.sleep(50);
            EditorLauncher.idle();
        }
    }

    @Test
    public void textureAndOverlayApplyBlendOverTheWholePhoto() throws Exception {
        FrameEditorActivity activity = open();
        int[] before = pixels(picture(activity));

        Fragment adjust = openTool(activity);
        pick(adjust, R.id.texture_RecyclerView, 1);
        // Picking only previews inside the tool: the editor's picture waits for apply.
        assertTrue(Arrays.equals(before, pixels(picture(activity))));
        press(adjust, R.id.button_lib_ok);
        awaitChange(activity, before);
        // OK applies the choice and hides the tool.
        assertFalse(adjust.isVisible());
        Bitmap textured = picture(activity);
        // The texture covers the whole photo: both halves changed.
        assertNotEquals(Color.RED, textured.getPixel(LEFT, ROW));
        assertNotEquals(Color.BLUE, textured.getPixel(RIGHT, ROW));

        // Reopened, the tool starts from the applied choice; a light overlay added to it changes the picture again.
        adjust = openTool(activity);
        // Snapshot of the textured picture, so the overlay's own change can be told apart.
        int[] withTexture = pixels(textured);
        pick(adjust, R.id.overlay_RecyclerView, 1);
        press(adjust, R.id.button_lib_ok);
        awaitChange(activity, withTexture);
        assertFalse(adjust.isVisible());
        int[] both = pixels(picture(activity));
        assertFalse(Arrays.equals(withTexture, both));
        // The overlay adds to the texture: the result differs both from the textured picture and
        // from the original.
        assertFalse(Arrays.equals(before, both));

        // The saved photo is the adjusted one too.
        Screen.tap(activity.findViewById(R.id.button_save_pip_image));
        Intent share = null;
        // Idles up to 40 times until the save has started an activity. If none starts, share stays
        // null and the next line throws.
        for (int i = 0; i < 40 && (share = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            EditorLauncher.idle();
        }
        // KEY_CHOOSE holds the saved file as a URI string, and its path is decoded into a bitmap.
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(share.getStringExtra("KEY_CHOOSE")).getPath());
        // Samples at a quarter and three quarters of the width, halfway down: the centres of the
        // red and blue halves at whatever size the file was saved.
        assertNotEquals(Color.RED, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
        assertNotEquals(Color.BLUE, saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2));
    }

    @Test
    public void cancelAndBackCloseTheToolAndLeaveThePhoto() throws Exception {
        FrameEditorActivity activity = open();
        int[] before = pixels(picture(activity));

        Fragment adjust = openTool(activity);
        pick(adjust, R.id.texture_RecyclerView, 2);
        // Cancel after picking texture row 2 leaves the photo exactly as it was.
        press(adjust, R.id.button_lib_cancel);
        assertFalse(adjust.isVisible());
        assertTrue(Arrays.equals(before, pixels(picture(activity))));

        adjust = openTool(activity);
        pick(adjust, R.id.overlay_RecyclerView, 1);
        // Back with an overlay picked also closes the tool without applying it, and does not
        // finish the editor.
        activity.onBackPressed();
        EditorLauncher.idle();
        assertFalse(adjust.isVisible());
        assertFalse(activity.isFinishing());
        assertTrue(Arrays.equals(before, pixels(picture(activity))));
    }
}
