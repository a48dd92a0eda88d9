package com.zentalia.lpmdpkit.observer;

/** Told when a music-source account on a device changes or logs out. */
public interface LPDeviceAccountStatusObservable {
    void updateAccountStatus(LPNotification notification);
}
