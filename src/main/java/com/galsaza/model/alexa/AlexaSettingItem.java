/*
 * Mutable settings row, read and written only through its getters and setters. The id picks which
 * setting the row stands for.
 */
package com.galsaza.model.alexa;

import java.io.Serializable;

/** A row of the Alexa settings list: which setting (id), its text, switch state and visibility. */
public class AlexaSettingItem implements Serializable {
    public enum SETTINGITEM_ID {
        ID_LAN, ID_REQUEST_SOUND, ID_ENABLE_SKILL, ID_ALEXA_ENABLE_BETA, ID_AVS_MUSIC, ID_DEVICE_LIST,
        ID_SOFT_MUTE, ID_VOICE_CONTROL
    }

    /**
     * Null until setId is called, so a switch on getId() for a fresh item throws
     * NullPointerException.
     */
    private SETTINGITEM_ID id;
    private int type = 0;
    private String title = "";
    private String desc = "";
    private boolean inChecked = false;
    /**
     * A new row starts enabled and visible but unchecked; setInEnable(false) and
     * setbVisible(false) change that.
     */
    private boolean inEnable = true;
    private boolean bVisible = true;

    public SETTINGITEM_ID getId() {
        return id;
    }

    public void setId(SETTINGITEM_ID id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isInChecked() {
        return inChecked;
    }

    public void setInChecked(boolean inChecked) {
        this.inChecked = inChecked;
    }

    public boolean isInEnable() {
        return inEnable;
    }

    public void setInEnable(boolean inEnable) {
        this.inEnable = inEnable;
    }

    public boolean isbVisible() {
        return bVisible;
    }

    public void setbVisible(boolean bVisible) {
        this.bVisible = bVisible;
    }
}
