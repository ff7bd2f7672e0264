package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import beauty.picshop.filters.selfie.R;

import billing.AdChecker;

/**
 * Offers the premium purchase; shown under the tag "BuyPremiumDialogFragment". It closes only on
 * cancel or when the billing answers paid.
 */
public class BuyPremiumDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.premium_title)
                .setMessage(R.string.premium_message)
                .setPositiveButton(R.string.premium_buy, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The buy button is wired after showing so that an unpaid answer leaves the dialog open.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> buyPremium()));
        return dialog;
    }

    private void buyPremium() {
        if (AdChecker.purchase(requireActivity())) {
            Toast.makeText(requireActivity(), R.string.premium_thanks, Toast.LENGTH_SHORT).show();
            hideDialog();
        } else {
            Toast.makeText(requireActivity(), R.string.premium_not_paid, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isVisibleNow() {
        return getDialog() != null && getDialog().isShowing();
    }

    public void hideDialog() {
        dismissAllowingStateLoss();
    }
}
