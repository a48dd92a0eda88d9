package com.galsaza.view.pagesdevcenter.iotlightsetting.homenetwerks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The light or fan power state a home-networks device reports over its MCU channel, e.g. "MCU+PAS+LIGHT:ON&" or
 * "MCU+PAS+FAN:OFF&". The last state of each kind is kept per device for the settings rows.
 */
public class HomeNetworksResponse {

    public static final String LIGHT_TYPE = "light_power_type";
    public static final String FAN_TYPE = "fan_power_type";

    private static final Map<String, HomeNetworksResponse> LAST = new HashMap<>();

    private String uuid;
    public String type = "";
    public String light_power = "";
    public String fan_power = "";

    public HomeNetworksResponse(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** The last response of that type ("light_power_type" or "fan_power_type") for the device, or null. */
    public static synchronized HomeNetworksResponse getResponseItem(String uuid, String type) {
        return LAST.get(uuid + "/" + type);
    }

    public void updateResponse(String message) {
        String body = message.replace("&", "").trim();
        String value = body.substring(body.lastIndexOf(':') + 1).trim().toUpperCase(Locale.ROOT);
        String upper = body.toUpperCase(Locale.ROOT);
        if (upper.contains("FAN")) {
            type = FAN_TYPE;
            fan_power = value;
        } else if (upper.contains("LIGHT")) {
            type = LIGHT_TYPE;
            light_power = value;
        } else {
            return;
        }
        synchronized (HomeNetworksResponse.class) {
            LAST.put(uuid + "/" + type, this);
        }
    }
}
