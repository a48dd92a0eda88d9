package com.galsaza.model.alexa;

import java.io.Serializable;

public class AlexaSettingItem implements Serializable {
    public String SETTINGITEM_ID = "";
    public int type = 0;
    public String title = "";
    public String desc = "";
    public boolean inChecked = false;
    public boolean inEnable = false;
    public String id = "";

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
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

    public String getId() {
        return id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setInEnable(boolean inEnable) {
        this.inEnable = inEnable;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
