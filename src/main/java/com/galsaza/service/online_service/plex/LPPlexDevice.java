package com.galsaza.service.online_service.plex;

/** A Plex media server found by mDNS: its host name (the cache key) and address. */
public class LPPlexDevice {
    public String hostName = "";
    public String ip = "";
}
