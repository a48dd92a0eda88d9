// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.types;

/** The NT/ST/NTS values of SSDP messages that this stack sends or recognizes. */
public enum NotificationSubtype {
    ALIVE("ssdp:alive"),
    BYEBYE("ssdp:byebye"),
    ALL("ssdp:all"),
    ROOT("upnp:rootdevice"),
    DMALL("urn:schemas-upnp-org:device:MediaRenderer:1"),
    DMSALL("urn:schemas-upnp-org:device:MediaServer:1"),
    ContentDirectory("urn:schemas-upnp-org:service:ContentDirectory:1"),
    GATEWAYDEVICE("urn:schemas-upnp-org:device:InternetGatewayDevice:1"),
    WFADEVICE("urn:schemas-wifialliance-org:device:WFADevice:1"),
    EASYLINK("ssdp:easylink");

    private final String headerString;

    NotificationSubtype(String headerString) {
        this.headerString = headerString;
    }

    public String getHeaderString() {
        return headerString;
    }
}
