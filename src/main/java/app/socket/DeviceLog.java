/*
 * Sends log messages to a replaceable static LogCallback. When none is set, messages go to
 * Android's info log instead.
 */
package app.socket;

import android.util.Log;

public abstract class DeviceLog {
    public static LogCallback logger;

    public static void log(String tag, String msg) {
        if (logger != null) {
            logger.log(tag, msg);
        }
        else {
            Log.i(tag, msg);
        }
    }

    public static void setCallback(LogCallback logger) {
        DeviceLog.logger = logger;
    }
}
