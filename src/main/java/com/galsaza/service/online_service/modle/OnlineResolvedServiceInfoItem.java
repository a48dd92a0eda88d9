package com.galsaza.service.online_service.modle;

import java.io.Serializable;

/**
 * A device found outside SSDP (mDNS/NSD, ARP cache, cloud search, USB media server): where it
 * answers and what it said about itself, before it is made an online device.
 */
public class OnlineResolvedServiceInfoItem implements Serializable {
    public String host = "";
    public int port = 0;
    public String uuid = "";
    public String security = "";
    public String source = "";
    public String ServiceName = "";
    public String bootid = "";
    public String location = "";
    public String st = "";
    public String usn = "";
    public String mediaServer = "";
    public NsdTxtRecordItem nsdTxtRecordItem = new NsdTxtRecordItem();

    /** What the service's TXT record says of the device. */
    public static class NsdTxtRecordItem implements Serializable {
        public String manufacturer = "";
        public String model = "";
    }
}
