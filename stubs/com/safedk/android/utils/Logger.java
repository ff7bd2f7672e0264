// Stand-in for SafeDK's Logger (ad-SDK monitoring, not served by any registry): logs nothing.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
    }
}
