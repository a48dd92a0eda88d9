/*
 * Singleton holding a Handler bound to the main thread's Looper, created when the class loads.
 */
package app.thread;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {
    public static final MainHandler INSTANCE = new MainHandler();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainHandler() {
    }

    public static void log(String message) {
    }
}
