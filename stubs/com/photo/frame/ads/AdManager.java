// Stands in for the app's wrapper around the ad SDKs (interstitials and sponsored slots), which
// can't be had here: an interstitial step runs its action at once and sponsored slots stay empty.
package com.photo.frame.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class AdManager {
    // No ad is shown; the action that runs when the ad closes runs at once.
    public static void showInterstitial(Activity activity, Runnable onAdClosed) {
        if (onAdClosed != null) {
            onAdClosed.run();
        }
    }

    // No sponsored ad is loaded; the slot stays empty and takes no room.
    public static void loadSponsored(Activity activity, FrameLayout container, int type) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }
}
