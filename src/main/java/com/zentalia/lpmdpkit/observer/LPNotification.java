/*
 * A device event whose fields have getters only; they are set through NotifiyBuilder, which writes
 * straight into the one instance it later returns.
 */
package com.zentalia.lpmdpkit.observer;

/** A device event: its type, the device uuid and a payload (JSON text). Built with NotifiyBuilder. */
public class LPNotification {
    private LPNotificationType type;
    private String uuid;
    private String payload;

    public LPNotificationType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPayload() {
        return payload;
    }

    public static class NotifiyBuilder {
        /**
         * The builder holds a single instance from the start, and build returns that same object.
         * Setters called after build therefore change a notification already handed out, and two
         * build calls return one object.
         */
        private final LPNotification notification = new LPNotification();

        /**
         * Each setter returns the builder for chaining; any field never set stays null.
         */
        public NotifiyBuilder setType(LPNotificationType type) {
            notification.type = type;
            return this;
        }

        public NotifiyBuilder setUuid(String uuid) {
            notification.uuid = uuid;
            return this;
        }

        public NotifiyBuilder setPayload(String payload) {
            notification.payload = payload;
            return this;
        }

        public LPNotification build() {
            return notification;
        }
    }
}
