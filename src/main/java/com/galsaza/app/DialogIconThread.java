/*
 * A short-lived thread that only hands its context, message and icon to a DialogIconRunnable
 * posted on the application's main looper, so callers off the main thread can show an icon tip.
 */
package com.galsaza.app;

import android.content.Context;
import android.os.Handler;

class DialogIconThread extends Thread {
    final WAApplication application;

    final Context context;

    final String message;

    final int icon;

    DialogIconThread(WAApplication application, Context context, String message, int icon) {
        this.application = application;
        this.context = context;
        this.message = message;
        this.icon = icon;
    }

    @Override
    public void run() {
        Handler mainHandler = new Handler(application.getMainLooper());
        mainHandler.post(new DialogIconRunnable(this));
    }
}
