/*
 * Sends the SDK's log lines to one app-wide LogListener when one is set, and to Android's logcat
 * otherwise, so the app can take over all logging with a single setLogListener call. The four
 * level methods d, i, w and e do the routing, and debug, log, print, info, warn and error only
 * forward to them.
 */
package com.zentalia.lpmdpkit.utils;

import android.util.Log;

import lp.callback.LogListener;

/** The music SDKs' log: each line goes to the app's LogListener, else to logcat. */
public final class LogUtils {

    /**
     * Shared by every caller, and null means logcat.
     */
    private static LogListener logListener;

    private LogUtils() {
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void d(String tag, String msg) {
        // Read once into a local, so a setLogListener(null) from another thread between the check
        // and the call can't cause a null dereference.
        LogListener listener = logListener;
        if (listener != null) {
            listener.d(tag, msg);
        } else {
            // String.valueOf turns a null message into the text "null" for logcat, while the
            // listener gets the message unchanged.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        LogListener listener = logListener;
        if (listener != null) {
            listener.i(tag, msg);
        } else {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        LogListener listener = logListener;
        if (listener != null) {
            listener.w(tag, msg);
        } else {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        LogListener listener = logListener;
        if (listener != null) {
            listener.e(tag, msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    public static void print(String tag, String msg) {
        i(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
