package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

/** The Bluetooth state of a speaker (mStatus, see BTDeviceUtils.BT_Status) and its server mode (mServer). */
public class BTStatus {

    public int mStatus;
    public int mServer;
}
