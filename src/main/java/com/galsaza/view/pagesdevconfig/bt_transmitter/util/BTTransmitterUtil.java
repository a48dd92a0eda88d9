package com.galsaza.view.pagesdevconfig.bt_transmitter.util;

/** Shared by the Bluetooth-transmitter code: the log tag. */
public final class BTTransmitterUtil {
    public static final String TAG = "BT-Transmitter";

    private BTTransmitterUtil() {
    }
}
