// Stand-in for the billing library's premium check: nothing is bought here, so the answer is
// "not premium" unless a test sets it itself.
package billing;

import android.content.Context;

public class AdChecker {
    /** Only a test's own call may change this. */
    public static boolean premium = false;

    public static boolean isPremium(Context context) {
        return premium;
    }
}
