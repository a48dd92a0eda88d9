package com.galsaza.view.pagesdevcenter.equalizersettings.observer;

import com.galsaza.view.pagesdevcenter.equalizersettings.model.MCUCmdCallbackStatus;

import org.greenrobot.eventbus.EventBus;

/** Hands MCU EQ replies (bass, treble) to the pages that subscribe to MCUCmdCallbackStatus. */
public class McuCallbackObserver {
    private static final McuCallbackObserver INSTANCE = new McuCallbackObserver();

    public static McuCallbackObserver getInstance() {
        return INSTANCE;
    }

    public void notifyStatus(MCUCmdCallbackStatus status) {
        EventBus.getDefault().post(status);
    }
}
