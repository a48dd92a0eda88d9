/*
 * A serializable record of plain public fields defaulting to zero, false or empty; the class
 * itself never reads or sets them after construction.
 */
package com.galsaza.model;

import java.io.Serializable;

public class DeviceListItem implements Serializable {
    public int itemType = 0;
    public int groupType = 0;
    public String title = "";
    public String value = "";
    public int status = 0;
    public boolean initialized = false;
    public String hotspotState = "";
    public String password = "";
    public int type = 0;
    public boolean enabled = false;
    public boolean visible = false;
    public int indicator = 0;
    public String secureMode = "";
    public String ssid = "";
    public String ssidStrategy = "";
}
