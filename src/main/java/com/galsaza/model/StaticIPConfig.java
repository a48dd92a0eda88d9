/*
 * Serializable static-IP settings for Ethernet and WLAN, each with an int enable flag, an address
 * and a DNS server. Getters cover only the flags and the addresses.
 */
package com.galsaza.model;

import java.io.Serializable;

public class StaticIPConfig implements Serializable {
    public int ethStaticIpEnable = 0;
    public String ethStaticIp = "";
    public int wlanStaticIpEnable = 0;
    public String wlanStaticIp = "";
    public String ethDnsServer = "";
    public String wlanDnsServer = "";

    public int getEthStaticIpEnable() {
        return ethStaticIpEnable;
    }

    public String getEthStaticIp() {
        return ethStaticIp;
    }

    public int getWlanStaticIpEnable() {
        return wlanStaticIpEnable;
    }

    public String getWlanStaticIp() {
        return wlanStaticIp;
    }
}
