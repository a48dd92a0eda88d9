package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

/**
 * The IoT light's state query on the device's MCU pass-through channel, in the channel's
 * "MCU+PAS+<name>:<args>&" form (as the light and fan commands); replies start with responseTag.
 */
public final class IotLightCommand {
    public static final String responseTag = "MCU+PAS+IOTLIGHT:";

    private IotLightCommand() {
    }

    public static String buildQuery() {
        return responseTag + "GET&";
    }
}
