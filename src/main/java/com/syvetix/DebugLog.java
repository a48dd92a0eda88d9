/*
 * Static logging facade over Android logcat with an optional file copy. init must run first: it
 * accepts one DebugInfoItem, creates the LogFileManager and a bounded line queue when a log
 * directory is given, and may start crash capture. The level methods (verbose, debug, info, warn,
 * error) print to logcat only while the debug flag is on, and when user-filter logging is enabled
 * they pass lines whose tag is in the configured list to a single-thread executor. That thread
 * formats each line into the shared queue and writes the whole batch to the file once the queue
 * reaches the configured size. flushAsync and stopLogCatService push out a partial batch on the
 * same executor.
 */
package com.syvetix;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.crash.CrashLogger;
import app.log.LogFileManager;
import utils.AppUtils2;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public abstract class DebugLog {
    /**
     * A single shared formatter with millisecond precision; enqueue uses it on the executor
     * thread, and init uses it through formatTags on the caller's thread.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Set once by init and never replaced; while it is null every public logging call returns at
     * once.
     */
    private static DebugInfoItem config = null;

    private static LogFileManager fileWriter;
    /**
     * One worker thread, so enqueue and flush tasks run one at a time in the order they were
     * submitted.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created only by init, and only when a log directory path is set; while it is null, enqueue
     * and drainQueue do nothing.
     */
    private static Queue<String> logQueue = null;

    private static void writeFilteredLog(char level, String tag, String msg) {
        if (config == null) {
            return;
        }
        if (!isTagEnabled(tag)) {
            return;
        }
        writeAsync(level, tag, msg);
    }

    /**
     * Exact, case-sensitive match against the configured tag list: with tags ["Net"], "Net" passes
     * and "net" does not. An empty tag or an empty or missing list blocks every line.
     */
    private static boolean isTagEnabled(String tag) {
        if (config == null) {
            return false;
        }
        if (TextUtils.isEmpty(tag)) {
            return false;
        }

        List<String> tags = config.getmTags();
        if (tags == null || tags.size() == 0) {
            return false;
        }

        for (int i = 0, size = tags.size(); i < size; i++) {
            if (tags.get(i).equals(tag)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Produces lines such as "<timestamp> D [Net] connected\n", where the trailing newline
     * separates lines once a batch is joined.
     */
    private static String formatLine(char level, String tag, String msg) {
        return dateFormat.format(new Date()) + " " + level + " [" + tag + "] " + msg + "\n";
    }

    /**
     * Runs on the executor thread. With a queue size of 50, the 50th queued line triggers one file
     * write of all 50 lines; the queue itself holds twice that many.
     */
    private static synchronized void enqueue(char level, String tag, String msg) {
        if (logQueue == null) {
            return;
        }
        String line = formatLine(level, tag, msg);
        logQueue.add(line);
        if (logQueue.size() >= config.getMsgQueueSize()) {
            drainQueue();
        }
    }

    /**
     * Each configured tag becomes an info line tagged "Log-Tag"; formatTags hands these lines to
     * the LogFileManager constructor in init.
     */
    private static String formatTag(String tag) {
        return formatLine('I', "Log-Tag", tag);
    }

    private static List formatTags(List tags) {
        return AppUtils2.isEmpty(tags) ? Collections.emptyList() : (List) tags.stream()
                .map(tag -> formatTag((String) tag))
                .collect(Collectors.toList());
    }

    private static void drainQueue() {
        if (logQueue == null) {
            return;
        }
        // Joins the lines in queue order so the whole batch goes out in one write, and clears the
        // queue only after that write returns.
        StringBuilder sb = new StringBuilder();
        for (String line : logQueue) {
            sb.append(line);
        }
        fileWriter.write(sb.toString());
        logQueue.clear();
    }

    /**
     * Returns without logging when init had no directory path, because fileWriter is then still
     * null.
     */
    private static void writeAsync(char level, String tag, String msg) {
        if (fileWriter == null) {
            return;
        }

        if (executor == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                DebugLog.enqueue(level, tag, msg);
            }
        });
    }

    /**
     * Drains on the calling thread; flushAsync is the path that runs it on the executor.
     */
    static void flush() {
        drainQueue();
    }

    public static DebugInfoItem getConfig() {
        return config;
    }

    public static void debug(String tag, String msg) {
        if (config == null)
            return;

        if (!config.isbDebug())
            return;

        Log.d(tag, msg);

        if (config.isbWriteUserFilterLog()) {
            writeFilteredLog('D', tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (config == null)
            return;

        if (!config.isbDebug())
            return;

        Log.e(tag, msg);

        if (config.isbWriteUserFilterLog()) {
            writeFilteredLog('E', tag, msg);
        }
    }

    public static void flushAsync() {
        // Posting to the same single-thread executor makes this drain run after every enqueue task
        // submitted before it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (config.isbWriteUserFilterLog()) {
                    DebugLog.flush();
                }
            }
        });
    }

    public static void flushLogFile() throws IOException {
        fileWriter.clearLogs();
    }

    public static void info(String tag, String msg) {
        if (config == null) {
            return;
        }
        if (!config.isbDebug()) {
            return;
        }
        Log.i(tag, msg);
        if (config.isbWriteUserFilterLog()) {
            writeFilteredLog('I', tag, msg);
        }
    }

    /**
     * Only the first non-null item is kept, and later calls return without effect. config is
     * stored before the directory check, so with an empty path logcat output still works but no
     * file writer is made and crash capture is not started.
     */
    public static void init(Context context, List tags, DebugInfoItem item) {
        if (item == null) {
            return;
        }
        if (config != null) {
            return;
        }

        config = item;
        if (TextUtils.isEmpty(item.getAppLogDirPath())) {
            return;
        }
        fileWriter = new LogFileManager(config.getAppLogDirPath(), formatTags(tags));
        if (logQueue == null) {
            // Twice the flush threshold, so a full batch still has room when it is written.
            logQueue = new ArrayBlockingQueue<>(config.getMsgQueueSize() * 2);
        }
        if (item.isbCatchCrash()) {
            CrashLogger.getInstance().init(context, config.getCrashLogDirPath());
        }
    }

    /**
     * Starts LogCatService only when a context and config are present and both the debug flag and
     * the system-filter flag are set.
     */
    public static void startLogCatService(Context context) {
        if (context == null) {
            return;
        }
        if (config == null) {
            return;
        }

        if (!config.isbDebug()) {
            return;
        }

        if (config.isbWriteSysFilterLog()) {
            context.startService(new Intent(context, LogCatService.class));
        }
    }

    public static void stopLogCatService(Context context) {
        if (context == null) {
            return;
        }
        if (config == null) {
            return;
        }
        if (!config.isbDebug()) {
            return;
        }
        if (config.isbWriteSysFilterLog()) {
            context.stopService(new Intent(context, LogCatService.class));
        }

        // Also writes any queued user-filter lines that have not yet reached the batch size.
        if (config.isbWriteUserFilterLog()) {
            flushAsync();
        }
    }

    public static void verbose(String tag, String msg) {
        if (config == null) {
            return;
        }
        if (!config.isbDebug()) {
            return;
        }

        Log.v(tag, msg);

        if (config.isbWriteUserFilterLog()) {
            writeFilteredLog('V', tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (config == null) {
            return;
        }

        if (!config.isbDebug()) {
            return;
        }

        Log.w(tag, msg);

        if (config.isbWriteUserFilterLog()) {
            writeFilteredLog('W', tag, msg);
        }
    }

    /**
     * Goes straight to the file manager, with no debug flag, tag filter or queue in between.
     */
    public static void writeLog(String prefix, String log) {
        fileWriter.writeError(prefix, log);
    }
}
