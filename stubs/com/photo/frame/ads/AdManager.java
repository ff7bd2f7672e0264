// Stand-in for the app's ad SDK wrapper (com.photo.frame.ads.AdManager): an interstitial step runs
// its action at once; banners and sponsored slots stay empty.
package com.photo.frame.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdManager {
    public static void init(Activity activity) {
    }

    public static void showAd(Activity activity, Runnable action) {
        action.run();
    }

    public static void showInterstitial(Activity activity, Runnable action) {
        action.run();
    }

    public static void loadSponsoredAd(Activity activity, ViewGroup container, int placement) {
    }

    public static void loadSponsored(Activity activity, FrameLayout container, int placement) {
    }

    public static void showBanner(Activity activity, FrameLayout container, int placement) {
    }
}
