// Stand-in for the SafeDK (ad SDK monitoring) Logger: its log call does nothing here.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
    }
}
