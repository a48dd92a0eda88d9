package com.zentalia.lpmdpkit.observer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the registered device observers and hands each notification to those of the matching
 * kind, on the calling thread.
 */
public class LPDeviceObserverManager {
    private static final LPDeviceObserverManager INSTANCE = new LPDeviceObserverManager();
    private final CopyOnWriteArrayList<Object> observers = new CopyOnWriteArrayList<>();

    public static LPDeviceObserverManager getInstance() {
        return INSTANCE;
    }

    /** Takes any object implementing one or more of the observable interfaces. */
    public void register(Object observer) {
        if (observer != null) observers.addIfAbsent(observer);
    }

    public void unregister(Object observer) {
        observers.remove(observer);
    }

    public void notifyMediaInfoObserver(LPNotification notification) {
        for (Object o : observers) {
            if (o instanceof LPDeviceMediaInfoObservable) ((LPDeviceMediaInfoObservable) o).updateMediaInfo(notification);
        }
    }

    public void notifyAccountStatusObserver(LPNotification notification) {
        for (Object o : observers) {
            if (o instanceof LPDeviceAccountStatusObservable) ((LPDeviceAccountStatusObservable) o).updateAccountStatus(notification);
        }
    }

    public void notifyDataObserver(LPNotification notification) {
        for (Object o : observers) {
            if (o instanceof LPDeviceDataObservable) ((LPDeviceDataObservable) o).updateData(notification);
        }
    }
}
