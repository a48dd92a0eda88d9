package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

/**
 * The light and fan power commands sent over the device's MCU channel, in the form the device
 * reports those states ("MCU+PAS+LIGHT:ON&", "MCU+PAS+FAN:OFF&"; see HomeNetworksResponse).
 */
public final class IotLightCommands {
    private IotLightCommands() {
    }

    public static String lightPowerCommand(boolean on) {
        return "MCU+PAS+LIGHT:" + (on ? "ON" : "OFF") + "&";
    }

    public static String fanPowerCommand(boolean on) {
        return "MCU+PAS+FAN:" + (on ? "ON" : "OFF") + "&";
    }
}
