/*
 * Thread started by WAApplication.showDialogTip off the main thread; its run only posts a
 * DialogRunnable to the application's main looper, where the throttle and display happen.
 */
package com.galsaza.app;

import android.content.Context;
import android.os.Handler;

class DialogThread extends Thread {
    final WAApplication application;

    final Context context;

    final String message;

    DialogThread(WAApplication application, Context context, String message) {
        this.application = application;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Handler mainHandler = new Handler(application.getMainLooper());
        mainHandler.post(new DialogRunnable(this));
    }
}
