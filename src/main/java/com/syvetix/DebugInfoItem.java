package com.syvetix;

import java.util.ArrayList;
import java.util.List;

/**
 * DebugLog's settings: whether it logs at all, which of its outputs run (the app's own tagged
 * lines to files, the system log through LogCatService, crash reports), where the files go, the
 * tags kept and how many lines wait before a file write.
 */
public class DebugInfoItem {
    public List<String> mTags = new ArrayList<>();
    public int msgQueueSize = 50;
    public boolean bDebug = false;
    public boolean bWriteUserFilterLog = false;
    public boolean bWriteSysFilterLog = false;
    public boolean bCatchCrash = false;
    public String appLogDirPath = "";
    public String crashLogDirPath = "";

    public List<String> getmTags() {
        return mTags;
    }

    public int getMsgQueueSize() {
        return msgQueueSize;
    }

    public boolean isbDebug() {
        return bDebug;
    }

    public boolean isbWriteUserFilterLog() {
        return bWriteUserFilterLog;
    }

    public boolean isbWriteSysFilterLog() {
        return bWriteSysFilterLog;
    }

    public boolean isbCatchCrash() {
        return bCatchCrash;
    }

    public String getAppLogDirPath() {
        return appLogDirPath;
    }

    public String getCrashLogDirPath() {
        return crashLogDirPath;
    }
}
