/*
 * Plain holder for one alarm entry, filled and read through its getters and setters with no checks
 * or conversion between the fields.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.model;

/** One alarm set through Alexa on the speaker: id, time (UTC and local), type, status, repeat and source. */
public class AlarmStatusInfoItem {
    private int id;
    /**
     * String fields start empty rather than null, so an entry whose fields were never set reads as
     * "" and its id reads as 0.
     */
    private String time = "";
    private String localTime = "";
    private String type = "";
    private String status = "";
    private String repeat = "";
    private String source = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    /**
     * Stored as given; nothing here derives localTime from time, and each is set on its own.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
