package com.zentalia.lpmdpkit.observer;

/** Told of media changes on a device (track, metadata, queue, play state). */
public interface LPDeviceMediaInfoObservable {
    void updateMediaInfo(LPNotification notification);
}
