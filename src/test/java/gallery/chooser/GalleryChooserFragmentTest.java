/*
 * Robolectric tests of GalleryChooserFragment reading images from FakeMediaProvider, which setUp
 * registers under the "media" authority and seeds with four images in two buckets. The fragment
 * sits in a plain FragmentActivity, and its listener records each submission and counts closes.
 * The helpers open an album by clicking a child of the album RecyclerView after laying it out by
 * hand, pick photos by clicking grid cells, and read the selection tray. The tests cover album
 * listing, closing of query cursors, adding to and emptying the tray, the maximum count,
 * submission order, resetting the selection and the hidden state.
 */
package gallery.chooser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import beauty.picshop.filters.selfie.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryChooserFragmentTest {

    /** MediaStore stand-in for the test: keeps inserted image rows and answers queries newest first. */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * rows keeps inserted values in insertion order; cursors keeps every cursor returned so a
         * test can check that each was closed.
         */
        final List<ContentValues> rows = new ArrayList<>();
        final List<Cursor> cursors = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned URI ends with the row's _id.
            return Uri.withAppendedPath(uri, values.getAsString("_id"));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<ContentValues> sorted = new ArrayList<>(rows);
            // Sorts a copy, so rows keeps insertion order; the seeded dates 300, 200, 100 and 50
            // give ids 2, 3, 1, 4.
            sorted.sort((a, b) -> Long.compare(b.getAsLong("date_modified"), a.getAsLong("date_modified")));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : sorted) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            cursors.add(cursor);
            return cursor;
        }
    }

    private FakeMediaProvider media;
    private FragmentActivity activity;
    private GalleryChooserFragment chooser;
    private View root;
    /**
     * Each submission is stored as {ids, orientations}.
     */
    private final List<Object[]> submitted = new ArrayList<>();
    /**
     * Number of onClose calls.
     */
    private int closed;

    /**
     * Inserts through the application's ContentResolver, so the row reaches the provider
     * registered for the URI's authority.
     */
    private static void insert(long id, String bucket, int bucketId, int orientation, long modified) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("bucket_display_name", bucket);
        values.put("bucket_id", bucketId);
        values.put("orientation", orientation);
        values.put("date_modified", modified);
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Before
    public void setUp() {
        // "media" is the authority of MediaStore URIs, so EXTERNAL_CONTENT_URI and the fragment's
        // queries resolve to this provider.
        media = Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        // Camera (bucket 10) holds ids 1, 2 and 4, modified at 100, 300 and 50; Screenshots
        // (bucket 20) holds id 3 at 200.
        insert(1, "Camera", 10, 0, 100);
        insert(2, "Camera", 10, 90, 300);
        insert(3, "Screenshots", 20, 0, 200);
        insert(4, "Camera", 10, 180, 50);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        chooser = new GalleryChooserFragment();
        // The listener is set before the fragment is added.
        chooser.setSelectionListener(new GalleryChooserFragment.SelectionListener() {
            @Override public void onClose() { closed++; }
            @Override public void onPhotosSelected(long[] ids, int[] orientations, boolean keep, boolean preview, boolean camera) {
                submitted.add(new Object[]{ids, orientations});
            }
        });
        // commitNow creates the view, and idling runs posted work before root is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chooser).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        root = chooser.getView();
    }

    private void openAlbum(int position) {
        RecyclerView albums = root.findViewById(R.id.recyclerGroupAlbum);
        // The spinner is clicked only when the album list is hidden, so the list is on screen
        // before a child is clicked.
        if (albums.getVisibility() != View.VISIBLE) root.findViewById(R.id.spinnerGroup).performClick();
        // A fixed 480x800 measure and layout makes the RecyclerView create child views; without it
        // getChildAt has nothing to return.
        albums.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        albums.layout(0, 0, 480, 800);
        albums.getChildAt(position).performClick();
    }

    private void pick(int position) {
        GridView grid = root.findViewById(R.id.gridView);
        View cell = grid.getAdapter().getView(position, null, grid);
        // Clicks the cell with the adapter's own id for that position.
        grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
    }

    private LinearLayout tray() {
        return root.findViewById(R.id.selected_image_linear);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheAlbumsAndPhotosMediaStoreHolds() {
        RecyclerView albums = root.findViewById(R.id.recyclerGroupAlbum);
        // Two buckets give two albums, and the chooser starts on the album list.
        assertEquals(2, albums.getAdapter().getItemCount());
        assertTrue(chooser.isShowingAlbums());
        openAlbum(0);
        GridView grid = root.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("Camera", text(R.id.textSpinnerGroup));
        // the Camera bucket, newest first
        assertEquals(3, grid.getAdapter().getCount());
        // Camera newest first: id 2 at 300, id 1 at 100, id 4 at 50.
        assertEquals(2, grid.getAdapter().getItemId(0));
        assertEquals(1, grid.getAdapter().getItemId(1));
        assertEquals(4, grid.getAdapter().getItemId(2));
        assertFalse(chooser.isShowingAlbums());
    }

    @Test
    public void loadingTheAlbumsClosesTheMediaCursor() {
        // Checks that at least one query ran, so the loop below cannot pass with no cursors.
        assertFalse(media.cursors.isEmpty());
        for (Cursor cursor : media.cursors) assertTrue(cursor.isClosed());
    }

    @Test
    public void pickAddsToTrayAndDeleteAndRemoveAllEmptyIt() {
        openAlbum(0);
        pick(0);
        assertEquals(1, tray().getChildCount());
        assertEquals("(1)", text(R.id.tv_count));
        // Each tray item carries its own delete button, which also updates the count label.
        tray().getChildAt(0).findViewById(R.id.imageView_delete).performClick();
        assertEquals(0, tray().getChildCount());
        assertEquals("(0)", text(R.id.tv_count));

        pick(1);
        pick(2);
        assertEquals(2, tray().getChildCount());
        // The first click only reveals the remove-all button; the second empties the tray and
        // shows the max label again.
        root.findViewById(R.id.gallery_delete_all).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.gallery_remove_all).getVisibility());
        root.findViewById(R.id.gallery_remove_all).performClick();
        assertEquals(0, tray().getChildCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.gallery_max).getVisibility());
        // nothing left to submit: the chooser asks for one photo instead
        root.findViewById(R.id.gallery_next).performClick();
        assertTrue(submitted.isEmpty());
        assertEquals("Please pick at least 1 photo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void maxCountStopsOneMoreAndSaysSo() {
        // setMaxCount also rewrites the max label.
        chooser.setMaxCount(2);
        assertEquals("Max 2 photos", text(R.id.gallery_max));
        openAlbum(0);
        pick(0);
        pick(1);
        // The first two picks raise no toast; the third is refused with one.
        assertNull(ShadowToast.getLatestToast());
        pick(2);
        assertEquals(2, tray().getChildCount());
        assertEquals("You can pick up to 2 photos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitHandsIdsAndOrientationsToTheListener() {
        openAlbum(0);
        // Picks Camera position 2 (id 4, 180°), Camera position 0 (id 2, 90°), then Screenshots
        // position 0 (id 3, 0°); they are submitted in that pick order, not by date.
        pick(2);
        pick(0);
        openAlbum(1);
        pick(0);
        // The footer button submits the tray once, with ids and orientations in matching order.
        root.findViewById(R.id.button_footer_count).performClick();
        assertEquals(1, submitted.size());
        assertArrayEquals(new long[]{4, 2, 3}, (long[]) submitted.get(0)[0]);
        assertArrayEquals(new int[]{180, 90, 0}, (int[]) submitted.get(0)[1]);

        // The header back button calls onClose.
        root.findViewById(R.id.gallery_header_back_button).performClick();
        assertEquals(1, closed);
    }

    @Test
    public void resetSelectionSubmitsTheFirstPickAtOnce() {
        openAlbum(1);
        pick(0);
        // After resetSelection(true) the tray is empty and the next pick is submitted alone at
        // once: Camera position 1 is id 1.
        chooser.resetSelection(true);
        assertEquals(0, tray().getChildCount());
        openAlbum(0);
        pick(1);
        assertEquals(1, submitted.size());
        assertArrayEquals(new long[]{1}, (long[]) submitted.get(0)[0]);
    }

    @Test
    public void hiddenChooserIsNotShowingAlbums() {
        assertTrue(chooser.isShowingAlbums());
        // Hiding the fragment must make isShowingAlbums false even though no album was opened.
        activity.getSupportFragmentManager().beginTransaction().hide(chooser).commitNow();
        assertFalse(chooser.isShowingAlbums());
    }
}
