/*
 * Shows one update-style alert dialog at a time, built from a custom inflated layout whose image
 * Picasso loads from a URL and whose three text views carry the title, info and message. The last
 * created dialog is kept in a shared static field, so showDialog and isDialogShowing check the
 * same instance.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import res.ids.LayoutIds;
import res.ids.ViewIds;

public class AlertDialogHelper {
    /**
     * Holds the most recently created dialog for all callers; each showDialog that gets past the
     * visibility check replaces it, and it stays set after the dialog is dismissed.
     */
    public static AlertDialog dialog;

    public static void showDialog(Activity activity, String title, String message, String update_title, String update_info, String update_button, String cancel_button, boolean cancelable, String imgUrl, DialogInterface.OnClickListener updateAction, DialogInterface.OnClickListener cancelAction)
    {

        // A second call while the previous dialog is still visible returns without building
        // anything, so its arguments are dropped.
        if(dialog!=null)
            if(dialog.isShowing())
                return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setPositiveButton(update_button, updateAction);
        builder.setNegativeButton(cancel_button, cancelAction);

        builder.setCancelable(cancelable);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(LayoutIds.thirdLayout, null);

        builder.setView(dialogView);

        ImageView image = (ImageView) dialogView.findViewById(ViewIds.imageId);
        TextView txt_title = (TextView) dialogView.findViewById(ViewIds.titleId);
        TextView txt_info = (TextView) dialogView.findViewById(ViewIds.infoId);
        TextView txt_content = (TextView) dialogView.findViewById(ViewIds.messageId);


        Picasso.get().load(imgUrl).into(image);

        txt_title.setText(update_title);
        txt_info.setText(update_info);
        txt_content.setText(message);

        dialog = builder.create();
        dialog.show();

    }

    /**
     * Returns false when no dialog has ever been created.
     */
    public static boolean isDialogShowing(){
        if(dialog!=null)
            return dialog.isShowing();
        return false;

    }
}
