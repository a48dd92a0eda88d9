package com.galsaza.model;

import java.io.Serializable;
import java.util.List;

/** The product table of the app's asset device_config_info.json. */
public class LPDeviceConfig implements Serializable {
    public List<DeviceInfo> device_info;
}
