// Stand-in for SafeDK's Logger (ad-SDK monitoring): logging is a no-op here.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
    }
}
