// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;

/**
 * A UPnP device: identity, type, details, services and embedded devices; customAttribute holds the
 * custom attributes.
 */
public abstract class Device {

    private final DeviceIdentity identity;
    private final DeviceType type;
    private final DeviceDetails details;
    private final Icon[] icons;
    private final Service[] services;
    private final Device[] embeddedDevices;
    private Device parentDevice;
    public DeviceCustomAttribute customAttribute;

    /**
     * This stub's constructor checks nothing, so a null identity or type is accepted; Cling's
     * Device constructor validates the device and throws ValidationException on errors.
     */
    protected Device(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon[] icons,
                     Service[] services, Device[] embeddedDevices) {
        this.identity = identity;
        this.type = type;
        this.details = details;
        this.icons = icons != null ? icons : new Icon[0];
        this.services = services != null ? services : new Service[0];
        this.embeddedDevices = embeddedDevices != null ? embeddedDevices : new Device[0];
        for (Service s : this.services) s.setDevice(this);
        for (Device d : this.embeddedDevices) d.parentDevice = this;
    }

    public DeviceIdentity getIdentity() {
        return identity;
    }

    public DeviceType getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public Icon[] getIcons() {
        return icons;
    }

    public Service[] getServices() {
        return services;
    }

    public Device[] getEmbeddedDevices() {
        return embeddedDevices;
    }

    public Device getParentDevice() {
        return parentDevice;
    }

    public boolean isRoot() {
        return parentDevice == null;
    }

    public Device getRoot() {
        return isRoot() ? this : parentDevice.getRoot();
    }

    /** The first service of this device or its embedded devices that implements the type. */
    public Service findService(ServiceType serviceType) {
        for (Service s : findServices()) {
            if (s.getServiceType().implementsVersion(serviceType)) return s;
        }
        return null;
    }

    public Service[] findServices() {
        List<Service> all = new ArrayList<>();
        collectServices(all);
        return all.toArray(new Service[0]);
    }

    private void collectServices(List<Service> into) {
        for (Service s : services) into.add(s);
        for (Device d : embeddedDevices) d.collectServices(into);
    }

    public String getDisplayString() {
        return details != null && details.getFriendlyName() != null ? details.getFriendlyName() : type.getType();
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") Identity: " + identity + ", Root: " + isRoot();
    }
}
