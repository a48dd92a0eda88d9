package com.zentalia.wiimu.common.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/** The main-thread handler (for UI timers) and one shared background handler thread. */
public abstract class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static HandlerThread handlerThread;

    public static Handler getMainHandler() {
        return MAIN;
    }

    public static synchronized HandlerThread getHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("wiimu-common");
            handlerThread.start();
        }
        return handlerThread;
    }

    public static Handler getHandler() {
        return MAIN;
    }
}
