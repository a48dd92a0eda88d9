// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.meta;

import java.net.URI;
import java.net.URL;

import org.teleal.cling.model.types.ServiceType;

/** A service of a device on the network, with the URLs its description gives. */
public class RemoteService extends Service {

    private final URI descriptorURI;
    private final URI controlURI;
    private final URI eventSubscriptionURI;

    public RemoteService(ServiceType serviceType, String serviceId, URI descriptorURI, URI controlURI,
                         URI eventSubscriptionURI) {
        super(serviceType, serviceId);
        this.descriptorURI = descriptorURI;
        this.controlURI = controlURI;
        this.eventSubscriptionURI = eventSubscriptionURI;
    }

    public URI getDescriptorURI() {
        return descriptorURI;
    }

    public URI getControlURI() {
        return controlURI;
    }

    public URI getEventSubscriptionURI() {
        return eventSubscriptionURI;
    }

    @Override
    public RemoteDevice getDevice() {
        return (RemoteDevice) super.getDevice();
    }

    /** The control URL made absolute against the device's description URL. */
    public URL getControlURL() {
        return getDevice().normalizeURI(controlURI);
    }
}
