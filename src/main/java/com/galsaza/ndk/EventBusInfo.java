package com.galsaza.ndk;

/**
 * One line of a network throughput test, posted on the EventBus: the device address, the test
 * status (1 while running, 0 when finished) and the text to show.
 */
public class EventBusInfo {
    public String ip;
    public int status;
    public String body;

    public EventBusInfo(String ip, int status, String body) {
        this.ip = ip;
        this.status = status;
        this.body = body;
    }
}
