package com.galsaza.view.pagesmsccontent.easylink.ble_link_3.model;

/** One security type to pick for a network that is not listed: its name and whether it is ticked. */
public class OtherNetworkSecurityItem {
    public String name;
    public boolean bChecked;
}
