/*
 * Two-level bean: source names the music service and payload carries its options, which here is
 * only the autoplay flag.
 */
package com.zentalia.lpmdpkit.bean;

/** A music service's settings on the device, as getStreamServiceConfig/setStreamServiceConfig carry them. */
public class StreamServiceConfig {

    private String source;
    private PayloadDTO payload;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public PayloadDTO getPayload() {
        return payload;
    }

    public void setPayload(PayloadDTO payload) {
        this.payload = payload;
    }

    /**
     * A nested static class, so it can be built and read without an outer instance; autoplay is
     * false until set.
     */
    public static class PayloadDTO {
        private boolean autoplay;

        public boolean getAutoplay() {
            return autoplay;
        }

        public void setAutoplay(boolean autoplay) {
            this.autoplay = autoplay;
        }
    }
}
