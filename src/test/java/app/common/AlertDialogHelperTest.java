/*
 * Checks the single dialog that AlertDialogHelper keeps in a static field. showDialog fills the
 * dialog title, three custom text views and both buttons. A second call while the dialog is
 * showing is ignored, and after a button runs its listener the helper no longer reports a dialog
 * as showing. The static field is reset after the test so a leftover dialog cannot block later
 * calls.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import res.ids.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogHelperTest {

    @After
    public void forgetDialog() {
        // If the field were not cleared, a dialog left from this test could make the next
        // showDialog look like a duplicate and be dropped.
        AlertDialogHelper.dialog = null;
    }

    /**
     * Reads a TextView inside the dialog by id. A missing id or a view of another type throws and
     * fails the test.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showDialogShowsUpdateDialogOnceWithTitleInfoAndMessage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final boolean[] updateClicked = {false};

        // The assertions below show how the arguments map: the dialog title, the message, the
        // inner title, the info line, then the positive and negative labels. The lambda is the
        // positive button's listener.
        AlertDialogHelper.showDialog(activity, "New version", "Saving is faster", "Update available", "Version 2.0",
                "Update", "Later", false, null, (d, which) -> updateClicked[0] = true, null);
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = AlertDialogHelper.dialog;
        assertTrue(AlertDialogHelper.isDialogShowing());
        assertEquals("New version", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals("Update available", text(dialog, ViewIds.titleId));
        assertEquals("Version 2.0", text(dialog, ViewIds.infoId));
        assertEquals("Saving is faster", text(dialog, ViewIds.messageId));
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // A call made while it shows is dropped.
        AlertDialogHelper.showDialog(activity, "Other", "", "", "", "Ok", "No", true, null, null, null);
        // The same object is still stored, so the second call built no dialog.
        assertSame(dialog, AlertDialogHelper.dialog);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the looper so the dismissal has been processed before the showing state is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(updateClicked[0]);
        assertFalse(AlertDialogHelper.isDialogShowing());
    }
}
