package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import androidx.fragment.app.DialogFragment;

/**
 * The premium purchase dialog, found by the tag "BuyPremiumDialogFragment".
 */
public class BuyPremiumDialog extends DialogFragment {

    public boolean isVisibleNow() {
        return getDialog() != null && getDialog().isShowing();
    }

    public void hideDialog() {
        dismissAllowingStateLoss();
    }
}
