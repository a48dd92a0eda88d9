// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.controlpoint;

import java.util.concurrent.Future;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.model.types.NotificationSubtype;
import org.teleal.cling.registry.Registry;

/**
 * Searches (SSDP M-SEARCH) and runs action calls. search() asks for media renderers and media
 * servers; search(header) searches with the header's value as ST.
 */
public class ControlPoint {

    private final UpnpService upnpService;

    public ControlPoint(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public Registry getRegistry() {
        return upnpService.getRegistry();
    }

    public void search() {
        upnpService.getRouter().search(NotificationSubtype.DMALL.getHeaderString(), null);
        upnpService.getRouter().search(NotificationSubtype.DMSALL.getHeaderString(), null);
    }

    public void search(UpnpHeader header) {
        upnpService.getRouter().search(header.getString(), null);
    }

    public Future<?> execute(ActionCallback callback) {
        callback.setControlPoint(this);
        return upnpService.getExecutor().submit(callback);
    }
}
