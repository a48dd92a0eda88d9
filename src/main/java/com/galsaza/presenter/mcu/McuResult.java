/*
 * Carries one MCU reply or stored setting: a key string, a device id of any type, and the UUID of
 * the device it belongs to, which stays empty until set.
 */
package com.galsaza.presenter.mcu;

public class McuResult {
    public McuResult(String key, Object val){
        mcuKey =key;
        deviceId =val;
    }
    private String mcuKey;
    private Object deviceId;
    private String uuid="";



    public String getMcuKey() {
        return mcuKey;
    }

    public Object getDeviceId() {
        return deviceId;
    }

    /**
     * 获取当前MCU UPNP UDID
     */
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
