package com.zentalia.wiimu.common.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The main-thread handler (for UI timers) and one shared background handler thread. */
public abstract class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static HandlerThread handlerThread;
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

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

    /** One background thread for work that must run in order (log writing). */
    public static Executor getExecutor() {
        return EXECUTOR;
    }

    public static Handler getHandler() {
        return MAIN;
    }
}
