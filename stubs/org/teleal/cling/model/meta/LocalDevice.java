// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

/** A device this app would host itself; it hosts none, so the registry never holds one. */
public class LocalDevice extends Device {

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details) {
        super(identity, type, details, null, null, null);
    }
}
