/*
 * One Wi-Fi access point as a scan reports it: SSID, BSSID, channel, RSSI signal strength,
 * authentication and encryption.
 */
package com.galsaza.model;

import java.io.Serializable;

public class ApScanItem implements Serializable {
    public String Encry = "";
    public int RSSI = 0;
    public String SSID = "";
    public String BSSID = "";
    public int Channel = 0;
    public String Auth = "";
}
