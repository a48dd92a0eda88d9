package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

import java.io.Serializable;

/** One Bluetooth device a speaker knows: its name, address (ad), connected flag (ct, 1 = connected) and role. */
public class BTDeviceItem implements Serializable {

    public String name = "";
    public String ad = "";
    public int ct;
    public String role = "";
}
