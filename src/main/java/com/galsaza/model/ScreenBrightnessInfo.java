package com.galsaza.model;

import java.io.Serializable;

/** A speaker's screen settings: brightness level, adaptive brightness (1 on) and display off (1). */
public class ScreenBrightnessInfo implements Serializable {
    public int default_bright = 0;
    public int auto_sense_enable = 0;
    public int disable = 0;
}
