package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

/** The outcome of a Bluetooth command that only acts: "OK" or "FAILED", and the command it belongs to. */
public class BTCallbackStatus {

    public String mStatus;
    public String mRequestUrl;
}
