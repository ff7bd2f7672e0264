package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import beauty.picshop.filters.selfie.R;

/**
 * Tells the user that a premium item needs the premium version. It is shown with the tag
 * "BuyPremiumDialogFragment", which GalleryLauncher.findPremiumDialog looks up.
 */
public class BuyPremiumDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.shop_premium_title)
                .setMessage(R.string.shop_premium_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public boolean isVisibleNow() {
        return getDialog() != null && getDialog().isShowing();
    }

    public void hideDialog() {
        dismissAllowingStateLoss();
    }
}
