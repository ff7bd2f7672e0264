// Stand-in for AdMob's com.google.android.gms.ads.AdSize (the SDK is not available here).
// Only the smart banner's height is asked for; it follows AdMob's documented heights
// (32 dp up to 400 dp of screen height, 50 dp up to 720 dp, 90 dp above).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float heightDp = metrics.heightPixels / metrics.density;
        int bannerDp = heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90;
        return Math.round(bannerDp * metrics.density);
    }
}
