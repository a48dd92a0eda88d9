/*
 * Serializable record of one network device, looked up by its IP. The constructor fills the
 * identity fields (ip, both uuids, security, desc and serviceName). Location, media server, port,
 * usn, st, the static-IP flag and hasGc4aVer keep their defaults until their setters run. All
 * fields are public, so a direct write and a setter change the same state.
 */
package com.galsaza.model;

import java.io.Serializable;

public class IPCacheItem implements Serializable {
    public String serviceName = "";
    public boolean bDeviceStaticIP = false;
    public String ip = "";
    public String location = "";
    public String mediaServer = "";
    /**
     * Stays 0 until setPort is called; no range check is made on the value.
     */
    public int port = 0;
    public String usn = "";
    public String st = "";
    public boolean hasGc4aVer = false;
    public String uuid = "";
    public String upnpUuid = "";
    public String security = "";
    public String desc = "";

    /** A device as cached by IP: its address, both uuids, security mode, description URL and name. */
    public IPCacheItem(String ip, String uuid, String upnpUuid, String security, String desc, String serviceName) {
        this.ip = ip;
        this.uuid = uuid;
        this.upnpUuid = upnpUuid;
        this.security = security;
        this.desc = desc;
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setBDeviceStaticIP(boolean bDeviceStaticIP) {
        this.bDeviceStaticIP = bDeviceStaticIP;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Lets a cached item take a new address while its other fields stay as they are.
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMediaServer(String mediaServer) {
        this.mediaServer = mediaServer;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUsn(String usn) {
        this.usn = usn;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getLocation() {
        return location;
    }

    public void setHasGc4aVer(boolean hasGc4aVer) {
        this.hasGc4aVer = hasGc4aVer;
    }
}
