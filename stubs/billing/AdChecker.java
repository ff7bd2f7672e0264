// Stand-in for the billing library (the premium check and the store's purchase): no store is
// reachable here, so nothing is bought and the answer is "not premium" unless a test sets it itself.
package billing;

import android.app.Activity;
import android.content.Context;

public class AdChecker {
    /** Only a test's own call may change this. */
    public static boolean premium = false;

    public static boolean isPremium(Context context) {
        return premium;
    }

    /**
     * Asks the store for the premium purchase; here the purchase never completes.
     */
    public static boolean purchase(Activity activity) {
        return premium;
    }
}
