/*
 * Starts and stops DNS-SD discovery for every entry in its map, where each entry pairs a
 * service-type string with its listener. The BooleanToggle makes start and stop idempotent:
 * repeated starts do nothing until a stop, and repeated stops do nothing until a start. The
 * consumer classes route each entry through the static helpers to the private methods. The
 * constructor also creates one resolver bound to the caller's callback.
 */
package nsd;

import android.content.Context;
import android.net.nsd.NsdManager;

import java.util.HashMap;
import java.util.Map;

import utils.AppUtils2;
import app.flag.BooleanToggle;
import discovery.finder.DiscoveryCallback;

public class ServiceDiscoveryManager {

    public static void stopDiscoveryFor(
            ServiceDiscoveryManager manager,
            String serviceType,
            NsdDiscoveryListener listener) {
        manager.stopDiscovery(serviceType, listener);
    }

    public static void startDiscoveryFor(
            ServiceDiscoveryManager manager,
            String serviceType,
            NsdDiscoveryListener listener) {
        manager.startDiscovery(serviceType, listener);
    }

    public static ServiceDiscoveryManager create(DiscoveryCallback callback) {
        return new ServiceDiscoveryManager(callback);
    }

    /**
     * Field initializers run before the constructor body, so this is set by the time the resolver
     * is built from it.
     */
    private NsdManager nsdManager =
            (NsdManager) AppUtils2.getApp().getSystemService(Context.NSD_SERVICE);
    private NsdServiceResolver resolver;

    private BooleanToggle started;
    private Map discoveries;

    private ServiceDiscoveryManager(DiscoveryCallback callback) {
        this.resolver = new NsdServiceResolver(nsdManager, callback);
        this.discoveries = new HashMap(16);
        this.started = new BooleanToggle(false);
    }

    private void startDiscovery(String type, NsdDiscoveryListener listener) {
        this.nsdManager.discoverServices(
                type,
                NsdManager.PROTOCOL_DNS_SD,
                listener);
    }

    private void stopDiscovery(String type, NsdDiscoveryListener listener) {
        // NsdManager identifies the discovery to stop by its listener alone, so it must be the
        // same listener passed to discoverServices.
        this.nsdManager.stopServiceDiscovery(listener);
    }

    public void start() {
        if (this.started.isActive())
            return;

        this.started.activate();
        this.discoveries.forEach(new StartDiscoveryConsumer(this));
    }

    public void stop() {
        if (!this.started.isActive())
            return;

        this.started.deactivate();
        this.discoveries.forEach(new StopDiscoveryConsumer(this));
    }
}
