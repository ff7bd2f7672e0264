// Stand-in for the ad SDK's exit ad: no ad is shown; the caller goes on at once.
package ads;

import android.app.Activity;

public class AdHelper {
    public static void show(Activity activity) {
    }
}
