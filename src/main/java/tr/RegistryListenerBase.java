/*
 * Gives every callback of the cling registry listener an empty body, so a subclass overrides only
 * the events it needs. Discovery start and failure, and the add, update and remove of remote
 * devices, do nothing here. So do the add and remove of local devices and both shutdown steps. An
 * override that calls super gains no extra effect.
 */
package tr;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

/**
 * A RegistryListener that ignores every event; subclasses override the ones they handle and may
 * call these through super.
 */
public abstract class RegistryListenerBase implements RegistryListener {

    @Override
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
    }

    @Override
    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
    }

    @Override
    public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
    }

    @Override
    public void localDeviceAdded(Registry registry, LocalDevice device) {
    }

    @Override
    public void localDeviceRemoved(Registry registry, LocalDevice device) {
    }

    /**
     * Runs while the registry can still be used and is passed in; afterShutdown, after it, gets no
     * registry.
     */
    @Override
    public void beforeShutdown(Registry registry) {
    }

    @Override
    public void afterShutdown() {
    }
}
