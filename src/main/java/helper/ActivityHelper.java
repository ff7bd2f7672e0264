package helper;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Shows and hides the activity's "please wait" progress dialog.
 */
public class ActivityHelper {
    private final Activity activity;
    private ProgressDialog progressDialog;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void showProgress() {
        if (activity.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
