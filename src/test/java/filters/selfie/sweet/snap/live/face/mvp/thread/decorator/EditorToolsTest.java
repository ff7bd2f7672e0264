/*
 * Tests four editor tools outside the editor. Each fragment is added to an empty FragmentActivity,
 * given a bitmap and a callback, driven through its own views, and judged by the bitmap or text
 * data it hands back. The callbacks write into the shared one-element result array, which the test
 * then reads. For the effect tool, awaitRender clears that slot and polls for it, because the
 * render finishes on a background thread.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.photo.frame.collageFunction.helper.Parameter;
import com.photo.frame.collageFunction.textsticker.MyPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import beauty.picshop.filters.selfie.R;

/** The border, brush, effect and text tools, each hosted in a plain FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {

    /**
     * Holds the last bitmap a callback delivered. It is a one-element array so the anonymous
     * callbacks can write into it.
     */
    private final Bitmap[] result = new Bitmap[1];

    private FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist when host returns. The
        // looper is then idled to run anything posted while they were created.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] p = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(p, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return p;
    }

    private static void click(RecyclerView list, int position) {
        // The 2000x100 layout is expected to be large enough to lay out items up to position 6.
        // Otherwise findViewHolderForAdapterPosition would return null and the click would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void borderOfChosenColourAndWidthIsDrawnRoundTheBitmap() {
        BorderBitmapFragment fragment = BorderBitmapFragment.newInstance();
        fragment.setBitmap(solid(40, 40, Color.RED));
        fragment.setCallback(new BorderBitmapFragment.Callback() {
            public void onConfirm(Bitmap bitmap) { result[0] = bitmap; }
            public void onCancel(boolean undo) { }
        });
        // getRootView on a view found in the activity gives the whole window's tree, and the
        // fragment's controls are then looked up from it.
        View view = host(fragment).findViewById(R.id.reColor).getRootView();
        RecyclerView colors = view.findViewById(R.id.reColor);
        click(colors, 0); // the picker row opens the picker instead of crashing
        assertNotNull(ShadowDialog.getLatestDialog());
        click(colors, 6); // #4CAF50
        view.findViewById(R.id.btnNext).performClick();

        Bitmap border = result[0];
        // The bordered bitmap must be wider than 40 plus 14 per side and narrower than 40 plus 30
        // per side, so between 68 and 100 px exclusive.
        assertTrue(border.getWidth() > 40 + 2 * 14 && border.getWidth() < 40 + 2 * 30);
        // A pixel 1 px inside the left edge, halfway down, must lean green from the chosen
        // #4CAF50, while the centre keeps the source red.
        int edge = border.getPixel(1, border.getHeight() / 2);
        assertTrue(Color.green(edge) > Color.red(edge));
        assertEquals(Color.RED, border.getPixel(border.getWidth() / 2, border.getHeight() / 2));
    }

    /**
     * Sends a vertical stroke at x: DOWN at y 0, a MOVE every 10 px down to the view's height,
     * then UP at the bottom edge, all with the same timestamp. For example, a height of 100 gives
     * moves at y 10, 20 ... 100.
     */
    private static void stroke(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 0, 0));
        for (int y = 10; y <= view.getHeight(); y += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, view.getHeight(), 0));
    }

    /**
     * Finds a tab by its visible text. If no tab has that text, the test fails with the text as
     * the message.
     */
    private static TabLayout.Tab tab(TabLayout tabs, String text) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (text.contentEquals(tabs.getTabAt(i).getText())) return tabs.getTabAt(i);
        }
        throw new AssertionError(text);
    }

    @Test
    public void brushStrokeChangesPixelsAndEraserRestoresThem() {
        BrushesFragment fragment = BrushesFragment.newInstance();
        Bitmap source = solid(100, 100, Color.WHITE);
        fragment.setBitmap(source);
        fragment.setCallback(new BrushesFragment.BrushCallback() {
            public void onConfirm(Bitmap bitmap) { result[0] = bitmap; }
            public void onCancel() { }
        });
        View root = host(fragment).findViewById(R.id.linear_brushes).getRootView();
        TabLayout tabs = root.findViewById(R.id.tablayout_brushes);
        View brushView = ((RelativeLayout) root.findViewById(R.id.linear_brushes)).getChildAt(0);

        tab(tabs, "Solid").select();
        stroke(brushView, 50);
        // Save must deliver the painted bitmap into result[0] before performClick returns.
        root.findViewById(R.id.btnSave_brush).performClick();
        int[] painted = pixels(result[0]);
        assertFalse(Arrays.equals(pixels(source), painted));

        tab(tabs, "Eraser").select();
        stroke(brushView, 50);
        // No save is clicked after erasing. The assertion reads the bitmap delivered earlier, so
        // it expects the eraser to have turned that same bitmap back to the source pixels.
        assertArrayEquals(pixels(source), pixels(result[0]));
    }

    private Bitmap awaitRender() throws InterruptedException {
        result[0] = null;
        // Polls up to 3000 times at 10 ms each, about 30 s. The main looper is idled each time so
        // that a result posted from the background thread gets delivered.
        for (int i = 0; i < 3000 && result[0] == null; i++) {
            Thread.sleep(10); // the render runs on a real background thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        return result[0];
    }

    @Test
    public void effectTextureAndOverlayChangeTheRenderAndResetRestoresIt() throws InterruptedException {
        EffectFragment fragment = EffectFragment.newInstance();
        Bitmap source = solid(60, 40, Color.rgb(120, 120, 120));
        fragment.setSourceBitmap(source);
        fragment.setBitmapListener(new EffectFragment.BitmapListener() {
            public void onBitmapUpdated(Bitmap bitmap) { }
            // The copy fixes the pixels the test compares, even if the fragment later reuses its
            // output bitmap.
            public void onBitmapReady(Bitmap bitmap) { result[0] = bitmap.copy(Bitmap.Config.ARGB_8888, false); }
        });
        View root = host(fragment).findViewById(R.id.btn_toggle_reset).getRootView();

        Parameter texture = new Parameter();
        texture.selectedTextureIndex = 1;
        fragment.applyParameter(texture);
        int[] textured = pixels(awaitRender());
        assertFalse(Arrays.equals(pixels(source), textured));

        // Copies the texture parameter and adds overlay 1, so the second render differs from the
        // first only by the overlay.
        Parameter both = new Parameter(texture);
        both.selectedOverlayIndex = 1;
        fragment.applyParameter(both);
        assertFalse(Arrays.equals(textured, pixels(awaitRender())));

        // Reset must render the untouched source again, pixel for pixel.
        root.findViewById(R.id.btn_toggle_reset).performClick();
        assertArrayEquals(pixels(source), pixels(awaitRender()));
    }

    @Test
    public void typedTextFontColoursAndAlignmentReachTheTextData() {
        TextEditFragment fragment = new TextEditFragment();
        fragment.setArguments(new Bundle());
        TextData[] applied = new TextData[1];
        fragment.setTextApplyListener(data -> applied[0] = data);
        View root = host(fragment).findViewById(R.id.text_lib_ok).getRootView();

        root.findViewById(R.id.text_lib_ok).performClick(); // nothing typed: refused
        assertNull(applied[0]);
        assertEquals("Please enter your text", ShadowToast.getTextOfLatestToast());

        ((TextStickerEditText) root.findViewById(R.id.text_lib_edittext)).setText("Hello");
        GridView fonts = root.findViewById(R.id.gridview_font);
        // performItemClick with a null view only passes the position. Font 0, colour 20 and
        // background 40 are chosen.
        fonts.performItemClick(null, 0, 0);
        GridView colors = root.findViewById(R.id.gridViewColor);
        colors.performItemClick(null, 20, 0);
        GridView backgrounds = root.findViewById(R.id.gridViewBackgroundColor);
        backgrounds.performItemClick(null, 40, 0);
        root.findViewById(R.id.text_lib_align).performClick();
        root.findViewById(R.id.text_lib_ok).performClick();

        TextData data = applied[0];
        assertEquals("Hello", data.message);
        assertEquals("font_text/Grota Sans Rounded.otf", data.getFontPath());
        // Both colours are compared with the alpha byte forced to 0xFF, so the text data must hold
        // them as opaque.
        assertEquals((int) (Integer) colors.getItemAtPosition(20) | 0xFF000000, data.textPaint.getColor());
        assertEquals((int) (Integer) backgrounds.getItemAtPosition(40) | 0xFF000000, data.getBackgroundColorFinal());
        // One tap on the align button must move the paint's alignment to value 1.
        assertEquals(1, MyPaint.alignValue(data.textPaint));
    }
}
