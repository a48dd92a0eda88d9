/*
 * Discovers DNS-SD services on the local network for a configurable list of service types,
 * resolves each found service one at a time, and tracks which devices are still present. Discovery
 * callbacks feed handleServiceFound, which either starts a resolve or queues the service. Each
 * resolve result calls resolveNext to drain that queue, and resolved services are turned into
 * online items, kept by service name and cached in the repository. A lost service gets a 15-second
 * delayed check on the main looper, and so does every resolved service when discovery restarts; a
 * later resolve cancels that check. If the check runs, a background TCP probe decides whether the
 * device is reported online again or removed. Discovery only runs while both the enabled and
 * active flags are 1.
 */
package app.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.presenter.autotrack.SpotifyInfoTrackItem;
import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.cloudRequest.rxhttp.ApiRequest;
import com.galsaza.utils.device.IPUtils;
import com.galsaza.utils.device.SpotifyConnectManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger2;

import online.OnlineDeviceRepository;

/**
 * The single shared instance comes from getInstance. setServiceTypes must be called before enable
 * or resume, because the discovery listeners are built from that list when discovery starts.
 */
public class NsdMultiServiceTypeManager {
    private static NsdMultiServiceTypeManager instance;
    /**
     * Holds one discovery listener per service type, keyed by the type string in insertion order;
     * createDiscoveryListeners fills it and stopDiscovery empties it.
     */
    LinkedHashMap listeners = new LinkedHashMap();
    List serviceTypes = new ArrayList();
    /**
     * True while a resolveService call is outstanding, so only one resolve uses resolveListener at
     * a time; services found meanwhile wait in pendingServices.
     */
    AtomicBoolean resolving = new AtomicBoolean(false);
    ConcurrentLinkedQueue pendingServices = new ConcurrentLinkedQueue();
    /**
     * Holds the raw NsdServiceInfo of every successful resolve. Iteration must hold this list's
     * own lock, as postLostServices and handleServiceLost do, because the synchronized wrapper
     * only guards single calls.
     */
    final List resolvedServices = Collections.synchronizedList(new ArrayList());
    NsdManager nsdManager;
    NsdManager.ResolveListener resolveListener;
    private Map resolvedItems = Collections.synchronizedMap(new HashMap());// key:ServiceName;value:OnlineResolvedServiceInfoItem
    /**
     * enabled and active are 0/1 flags. enable sets both to 1 and disable sets both to 0, while
     * resume and pause change only active.
     */
    private int enabled = 0;
    private int active = 0;
    /**
     * Delayed lost checks run here on the main thread. Each message's what is the hash of the
     * service name, so there is one pending check per name and a resolve of that name can cancel
     * it.
     */
    private Handler lostHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object obj = msg.obj;
            if (obj instanceof NsdServiceInfo) {
                NsdServiceInfo serviceInfo = (NsdServiceInfo) obj;
                checkLostService(serviceInfo);
            }
        }
    };

    protected NsdMultiServiceTypeManager() {
        createResolveListener();
    }

    /**
     * Schedules a lost check 15 s out for every service resolved so far. A device that vanished
     * while discovery was stopped is dropped unless it is found and resolved again within that
     * time.
     */
    private void postLostServices() {
        if (enabled != 1)
            return;
        if (active != 1)
            return;
        if (resolvedServices != null && resolvedServices.size() > 0) {
            synchronized (resolvedServices) {
                for (NsdServiceInfo serviceInfo : (List<NsdServiceInfo>) resolvedServices) {
                    // Removing any earlier check for the same name first restarts the delay from
                    // now.
                    lostHandler.removeMessages(serviceInfo.getServiceName().hashCode());
                    Message msg = lostHandler.obtainMessage(serviceInfo.getServiceName().hashCode());
                    msg.obj = serviceInfo;
                    lostHandler.sendMessageDelayed(msg, 15000L);
                }
            }
        }
    }

    private void handleServiceFound(NsdServiceInfo serviceInfo) {
        // Found callbacks after disable are ignored; the active flag is not checked here.
        if (enabled == 0)
            return;
        Logger2.info("NSD-SERVICE", "onServiceFound->NsdServiceInfo=" + serviceInfo.toString());
        // Only the caller that flips resolving from false to true starts a resolve. For example,
        // three services found together give one resolve and two queued entries, which resolveNext
        // then takes in order.
        if (resolving.compareAndSet(false, true)) {
            // After stopDiscovery nsdManager is null; in that case the flag is released and this
            // service is neither resolved nor queued.
            if (nsdManager != null)
                nsdManager.resolveService(serviceInfo, resolveListener);
            else
                resolving.set(false);
        } else {
            pendingServices.add(serviceInfo);
        }
    }

    /**
     * Removes every entry with the lost service's name from both the queue and the resolved list.
     * A check is scheduled only when something was removed, and it acts only if resolvedItems
     * holds the name.
     */
    private void handleServiceLost(NsdServiceInfo serviceInfo) {
        boolean isLost = false;
        Iterator pIt = pendingServices.iterator();
        while (pIt.hasNext()) {
            NsdServiceInfo item = (NsdServiceInfo) pIt.next();
            if (item.getServiceName().equals(serviceInfo.getServiceName())) {
                pIt.remove();
                isLost = true;
            }
        }
        synchronized (resolvedServices) {
            Iterator it = resolvedServices.iterator();
            while (it.hasNext()) {
                NsdServiceInfo item = (NsdServiceInfo) it.next();
                if (item.getServiceName().equals(serviceInfo.getServiceName())) {
                    it.remove();
                    isLost = true;
                }
            }
        }
        if (isLost) {
            Logger2.info("NSD-SERVICE", "onServiceLost->NsdServiceInfo=" + (serviceInfo != null ? serviceInfo.toString() : ""));
            // check the lost service only after a delay, unless it is resolved again meanwhile
            lostHandler.removeMessages(serviceInfo.getServiceName().hashCode());
            Message msg = lostHandler.obtainMessage(serviceInfo.getServiceName().hashCode());
            msg.obj = serviceInfo;
            lostHandler.sendMessageDelayed(msg, 15000L);
        }
    }

    /**
     * Looks the device up by IP and, if it is known, fetches its cloud info by uuid; the response
     * and any error are only logged.
     */
    private void requestCloudInfo(String host) {
        DeviceItem deviceItem = UpnpDeviceManager.getInstance().findDeviceItemByIp(host);
        if (deviceItem == null)
            return;
        ApiRequest.INSTANCE.getCloudDeviceInfo(deviceItem.uuid)
                .subscribe(json -> logCloudInfo(json),
                        error -> logCloudError(error));
    }

    /**
     * Creates the instance lazily on the first call; the constructor prepares the shared resolve
     * listener.
     */
    public static NsdMultiServiceTypeManager getInstance() {
        if (instance == null) {
            instance = new NsdMultiServiceTypeManager();
        }
        return instance;
    }

    /**
     * Builds one listener per configured type, and each one delegates found and lost events to
     * this manager. Separate objects are needed because each discovery is stopped by passing its
     * own listener.
     */
    private void createDiscoveryListeners() {
        for (int i = 0; i < serviceTypes.size(); i++) {
            NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener() {
                @Override
                public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                    Logger2.info("NSD-SERVICE", "onStartDiscoveryFailed->serviceType=" + serviceType + ",errorCode=" + errorCode);
                }

                @Override
                public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                    Logger2.info("NSD-SERVICE", "onStopDiscoveryFailed->serviceType=" + serviceType + ",errorCode=" + errorCode);
                    // A failed stop is retried with the same listener while the manager still
                    // exists; an exception from that retry is only logged.
                    if (nsdManager != null) {
                        try {
                            nsdManager.stopServiceDiscovery(this);
                        } catch (Exception e) {
                            Logger2.info("NSD-SERVICE", "NsdService stop discovery error");
                        }
                    }
                }

                @Override
                public void onDiscoveryStarted(String serviceType) {
                    Logger2.info("NSD-SERVICE", "onDiscoveryStarted->serviceType=" + serviceType);
                }

                @Override
                public void onDiscoveryStopped(String serviceType) {
                    Logger2.info("NSD-SERVICE", "onDiscoveryStopped->serviceType=" + serviceType);
                }

                @Override
                public void onServiceFound(NsdServiceInfo serviceInfo) {
                    handleServiceFound(serviceInfo);
                }

                @Override
                public void onServiceLost(NsdServiceInfo serviceInfo) {
                    handleServiceLost(serviceInfo);
                }
            };
            listeners.put(serviceTypes.get(i), discoveryListener);
        }
    }

    private void createResolveListener() {
        resolveListener = new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCoe) {
                Logger2.info("NSD-SERVICE", "onResolveFailed->NsdServiceInfo=" + serviceInfo.toString() + ", errorCoe=" + errorCoe);
                // A failed resolve still advances the queue; otherwise resolving would stay true
                // and every later found service would only be queued.
                resolveNext();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                String typeName;
                // Every resolved service is recorded, even one whose type matches none of
                // serviceTypes. Such a service gets no resolvedItems entry, so its later lost
                // check returns at once.
                resolvedServices.add(serviceInfo);
                for (int i = 0; i < serviceTypes.size(); i++) {
                    typeName = (String) serviceTypes.get(i);
                    // This is a substring match in list order, and the first match wins. For
                    // example, a resolved type "_spotify-connect._tcp." contains the configured
                    // "_spotify-connect._tcp".
                    if (serviceInfo.getServiceType().contains(typeName)) {
                        OnlineResolvedServiceInfoItem info = OnlineDeviceRepository.getInstance().toOnlineItem(serviceInfo);
                        Logger2.info("NSD-SERVICE", "onServiceResolved->NsdServiceInfo=" + serviceInfo);
                        if (serviceInfo.getServiceType().contains("_spotify-connect._tcp")) {
                            // Spotify-connect devices are registered once per trimmed service
                            // name, with their port and host name. Any exception is swallowed, so
                            // the item is still stored below and resolveNext still runs.
                            try {
                                if (!SpotifyConnectManager.INSTANCE.isExist(serviceInfo.getServiceName().trim())) {
                                    SpotifyInfoTrackItem item = new SpotifyInfoTrackItem();
                                    item.setUuid(serviceInfo.getServiceName().trim());
                                    item.setPort(serviceInfo.getPort());
                                    item.setIp(serviceInfo.getHost().getHostName());
                                    SpotifyConnectManager.INSTANCE.addSpotifyItem(item);
                                }
                            } catch (Exception e) {
                            }
                        }
                        //resovd 到了，停先前的定时器
                        lostHandler.removeMessages(serviceInfo.getServiceName().hashCode());
                        // The map is keyed by the item's ServiceName, and checkLostService looks
                        // it up by the NsdServiceInfo name.
                        resolvedItems.put(info.ServiceName, info);
                        OnlineDeviceRepository.getInstance().cacheItem(info);
                        break;
                    }
                }
                resolveNext();
            }
        };
    }

    private static void logCloudInfo(String json) {
        Logger2.debug("NSD-SERVICE", "NSDMultiServiceTypeManager:getCloudDeviceInfo:respJson= " + json);
    }

    private static void logCloudError(Throwable error) {
        Logger2.error("NSD-SERVICE", "NSDMultiServiceTypeManager:getCloudDeviceInfo:error=" + error);
    }

    /**
     * Called after each resolve result. If discovery has stopped, the flag is cleared and queued
     * services stay queued until a later resolve drains them. Otherwise the next queued service is
     * resolved, or the flag is cleared when the queue is empty.
     */
    private void resolveNext() {
        if (nsdManager == null) {
            resolving.set(false);
            return;
        }
        NsdServiceInfo serviceInfo = (NsdServiceInfo) pendingServices.poll();
        if (serviceInfo != null) {
            if (nsdManager != null)
                nsdManager.resolveService(serviceInfo, resolveListener);
        } else {
            resolving.set(false);
        }
    }

    /**
     * Used by resume: it schedules lost checks for the known services before restarting discovery.
     */
    private void onResumed() {
        postLostServices();
        startDiscovery();
    }

    private void onPaused() {
        stopDiscovery();
    }

    /**
     * Fires from the delayed message, and services never stored in resolvedItems are skipped. The
     * probe runs on a new thread because Android disallows network I/O on the main thread.
     */
    private void checkLostService(NsdServiceInfo serviceInfo) {
        if (serviceInfo == null)
            return;
        OnlineResolvedServiceInfoItem item = (OnlineResolvedServiceInfoItem) resolvedItems.get(serviceInfo.getServiceName());
        if (item == null)
            return;
        // try a TCP connection to the host: if it answers, report the device again;
        // otherwise drop it from the resolved items, the spotify-connect list and the device list
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean connected = false;
                try {
                    // Port 443 is probed; a reachable device is reported online by uuid and stays
                    // in every list.
                    connected = IPUtils.isHostReachable(item.host, 443);
                    Logger2.info("NSD-SERVICE", "serviceLost:connectTCP:" + serviceInfo.getServiceName() + " host: " + item.host + " tcp connected status=" + connected);
                    if (connected) {
                        WAApplication.instance.handleServiceOnline(item.uuid);
                        return;
                    }
                    requestCloudInfo(item.host);
                    resolvedItems.remove(serviceInfo.getServiceName());
                    SpotifyConnectManager.INSTANCE.removeSpotifyItem(serviceInfo.getServiceName());
                    WAApplication.deviceManager.onDeviceRemovedByUuid(item.uuid);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Replaces the list by reference. The new list takes effect the next time discovery starts,
     * and it also changes which types onServiceResolved matches.
     */
    public NsdMultiServiceTypeManager setServiceTypes(List serviceTypes) {
        this.serviceTypes = serviceTypes;
        return this;
    }

    /**
     * Needs both flags at 1. It creates listeners for the current types, fetches the system
     * NsdManager from the application context and starts one DNS-SD discovery per type.
     */
    public synchronized void startDiscovery() {
        if (enabled != 1)
            return;
        if (active != 1)
            return;
        Logger2.info("NSD-SERVICE", "NsdService start");
        createDiscoveryListeners();
        nsdManager = (NsdManager) WAApplication.instance.getApplicationContext().getSystemService(Context.NSD_SERVICE);
        for (Map.Entry m : (Iterable<Map.Entry>) listeners.entrySet()) {
            nsdManager.discoverServices((String) m.getKey(), NsdManager.PROTOCOL_DNS_SD, (NsdManager.DiscoveryListener) m.getValue());
        }
    }

    /**
     * Stops each discovery and logs any failure, then drops the manager and the listeners. With
     * the manager null, later found callbacks and resolveNext no longer resolve.
     */
    public synchronized void stopDiscovery() {
        Logger2.info("NSD-SERVICE", "NsdService stop");
        for (Map.Entry m : (Iterable<Map.Entry>) listeners.entrySet()) {
            try {
                nsdManager.stopServiceDiscovery((NsdManager.DiscoveryListener) m.getValue());
            } catch (Exception e) {
                Logger2.info("NSD-SERVICE", "NsdService stop discovery error");
            }
        }
        nsdManager = null;
        listeners.clear();
    }

    /**
     * A second resume does nothing, and discovery restarts only if enabled is also 1.
     */
    public synchronized void resume() {
        if (active == 1) {
            return;
        }
        active = 1;
        onResumed();
    }

    /**
     * Stops discovery but keeps the resolved items and any pending lost checks.
     */
    public synchronized void pause() {
        if (active == 0) {
            return;
        }
        active = 0;
        onPaused();
    }

    /**
     * Clears both flags, so resume alone cannot restart discovery; only enable can.
     */
    public synchronized void disable() {
        if (enabled == 0) {
            return;
        }
        enabled = 0;
        active = 0;
        stopDiscovery();
    }

    /**
     * Sets both flags, then schedules lost checks for the known services and starts discovery, in
     * the same order as onResumed.
     */
    public synchronized void enable() {
        if (enabled == 1) {
            return;
        }
        enabled = 1;
        active = 1;
        postLostServices();
        startDiscovery();
    }
}
