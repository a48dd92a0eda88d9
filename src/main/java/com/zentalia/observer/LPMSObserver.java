package com.zentalia.observer;

/** Told of music-service events posted to the NotificationCenter. */
public interface LPMSObserver {
    void refreshUI(LPMSNotification notification);
}
