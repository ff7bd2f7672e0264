/*
 * Opens SaveAndShareActivity in Robolectric with a "KEY_CHOOSE" extra that holds either a file
 * path or a content uri, then checks the picture it shows and the share intent it starts. open
 * builds the activity and runs it through setup. share clicks the share button, checks the chooser
 * and the send intent wrapped inside it, and returns the send intent so each test can read its
 * stream.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import beauty.picshop.filters.selfie.R;
import filters.selfie.sweet.snap.live.face.connection.GalleryActivityTest;

@RunWith(RobolectricTestRunner.class)
public class SaveAndShareActivityTest {

    private static SaveAndShareActivity open(String chosen) {
        // The activity reads the picture to show and share from the "KEY_CHOOSE" extra.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SaveAndShareActivity.class);
        intent.putExtra("KEY_CHOOSE", chosen);
        // setup() runs create, start and resume, so the views and the shown image exist when this
        // returns.
        return Robolectric.buildActivity(SaveAndShareActivity.class, intent).setup().get();
    }

    private static Intent share(SaveAndShareActivity activity) {
        activity.findViewById(R.id.btn_share).performClick();
        // getNextStartedActivity removes the recorded intent, so each call to share expects
        // exactly one new start.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, and it is unwrapped before its
        // action and type are checked.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        return send;
    }

    @Test
    public void showsTheSavedPictureAndSharesIt() throws Exception {
        File saved = GalleryActivityTest.savePicture("saved.png", 1_000_000L);
        SaveAndShareActivity activity = open(saved.getAbsolutePath());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_saved)).getDrawable();
        assertNotNull(shown);
        // The test expects the shown bitmap to be 40 pixels wide, the size of the picture that
        // savePicture writes.
        assertEquals(40, shown.getBitmap().getWidth());

        Uri stream = share(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        // A plain file path is expected to be shared as a content uri under the app's provider
        // authority, not as a file uri.
        assertEquals("content://beauty.picshop.filters.selfie.provider/external/PicShop/saved.png", stream.toString());

        activity.findViewById(R.id.btn_back).performClick();
        // The back button only has to finish the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aUriFromTheEditorIsSharedAsItIs() {
        // When the extra is already a content uri, the send intent must carry that same uri
        // unchanged.
        String uri = "content://media/external/images/media/42";
        Uri stream = share(open(uri)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse(uri), stream);
    }
}
