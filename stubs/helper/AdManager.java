// Stand-in for the app's ad wrapper (helper.AdManager): no ads are shown; launchActivity starts the
// activity with its extras at once.
package helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AdManager {
    public static void initAds(Activity activity) {
    }

    public static void launchActivity(Activity activity, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(activity, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}
