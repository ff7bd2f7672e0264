// Stand-in for the analytics SDK's event logger: events are dropped (no-op).
package analytics;

import android.content.Context;

public class EventLogger {
    public static void logEvent(Context context, String event) {
    }
}
