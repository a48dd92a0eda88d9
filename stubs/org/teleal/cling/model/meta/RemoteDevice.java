// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.meta;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.teleal.cling.model.types.DeviceType;

/** A device found on the network and read from its description XML. */
public class RemoteDevice extends Device {

    public RemoteDevice(RemoteDeviceIdentity identity, DeviceType type, DeviceDetails details, Icon[] icons,
                        RemoteService[] services, RemoteDevice[] embeddedDevices) {
        super(identity, type, details, icons, services, embeddedDevices);
    }

    @Override
    public RemoteDeviceIdentity getIdentity() {
        return (RemoteDeviceIdentity) super.getIdentity();
    }

    @Override
    public RemoteService[] getServices() {
        Service[] services = super.getServices();
        RemoteService[] result = new RemoteService[services.length];
        System.arraycopy(services, 0, result, 0, services.length);
        return result;
    }

    @Override
    public RemoteDevice getRoot() {
        return (RemoteDevice) super.getRoot();
    }

    /** A URI of the description made absolute against the root device's description URL. */
    public URL normalizeURI(URI relative) {
        URL base = getRoot().getIdentity().getDescriptorURL();
        try {
            return new URL(base, relative.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Bad URI " + relative + " against " + base, e);
        }
    }
}
