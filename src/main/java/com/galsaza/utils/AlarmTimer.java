/*
 * Both methods build the broadcast PendingIntent the same way, from the action and this app's
 * package, so cancel can match what start scheduled; without an AlarmManager either call does
 * nothing.
 */
package com.galsaza.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Repeating alarms that broadcast an action: start schedules one from a start time at a fixed
 * interval, cancel removes the one with that action.
 */
public class AlarmTimer {

    public static void start(Context context, long firstTime, long intervalMillis, String action, int requestCode) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }
        // RTC_WAKEUP takes firstTime as wall-clock millis and wakes the device. For example,
        // firstTime = now + 60000 with interval 300000 fires in one minute, then every five
        // minutes.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, intervalMillis, pendingIntent(context, action, requestCode));
    }

    public static void cancel(Context context, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }
        // A PendingIntent matches only with the same request code and an equal intent, so this
        // removes only an alarm started with requestCode 0.
        manager.cancel(pendingIntent(context, action, 0));
    }

    private static PendingIntent pendingIntent(Context context, String action, int requestCode) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras.
        // FLAG_IMMUTABLE states the intent's mutability explicitly, as newer Android versions
        // expect.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
