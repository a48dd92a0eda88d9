package app.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each crash of the app (an exception no thread caught) with its stack trace to a file
 * "crash-<time>.log" in the crash directory, then lets the crash go on as before.
 */
public class CrashLogger implements Thread.UncaughtExceptionHandler {
    private static final CrashLogger instance = new CrashLogger();

    private String crashDir;
    private Thread.UncaughtExceptionHandler previous;

    public static CrashLogger getInstance() {
        return instance;
    }

    public void init(Context context, String crashDir) {
        this.crashDir = crashDir;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            File dir = new File(crashDir);
            dir.mkdirs();
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
                writer.println("thread: " + thread.getName());
                error.printStackTrace(writer);
            }
        } catch (Exception ignored) {
            // the crash itself goes on below
        }
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
