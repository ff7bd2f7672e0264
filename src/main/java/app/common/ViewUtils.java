/*
 * Small static helpers for pixel sizing, empty-string checks and network state, each independent
 * of the others.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    /**
     * Scales by densityDpi / 160: at 480 dpi, 10 dp becomes 3.0 × 10 = 30 px.
     */
    public static float dpToPx(float dp, Context context) {
        return context.getResources().getDisplayMetrics().densityDpi / 160.0F * dp;
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.equals("");
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, and the resulting
            // exception lands in the catch, so that case reports false.
            return activeNetworkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }
    public static void setAspectHeight(Activity activity, View view, float margin) {
        if(view == null) return;

        float width = 0;
        float height = 0;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        width = displayMetrics.widthPixels - margin;
        // Gives a 16:9 box spanning the screen width minus the margin: a 1080 px wide display with
        // margin 40 yields 1040 × 9 / 16 = 585 px of height, truncated to int below.
        height = width * 9f / 16f;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) height;
        view.setLayoutParams(params);
        view.requestLayout();
    }
}
