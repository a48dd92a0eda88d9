package com.galsaza.model;

import java.io.Serializable;
import java.util.List;

/**
 * One product of the device config (device_config_info.json): matched by project name or pid,
 * with its display name, images per colour and the settings rows it supports.
 */
public class DeviceInfo implements Serializable {
    public String project;
    public String pid;
    public String name;
    public List<ImageInfo> images;
    public List<ConfigSettingInfo> supportSettings;
    public List<String> settingsGroups;

    public String getName() {
        return name;
    }
}
