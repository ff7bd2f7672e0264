// Stand-in for the analytics SDK's event tracker: events are dropped (no-op).
package analytics;

import android.content.Context;

public class EventTracker {
    public static void logEvent(Context context, String event) {
    }
}
