/*
 * Holds four network settings as strings (address, port, gateway, DNS server), each "" until set
 * and each read back through its getter.
 */
package com.galsaza.model;

import java.io.Serializable;

public class ConfigureIPParam implements Serializable {
    public String addr = "";
    public String port = "";
    public String gateWay = "";
    public String dnsServer = "";

    public String getAddr() {
        return addr;
    }

    public String getPort() {
        return port;
    }

    public String getGateWay() {
        return gateWay;
    }

    public String getDnsServer() {
        return dnsServer;
    }
}
