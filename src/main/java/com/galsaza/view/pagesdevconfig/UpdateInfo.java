package com.galsaza.view.pagesdevconfig;

import java.io.Serializable;

/**
 * A device's row in the firmware-update list: state 1 offers the update, 2 is upgrading, 3 failed
 * (retry), 4 is done; progress is in percent.
 */
public class UpdateInfo implements Serializable {
    public boolean needUpdate = false;
    public int state = 0;
    public int progress = 0;
    public String deviceName = "";
    public String currentVersion = "";
    public String destVersion = "";
}
