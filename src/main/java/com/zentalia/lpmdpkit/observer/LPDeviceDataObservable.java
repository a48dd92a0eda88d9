package com.zentalia.lpmdpkit.observer;

/** Told of other device data (pass-through messages, audio interface changes). */
public interface LPDeviceDataObservable {
    void updateData(LPNotification notification);
}
