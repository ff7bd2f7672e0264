/*
 * Robolectric tests that open the frame editor on a freshly saved 200 × 100 photo and drive the
 * PIP, glitch, motion, cut-out and shop tools from their buttons. They then check the editor's
 * picture, its tool fragments and the activities it starts. Other activities are never run. Each
 * test reads the next intent started for a result from the ShadowActivity and feeds a result back,
 * so the order is always: tap, take the intent, deliver the result, then idle the looper. The
 * pixel checks rely on the red left half and blue right half of the test photo, which the glitch
 * and motion assertions read back at 255 before any change. The shared helpers wrap view lookup,
 * tapping and fragment lookup by tag.
 */
package filters.selfie.sweet.snap.live.face.server.frames.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import beauty.picshop.filters.selfie.R;
import filters.selfie.sweet.snap.live.face.imageloader.inter.CutActivity;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.CoverEditView;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;
import filters.selfie.sweet.snap.live.face.ui.footer.ShopActivity;
import testhost.EditorLauncher;
import testhost.Screen;

/** PIP, glitch, motion, the cut-out sticker and the shop buttons, each reached from the editor's bottom bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPipGlitchCutTest {

    /**
     * Every test starts from its own editor instance, but each one saves the photo under the same
     * file name.
     */
    private static FrameEditorActivity open() throws Exception {
        File file = EditorLauncher.save(EditorLauncher.photo(200, 100), "pip_glitch_cut.png");
        return EditorLauncher.openAtTools(file);
    }

    /**
     * findViewById searches the whole activity and returns the first view with that id.
     */
    private static void click(Activity activity, int id) {
        Screen.tap(activity.findViewById(id));
    }

    /**
     * Returns null once the tool's fragment has been removed, which the tests use as proof that
     * the tool closed.
     */
    private static Fragment tool(FrameEditorActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The tool is shown in the container the editor brought to the front. */
    private static Fragment shown(FrameEditorActivity activity, String tag) {
        Fragment fragment = tool(activity, tag);
        assertNotNull(tag, fragment);
        assertTrue(tag, fragment.isVisible());
        // The parent of the fragment's view is the container it was added to. Every tool checked
        // here (pip, glitch, motion) must sit in motion_fragment_container, so all three share
        // that one host.
        assertEquals(R.id.motion_fragment_container, ((View) fragment.getView().getParent()).getId());
        return fragment;
    }

    /**
     * Bitmap.sameAs also compares config and pixel data. The size checks only decide the result
     * early when the dimensions differ.
     */
    private static boolean samePixels(Bitmap a, Bitmap b) {
        return a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight() && a.sameAs(b);
    }

    /**
     * Depth-first, pre-order search that returns the first match or null. A child is tested before
     * it is descended into, so a ViewGroup that matches is returned without searching inside it.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The PIP styles in list order: the middle of the window, a point of the ring, its colour (pip_01 a brown frame, pip_02 a teal oval). */
    private static final int[][] STYLES = {{60, 80, 14, 80, 0xff6d4c41}, {80, 60, 80, 10, 0xff00695c}};

    @Test
    public void pipPutsThePhotoIntoTheFrameAndHandsTheFrameBack() throws Exception {
        FrameEditorActivity activity = open();
        Bitmap before = activity.originalBitmap2;
        click(activity, R.id.button_pip_pip);
        Fragment pip = shown(activity, "pip_fragment");
        EditorLauncher.idle();
        RecyclerView styles = pip.getView().findViewById(R.id.rcyPip_module);
        Bitmap framed = null;
        for (int i = 0; i < STYLES.length; i++) {
            Screen.tap(Screen.row(styles, i).findViewById(R.id.imv_item_sticker_frame));
            CoverEditView cover = find((ViewGroup) pip.getView().findViewById(R.id.layoutContent), CoverEditView.class);
            // The cover view is drawn onto a scratch 400 × 400 canvas before getBitmap is read,
            // and that canvas is then discarded.
            cover.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
            framed = cover.getBitmap();
            // The photo fills the window, its red and blue halves meeting in the middle, inside the style's ring.
            int[] style = STYLES[i];
            // The samples lie 8 px either side of the window centre, with one on the ring. For the
            // first style that is (52, 80) red, (68, 80) blue and (14, 80) in the frame colour.
            assertEquals(Color.RED, framed.getPixel(style[0] - 8, style[1]));
            assertEquals(Color.BLUE, framed.getPixel(style[0] + 8, style[1]));
            assertEquals(style[4], framed.getPixel(style[2], style[3]));
        }
        // After the loop, framed holds the bitmap from the last style tapped. That is the one
        // saving must hand to the editor.
        click(activity, R.id.btnSave_pip);
        // The picture is now the last PIP style (160 x 120) with the photo in it, and the tool is closed.
        assertSame(framed, activity.originalBitmap2);
        assertEquals(160, activity.originalBitmap2.getWidth());
        assertEquals(120, activity.originalBitmap2.getHeight());
        // This uses the local assertNotSame helper, which only checks identity: a new bitmap
        // object is required even if its pixels match.
        assertNotSame(before, activity.originalBitmap2);
        assertNull(tool(activity, "pip_fragment"));
    }

    /** A new picture chosen on the Module tab is the one the Foreground tab's filter then works on. */
    @Test
    public void aForegroundFilterWorksOnTheNewlyChosenPicture() throws Exception {
        FrameEditorActivity activity = open();
        click(activity, R.id.button_pip_pip);
        Fragment pip = shown(activity, "pip_fragment");
        EditorLauncher.idle();
        // The tap starts a picker for a result. The test answers it below with the Uri of the
        // all-green file instead of running a picker.
        Screen.tap(pip.getView().findViewById(R.id.imvChose_module));
        Bitmap green = EditorLauncher.photo(200, 100);
        green.eraseColor(Color.GREEN);
        File picked = EditorLauncher.save(green, "module.png");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        EditorLauncher.idle();
        // Tab index 1 is the Foreground tab, and its TabView is tapped as a user would.
        Screen.tap(((TabLayout) pip.getView().findViewById(R.id.tablayout_pip)).getTabAt(1).view);
        EditorLauncher.idle();
        Screen.tap(Screen.row(pip.getView().findViewById(R.id.rcyPip_foreground), 1));
        EditorLauncher.idle();
        Bitmap foreground = find((ViewGroup) pip.getView().findViewById(R.id.layoutContent), CoverEditView.class).getForegroundBitmap();
        // Row 1 is Mono: green gives grey 150 (the first photo's red and blue halves would give 76 and 29).
        for (float fx : new float[]{.25f, .75f}) {
            int c = foreground.getPixel((int) (foreground.getWidth() * fx), foreground.getHeight() / 2);
            assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - 150) < 4 && Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
        }
    }

    /**
     * Passes only when a and b are different objects; two objects with equal content still pass.
     */
    private static void assertNotSame(Object a, Object b) {
        assertFalse(a == b);
    }

    @Test
    public void glitchShiftsTheColourChannelsOfThePhoto() throws Exception {
        FrameEditorActivity activity = open();
        Bitmap before = activity.originalBitmap2;
        int width = before.getWidth();
        click(activity, R.id.button_pip_glitch);
        Fragment glitch = shown(activity, "glitch_fragment");
        RecyclerView list = glitch.getView().findViewById(R.id.rcyGlitch);
        Screen.tap(Screen.row(list, 0)); // RGB
        ((SeekBar) Screen.inWindow(glitch.getView().findViewById(R.id.seekbarGlitch))).setProgress(50);
        click(activity, R.id.btnSave_glitch);
        Bitmap after = activity.originalBitmap2;
        assertEquals(width, after.getWidth());
        // Intensity 50 moves red width / 10 px left and blue as far right: a dark band opens either side of the edge.
        int edge = width / 2, x = width / 20;
        assertEquals(255, Color.red(before.getPixel(edge - x, 10)));
        assertEquals(0, Color.red(after.getPixel(edge - x, 10)));
        assertEquals(255, Color.blue(before.getPixel(edge + x, 10)));
        assertEquals(0, Color.blue(after.getPixel(edge + x, 10)));
        // The point 10 px from the left, far from the colour boundary, must come out identical to
        // the original.
        assertEquals(before.getPixel(x, 10), after.getPixel(x, 10));
        assertNull(tool(activity, "glitch_fragment"));
    }

    @Test
    public void motionSmearsThePhotoSidewaysByTheChosenLength() throws Exception {
        FrameEditorActivity activity = open();
        Bitmap before = activity.originalBitmap2;
        int width = before.getWidth();
        click(activity, R.id.button_pip_motion);
        Fragment motion = shown(activity, "motion_fragment");
        // A streak of 40 % of half the width, centred on each pixel.
        ((SeekBar) Screen.inWindow(motion.getView().findViewById(R.id.seekbarMotion_distance))).setProgress(40);
        click(activity, R.id.btnSave_motion);
        Bitmap after = activity.originalBitmap2;
        // With width 200, streak is 40 and edge is 100. A 40 px streak centred on a pixel reaches
        // 20 px each way, so the points at 60 and 140 only gather one colour and must be
        // unchanged.
        int streak = width * 40 / 200;
        int edge = width / 2;
        assertEquals(before.getPixel(edge - streak, 5), after.getPixel(edge - streak, 5));
        assertEquals(before.getPixel(edge + streak, 5), after.getPixel(edge + streak, 5));
        // At the edge the streak is half red, half blue.
        int mid = after.getPixel(edge, 5);
        assertTrue(Integer.toHexString(mid), Math.abs(Color.red(mid) - 128) < 8 && Math.abs(Color.blue(mid) - 128) < 8);
        // At x = 90 the streak covers 70–110: about three quarters red and one quarter blue. That
        // puts blue near 64, above the 40 threshold and below red.
        int quarter = after.getPixel(edge - streak / 4, 5);
        assertTrue(Integer.toHexString(quarter), Color.red(quarter) > Color.blue(quarter) && Color.blue(quarter) > 40);
        assertNull(tool(activity, "motion_fragment"));
    }

    @Test
    public void cutOutComesBackFromCutActivityAsAStickerOnThePhoto() throws Exception {
        FrameEditorActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        click(activity, R.id.button_pip_cut);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The first request (9) is a system chooser for the picture. Only after its result does
        // the editor start CutActivity with request 10.
        assertEquals(9, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File picked = EditorLauncher.save(EditorLauncher.photo(60, 60), "picked.png");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        EditorLauncher.idle();
        ShadowActivity.IntentForResult cut = shadow.getNextStartedActivityForResult();
        assertEquals(10, cut.requestCode);
        assertEquals(CutActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(-2, cut.intent.getIntExtra("from", 0));
        // The path extra must name a file with the same byte length as the picked one.
        assertTrue(new File(cut.intent.getStringExtra("path")).length() == picked.length());
        // CutActivity (from -2) leaves the cut-out in the private file tmp191119 and answers OK.
        Bitmap cutOut = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(Color.GREEN);
        // The cut-out is written before the OK result is delivered, because the result carries no
        // data and the sticker comes from this file. Mode 0 is MODE_PRIVATE.
        try (FileOutputStream out = activity.openFileOutput("tmp191119", 0)) {
            cutOut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap photo = activity.originalBitmap2;
        shadow.receiveResult(cut.intent, Activity.RESULT_OK, new Intent());
        EditorLauncher.idle();
        DialogHost sticker = find(activity.findViewById(R.id.sticker_view_container), DialogHost.class);
        assertNotNull(sticker);
        assertTrue(samePixels(cutOut, sticker.sourceBitmap));
        // Adding the sticker must leave the editor's photo as the very same object.
        assertSame(photo, activity.originalBitmap2);
    }

    @Test
    public void shopButtonsOpenTheShopAndUseWhatItAnswers() throws Exception {
        FrameEditorActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        click(activity, R.id.btn_sticker_shop);
        ShadowActivity.IntentForResult stickers = shadow.getNextStartedActivityForResult();
        assertEquals(2311, stickers.requestCode);
        assertEquals(ShopActivity.class.getName(), stickers.intent.getComponent().getClassName());
        // The request code is sent both as the request code and as the "request" extra, and both
        // must be 2311.
        assertEquals(2311, stickers.intent.getIntExtra("request", 0));
        // The shop downloaded the pack "party" and the user chose to use it: the sticker tab lists it and turns to it.
        File pack = new File(activity.getFilesDir(), "s/party");
        pack.mkdirs();
        for (String name : new String[]{"p1.png", "p2.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(pack, name))) {
                EditorLauncher.photo(8, 8).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The pager is captured before the result, so the check below is on the same pager once it
        // has updated.
        ViewPager packs = find((ViewGroup) activity.findViewById(R.id.fml_sticker_shop_container), ViewPager.class);
        shadow.receiveResult(stickers.intent, Activity.RESULT_OK, new Intent().putExtra("is_download_completed", true).putExtra("is_use_sticker", "party"));
        EditorLauncher.idle();
        assertEquals("party", packs.getAdapter().getPageTitle(packs.getCurrentItem()));
        click(activity, R.id.button_pip);
        // btnAddBackground opens the background shop, and the background it answers with opens that group's patterns.
        Screen.tap(activity.findViewById(R.id.btnAddBackground));
        ShadowActivity.IntentForResult backgrounds = shadow.getNextStartedActivityForResult();
        assertEquals(2313, backgrounds.requestCode);
        assertEquals(2313, backgrounds.intent.getIntExtra("request", 0));
        RecyclerView patterns = activity.findViewById(R.id.recyclerView_pattern);
        // The adapter is kept by reference. Handling the background result must install a new
        // adapter rather than change this one.
        RecyclerView.Adapter<?> shownBefore = patterns.getAdapter();
        shadow.receiveResult(backgrounds.intent, Activity.RESULT_OK, new Intent().putExtra("is_download_completed", true).putExtra("is_use_sticker", "flowers"));
        EditorLauncher.idle();
        assertNotSame(shownBefore, patterns.getAdapter());
        assertEquals(2, patterns.getAdapter().getItemCount());
    }

    @Test
    public void backAndCancelLeaveThePhotoAsItWas() throws Exception {
        FrameEditorActivity activity = open();
        Bitmap photo = activity.originalBitmap2;
        // Each row holds a tool's fragment tag, its opening button id and its own back button id.
        // The ids are stored as strings and parsed back with Integer.parseInt.
        String[][] tools = {{"pip_fragment", "" + R.id.button_pip_pip, "" + R.id.btnBack_pip},
                {"glitch_fragment", "" + R.id.button_pip_glitch, "" + R.id.btnBack_glitch},
                {"motion_fragment", "" + R.id.button_pip_motion, "" + R.id.btnBack_motion}};
        for (String[] t : tools) {
            // Back closes the open tool first, not the editor.
            click(activity, Integer.parseInt(t[1]));
            shown(activity, t[0]);
            activity.onBackPressed();
            EditorLauncher.idle();
            assertNull(t[0], tool(activity, t[0]));
            // Back must be used up by the tool, so the activity must not start finishing.
            assertFalse(activity.isFinishing());
            // The tool's own back button closes it too.
            click(activity, Integer.parseInt(t[1]));
            click(activity, Integer.parseInt(t[2]));
            assertNull(t[0], tool(activity, t[0]));
            assertSame(t[0], photo, activity.originalBitmap2);
        }
        // A gallery pick and a shop visit that are cancelled change nothing.
        ShadowActivity shadow = shadowOf(activity);
        click(activity, R.id.btn_sticker_shop);
        // The cancelled results carry null data; the editor has to handle a missing Intent here.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(activity, R.id.button_pip_cut);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        EditorLauncher.idle();
        // After a cancelled picture pick, no CutActivity request may follow.
        assertNull(shadow.getNextStartedActivityForResult());
        assertNull(find(activity.findViewById(R.id.sticker_view_container), DialogHost.class));
        assertSame(photo, activity.originalBitmap2);
    }
}
