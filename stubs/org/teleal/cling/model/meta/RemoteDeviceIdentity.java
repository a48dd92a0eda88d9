// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.meta;

import java.net.URL;

import org.teleal.cling.model.types.UDN;

/**
 * Identity of a device found on the network. toString() ends with "Descriptor: " and the URL of its
 * description; the app reads the device's host from there.
 */
public class RemoteDeviceIdentity extends DeviceIdentity {

    private final URL descriptorURL;

    public RemoteDeviceIdentity(UDN udn, int maxAgeSeconds, URL descriptorURL) {
        super(udn, maxAgeSeconds);
        this.descriptorURL = descriptorURL;
    }

    public URL getDescriptorURL() {
        return descriptorURL;
    }

    @Override
    public String toString() {
        return super.toString() + ", Descriptor: " + descriptorURL;
    }
}
