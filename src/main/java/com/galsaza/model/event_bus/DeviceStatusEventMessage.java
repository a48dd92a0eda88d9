/*
 * A device uuid with an int status event. The fields are public, so the setters and direct writes
 * act alike.
 */
package com.galsaza.model.event_bus;

import java.io.Serializable;

public class DeviceStatusEventMessage implements Serializable {
    public String uuid = "";
    public int event_dev_status = 0;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setEvent_dev_status(int event_dev_status) {
        this.event_dev_status = event_dev_status;
    }
}
