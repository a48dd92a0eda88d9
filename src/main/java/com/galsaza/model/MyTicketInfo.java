/*
 * Serializable support ticket record: title, content, time, sub type, ticket id and requester id
 * as strings, each empty by default. Each has a getter but no setter, so writes go through the
 * public fields.
 */
package com.galsaza.model;

import java.io.Serializable;

public class MyTicketInfo implements Serializable {
    public String title = "";
    public String content = "";
    public String time = "";
    public String subType = "";
    public String ticketid = "";
    public String requester_id = "";

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getSubType() {
        return subType;
    }

    public String getTicketid() {
        return ticketid;
    }

    public String getRequester_id() {
        return requester_id;
    }
}
