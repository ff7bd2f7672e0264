package dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {
    /**
     * Asks to confirm with positiveText; onConfirm runs only for that button. cancelable lets
     * back and outside touches close the dialog; showCancel adds a Cancel button.
     */
    public static AlertDialog showConfirmDialog(Activity activity, String title, String message, String positiveText,
                                                boolean cancelable, boolean showCancel,
                                                DialogInterface.OnClickListener onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, onConfirm);
        if (title != null) {
            builder.setTitle(title);
        }
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        return builder.show();
    }
}
