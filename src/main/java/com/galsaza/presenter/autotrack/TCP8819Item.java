package com.galsaza.presenter.autotrack;

/** The result of a test connection to a device's TCP port 8819 (Socket8819CommThread): connected 1/0, connect time in ms, bytes read and read speed in KB/s. */
public class TCP8819Item {
    private int connected;
    private long duration;
    private long size;
    private float speed;

    public int getConnected() {
        return connected;
    }

    public void setConnected(int connected) {
        this.connected = connected;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
