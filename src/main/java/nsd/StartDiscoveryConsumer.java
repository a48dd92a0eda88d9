/*
 * Map.forEach adapter used by start. It casts one map entry to a service type and its NSD
 * listener, then starts that discovery on the stored manager through the static helper.
 */
package nsd;


import java.util.function.BiConsumer;

public final class StartDiscoveryConsumer
        implements BiConsumer {

    public final ServiceDiscoveryManager manager;

    public StartDiscoveryConsumer(ServiceDiscoveryManager manager) {
        this.manager = manager;
    }

    @Override
    public final void accept(Object serviceType, Object listener) {
        ServiceDiscoveryManager manager = this.manager;
        String type = (String) serviceType;
        ServiceDiscoveryManager.startDiscoveryFor(
                manager,
                type,
                (NsdDiscoveryListener) listener);
    }
}
