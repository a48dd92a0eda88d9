package logging;

import android.util.Log;

/** The Bonjour discovery's log: lines go to the configured LogConfig, else to logcat. */
public abstract class Log2 {

    /** Receives the discovery's log lines (the app passes itself). */
    public interface LogConfig {
        void log(String tag, String msg);
    }

    private static LogConfig logConfig;

    public static void configure(LogConfig config) {
        logConfig = config;
    }

    public static void print(String tag, String msg) {
        LogConfig config = logConfig;
        if (config != null) {
            config.log(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        print(tag, msg);
    }

    public static void error(String tag, String msg) {
        LogConfig config = logConfig;
        if (config != null) {
            config.log(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }
}
