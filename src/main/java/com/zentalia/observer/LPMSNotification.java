/*
 * Holds three plain fields, set through setters or a Builder whose many methods are aliases. Every
 * int method writes type, every source-named method writes source, and payload, content and data
 * all write payload.
 */
package com.zentalia.observer;

/**
 * A music-service event: its type (what to refresh, e.g. 1 added to favorites, 4/5 removed/added,
 * 7 device status), the source it concerns and a payload (JSON text).
 */
public class LPMSNotification {
    private int type;
    private String source;
    private String payload;

    public static Builder builder() {
        return new Builder();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * Writes the same field as setPayload.
     */
    public void setContent(String content) {
        this.payload = content;
    }

    public static class Builder {
        /**
         * Each builder holds one instance, and build returns that same object every time, so
         * builder calls made after build still change what was built.
         */
        private final LPMSNotification notification = new LPMSNotification();

        public Builder type(int type) {
            notification.type = type;
            return this;
        }

        /**
         * Action and code are other names for the type.
         */
        public Builder action(int action) {
            return type(action);
        }

        public Builder code(int code) {
            return type(code);
        }

        /** A text type names the source. */
        public Builder type(String source) {
            return source(source);
        }

        public Builder source(String source) {
            notification.source = source;
            return this;
        }

        public Builder from(String source) {
            return source(source);
        }

        public Builder payload(String payload) {
            notification.payload = payload;
            return this;
        }

        public Builder content(String content) {
            return payload(content);
        }

        public Builder data(String data) {
            return payload(data);
        }

        /**
         * The set-prefixed methods chain like the short ones, e.g.
         * setSource("newTuneIn").setType(5).
         */
        public Builder setType(int type) {
            return type(type);
        }

        public Builder setSource(String source) {
            return source(source);
        }

        public Builder setPayload(String payload) {
            return payload(payload);
        }

        public Builder setContent(String content) {
            return payload(content);
        }

        /**
         * No field is required; fields left unset stay 0 or null.
         */
        public LPMSNotification build() {
            return notification;
        }
    }
}
