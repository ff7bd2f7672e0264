package helper;

import android.app.Activity;

/**
 * Helper bound to one activity.
 */
public class ActivityHelper {

    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
