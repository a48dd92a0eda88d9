/*
 * One shared instance keeps the observer list. Register skips null and already-registered
 * observers, and post, postNotification and send all deliver in the same way.
 */
package com.zentalia.observer;

import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each posted LPMSNotification to every registered LPMSObserver, on the posting thread. */
public class NotificationCenter {
    private static final NotificationCenter INSTANCE = new NotificationCenter();
    /**
     * The list is copy-on-write, so an observer can register or unregister while a post is looping
     * without breaking it; the running post keeps its old snapshot.
     */
    private final CopyOnWriteArrayList<LPMSObserver> observers = new CopyOnWriteArrayList<>();

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public void register(LPMSObserver observer) {
        if (observer != null) observers.addIfAbsent(observer);
    }

    public void unregister(LPMSObserver observer) {
        observers.remove(observer);
    }

    public void post(LPMSNotification notification) {
        for (LPMSObserver o : observers) o.refreshUI(notification);
    }

    public void postNotification(LPMSNotification notification) {
        post(notification);
    }

    public void send(LPMSNotification notification) {
        post(notification);
    }
}
