/*
 * Tests the frame overlay, background, rotate and flip, sticker and text tools of
 * FrameEditorActivity, each opened from the bottom bar on a 200x100 photo split into four coloured
 * quadrants. near() allows each channel to differ by under 12, so scaling and edge blending do not
 * fail colour checks. Quarter-point samples follow rotations and flips. frameBounds() finds a
 * frame by its colour, and assertPhotoCentred() checks that the photo sits centred in it. count()
 * samples a 4-pixel grid to measure how much of a colour appears. Results are read both from the
 * on-screen picture and from saved().
 */
package filters.selfie.sweet.snap.live.face.server.frames.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testhost.EditorLauncher.saved;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import beauty.picshop.filters.selfie.R;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.TextStickerView;
import filters.selfie.sweet.snap.live.face.ui.footer.ShopActivity;
import testhost.EditorLauncher;
import testhost.Screen;

/** Frame overlay, backgrounds, rotate/flip, stickers and text, each reached from the editor's bottom bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorFramesAndStickersTest {

    /** A 200 x 100 photo in quadrants: red | blue over green | yellow. */
    private FrameEditorActivity open() throws Exception {
        Bitmap photo = EditorLauncher.photo(200, 100);
        // Rows 50 to 99 are repainted, green for x < 100 and yellow otherwise, leaving the top
        // half as photo() drew it.
        for (int y = 50; y < 100; y++)
            for (int x = 0; x < 200; x++)
                photo.setPixel(x, y, x < 100 ? Color.GREEN : Color.YELLOW);
        return EditorLauncher.openAtTools(EditorLauncher.save(photo, "photo.png"));
    }

    /** The colour at a fraction of the width and height. */
    private static int at(Bitmap b, float fx, float fy) {
        // Fractions are scaled and truncated; for example, .25 of a 200 wide bitmap is column 50.
        return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
    }

    private static boolean near(int c, int expected) {
        // Each channel must be within 11 of the expected colour; alpha is not compared.
        return Math.abs(Color.red(c) - Color.red(expected)) < 12 && Math.abs(Color.green(c) - Color.green(expected)) < 12
                && Math.abs(Color.blue(c) - Color.blue(expected)) < 12;
    }

    private static void assertQuadrants(Bitmap b, int topLeft, int topRight, int bottomLeft, int bottomRight) {
        // The failure message is the colour actually found, in hex.
        assertTrue(Integer.toHexString(at(b, .25f, .25f)), near(at(b, .25f, .25f), topLeft));
        assertTrue(Integer.toHexString(at(b, .75f, .25f)), near(at(b, .75f, .25f), topRight));
        assertTrue(Integer.toHexString(at(b, .25f, .75f)), near(at(b, .25f, .75f), bottomLeft));
        assertTrue(Integer.toHexString(at(b, .75f, .75f)), near(at(b, .75f, .75f), bottomRight));
    }

    private static void assertUntouched(Bitmap b) {
        // Width must be twice the height within 2 pixels, so the picture was neither turned nor
        // cropped.
        assertEquals(2 * b.getHeight(), b.getWidth(), 2);
        assertQuadrants(b, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW);
    }

    private static int count(Bitmap b, int color) {
        int n = 0;
        // Only every fourth pixel in each direction is tested. A 200x100 picture gives 50 x 25 =
        // 1250 samples.
        for (int y = 0; y < b.getHeight(); y += 4)
            for (int x = 0; x < b.getWidth(); x += 4)
                if (near(b.getPixel(x, y), color)) n++;
        return n;
    }

    /** Where a frame of this colour lies in the picture. */
    private static Rect frameBounds(Bitmap b, int color) {
        Rect bounds = new Rect();
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (near(b.getPixel(x, y), color)) bounds.union(x, y, x + 1, y + 1);
        assertFalse(bounds.isEmpty());
        return bounds;
    }

    /**
     * The middle tenth of the frame's window (each window is centred in its frame, 8/10 of its size): the photo's
     * four quadrants meet there, about a quarter each of the pixels that are not a blend of two at the seams.
     */
    private static void assertPhotoCentred(Bitmap b, Rect frame) {
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW}, found = new int[4];
        // rx and ry are half sizes, so the scanned box is 2/25 of the frame. That is a tenth of a
        // window 8/10 of the frame. For example, a 200 wide frame gives rx = 8, or 16 columns.
        int rx = frame.width() / 25, ry = frame.height() / 25, all = 0;
        for (int y = frame.centerY() - ry; y < frame.centerY() + ry; y++)
            for (int x = frame.centerX() - rx; x < frame.centerX() + rx; x++)
                for (int i = 0; i < 4; i++)
                    if (near(b.getPixel(x, y), colors[i])) {
                        found[i]++;
                        all++;
                    }
        // More than half of the 4 * rx * ry scanned pixels must be a pure quadrant colour; with rx
        // = ry = 8 that is over 128 of 256. Each colour's share must then be 0.25 within 0.05.
        assertTrue(Arrays.toString(found), all > 4 * rx * ry / 2);
        for (int i = 0; i < 4; i++)
            assertEquals(Arrays.toString(found), .25f, found[i] / (float) all, .05f);
    }

    /** Taps one of a list's rows. */
    private static void tapRow(RecyclerView list, int row) {
        Screen.tap(clickable(Screen.row(list, row)));
    }

    /** The view of a row that takes the tap: the row itself or the first child with a listener. */
    private static View clickable(View view) {
        // Searches depth first and returns the first descendant that has a click listener. If none
        // has one, the row itself is returned.
        if (view.hasOnClickListeners() || !(view instanceof android.view.ViewGroup)) return view;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View child = clickable(((android.view.ViewGroup) view).getChildAt(i));
            if (child.hasOnClickListeners()) return child;
        }
        return view;
    }

    private static void tap(Activity activity, int id) {
        Screen.tap(activity.findViewById(id));
    }

    private static int panel(Activity activity) {
        return ((ViewFlipper) activity.findViewById(R.id.pip_view_flipper)).getDisplayedChild();
    }

    private static void assertShopOpened(FrameEditorActivity activity, int request) {
        // The next activity started for result must be ShopActivity. The same code must appear
        // both as its request code and as its "request" extra.
        ShadowActivity.IntentForResult shop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        assertEquals(request, shop.requestCode);
        assertEquals(request, shop.intent.getIntExtra("request", 0));
    }

    /** The sticker pack page the pager shows (the one resumed page). */
    private static RecyclerView shownPage(Fragment stickerTab) {
        View pager = stickerTab.getView().findViewById(R.id.vpg_fragment_sticker_frame);
        // Measuring and laying the pager out at 1080x600 and then idling lets it create and resume
        // its pages. The one resumed child fragment's view is the current page's list, or null if
        // none is resumed.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 600);
        EditorLauncher.idle();
        for (Fragment page : stickerTab.getChildFragmentManager().getFragments())
            if (page.isResumed()) return (RecyclerView) page.getView();
        return null;
    }

    private static Fragment openStickerTab(FrameEditorActivity activity) {
        // The sticker tab is reached through the background button first. It shows panel 3 with
        // the tab hosted in fml_sticker_shop_container.
        tap(activity, R.id.button_pip);
        tap(activity, R.id.button_pip_sticker);
        assertEquals(3, panel(activity));
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
        assertTrue(tab.isVisible());
        assertEquals(R.id.fml_sticker_shop_container, tab.getId());
        return tab;
    }

    private Fragment openFrameOverlayAndPick(FrameEditorActivity activity, int group, int frame) {
        tap(activity, R.id.button_frame_overlay);
        Fragment tool = activity.getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        assertTrue(tool.isVisible());
        assertEquals(R.id.frame_image_fragment_container, tool.getId());
        // Two taps on the same list: first the group row, then the frame row among what the list
        // shows next.
        tapRow(tool.getView().findViewById(R.id.rcv_frame_overlay_list), group);
        tapRow(tool.getView().findViewById(R.id.rcv_frame_overlay_list), frame);
        return tool;
    }

    /** Each frame in list order: group (classic, floral), row, width, height, colour. */
    private static final int[][] FRAMES = {{0, 0, 200, 200, 0xff8d6e63}, {0, 1, 200, 150, 0xffa1887f},
            {0, 2, 96, 96, 0xff5d4037}, {0, 3, 96, 96, 0xffffb300}, {1, 0, 200, 200, 0xff81c784}, {1, 1, 150, 200, 0xff4caf50}};

    /** Each frame in turn goes around the picture: its border at the edge, the photo centred in its window on screen and saved. */
    @Test
    public void frameOverlayPutsTheChosenFrameAroundThePhoto() throws Exception {
        FrameEditorActivity activity = open();
        for (int[] f : FRAMES) {
            // All six frames are applied one after another on the same editor.
            Fragment tool = openFrameOverlayAndPick(activity, f[0], f[1]);
            Screen.tap(tool.getView().findViewById(R.id.buttonDone));

            // Done removes the tool fragment from the manager.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("frameImageFragment"));
            Bitmap shown = EditorLauncher.picture(activity);
            assertPhotoCentred(shown, frameBounds(shown, f[4]));
            Bitmap picture = saved(activity);
            // The saved picture takes the frame's shape; for example, a 200x150 frame gives a
            // ratio of 1.333 within .02.
            assertEquals((float) f[2] / f[3], (float) picture.getWidth() / picture.getHeight(), .02f); // the frame's shape
            assertTrue(near(at(picture, .5f, .02f), f[4]));
            // The saved picture is the frame itself, so the whole bitmap serves as the frame's
            // rect.
            assertPhotoCentred(picture, new Rect(0, 0, picture.getWidth(), picture.getHeight()));
        }
    }

    @Test
    public void backgroundListGroupsPatternsAndShop() throws Exception {
        FrameEditorActivity activity = open();
        tap(activity, R.id.button_pip);
        // The background button opens panel 1, listing two groups.
        assertEquals(1, panel(activity));
        RecyclerView list = activity.findViewById(R.id.recyclerView_pattern);
        View addBackground = activity.findViewById(R.id.btnAddBackground);
        View backFrame = activity.findViewById(R.id.back_frame);
        assertEquals(2, list.getAdapter().getItemCount()); // groups: flowers, leaves
        assertEquals(View.VISIBLE, addBackground.getVisibility());
        Screen.tap(addBackground);
        // Add background opens the shop for a result.
        assertShopOpened(activity, 2313);

        tapRow(list, 0);
        // Opening a group shows the back arrow and hides the add button.
        assertEquals(View.VISIBLE, backFrame.getVisibility());
        assertEquals(View.GONE, addBackground.getVisibility());
        tapRow(list, 1); // flower_02, purple
        Bitmap picture = saved(activity);
        // With a pattern chosen, the saved picture is square and has the pattern's colour at its
        // centre.
        assertEquals(picture.getWidth(), picture.getHeight());
        assertTrue(near(at(picture, .5f, .5f), 0xffba68c8));

        Screen.tap(backFrame); // back to the groups
        // Returning to the groups hides the back arrow again.
        assertEquals(View.GONE, backFrame.getVisibility());
        tapRow(list, 1);
        tapRow(list, 0); // leaf_01, green
        assertTrue(near(at(saved(activity), .5f, .5f), 0xff43a047));
    }

    @Test
    public void rotateAndFlipTurnThePicture() throws Exception {
        FrameEditorActivity activity = open();
        tap(activity, R.id.button_pip_layout);
        assertEquals(2, panel(activity));

        tap(activity, R.id.button_straighten_rotate_right);
        Bitmap turned = saved(activity);
        assertEquals(turned.getWidth() * 2, turned.getHeight(), 4);
        // Turning right makes the picture twice as tall as wide within 4 pixels. The quadrants
        // move clockwise, so green, which was bottom left, is now top left.
        assertQuadrants(turned, Color.GREEN, Color.RED, Color.YELLOW, Color.BLUE);
        tap(activity, R.id.button_straighten_rotate_left);
        // Turning left undoes the right turn.
        assertUntouched(saved(activity));

        tap(activity, R.id.button_straighten_flip_horizontal);
        // A horizontal flip swaps left and right. The vertical flip applied on top of it gives a
        // half turn of the original.
        assertQuadrants(saved(activity), Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        tap(activity, R.id.button_straighten_flip_vertical);
        assertQuadrants(saved(activity), Color.YELLOW, Color.GREEN, Color.BLUE, Color.RED);
    }

    @Test
    public void stickerTabAddsThePickedStickerToThePicture() throws Exception {
        FrameEditorActivity activity = open();
        Fragment tab = openStickerTab(activity);

        tapRow(shownPage(tab), 0); // stickers/1sweet/s1.png, a pink oval
        FrameLayout stickers = activity.findViewById(R.id.sticker_view_container);
        assertEquals(1, stickers.getChildCount());
        // More than 20 grid samples, each 4 pixels apart, show the sticker's colour.
        assertTrue(count(saved(activity), 0xffe91e63) > 20);
    }

    @Test
    public void stickerShopResultShowsTheDownloadedPack() throws Exception {
        FrameEditorActivity activity = open();
        Fragment tab = openStickerTab(activity);
        tap(activity, R.id.btn_sticker_shop);
        assertShopOpened(activity, 2311);
        ViewPager pager = tab.getView().findViewById(R.id.vpg_fragment_sticker_frame);
        // Three pages before the download. Moving to page 2 lets the test see the result move the
        // pager.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);

        // The shop has downloaded a pack into files/s/hearts.
        File pack = new File(activity.getFilesDir(), "s/hearts");
        // Each image is a 64x64 bitmap filled with one colour, written by EditorLauncher.save and
        // then renamed into the pack folder.
        pack.mkdirs();
        for (String name : new String[]{"h1.png", "h2.png"}) {
            Bitmap heart = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            heart.eraseColor(0xff00bcd4);
            EditorLauncher.save(heart, "h.png").renameTo(new File(pack, name));
        }
        // The result names the pack and marks its download completed. receiveResult delivers it to
        // the editor as if the shop had finished.
        Intent result = new Intent().putExtra("is_use_sticker", "hearts").putExtra("is_download_completed", true);
        shadowOf(activity).receiveResult(new Intent(activity, ShopActivity.class), Activity.RESULT_OK, result);
        EditorLauncher.idle();
        // The completed download adds a fourth page, and the pager moves to page 0.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem()); // downloaded packs come first

        pager.setCurrentItem(3);
        // A result without the completed flag adds no page but still selects the pack, moving the
        // pager from 3 back to 0.
        shadowOf(activity).receiveResult(new Intent(activity, ShopActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("is_use_sticker", "hearts"));
        EditorLauncher.idle();
        assertEquals(0, pager.getCurrentItem());

        tapRow(shownPage(tab), 0); // a downloaded sticker (type 2)
        assertTrue(count(saved(activity), 0xff00bcd4) > 20);
    }

    @Test
    public void typedTextBecomesATextStickerOnThePicture() throws Exception {
        FrameEditorActivity activity = open();
        // No white before any text is added.
        assertEquals(0, count(saved(activity), Color.WHITE));
        tap(activity, R.id.button_pip_text);
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag("text_editor_fragment");
        assertTrue(editor.isVisible());
        assertEquals(R.id.pip_text_view_fragment_container, editor.getId());

        ((EditText) editor.getView().findViewById(R.id.text_lib_edittext)).setText("HELLO WORLD");
        Screen.tap(editor.getView().findViewById(R.id.text_lib_ok));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("text_editor_fragment"));
        FrameLayout stickers = activity.findViewById(R.id.sticker_view_container);
        // The newest child of the sticker container is the text sticker.
        assertTrue(stickers.getChildAt(stickers.getChildCount() - 1) instanceof TextStickerView);
        assertTrue(count(saved(activity), Color.WHITE) > 0);
    }

    @Test
    public void backAndCancelCloseTheToolAndLeaveThePhoto() throws Exception {
        FrameEditorActivity activity = open();
        Fragment frames = openFrameOverlayAndPick(activity, 0, 0);
        // Cancel after picking a frame removes the tool and leaves the picture untouched.
        Screen.tap(frames.getView().findViewById(R.id.buttonCancel));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("frameImageFragment"));
        assertUntouched(saved(activity));

        openFrameOverlayAndPick(activity, 0, 0);
        // Back does the same as cancel.
        activity.onBackPressed();
        EditorLauncher.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("frameImageFragment"));
        assertUntouched(saved(activity));

        tap(activity, R.id.button_pip_text);
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag("text_editor_fragment");
        ((EditText) editor.getView().findViewById(R.id.text_lib_edittext)).setText("DROPPED");
        // Back also drops typed text: no white appears in the saved picture.
        activity.onBackPressed();
        EditorLauncher.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("text_editor_fragment"));
        assertEquals(0, count(saved(activity), Color.WHITE));

        // Back closes each of these panels, leaving the flipper at 10.
        for (int tool : new int[]{R.id.button_pip, R.id.button_pip_layout, R.id.button_pip_sticker}) {
            tap(activity, tool);
            activity.onBackPressed();
            EditorLauncher.idle();
            assertEquals(10, panel(activity));
        }
        assertUntouched(saved(activity));

        // With no tool open, back asks before discarding, and the screen stays.
        activity.onBackPressed();
        EditorLauncher.idle();
        // Back with no tool open raises a dialog that is still showing.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
