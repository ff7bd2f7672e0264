/*
 * Checks the two modes of the photo list screen, chosen by the int extra KEY_CHOOSE. In mode 3 it
 * lists the files in the PicShop folder under the title "My Gallery", and a tap sends that file's
 * path to SaveAndShareActivity and finishes the list. In mode 0 it lists two frames, and a tap
 * opens FrameEditorActivity with the IMAGE_PATH extra passed on as selectedImagePath. Both tests
 * lay the grid out by hand before tapping, because Robolectric does not lay it out itself.
 */
package filters.selfie.sweet.snap.live.face.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import beauty.picshop.filters.selfie.R;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.SaveAndShareActivity;
import filters.selfie.sweet.snap.live.face.server.frames.datasource.FrameEditorActivity;

/** The photo list: the saved pictures (mode 3) or the frames to open the editor with. */
@RunWith(RobolectricTestRunner.class)
public class ListPhotoActivityTest {

    /**
     * Every start passes the same extras: the mode under KEY_CHOOSE, a KEY_MAX_COUNT of 0, and a
     * fixed IMAGE_PATH that frame mode must forward unchanged. KEY_CHOOSE carries an int into this
     * screen, while the share screen reads a path string under the same key.
     */
    private ListPhotoActivity start(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListPhotoActivity.class)
                .putExtra("KEY_CHOOSE", mode).putExtra("KEY_MAX_COUNT", 0).putExtra("IMAGE_PATH", "/photos/me.jpg");
        return Robolectric.buildActivity(ListPhotoActivity.class, intent).setup().get();
    }

    private static void tap(ListPhotoActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.rcv_data);
        // The 480x800 measure and layout create the view holders. findViewHolderForAdapterPosition
        // returns null for an item that was not laid out, so tapping a position that doesn't fit
        // would throw NullPointerException.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Writes three arbitrary bytes rather than an image, so mode 3 must list files without
     * decoding them. The modification time decides their order.
     */
    private static File savedPicture(String name, long modified) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "PicShop");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void savedPicturesModeOpensTheTappedPictureToShare() throws Exception {
        savedPicture("old.png", 1_000_000L);
        File newest = savedPicture("new.jpg", 2_000_000L);
        ListPhotoActivity activity = start(3);
        assertEquals("My Gallery", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rcv_data)).getAdapter().getItemCount());

        // Position 0 must be the file with the later time, 2,000,000 ms, so the share intent must
        // carry newest's path.
        tap(activity, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), share.getStringExtra("KEY_CHOOSE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void frameModeOpensTheEditorWithTheTappedFrame() {
        // Mode 0 must show the choose_photo title and exactly two frames, whatever pictures are
        // saved.
        ListPhotoActivity activity = start(0);
        assertEquals(activity.getString(R.string.choose_photo), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rcv_data)).getAdapter().getItemCount());

        tap(activity, 1);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/photos/me.jpg", editor.getStringExtra("selectedImagePath"));
        // Tapping position 1 must give a selectedFrameRes of 1, the tapped position, and a
        // selectedFrameType of 0.
        assertEquals(1, editor.getIntExtra("selectedFrameRes", -1));
        assertEquals(0, editor.getIntExtra("selectedFrameType", -1));
    }
}
