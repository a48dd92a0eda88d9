package com.zentalia.wiimu.common.support.dlna.discovery.device.callback;

import com.zentalia.wiimu.common.support.dlna.discovery.device.info.DeviceInfo;

import callback.FailureCallback;

/** Hears the devices it accepts being found, updated or removed, and the end of the search. */
public interface EventListener extends FailureCallback {

    enum From { DISCOVER, UPDATE, REMOVE }

    boolean accepts(DeviceInfo device);

    void onEvent(From from, DeviceInfo device);

    void onClosed();
}
