/*
 * One DNS server and its enable flag, which is held as a string. Only the flag has a setter.
 */
package com.galsaza.model.dns;

import java.io.Serializable;

public class ConfigurationDNSItem implements Serializable {
    public String server = "";
    public String enable = "";

    public String getServer() {
        return server;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
