// Stand-in for the ad SDK's switch and native-ad helper: ads are not available here, so they are
// reported disabled (banner slots stay empty and take no height) and native-ad slots stay empty.
package ads;

import android.app.Activity;

public class AdsHelper {
    public static boolean isEnabled() {
        return false;
    }

    public static AdsHelper newInstance(int nativeLayoutRes, String assetName, int adLayoutRes) {
        return new AdsHelper();
    }

    public static void showNativeAd(AdsHelper helper, boolean large, int adChoicesGravity, int containerId, int placement, Activity activity) {
    }
}
