package com.zentalia.lpmdpkit.observer;

/** What changed on a device, as carried by an LPNotification. */
public enum LPNotificationType {
    TRACK_SOURCE_CHANGED,
    META_DATA_CHANGED,
    CURRENT_QUEUE_CHANGED,
    TRANSPORT_STATE_CHANGED,
    MUSIC_SOURCE_ACCOUNT_CHANGE,
    MUSIC_SOURCE_ACCOUNT_LOGOUT,
    PASSTHROUGH_MESSAGE_CHANGED,
    AUDIO_INTERFACE_CHANGED
}
