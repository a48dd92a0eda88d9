/*
 * Copies this process's logcat output into a file on its own thread, started once per service
 * life, and onDestroy kills the logcat child process to end the copy. The process field is written
 * by the copy thread and read and cleared by onDestroy on the main thread.
 */
package com.syvetix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

/**
 * While it runs, copies this app's system log (logcat) into "logcat.log" in DebugLog's log
 * directory, one line at a time. DebugLog starts and stops it.
 */
public class LogCatService extends Service {
    private Process process;
    private Thread thread;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugInfoItem config = DebugLog.getConfig();
        // A second start command while a copy is running does nothing, and so does one with no
        // config or an empty log directory; START_NOT_STICKY keeps the system from restarting the
        // service after it is killed.
        if (process == null && (thread == null || !thread.isAlive()) && config != null && !config.getAppLogDirPath().isEmpty()) {
            File file = new File(config.getAppLogDirPath(), "logcat.log");
            thread = new Thread(() -> copyLog(file), "LogCatService");
            thread.start();
        }
        return START_NOT_STICKY;
    }

    private void copyLog(File file) {
        try {
            file.getParentFile().mkdirs();
            // The --pid filter keeps only this app's lines, and "-v time" puts a timestamp on each
            // one.
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + android.os.Process.myPid()});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                 FileWriter writer = new FileWriter(file, true)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    writer.write(line);
                    writer.write('\n');
                    // Flushing every line keeps the file current if the app dies before the stream
                    // ends.
                    writer.flush();
                }
            }
        } catch (Exception e) {
            android.util.Log.e("LogCatService", "logcat copy stopped: " + e);
        }
    }

    @Override
    public void onDestroy() {
        // Destroying logcat ends its output, so the copy loop stops, either at end of stream or
        // through an exception logged in copyLog.
        if (process != null) {
            process.destroy();
            process = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
