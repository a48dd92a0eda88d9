package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

import org.greenrobot.eventbus.EventBus;

import app.config.DeviceCommandBuilder;

/**
 * A reply of the IoT light to its state query ("MCU+PAS+IOTLIGHT:<state>&"): parseMessage keeps
 * the state text and posts this reply on EventBus for the light setting pages.
 */
public class IotLightResponse {
    private String uuid;
    private String state = "";

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getState() {
        return state;
    }

    public void parseMessage(String message) {
        state = DeviceCommandBuilder.parseStringField(message, IotLightCommand.responseTag);
        EventBus.getDefault().post(this);
    }
}
