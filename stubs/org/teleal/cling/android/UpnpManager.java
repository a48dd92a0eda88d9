// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.android;

import com.androidwiimusdk.library.smartlinkver2.NotifyType;

import java.util.Map;
import java.util.Observable;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;

/**
 * Tells observers of devices reporting during network set-up: reportDeviceOnline(report) passes
 * a DeviceNotification with DEVICE_ON_LINE and the report ("UUID", "IP", "SECURITY_MODE").
 */
public class UpnpManager extends Observable {

    private static final UpnpManager INSTANCE = new UpnpManager();

    private volatile UpnpService upnpService;

    public static UpnpManager getInstance() {
        return INSTANCE;
    }

    public void setUpnpService(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public void reportDeviceOnline(Map report) {
        setChanged();
        notifyObservers(new DeviceNotification(NotifyType.DEVICE_ON_LINE, report));
    }

    /** The control point of the running UPnP stack; null while none runs. */
    public ControlPoint getControlPoint() {
        UpnpService service = upnpService;
        return service == null ? null : service.getControlPoint();
    }

    /** Searches again, so devices that answer are added or refreshed. */
    public void refreshDevices() {
        UpnpService service = upnpService;
        if (service != null) service.getControlPoint().search();
    }

    /** One report: getDeviceInfo() the device's values, getType() what happened. */
    public static class DeviceNotification {
        private final NotifyType type;
        private final Map map;

        public DeviceNotification(NotifyType type, Map map) {
            this.type = type;
            this.map = map;
        }

        public Map getDeviceInfo() {
            return map;
        }

        public NotifyType getType() {
            return type;
        }
    }
}
