// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.types;

/** Device types the app asks for; ContentDirectory is the short name given to UDAServiceType. */
public enum UpnpDeviceType {
    MediaRenderer("urn:schemas-upnp-org:device:MediaRenderer:1"),
    MediaServer("urn:schemas-upnp-org:device:MediaServer:1"),
    ContentDirectory("ContentDirectory");

    private final String headerString;

    UpnpDeviceType(String headerString) {
        this.headerString = headerString;
    }

    public String getHeaderString() {
        return headerString;
    }
}
