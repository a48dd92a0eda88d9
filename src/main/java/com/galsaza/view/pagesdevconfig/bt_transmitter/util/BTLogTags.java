package com.galsaza.view.pagesdevconfig.bt_transmitter.util;

/** The log tag of the Bluetooth-transmitter code. */
public final class BTLogTags {
    public static final String TAG = "BT-Transmitter";

    private BTLogTags() {
    }
}
