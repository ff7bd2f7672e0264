/*
 * Drives each editor tool fragment through its own widgets and checks what reaches the listener it
 * was given. Each test hosts a fragment in a bare FragmentActivity through host. It feeds the
 * fragment a generated bitmap, then drags, clicks or moves seek bars, and asserts on the bitmap,
 * rectangle or call list that the listener stored. Work done on worker threads is collected with
 * settle. RecyclerViews are measured and laid out by hand before a row is clicked, since no real
 * layout pass runs. Results go into one-slot arrays so anonymous listeners can write them.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.crop.CropFragment;
import app.editor.UndoState;
import app.eraser.EraserFragment;
import app.frame.overlay.FrameOverlayFragment;
import app.pip.PipFragment;
import app.sticker.StickerFragment;
import beauty.picshop.filters.selfie.R;
import editor.EditorHost;
import ui.glitch.GlitchFragment;
import ui.sticker.StickerAdapter;

/** The editor's tools, each hosted in a plain FragmentActivity until the editor joins. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    /**
     * Builds and starts a new activity and attaches the fragment with commitNow, so its views
     * exist when this returns. It then drains the main looper so posted work, such as filling
     * lists, has run before the test looks up views.
     */
    private FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * A solid ARGB_8888 bitmap gives the tools a source whose every pixel is known in advance.
     */
    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Sends a down, a single move and an up to one view, 10 ms apart, with meta state 0. With a
     * single move the view sees one jump straight to (x1, y1), which is all a clamping check
     * needs.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Waits for a worker thread (decode, AsyncTask) and runs what it posted. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms give background work about one second. The main looper is drained
        // after each sleep, so callbacks posted in the meantime run before the next wait.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void cropKeepsTheRectangleInsideThePhoto() {
        CropFragment crop = new CropFragment();
        // A one-slot array that the anonymous listener writes. onCropApplied stores the four
        // corners, and onCropCancelled puts null back.
        int[][] result = new int[1][];
        crop.setBitmap(solid(200, 100, Color.GREEN));
        crop.setListener(new CropFragment.CropListener() {
            public void onCropCancelled() { result[0] = null; }
            public void onCropApplied(int x1, int y1, int x2, int y2) { result[0] = new int[]{x1, y1, x2, y2}; }
        });
        View root = host(crop).findViewById(R.id.crop_view_container);
        // The drawable crop view is the first child of the container, and the drags are sent to it
        // directly.
        View cropView = ((ViewGroup) root).getChildAt(0);
        // The top-left corner dragged far outside, then the whole rectangle dragged past the right edge.
        drag(cropView, 0, 0, -5000, -5000);
        // This drag starts at the view's centre, so it moves the whole rectangle rather than one
        // corner.
        drag(cropView, cropView.getWidth() / 2f, cropView.getHeight() / 2f, 5000, 5000);
        root.getRootView().findViewById(R.id.button_apply_action).performClick();
        int[] r = result[0];
        // Only bounds are checked here: after clamping, the rectangle must lie inside the 200 x
        // 100 photo and keep a positive width and height. The message shows the corners if the
        // check fails.
        assertTrue(Arrays.toString(r), r[0] >= 0 && r[1] >= 0 && r[2] <= 200 && r[3] <= 100 && r[0] < r[2] && r[1] < r[3]);
        // Mode 1:1 gives the largest centred square.
        root.getRootView().findViewById(R.id.button2).performClick();
        // The 1:1 choice is confirmed with button_ok, a different button from the first apply, and
        // it must also report through onCropApplied.
        root.getRootView().findViewById(R.id.button_ok).performClick();
        // For the 200 x 100 photo, the square's side is the shorter edge, 100. Its left edge is at
        // (200 - 100) / 2 = 50, which gives 50,0 to 150,100.
        assertEquals(Arrays.asList(50, 0, 150, 100), Arrays.asList(result[0][0], result[0][1], result[0][2], result[0][3]));
        // Back must report a cancel, which replaces the stored rectangle with null.
        crop.handleBackPressed();
        assertEquals(null, result[0]);
    }

    @Test
    public void glitchAppliesTheChosenFilterAtTheChosenIntensity() {
        // A gradient where red rises by 5 per column (0 to 245), blue falls by 5 (250 to 5) and
        // green stays at 100. Each column therefore has distinct red and blue values, and a shift
        // can be read off by position.
        Bitmap source = Bitmap.createBitmap(50, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 50; x++)
            for (int y = 0; y < 4; y++)
                source.setPixel(x, y, Color.rgb(x * 5, 100, 250 - x * 5));
        Bitmap[] result = new Bitmap[1];
        boolean[] closed = new boolean[1];
        GlitchFragment glitch = new GlitchFragment();
        glitch.setBitmap(source);
        glitch.setResultListener(new EditorHost.EditorResultListener() {
            public void onResult(Bitmap bitmap) { result[0] = bitmap; }
            public void onClose(boolean changed) { closed[0] = true; }
        });
        FragmentActivity activity = host(glitch);
        RecyclerView list = activity.findViewById(R.id.rcyGlitch);
        SeekBar intensity = activity.findViewById(R.id.seekbarGlitch);
        // An exact 2000 x 300 measure and layout make the list bind its rows, so
        // findViewHolderForAdapterPosition returns a holder instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // RGB
        intensity.setProgress(50);
        activity.findViewById(R.id.btnSave_glitch).performClick();
        // Intensity 50 on a 50 px wide photo moves red by 5 px one way and blue by 5 px the other.
        assertEquals(Color.red(source.getPixel(25, 1)), Color.red(result[0].getPixel(20, 1)));
        assertEquals(Color.blue(source.getPixel(25, 1)), Color.blue(result[0].getPixel(30, 1)));
        // The green channel is not moved, so it stays at 100.
        assertEquals(100, Color.green(result[0].getPixel(20, 1)));
        // Laying out again with new bounds makes the list place its children anew before the row
        // at position 4 is looked up.
        list.layout(0, 0, 2000, 300);
        list.findViewHolderForAdapterPosition(4).itemView.performClick(); // Negative
        // Negative takes no intensity, so its seek bar is hidden.
        assertEquals(View.GONE, intensity.getVisibility());
        activity.findViewById(R.id.btnSave_glitch).performClick();
        // Negative inverts each channel. Source column 7 has red 35, so the saved red must be 255
        // - 35 = 220.
        assertEquals(255 - Color.red(source.getPixel(7, 0)), Color.red(result[0].getPixel(7, 0)));
        // imvNone clears the filter, and saving then yields the source's own pixel at the sampled
        // point.
        activity.findViewById(R.id.imvNone).performClick();
        activity.findViewById(R.id.btnSave_glitch).performClick();
        assertEquals(source.getPixel(7, 0), result[0].getPixel(7, 0));
        // Back closes the tool through the listener's onClose.
        glitch.handleBackPressed();
        assertTrue(closed[0]);
    }

    @Test
    public void pipLoadsItsFramePairsAndMeasuresTheWindow() throws InterruptedException {
        PipFragment pip = new PipFragment();
        Bitmap[] result = new Bitmap[1];
        pip.setSourceBitmap(solid(90, 60, Color.BLUE));
        pip.setSaveCallback(new EditorHost.EditorResultListener() {
            public void onResult(Bitmap bitmap) { result[0] = bitmap; }
            public void onClose(boolean changed) { }
        });
        FragmentActivity activity = host(pip);
        // The frame pairs and filters arrive from a worker thread, so the test waits for them
        // before reading the lists.
        settle();
        RecyclerView modules = activity.findViewById(R.id.rcyPip_module);
        // The module strip is expected to list exactly two frame pairs.
        assertEquals(2, modules.getAdapter().getItemCount());
        // The white window of mark 0 (a rectangle inside the 120 x 160 frame) is cached as its bounding box.
        String coor = activity.getSharedPreferences("coordinate", 0).getString("coor0", "");
        // The value is kept in the private "coordinate" preferences under "coor" plus the mark
        // index. It is a bracketed list of left, top, right and bottom as floats.
        assertEquals("[18.0,18.0,101.0,141.0]", coor);
        // Filter rows: "None" then the stored filters, in both layer strips.
        assertEquals("None", ((TextView) firstRow(activity.findViewById(R.id.rcyPip_foreground)).findViewById(R.id.filter_thumb_name)).getText());
        // Saving with nothing chosen must still deliver a bitmap to the save callback.
        activity.findViewById(R.id.btnSave_pip).performClick();
        assertNotNull(result[0]);
    }

    /**
     * Lays the list out at 2000 x 300 so its rows are bound, then returns the view at adapter
     * position 0. Some callers call it only for this layout side effect.
     */
    private static View firstRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 300);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void eraserPanelSizeAndHardnessReachItsListener() {
        List<String> calls = new ArrayList<>();
        // The first argument sets the starting brush size, which the size label shows as "30".
        EraserFragment eraser = EraserFragment.newInstance(30, 60);
        eraser.setListener(new EraserFragment.EraserListener() {
            public void onHardnessReleased() { }
            public void attachView(UndoState undoState) { }
            public void onSizeReleased() { }
            public void activateRedraw() { calls.add("redraw"); }
            public void setDrawingEnabled(boolean enabled) { calls.add("draw " + enabled); }
            public void onHardnessChanged(int hardness) { calls.add("hardness " + hardness); }
            public void activateEraser() { calls.add("eraser"); }
            public void onSizeChanged(int size) { calls.add("size " + size); }
        });
        FragmentActivity activity = host(eraser);
        assertEquals("30", ((TextView) activity.findViewById(R.id.tvSizeCount)).getText().toString());
        // Drops any calls made during setup, so only the calls from the actions below are
        // compared.
        calls.clear();
        ((SeekBar) activity.findViewById(R.id.seekbar_size_cut)).setProgress(42);
        ((SeekBar) activity.findViewById(R.id.seekbar_hardness_cut)).setProgress(17);
        activity.findViewById(R.id.layout_zoom).performClick();
        // Setting progress from code still fires the seek bar listeners, size first and then
        // hardness. The single zoom click is expected to report setDrawingEnabled twice, true and
        // then false.
        assertEquals(Arrays.asList("size 42", "hardness 17", "draw true", "draw false"), calls);
        // The hardness label follows the hardness seek bar.
        assertEquals("17", ((TextView) activity.findViewById(R.id.tvHardnessCount)).getText().toString());
    }

    @Test
    public void stickerPagerListsThePacksAndTheItemsOfEach() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A downloaded pack is a folder under filesDir/s. Empty files are enough, because only
        // their names and count are compared.
        File download = new File(context.getFilesDir(), "s/hearts");
        download.mkdirs();
        for (String name : new String[]{"h1.png", "h2.png"})
            new FileOutputStream(new File(download, name)).close();
        // The sticker screen is opened with null and false, standalone, without the editor.
        FragmentActivity activity = host(StickerFragment.newInstance(null, false));
        ViewPager pager = activity.findViewById(R.id.vpg_fragment_sticker_frame);
        StickerAdapter packs = (StickerAdapter) ((RecyclerView) activity.findViewById(R.id.rcv_data)).getAdapter();
        // Downloaded packs first, then stickers/ in number order, then stickerDefault/; each shows its first image.
        List<String> thumbs = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // A downloaded thumbnail's path is absolute. Replacing its folder with "hearts" makes
            // it comparable with the relative asset paths.
            thumbs.add(packs.getItem(i).getPath().replace(download.getPath(), "hearts"));
            // Selecting each page and draining the looper makes the pager create that page's
            // fragment, so instantiateItem returns it with its view built.
            pager.setCurrentItem(i);
            ShadowLooper.idleMainLooper();
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            // A page's root view is its RecyclerView, whose item count is the number of stickers
            // in that pack.
            sizes.add(((RecyclerView) page.getView()).getAdapter().getItemCount());
        }
        assertEquals(Arrays.asList("hearts/h1.png", "stickers/1sweet/s1.png", "stickers/2party/p1.png", "stickerDefault/basic/b1.png"), thumbs);
        // The downloaded pack shows the two files written above.
        assertEquals(Arrays.asList(2, 2, 3, 2), sizes);
        // The pack strip lists the same four packs as the pager.
        assertEquals(4, packs.getItemCount());
    }

    /**
     * Native graphics mode makes drawing actually produce pixels, so the rendered frame's colours
     * can be asserted.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void frameOverlayListsFramesAndRendersThePhotoIntoTheChosenOne() throws InterruptedException {
        // The left half is red and the right half is blue, so the output shows which side of the
        // photo landed where.
        Bitmap photo = solid(100, 100, Color.RED);
        for (int x = 50; x < 100; x++)
            for (int y = 0; y < 100; y++)
                photo.setPixel(x, y, Color.BLUE);
        Bitmap[] result = new Bitmap[1];
        FrameOverlayFragment frames = new FrameOverlayFragment();
        frames.setBaseBitmap(photo);
        frames.setCallback(new FrameOverlayFragment.FrameCallback() {
            public void onFrameRendered(Bitmap bitmap) { result[0] = bitmap; }
            public void onFinished(boolean goBack) { }
        });
        FragmentActivity activity = host(frames);
        RecyclerView list = activity.findViewById(R.id.rcv_frame_overlay_list);
        // The first list shows frame categories.
        assertEquals(2, list.getAdapter().getItemCount()); // classic, floral
        firstRow(list);
        // Clicking a category replaces the list's contents with that category's frames.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(2, list.getAdapter().getItemCount()); // floral/f1, floral/f2
        firstRow(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waits for the chosen frame to decode before Done renders.
        settle();
        activity.findViewById(R.id.buttonDone).performClick();
        // f2 is a 150 x 200 green frame round an oval window: the photo, scaled to cover it, shows in the window.
        Bitmap out = result[0];
        // The frame is 150 x 200, so the output height divided by its width must be 200 / 150,
        // about 1.333, within 0.01.
        assertEquals(4f / 3, (float) out.getHeight() / out.getWidth(), 0.01f);
        // Both corners must be the frame's green border, rgb(76, 175, 80).
        assertEquals(Color.rgb(76, 175, 80), out.getPixel(2, 2));
        assertEquals(Color.rgb(76, 175, 80), out.getPixel(out.getWidth() - 3, out.getHeight() - 3));
        // A point 40% across the output must show the photo's red left half, and a point 70%
        // across its blue right half.
        assertEquals(Color.RED, out.getPixel(out.getWidth() * 2 / 5, out.getHeight() / 2));
        assertEquals(Color.BLUE, out.getPixel(out.getWidth() * 7 / 10, out.getHeight() / 2));
    }
}
