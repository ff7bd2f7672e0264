/*
 * Checks, under Robolectric, that the gallery screen lists the pictures in the PicShop folder of
 * external storage, newest first, and hides its empty-state image when it finds some. Files are
 * written before the activity opens, so they exist when the screen starts. A tap on the first grid
 * cell must start SaveAndShareActivity with that picture's path and a fromAct of 1, and back must
 * finish the screen.
 */
package filters.selfie.sweet.snap.live.face.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import beauty.picshop.filters.selfie.R;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.SaveAndShareActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Writes a real 40x20 PNG so the file decodes as an image, then sets its modification time,
     * which fixes the order the grid shows. The mkdirs result is ignored because the folder may
     * already exist from an earlier save.
     */
    @SuppressWarnings("deprecation")
    public static File savePicture(String name, long modified) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "PicShop");
        folder.mkdirs();
        File file = new File(folder, name);
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        file.setLastModified(modified);
        return file;
    }

    private GalleryActivity open() {
        // setup() runs create, start and resume. Idling the main looper afterwards runs any work
        // posted during startup before the test reads the views.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsTheSavedPicturesAndATapOpensSaveAndShare() throws Exception {
        File older = savePicture("older.png", 1_000_000L);
        File newer = savePicture("newer.jpg", 2_000_000L);
        // A non-image file in the same folder; the count of 2 below expects it to be left out.
        new File(older.getParentFile(), "notes.txt").createNewFile();
        GalleryActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.rcv_collection);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imv_album_nodata).getVisibility());

        // Robolectric does not lay out views on its own, so the grid is measured and laid out at
        // 480x800 to create its children; without this, getChildAt(0) would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // Child 0 must be the newer file, modified at 2,000,000 ms against 1,000,000, so the extra
        // must hold newer's path.
        grid.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), started.getStringExtra("KEY_CHOOSE"));
        assertEquals(1, started.getIntExtra("fromAct", 0));

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoneSavedShowsTheEmptyState() {
        // With nothing saved beforehand, the title must read the gallery string, the list must be
        // empty and the no-data image visible.
        GalleryActivity activity = open();
        assertEquals(activity.getString(R.string.gallery),
                ((android.widget.TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.rcv_collection);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imv_album_nodata).getVisibility());
    }
}
