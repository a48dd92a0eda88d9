/*
 * Holds one scanned address as four mutable strings with no checks on them, so any field may be
 * null or empty; toString leaves mac out, so a MAC is not part of the cache line.
 */
package com.galsaza.service.ipscan.entity;

/** A speaker address kept by the IP scan: ip, UPnP uuid, status uuid and MAC; toString is the cache line "ip@uuid@statUUID". */
public class IPScanEntity {
    private String ip;
    private String uuid;
    private String statUUID;
    private String mac;

    public IPScanEntity(String ip, String uuid, String statUUID) {
        // A missing MAC is stored as "" rather than null.
        this(ip, uuid, statUUID, "");
    }

    public IPScanEntity(String ip, String uuid, String statUUID, String mac) {
        this.ip = ip;
        this.uuid = uuid;
        this.statUUID = statUUID;
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getStatUUID() {
        return statUUID;
    }

    public void setStatUUID(String statUUID) {
        this.statUUID = statUUID;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public String toString() {
        // A null field prints as "null", and an "@" inside a field is written as it is.
        return ip + "@" + uuid + "@" + statUUID;
    }
}
