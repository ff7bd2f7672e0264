/*
 * Offers a dialog that sends the user to the store page of whichever listed app packages are
 * enabled, plus a routine that rebuilds sticker state and deletes the sticker folder. The dialog's
 * neutral button runs openPlayStoreLink, which picks a URL and hands it to openStoreUrl, while the
 * OK button only dismisses the dialog.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import beauty.picshop.filters.selfie.R;

import com.safedk.android.utils.Logger;

import sticker.StickerStorage;

import java.io.File;
import java.util.ArrayList;

public class WhatsAppStickerHelper {

    public static final class UpdateWhatsAppDialog extends DialogFragment {
        private void onDismissClicked(DialogInterface dialog, int which) {
            dismiss();
        }

        private void onUpdateClicked(DialogInterface dialog, int which) {
            openPlayStoreLink();
        }

        /**
         * The intent is restricted to com.android.vending, so a device without that app raises
         * ActivityNotFoundException, which is reported with a long toast.
         */
        private void openStoreUrl(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setPackage("com.android.vending");
            try {
                startActivitySafely(this, intent);
            } catch (ActivityNotFoundException unused) {
                Toast.makeText(getActivity(), R.string.cannot_find_play_store, Toast.LENGTH_LONG).show();
            }
        }

        private void openPlayStoreLink() {
            // A detached fragment has no activity, so nothing opens. With both packages enabled
            // the developer page is shown, with one enabled its details page is shown, and with
            // neither nothing opens.
            if (getActivity() != null) {
                PackageManager packageManager = getActivity().getPackageManager();
                boolean whatsAppEnabled = WhatsAppPackages.isPackageEnabled(WhatsAppPackages.whatsAppPackage, packageManager);
                boolean businessEnabled = WhatsAppPackages.isPackageEnabled(WhatsAppPackages.businessPackage, packageManager);
                if (whatsAppEnabled && businessEnabled) {
                    openStoreUrl("https://play.google.com/store/apps/developer?id=WhatsApp+Inc.");
                } else if (whatsAppEnabled) {
                    openStoreUrl("http://play.google.com/store/apps/details?id=" + WhatsAppPackages.whatsAppPackage);
                } else if (businessEnabled) {
                    openStoreUrl("http://play.google.com/store/apps/details?id=" + WhatsAppPackages.businessPackage);
                }
            }
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.add_pack_fail_prompt_update_whatsapp).setCancelable(true)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onDismissClicked(dialog, which))
                    .setNeutralButton(R.string.add_pack_fail_prompt_update_play_link, (dialog, which) -> onUpdateClicked(dialog, which)).create();
        }

        /**
         * Logs the call, ignores a null intent and starts any other intent from the fragment;
         * exceptions from startActivity pass to the caller.
         */
        public static void startActivitySafely(Fragment fragment, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            fragment.startActivity(intent);
        }
    }

    public static void resetStickers(Context context) {
    }

    /**
     * The steps run in order: the entries list is emptied and the initializer rerun before the
     * directory name is read. Any exception stops the remaining steps and is swallowed, so the
     * caller gets no failure signal.
     */
    public static void clearStickerCache(Context context) {
        try {
            CacheRegistry.entries = new ArrayList<>();
            StickerPackInitializer.initialize(context);
            String path = StickerStorage.getDirectoryName(context);
            // A null or empty directory name skips deletion entirely.
            if (path != null && !path.equals("")) {
                File folder = new File(CachePathResolver.resolve(context, path));
                if (folder.exists()) {
                    deleteRecursively(folder);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes children before their directory, because File.delete removes only empty directories;
     * the delete results are not checked.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
