// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.teleal.cling.android.UpnpManager;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.protocol.SsdpDeviceInfo;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

/** The running stack: SSDP router, registry of found devices, control point, worker threads. */
public class UpnpService {

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> daemon(r, "upnp-worker"));
    private final ScheduledExecutorService maintainer =
        Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "upnp-registry"));
    private final Registry registry = new Registry(this);
    private final ControlPoint controlPoint = new ControlPoint(this);
    private final Router router = new Router(this);
    private final int deviceTimeout;

    /** deviceTimeoutSeconds > 0: a device not seen again for that long is removed, whatever its max-age. */
    public UpnpService(int deviceTimeoutSeconds) {
        this.deviceTimeout = deviceTimeoutSeconds;
    }

    public void start() {
        SsdpDeviceInfo.getInstance().setUpnpService(this);
        UpnpManager.getInstance().setUpnpService(this);
        router.enable();
        maintainer.scheduleWithFixedDelay(registry::maintain, 1, 1, TimeUnit.SECONDS);
    }

    public void shutdown() {
        maintainer.shutdownNow();
        registry.shutdown();
        router.shutdown();
        executor.shutdown();
        SsdpDeviceInfo.getInstance().setUpnpService(null);
        UpnpManager.getInstance().setUpnpService(null);
    }

    /** The stack's threads never keep the process alive. */
    public static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public Registry getRegistry() {
        return registry;
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public Router getRouter() {
        return router;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public int getDeviceTimeout() {
        return deviceTimeout;
    }
}
