/*
 * Serializable holder of a Wi-Fi status string, empty by default.
 */
package com.galsaza.model;

import java.io.Serializable;

public class WiFiCheckStatus implements Serializable {
    public String wifiStatus = "";

    public String getWifiStatus() {
        return wifiStatus;
    }
}
