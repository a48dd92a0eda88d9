package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

import java.util.ArrayList;
import java.util.List;

/** What a speaker's Bluetooth discovery found so far, and whether it still scans (scanStatus). */
public class BTDiscoveryResultItem {

    public int scanStatus;
    public List<BTDeviceItem> list = new ArrayList<>();
}
