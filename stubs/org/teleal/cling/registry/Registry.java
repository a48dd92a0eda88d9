// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.registry;

import android.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.protocol.DeviceDescriptionReader;

/**
 * The devices found on the network. A device seen in SSDP is read from its description and added;
 * seen again it is updated (a description that cannot be read is reported as a failed discovery);
 * not seen within its max-age (or the service's device timeout) it
 * expires and is removed. Listeners hear of each on a worker thread.
 */
public class Registry {

    private static final String TAG = "UpnpRegistry";

    private final UpnpService upnpService;
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<UDN, RemoteDevice> remoteDevices = new LinkedHashMap<>();
    private final Map<UDN, Long> expiry = new LinkedHashMap<>();
    private final Set<UDN> pending = new HashSet<>();

    public Registry(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public UpnpService getUpnpService() {
        return upnpService;
    }

    public void addListener(RegistryListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public Collection<RegistryListener> getListeners() {
        return listeners;
    }

    public synchronized Collection<RemoteDevice> getRemoteDevices() {
        return new ArrayList<>(remoteDevices.values());
    }

    public synchronized Collection<Device> getDevices() {
        return new ArrayList<Device>(remoteDevices.values());
    }

    public synchronized RemoteDevice getRemoteDevice(UDN udn, boolean rootOnly) {
        RemoteDevice device = remoteDevices.get(udn);
        if (device != null || rootOnly) return device;
        for (RemoteDevice root : remoteDevices.values()) {
            for (Device embedded : root.getEmbeddedDevices()) {
                if (udn.equals(embedded.getIdentity().getUdn())) return (RemoteDevice) embedded;
            }
        }
        return null;
    }

    /** An SSDP answer or NOTIFY named this device: refresh it, or read its description and add it. */
    public void seen(final UDN udn, final URL location, int maxAgeSeconds) {
        int timeout = upnpService.getDeviceTimeout();
        final int maxAge = timeout > 0 ? timeout : maxAgeSeconds;
        final RemoteDevice known;
        boolean fetch;
        synchronized (this) {
            known = remoteDevices.get(udn);
            fetch = known == null || !known.getIdentity().getDescriptorURL().toString().equals(location.toString());
            if (!fetch) {
                expiry.put(udn, System.currentTimeMillis() + maxAge * 1000L);
            } else if (!pending.add(udn)) {
                return;
            }
        }
        if (!fetch) {
            upnpService.getExecutor().execute(() -> {
                for (RegistryListener l : listeners) l.remoteDeviceUpdated(this, known);
            });
            return;
        }
        if (known != null) removeDevice(known);
        upnpService.getExecutor().execute(() -> {
            // Until its description is read, the device is known by its identity only (no type).
            RemoteDevice announced = new RemoteDevice(new RemoteDeviceIdentity(udn, maxAge, location), null, null,
                null, null, null);
            for (RegistryListener l : listeners) l.remoteDeviceDiscoveryStarted(this, announced);
            try {
                RemoteDevice device = DeviceDescriptionReader.read(udn, location, maxAge);
                addDevice(device);
            } catch (Exception e) {
                Log.w(TAG, "Description of " + udn + " at " + location + " not read: " + e);
                for (RegistryListener l : listeners) l.remoteDeviceDiscoveryFailed(this, announced, e);
            } finally {
                synchronized (this) {
                    pending.remove(udn);
                }
            }
        });
    }

    public void addDevice(RemoteDevice device) {
        UDN udn = device.getIdentity().getUdn();
        synchronized (this) {
            remoteDevices.put(udn, device);
            expiry.put(udn, System.currentTimeMillis() + device.getIdentity().getMaxAgeSeconds() * 1000L);
        }
        for (RegistryListener l : listeners) l.remoteDeviceAdded(this, device);
    }

    public boolean removeDevice(RemoteDevice device) {
        UDN udn = device.getIdentity().getUdn();
        synchronized (this) {
            expiry.remove(udn);
            if (remoteDevices.remove(udn) == null) return false;
        }
        for (RegistryListener l : listeners) l.remoteDeviceRemoved(this, device);
        return true;
    }

    /** The registry holds no local devices (the app hosts none). */
    public boolean removeDevice(LocalDevice device) {
        return false;
    }

    public void removeByUdn(UDN udn) {
        RemoteDevice device;
        synchronized (this) {
            device = remoteDevices.get(udn);
        }
        if (device != null) removeDevice(device);
    }

    public void removeAllRemoteDevices() {
        for (RemoteDevice device : getRemoteDevices()) removeDevice(device);
    }

    /** Removes the devices whose announcement has expired; run every second by the service. */
    public void maintain() {
        List<RemoteDevice> expired = new ArrayList<>();
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Map.Entry<UDN, Long> e : expiry.entrySet()) {
                if (e.getValue() < now) expired.add(remoteDevices.get(e.getKey()));
            }
        }
        for (RemoteDevice device : expired) {
            if (device != null) removeDevice(device);
        }
    }

    public void shutdown() {
        for (RegistryListener l : listeners) l.beforeShutdown(this);
        removeAllRemoteDevices();
        for (RegistryListener l : listeners) l.afterShutdown();
    }
}
