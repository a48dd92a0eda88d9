// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.android;

import com.androidwiimusdk.library.smartlinkver2.NotifyType;

import java.util.Map;
import java.util.Observable;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;

/**
 * Tells observers of devices reporting during network set-up: b(report) passes a c_2 with
 * DEVICE_ON_LINE and the report ("UUID", "IP", "SECURITY_MODE"). a() is getInstance().
 */
public class UpnpManager extends Observable {

    private static final UpnpManager INSTANCE = new UpnpManager();

    private volatile UpnpService upnpService;

    public static UpnpManager getInstance() {
        return INSTANCE;
    }

    public static UpnpManager a() {
        return INSTANCE;
    }

    public void setUpnpService(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public void b(Map report) {
        setChanged();
        notifyObservers(new c_2(NotifyType.DEVICE_ON_LINE, report));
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

    /** One report: a() the device's values, b() what happened. */
    public static class c_2 {
        private final NotifyType type;
        private final Map map;

        public c_2(NotifyType type, Map map) {
            this.type = type;
            this.map = map;
        }

        public Map a() {
            return map;
        }

        public NotifyType b() {
            return type;
        }
    }
}
