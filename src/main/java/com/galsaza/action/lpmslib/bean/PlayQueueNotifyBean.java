package com.galsaza.action.lpmslib.bean;

import com.google.gson.JsonElement;
import com.zentalia.lpmdpkit.utils.JsonUtils;

/**
 * A play-queue event the device sends (PlayQueue "info"): the music source, the event type
 * ("exception", user-info changes, ...) and its payload, which is JSON text or a JSON object.
 */
public class PlayQueueNotifyBean {
    private String source;
    private String eventType;
    private JsonElement payload;

    public String getSource() {
        return source;
    }

    public String getEventType() {
        return eventType;
    }

    /** The payload as JSON text. */
    public String getPayload() {
        if (payload == null || payload.isJsonNull()) {
            return null;
        }
        return payload.isJsonPrimitive() ? payload.getAsString() : payload.toString();
    }

    /** The payload parsed as clz; null when it does not parse. */
    public <T> T getRealPayload(Class<T> clz) {
        String json = getPayload();
        return json == null ? null : JsonUtils.fromJson(json, clz);
    }
}
