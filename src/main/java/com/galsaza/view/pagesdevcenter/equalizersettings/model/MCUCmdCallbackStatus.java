package com.galsaza.view.pagesdevcenter.equalizersettings.model;

/** EventBus message: one MCU reply (key and its int value) from the speaker with the given uuid. */
public class MCUCmdCallbackStatus {
    private String key;
    private int value;
    private String uuid;

    public MCUCmdCallbackStatus(String key, int value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
