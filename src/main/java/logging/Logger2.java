/*
 * The named variants all pass into four level methods and then into print. print checks the
 * enabled flag first, then a custom printer, then DebugLog, then logcat, so a printer that is set
 * overrides both other sinks. The enabled flag is volatile, so a change made by init or release on
 * one thread is seen by threads that log.
 */
package logging;

import android.content.Context;
import android.util.Log;

import com.syvetix.DebugLog;

/**
 * The app's logger: each level goes to com.syvetix.DebugLog once that is set up (logcat, and the
 * app log files for its tags), else to logcat, or to the printer once one is set. Like DebugLog,
 * nothing is written before init() or after release().
 */
public abstract class Logger2 {

    private static final String DEFAULT_TAG = "Log-Tag";

    private static LogPrinter printer;

    private static volatile boolean enabled;

    public interface LogPrinter{
        void print(String tag, String msg);
    }

    public static void init() {
        enabled = true;
    }

    public static void release(Context context) {
        enabled = false;
    }

    /**
     * With DebugLog configured, ERROR goes to error, VERBOSE and DEBUG go to debug, and INFO and
     * WARN go to info, so WARN is logged at info level there; logcat keeps the exact priority.
     * String.valueOf turns a null msg into "null".
     */
    private static void print(int priority, String tag, String msg) {
        if (!enabled) {
            return;
        }
        // The printer gets only the tag and the message exactly as passed, with no priority.
        if (printer != null){
            printer.print(tag, msg);
            return;
        }
        if (DebugLog.getConfig() != null) {
            if (priority == Log.ERROR) {
                DebugLog.error(tag, String.valueOf(msg));
            } else if (priority <= Log.DEBUG) {
                DebugLog.debug(tag, String.valueOf(msg));
            } else {
                DebugLog.info(tag, String.valueOf(msg));
            }
            return;
        }
        Log.println(priority, tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg){
        print(Log.ERROR, tag, msg);
    }

    public static void logInfo(String tag, String msg){
        print(Log.INFO, tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    /**
     * Variants without a tag log under DEFAULT_TAG at debug level.
     */
    public static void logDebug(String msg) {
        logDebug(DEFAULT_TAG, msg);
    }

    /** A failed request: logged at error level. */
    public static void logFailure(String tag, String msg) {
        logError(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void debug(String msg) {
        logDebug(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void d(String msg) {
        logDebug(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void i(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void log(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void warn(String tag, String msg) {
        logWarn(tag, msg);
    }

    public static void warning(String tag, String msg) {
        logWarn(tag, msg);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }

    public static void e(String tag, String msg) {
        logError(tag, msg);
    }

    /**
     * Passing null restores routing to DebugLog or logcat.
     */
    public static void setPrinter(LogPrinter printer) {
        Logger2.printer = printer;
    }
}
