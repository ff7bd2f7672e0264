// Stand-in for the analytics SDK's session tracker: sessions are not recorded (no-op).
package session;

import android.content.Context;

public class SessionTracker {
    public static void start(Context context) {
    }
}
