/*
 * Creates one non-cancellable progress dialog on the first showLoading and reuses it afterwards;
 * hideLoading dismisses it only while it is showing, so an early or repeated call does nothing.
 */
package helper;

import android.app.ProgressDialog;
import android.content.Context;

/** Shows and hides the loading dialog over a screen. */
public class ActivityHelper {
    private final Context context;
    private ProgressDialog dialog;

    public ActivityHelper(Context context) {
        this.context = context;
    }

    public void showLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    public void hideLoading() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
