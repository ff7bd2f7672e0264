/*
 * Runs CollageArtActivity end to end with native graphics, so rendered pixels can be checked.
 * Photos are PNGs served from memory through the shadow content resolver at MediaStore image URIs.
 * The activity is either started from an intent of ids, orientations and a square flag, or reached
 * through the gallery listener. The tests tap the tab and background lists and read the collage
 * from the image view or from the whole screen drawn into a bitmap. They check sizes and colours,
 * saving and the edit result, unreadable ids and the premium dialog.
 */
package collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.GalleryLauncher;
import beauty.picshop.filters.selfie.R;
import billing.AdChecker;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BuyPremiumDialog;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.CollageArtActivity;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.IndexedAdapter;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.SaveAndShareActivity;
import gallery.chooser.GalleryChooserFragment;
import testhost.Screen;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageArtActivityTest {


    /** Puts a solid photo of the given size behind MediaStore id. */
    private static void registerPhoto(long id, int color, int width, int height) {
        // The PNG is encoded once, and each open gets a new stream over the same bytes, so the
        // photo can be read more than once.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] bytes = out.toByteArray();
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
    }

    /**
     * One orientation per id, all 0, unless a test replaces the array.
     */
    private static Intent collageIntent(boolean square, long... ids) {
        return new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class)
                .putExtra("photo_id_list", ids)
                .putExtra("photo_orientation_list", new int[ids.length])
                .putExtra("is_square_collage", square);
    }

    private static Bitmap shownCollage(Activity activity) {
        ImageView image = activity.findViewById(R.id.image_collage);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Drains the looper so the adapter is bound, measures with spec 0 (unspecified) and lays out
     * 2000 x 200 so the row exists. It drains the looper again so the click's effects have run.
     */
    private static void click(Activity activity, int recyclerId, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(recyclerId);
        list.measure(0, 0);
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void submittingTwoPhotosOpensTheCollageShowingBoth() {
        registerPhoto(11, Color.RED, 40, 30);
        registerPhoto(12, Color.BLUE, 30, 40);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GalleryLauncher.createGalleryListener(host, new GalleryChooserFragment(), false)
                .onPhotosSelected(new long[]{11, 12}, new int[]{0, 0}, false, false, false);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The gallery listener is expected to start the collage for a result with request code
        // 404.
        assertEquals(404, started.requestCode);
        assertEquals(CollageArtActivity.class.getName(), started.intent.getComponent().getClassName());
        CollageArtActivity collage = Robolectric.buildActivity(CollageArtActivity.class, started.intent).setup().get();

        // Two 3:4 cells side by side: 2 x 600 + 3 x 24 wide, 800 + 2 x 24 high.
        Bitmap shown = shownCollage(collage);
        // The cells span x 24 to 624 and 648 to 1248, and y 24 to 824. Their centres are (324,
        // 424) and (948, 424).
        assertEquals(1272, shown.getWidth());
        assertEquals(848, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(324, 424));
        assertEquals(Color.BLUE, shown.getPixel(948, 424));
        // (5, 5) lies in the 24 px margin, which starts white.
        assertEquals(Color.WHITE, shown.getPixel(5, 5));
    }

    /** The screen's pixel where the collage's pixel (x, y) is drawn. */
    private static int onScreen(Activity activity, float x, float y) {
        // Maps a collage pixel through the image matrix and adds the view's window position. It
        // then draws the whole root view and samples there, so it reads what is actually on
        // screen.
        ImageView image = activity.findViewById(R.id.image_collage);
        float[] point = {x, y};
        image.getImageMatrix().mapPoints(point);
        int[] at = new int[2];
        image.getLocationInWindow(at);
        View root = image.getRootView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        return screen.getPixel(at[0] + (int) point[0], at[1] + (int) point[1]);
    }

    @Test
    public void onAPhoneTheCollageShowsAboveItsTabsAndTakesThePick() {
        registerPhoto(51, Color.RED, 40, 30);
        CollageArtActivity collage = Robolectric.buildActivity(CollageArtActivity.class, collageIntent(false, 51)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = collage.findViewById(R.id.image_collage);
        // In the phone layout the collage view is taller than the tab strip below it.
        assertTrue(image.getHeight() > collage.findViewById(R.id.recycler_collage_tabs).getHeight());
        // One 3:4 cell: the photo in the middle, white margin around it.
        assertEquals(Color.RED, onScreen(collage, 324, 424));
        assertEquals(Color.WHITE, onScreen(collage, 12, 12));

        Screen.tap(Screen.row(collage.findViewById(R.id.recycler_collage_tabs), 1));
        Screen.tap(Screen.row(collage.findViewById(R.id.recycler_collage_background), 2));
        // Colour tab, position 2, is expected to give light grey.
        assertEquals(Color.LTGRAY, onScreen(collage, 12, 12));
        Screen.tap(Screen.row(collage.findViewById(R.id.recycler_collage_tabs), 2));
        Screen.tap(Screen.row(collage.findViewById(R.id.recycler_collage_background), 0));
        // The pattern is tiled from the origin, so collage pixel (12, 12) must equal the pattern's
        // own (12, 12).
        Bitmap pattern = BitmapFactory.decodeResource(collage.getResources(), R.drawable.upattern_g1_01);
        assertEquals(pattern.getPixel(12, 12), onScreen(collage, 12, 12));
    }

    @Test
    public void squareModeGivesASquarePictureAndRotatesByOrientation() {
        registerPhoto(21, Color.GREEN, 80, 20);
        Intent intent = collageIntent(true, 21).putExtra("photo_orientation_list", new int[]{90});
        Bitmap shown = shownCollage(Robolectric.buildActivity(CollageArtActivity.class, intent).setup().get());
        // Square mode makes a 1200 x 1200 picture.
        assertEquals(1200, shown.getWidth());
        assertEquals(1200, shown.getHeight());
        // Turned upright the 80 x 20 photo is tall and narrow: green in the middle, background at the sides.
        assertEquals(Color.GREEN, shown.getPixel(600, 100));
        assertEquals(Color.WHITE, shown.getPixel(200, 600));
    }

    @Test
    public void pickingAColourOrPatternChangesTheBackground() {
        registerPhoto(31, Color.RED, 40, 30);
        CollageArtActivity collage = Robolectric.buildActivity(CollageArtActivity.class, collageIntent(false, 31)).setup().get();
        // A new collage starts with a white background.
        assertEquals(Color.WHITE, shownCollage(collage).getPixel(12, 12));

        // Tab 1 is the colour strip.
        click(collage, R.id.recycler_collage_tabs, 1);
        click(collage, R.id.recycler_collage_background, 4);
        // Entry 4 of IndexedAdapter.indices is the colour the fifth swatch sets.
        assertEquals(IndexedAdapter.indices[4], shownCollage(collage).getPixel(12, 12));

        // Tab 2 is the first pattern group; its first pattern is tiled over the background.
        click(collage, R.id.recycler_collage_tabs, 2);
        click(collage, R.id.recycler_collage_background, 0);
        // The chosen pattern is highlighted.
        RecyclerView patterns = collage.findViewById(R.id.recycler_collage_background);
        patterns.measure(0, 0);
        patterns.layout(0, 0, 2000, 200);
        // The chosen row's background is red_main, and the others are transparent.
        assertEquals(collage.getColor(R.color.red_main), ((ColorDrawable) patterns.findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) patterns.findViewHolderForAdapterPosition(1).itemView.getBackground()).getColor());
        Bitmap pattern = BitmapFactory.decodeResource(collage.getResources(), R.drawable.upattern_g1_01);
        Bitmap shown = shownCollage(collage);
        assertEquals(pattern.getPixel(12, 12), shown.getPixel(12, 12));
        // Pixel (0, 0) is expected to keep the colour chosen earlier.
        assertEquals(IndexedAdapter.indices[4], shown.getPixel(0, 0));

        // Tab 0 clears the pattern again.
        click(collage, R.id.recycler_collage_tabs, 0);
        // With the pattern cleared, the colour chosen earlier shows again.
        assertEquals(IndexedAdapter.indices[4], shownCollage(collage).getPixel(12, 12));
    }

    @Test
    public void saveWritesThePictureAndOpensSaveAndShareAndEditReturnsIt() throws Exception {
        registerPhoto(41, Color.RED, 40, 30);
        CollageArtActivity collage = Robolectric.buildActivity(CollageArtActivity.class, collageIntent(false, 41)).setup().get();
        Bitmap shown = shownCollage(collage);

        collage.findViewById(R.id.btn_collage_save).performClick();
        Intent share = shadowOf(collage).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the saved file as a URI string in KEY_CHOOSE.
        File saved = new File(Uri.parse(share.getStringExtra("KEY_CHOOSE")).getPath());
        // The file goes into the folder named by the "directory" string resource.
        assertTrue(saved.getParentFile().getPath().endsWith("/" + collage.getString(R.string.directory)));
        Bitmap written;
        try (InputStream in = new FileInputStream(saved)) {
            written = BitmapFactory.decodeStream(in);
        }
        // The saved file is the shown collage: the same width, and red at the cell centre.
        assertEquals(shown.getWidth(), written.getWidth());
        assertEquals(Color.RED, written.getPixel(324, 424));

        collage.findViewById(R.id.btn_collage_edit).performClick();
        // Edit finishes with RESULT_OK, editMore set and imagePath pointing at a file that exists.
        assertTrue(collage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(collage).getResultCode());
        Intent result = shadowOf(collage).getResultIntent();
        assertTrue(result.getBooleanExtra("editMore", false));
        assertTrue(new File(Uri.parse(result.getStringExtra("imagePath")).getPath()).isFile());
    }

    @Test
    public void unreadablePhotosCloseTheScreen() {
        // No photo is registered for id 99, so the activity is expected to finish rather than show
        // a collage.
        CollageArtActivity collage = Robolectric.buildActivity(CollageArtActivity.class, collageIntent(false, 99)).setup().get();
        assertTrue(collage.isFinishing());
    }

    @Test
    public void premiumDialogStaysOpenWhileBillingAnswersUnpaid() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new BuyPremiumDialog().show(host.getSupportFragmentManager(), "BuyPremiumDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();
        // findPremiumDialog locates the dialog shown above under the tag
        // "BuyPremiumDialogFragment".
        BuyPremiumDialog dialog = GalleryLauncher.findPremiumDialog(host);
        assertNotNull(dialog);
        assertTrue(dialog.isVisibleNow());

        android.app.Dialog shownDialog = dialog.getDialog();
        ((androidx.appcompat.app.AlertDialog) shownDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the purchase button, billing still answers unpaid here, so the user is not premium
        // and the dialog stays open.
        assertFalse(AdChecker.isPremium(host));
        assertTrue(dialog.isVisibleNow());

        // hideDialog is what dismisses it.
        dialog.hideDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isVisibleNow());
    }
}
