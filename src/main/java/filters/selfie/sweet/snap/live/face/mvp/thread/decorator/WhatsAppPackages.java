/*
 * Holds two app package names and reports whether an installed package is enabled.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class WhatsAppPackages {
    public static String whatsAppPackage = "com.whatsapp";
    public static String businessPackage = "com.whatsapp.w4b";

    /**
     * A package that is not installed throws NameNotFoundException and counts as not enabled, the
     * same as a null ApplicationInfo.
     */
    public static boolean isPackageEnabled(String packageName, PackageManager packageManager) {
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                return applicationInfo.enabled;
            }
            return false;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }
}
