// Stand-in for the RxJava DNS-SD library (com.github.druk.rx2dnssd), which no registry serves: one service seen
// while browsing, filled in step by step by resolving and querying. getFullName() is the key that names it (name,
// type and domain).
package com.github.druk.rx2dnssd;

import java.net.Inet4Address;
import java.util.Collections;
import java.util.Map;

public class BonjourService {
    private final String serviceName, regType, domain;
    private final boolean lost;
    String hostname;
    int port;
    Map<String, String> txtRecords = Collections.emptyMap();
    Inet4Address inet4Address;

    BonjourService(String serviceName, String regType, String domain, boolean lost) {
        this.serviceName = serviceName;
        this.regType = regType;
        this.domain = domain;
        this.lost = lost;
    }

    BonjourService copy() {
        BonjourService copy = new BonjourService(serviceName, regType, domain, lost);
        copy.hostname = hostname;
        copy.port = port;
        copy.txtRecords = txtRecords;
        copy.inet4Address = inet4Address;
        return copy;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getRegType() {
        return regType;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isLost() {
        return lost;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public Map<String, String> getTxtRecords() {
        return txtRecords;
    }

    public Inet4Address getInet4Address() {
        return inet4Address;
    }

    public String getFullName() {
        return serviceName + "." + regType + domain;
    }

    @Override
    public String toString() {
        return "BonjourService{" + getFullName() + (lost ? ", lost" : "") + ", host=" + hostname + ":" + port + "}";
    }
}
