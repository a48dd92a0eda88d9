package com.galsaza.model.playviewmore;

import java.io.Serializable;

public class PlayMoreItem implements Serializable {
    public String EnumType = "";
    public String EnumMoreGroup = "";
    public String title = "";
    public String subTitle = "";
    public String type = "";
    public String value = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getType() {
        return type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
