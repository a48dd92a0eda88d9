package com.galsaza.model.easylink;

import java.io.Serializable;

public class SpeakerSelectModeItem implements Serializable {
    public int id_icon = 0;
    public String strContext = "";
    public int color_bg = 0;
    public int mode = 0;
    public boolean isChecked = false;
    /** The Wi-Fi name (soft AP) of the chosen speaker type. */
    public String ssid = "";
}
