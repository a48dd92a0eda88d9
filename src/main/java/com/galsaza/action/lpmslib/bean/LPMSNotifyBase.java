package com.galsaza.action.lpmslib.bean;

/** A music-service notification passed on inside the app: the source and its payload JSON. */
public class LPMSNotifyBase {
    private String source;
    private String payload;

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
}
