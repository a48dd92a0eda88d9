// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * The Android service that runs the UPnP stack while the app is bound to it. setDeviceTimeout(seconds),
 * called before binding, sets how long a device may go unseen before it is removed.
 */
public class AndroidUpnpServiceImpl extends Service {

    private static int deviceTimeout;

    protected UpnpService upnpService;
    protected final IBinder binder = new Binder();

    public static void setDeviceTimeout(int timeoutSeconds) {
        deviceTimeout = timeoutSeconds;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        upnpService = new UpnpService(deviceTimeout);
        upnpService.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        upnpService.shutdown();
        super.onDestroy();
    }

    protected class Binder extends android.os.Binder implements AndroidUpnpService {

        @Override
        public UpnpService get() {
            return upnpService;
        }

        @Override
        public Registry getRegistry() {
            return upnpService.getRegistry();
        }

        @Override
        public ControlPoint getControlPoint() {
            return upnpService.getControlPoint();
        }

        @Override
        public UpnpManager getUpnpManager() {
            return UpnpManager.getInstance();
        }
    }
}
