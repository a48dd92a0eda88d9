/*
 * Carries one type string, empty by default, read and written through its getter and setter.
 */
package com.galsaza.model.multidev;

import java.io.Serializable;

public class MultiDeviceEventItem implements Serializable {
    public String type = "";

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
