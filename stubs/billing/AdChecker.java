// Stands in for the app's billing check (Play billing can't be had here): it always answers unpaid.
package billing;

import android.content.Context;

public class AdChecker {

    public static boolean isPremium(Context context) {
        return false;
    }
}
