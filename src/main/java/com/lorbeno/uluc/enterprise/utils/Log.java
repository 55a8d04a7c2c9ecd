/*
 * Passes the app's log messages on to android.util.Log.
 */
package com.lorbeno.uluc.enterprise.utils;

/**
 * The app's log, written to the platform log.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf passes a null message on as the text "null".
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        // This overload always logs with the tag "uluc".
        android.util.Log.i("uluc", String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
