package com.galsaza.model.easylink;

import java.io.Serializable;

public class SpeakerSelectModeItem implements Serializable {
    public String id_icon = "";
    public String strContext = "";
    public String color_bg = "";
    public int mode = 0;
}
