/*
 * Each test opens the editor on a fresh 600x300 photo, red on the left and blue on the right, then
 * opens one tool fragment by its bottom-bar button and tag, acts on it, and reads back the picture
 * through shown(). Results are judged by pixel counts: stray() counts pixels that left their
 * half's colour, and mixedAtSeam() counts seam pixels holding both red and blue. drag() sends a
 * down, two moves and an up to a tool's canvas view.
 */
package filters.selfie.sweet.snap.live.face.server.frames.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import beauty.picshop.filters.selfie.R;
import testhost.EditorLauncher;
import testhost.Screen;

/** Crop, blur, colour splash, focal blur with its eraser, brushes and border, each reached from the editor's bottom bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorBlurCropBrushTest {

    private FrameEditorActivity editor;

    @Before
    public void openEditor() throws Exception {
        // Runs before every test, so each one starts with an unedited photo.
        editor = EditorLauncher.openAtTools(EditorLauncher.save(EditorLauncher.photo(600, 300), "photo.png"));
    }

    /** The picture the save path draws: the preview in source modes 0 and 2 while it lives, else the original. */
    private Bitmap shown() {
        Bitmap preview = editor.previewBitmap;
        // Reads the editor's fields directly. A recycled preview is passed over, since reading
        // pixels from it would throw.
        if (preview != null && !preview.isRecycled() && (editor.sourceMode == 0 || editor.sourceMode == 2)) {
            return preview;
        }
        return editor.originalBitmap2;
    }

    private void tap(int toolId) {
        Screen.tap(editor.findViewById(toolId));
    }

    private Fragment open(int toolId, String tag) {
        tap(toolId);
        Fragment fragment = editor.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        assertTrue(tag + " shown", fragment.isVisible());
        return fragment;
    }

    private void click(Fragment fragment, int id) {
        Screen.tap(fragment.getView().findViewById(id));
    }

    private void assertClosed(Fragment fragment) {
        assertTrue("tool closed", !fragment.isAdded());
    }

    /** Pixels off the photo's colours: not red in the left 45%, not blue in the right 45%. */
    private static int stray(Bitmap bitmap) {
        // The middle tenth of the width is skipped, so blending at the seam does not count. For a
        // 600 wide bitmap the checked columns are x < 270 and x > 330.
        int w = bitmap.getWidth();
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < w; x++) {
                int pixel = bitmap.getPixel(x, y);
                if ((x < w * 0.45 && pixel != Color.RED) || (x > w * 0.55 && pixel != Color.BLUE)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Pixels of the seam between red and blue where the two colours mix. */
    private static int mixedAtSeam(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // Seven columns centred on the middle; for a 600 wide bitmap these are x = 297 to 303.
            for (int x = bitmap.getWidth() / 2 - 3; x <= bitmap.getWidth() / 2 + 3; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Both channels above 40 counts as mixed, whereas a pure red or pure blue pixel
                // has one of them at 0.
                if (Color.red(pixel) > 40 && Color.blue(pixel) > 40) {
                    count++;
                }
            }
        }
        return count;
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // All four events share down time t and come 10 ms apart; the first move goes to the
        // midpoint of the stroke.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void cropSquareCutsThePhotoToItsMiddle() {
        Fragment crop = open(R.id.button_pip_crop, "crop_fragment");
        // A square crop of the 600x300 photo keeps its 300 height and the middle columns 150 to
        // 449. x = 50 therefore maps to 200 in red, and x = 250 to 400 in blue.
        click(crop, R.id.button2);
        click(crop, R.id.button_apply_action);
        assertClosed(crop);
        Bitmap cropped = shown();
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(50, 150));
        assertEquals(Color.BLUE, cropped.getPixel(250, 150));
    }

    @Test
    public void blurSavedWithoutStrokesBlursTheWholePhoto() {
        Bitmap before = shown();
        Fragment blur = open(R.id.button_pip_blur, "blur_fragment");
        click(blur, R.id.btnSave);
        assertClosed(blur);
        Bitmap after = shown();
        // Before the blur, no seam pixel mixes. After it, there are more mixed pixels than rows,
        // so more than one per row on average.
        assertEquals(0, mixedAtSeam(before));
        assertTrue("red and blue mix at the seam", mixedAtSeam(after) > after.getHeight());
    }

    @Test
    public void colourSplashGreysThePhotoAndTheBrushBringsColourBack() {
        // The colour splash tool is found under the same blur_fragment tag as blur.
        Fragment splash = open(R.id.button_pip_color, "blur_fragment");
        ViewGroup canvasLayout = splash.getView().findViewById(R.id.linear);
        // The drawing canvas is the last child of the tool's linear layout.
        View canvas = canvasLayout.getChildAt(canvasLayout.getChildCount() - 1);
        // A stroke from (5, 0) to (40, full height), lying wholly inside the red half.
        drag(canvas, 5, 0, 40, canvas.getHeight());
        click(splash, R.id.btnSave);
        assertClosed(splash);
        Bitmap result = shown();
        // A pixel at 7/8 of the width lies outside the stroke. Equal red, green and blue there
        // means it was greyed.
        int grey = result.getPixel(result.getWidth() * 7 / 8, result.getHeight() / 2);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
        int red = 0;
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth() / 2; x++) {
                int pixel = result.getPixel(x, y);
                // Counts pixels whose red beats green by more than 30. A grey pixel has the two
                // equal, so any count comes from colour the stroke brought back.
                red += Color.red(pixel) > Color.green(pixel) + 30 ? 1 : 0;
            }
        }
        assertTrue("the stroke brings the red back", red > 0);
    }

    @Test
    public void focalBlurSaveAndItsEraserBringTheResultBack() {
        Bitmap before = shown();
        Fragment focal = open(R.id.button_pip_blur_effect, "effect_fragment");
        click(focal, R.id.btnSave);
        assertClosed(focal);
        Bitmap saved = shown();
        // The focal blur keeps the photo's width.
        assertEquals(before.getWidth(), saved.getWidth());
        assertTrue("blurred across the seam", mixedAtSeam(saved) > 0);

        focal = open(R.id.button_pip_blur_effect, "effect_fragment");
        click(focal, R.id.btnEraser);
        // The eraser opens as a blur_fragment on top of the still visible effect fragment.
        Fragment eraser = editor.getSupportFragmentManager().findFragmentByTag("blur_fragment");
        assertTrue("eraser shown over the effect", eraser != null && eraser.isVisible());
        // Back closes only the eraser. shown() still returns the very same bitmap object, so
        // nothing was applied.
        editor.onBackPressed();
        EditorLauncher.idle();
        assertClosed(eraser);
        assertTrue("back closes the eraser first", focal.isVisible());
        assertSame(saved, shown());

        click(focal, R.id.btnEraser);
        eraser = editor.getSupportFragmentManager().findFragmentByTag("blur_fragment");
        // Saving in the eraser closes both fragments and gives a new bitmap, yet the seam is still
        // blurred.
        click(eraser, R.id.btnSave);
        assertClosed(eraser);
        assertClosed(focal);
        assertNotSame(saved, shown());
        assertTrue("the effect stays where nothing was erased", mixedAtSeam(shown()) > 0);
    }

    @Test
    public void brushStrokePaintsOnThePhoto() {
        Bitmap before = shown();
        Fragment brushes = open(R.id.button_pip_brush, "brushFragment");
        View canvas = ((ViewGroup) brushes.getView().findViewById(R.id.linear_brushes)).getChildAt(0);
        // A near-level stroke from x = 50 to x = 400 at mid height, crossing both halves.
        drag(canvas, 50, canvas.getHeight() / 2f, 400, canvas.getHeight() / 2f + 10);
        click(brushes, R.id.btnSave_brush);
        assertClosed(brushes);
        // stray(before) being 0 proves the halves start pure, so any stray pixel afterwards comes
        // from the stroke.
        assertEquals(0, stray(before));
        assertTrue("the stroke shows", stray(shown()) > 0);
    }

    @Test
    public void borderDoneHandsTheBorderedPhotoBack() {
        Bitmap before = shown();
        Fragment border = open(R.id.btnFrameEditorBorderBitmap, "borderBitmapFragment");
        // btnNext is the border tool's done button.
        click(border, R.id.btnNext);
        assertClosed(border);
        assertEquals(0, stray(before));
        assertTrue("a border around the photo", stray(shown()) > 0);
    }

    @Test
    public void backAndCancelCloseEachToolAndLeaveThePhoto() {
        Bitmap before = shown();
        // Each pair is a tool's bottom-bar button and its own close button, matched by index with
        // the tag in tags.
        int[][] tools = {
                {R.id.button_pip_crop, R.id.button_cancel_action}, {R.id.button_pip_blur, R.id.btnBack},
                {R.id.button_pip_color, R.id.btnBack}, {R.id.button_pip_blur_effect, R.id.btnBack},
                {R.id.button_pip_brush, R.id.btnBack_brush}, {R.id.btnFrameEditorBorderBitmap, R.id.btnCancel}};
        String[] tags = {"crop_fragment", "blur_fragment", "blur_fragment", "effect_fragment", "brushFragment", "borderBitmapFragment"};
        for (int i = 0; i < tools.length; i++) {
            // Each tool is opened twice: once closed by back and once by its own button.
            // assertSame then requires the editor to show the exact same bitmap object, with the
            // tag as the failure message.
            Fragment tool = open(tools[i][0], tags[i]);
            editor.onBackPressed();
            EditorLauncher.idle();
            assertClosed(tool);
            tool = open(tools[i][0], tags[i]);
            click(tool, tools[i][1]);
            assertClosed(tool);
            assertSame(tags[i], before, shown());
        }
    }
}
