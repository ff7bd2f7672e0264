/*
 * Routes messages to the Android log under one fixed tag shared by every call.
 */
package app.common;

import android.util.Log;

public class DebugLog {

    private static String tag = "JvL";

    public static void logDebug(String message) {
        Log.v(tag, message);
    }
    public static void logVerbose(String message) {
        // Does nothing
    }

}
