package com.galsaza.model;

import java.io.Serializable;

/** A row of a device's settings page: its key (type), whether it is supported, group, title and icon name. */
public class ConfigSettingInfo implements Serializable {
    public String type;
    public boolean support;
    public String group;
    public String title;
    public String icon;

    public ConfigSettingInfo(String type, boolean support, String group, String title, String icon) {
        this.type = type;
        this.support = support;
        this.group = group;
        this.title = title;
        this.icon = icon;
    }
}
