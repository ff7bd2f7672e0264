// Stands in for the store's billing client (premium purchase). No store is reachable here, so a
// purchase never completes and the user stays unpaid; only a test's own call to setPaidForTest
// can mark the premium as bought.
package billing;

import android.app.Activity;

public class PremiumBilling {

    private static boolean paid = false;

    public static boolean isPremium() {
        return paid;
    }

    /**
     * Asks the store for the premium purchase; here the answer is always unpaid.
     */
    public static boolean purchase(Activity activity) {
        return paid;
    }

    public static void setPaidForTest(boolean value) {
        paid = value;
    }
}
