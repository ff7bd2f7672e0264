// Stand-in for the ad SDK's switch: ads are not available here, so they are reported disabled
// (banner slots stay empty and take no height).
package ads;

public class AdsHelper {
    public static boolean isEnabled() {
        return false;
    }
}
