/*
 * Discovers DNS-SD services for a configurable list of service types, resolves found services one
 * at a time through a shared listener and a queue, and removes devices that stay unreachable after
 * being lost. Found callbacks start a resolve or queue the service, and every resolve result calls
 * resolveNext to take the next one. Resolved services are turned into online items and kept by
 * service name. A lost service gets a 15-second delayed check on the main looper, which is
 * cancelled if the name resolves again; when it fires, a background TCP probe removes the device
 * if it does not answer. startDiscovery and stopDiscovery are the only controls, and starting
 * while listeners exist first stops them.
 */
package app.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galsaza.app.WAApplication;
import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem;
import com.galsaza.utils.device.IPUtils;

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
 * The single instance comes from getInstance. setServiceTypes must be called before
 * startDiscovery, since the listeners are built from that list then.
 */
public class NsdMultiServiceTypeNotResolvedManager {
    private static NsdMultiServiceTypeNotResolvedManager instance;
    LinkedHashMap listeners = new LinkedHashMap();
    List serviceTypes = new ArrayList();
    /**
     * Guards resolveListener so that only one resolve is outstanding at a time; other found
     * services wait in pendingServices.
     */
    AtomicBoolean resolving = new AtomicBoolean(false);
    ConcurrentLinkedQueue pendingServices = new ConcurrentLinkedQueue();
    /**
     * Iteration takes this list's lock explicitly, as handleServiceLost does, because the
     * synchronized wrapper guards only single calls.
     */
    final List resolvedServices = Collections.synchronizedList(new ArrayList());
    NsdManager nsdManager;
    NsdManager.ResolveListener resolveListener;
    private Map resolvedItems = Collections.synchronizedMap(new HashMap());// key:ServiceName;value:OnlineResolvedServiceInfoItem
    /**
     * Delayed lost checks run here on the main thread. Each message's what is the service name's
     * hash, so each name has at most one pending check.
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

    /**
     * The constructor is private, so getInstance is the only way to obtain the manager.
     */
    private NsdMultiServiceTypeNotResolvedManager() {
        createResolveListener();
    }

    /**
     * There is no enable state here, so found callbacks are handled whenever discovery runs.
     */
    private void handleServiceFound(NsdServiceInfo serviceInfo) {
        Logger2.info("NSD-SERVICE", "NSDMultiServiceTypeNotResolvedManager:onServiceFound->NsdServiceInfo=" + serviceInfo.toString());
        // Only the caller that flips resolving to true resolves now. For example, two services
        // found back to back give one resolve and one queued entry.
        if (resolving.compareAndSet(false, true)) {
            // A null manager means discovery has stopped; the flag is released and this service is
            // dropped.
            if (nsdManager != null)
                nsdManager.resolveService(serviceInfo, resolveListener);
            else
                resolving.set(false);
        } else {
            pendingServices.add(serviceInfo);
        }
    }

    /**
     * Drops every queued or resolved entry with this name. A check is scheduled only if something
     * was dropped, and it acts only if resolvedItems still holds the name.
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
            Logger2.info("NSD-SERVICE", "NSDMultiServiceTypeNotResolvedManager:onServiceLost->NsdServiceInfo=" + (serviceInfo != null ? serviceInfo.toString() : ""));
            // check the lost service only after a delay, unless it is resolved again meanwhile
            lostHandler.removeMessages(serviceInfo.getServiceName().hashCode());
            Message msg = lostHandler.obtainMessage(serviceInfo.getServiceName().hashCode());
            msg.obj = serviceInfo;
            lostHandler.sendMessageDelayed(msg, 15000L);
        }
    }

    /**
     * Creates the instance lazily on the first call.
     */
    public static NsdMultiServiceTypeNotResolvedManager getInstance() {
        if (instance == null) {
            instance = new NsdMultiServiceTypeNotResolvedManager();
        }
        return instance;
    }

    /**
     * Builds one listener per configured type, keyed by type in insertion order; each discovery is
     * stopped by passing its own listener.
     */
    private void createDiscoveryListeners() {
        for (int i = 0; i < serviceTypes.size(); i++) {
            NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener() {
                @Override
                public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                    Logger2.info("NSD-SERVICE", "NSDMultiServiceTypeNotResolvedManager:onStartDiscoveryFailed->serviceType=" + serviceType + ",errorCode=" + errorCode);
                }

                @Override
                public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                    Logger2.info("NSD-SERVICE", "NSDMultiServiceTypeNotResolvedManager:onStopDiscoveryFailed->serviceType=" + serviceType + ",errorCode=" + errorCode);
                    // A failed stop is retried with the same listener while the manager exists.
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
                    Logger2.info("NSD-SERVICE", "NSDMultiServiceTypeNotResolvedManager:onDiscoveryStarted->serviceType=" + serviceType);
                }

                @Override
                public void onDiscoveryStopped(String serviceType) {
                    Logger2.info("NSD-SERVICE", "NSDMultiServiceTypeNotResolvedManager:onDiscoveryStopped->serviceType=" + serviceType);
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
                Logger2.info("NSD-SERVICE", "NSDMultiServiceTypeNotResolvedManager:onResolveFailed->NsdServiceInfo=" + serviceInfo.toString() + ", errorCoe=" + errorCoe);
                // Advancing after a failure keeps resolving from staying true, which would leave
                // every later service queued.
                resolveNext();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                String typeName;
                // The service is recorded even when no type matches. Such a service has no
                // resolvedItems entry, so its lost check does nothing.
                resolvedServices.add(serviceInfo);
                for (int i = 0; i < serviceTypes.size(); i++) {
                    typeName = (String) serviceTypes.get(i);
                    // This is a substring match in list order, and the first match wins. For
                    // example, a type "_example._tcp." contains the configured "_example._tcp".
                    if (serviceInfo.getServiceType().contains(typeName)) {
                        OnlineResolvedServiceInfoItem info = OnlineDeviceRepository.getInstance().toOnlineItem(serviceInfo);
                        Logger2.info("NSD-SERVICE", "NSDMultiServiceTypeNotResolvedManager:onServiceResolved->NsdServiceInfo=" + serviceInfo);
                        //resovd 到了，停先前的定时器
                        lostHandler.removeMessages(serviceInfo.getServiceName().hashCode());
                        // Stored under the item's ServiceName; checkLostService looks it up by the
                        // NsdServiceInfo name.
                        resolvedItems.put(info.ServiceName, info);
                        break;
                    }
                }
                resolveNext();
            }
        };
    }

    /**
     * Takes the next queued service, and an empty queue or a stopped manager clears the flag. The
     * service is polled before the manager is checked, so with a null manager it is discarded
     * rather than left queued.
     */
    private void resolveNext() {
        NsdServiceInfo serviceInfo = (NsdServiceInfo) pendingServices.poll();
        if (serviceInfo != null && nsdManager != null) {
            nsdManager.resolveService(serviceInfo, resolveListener);
        } else {
            resolving.set(false);
        }
    }

    /**
     * Fires from the delayed message. The probe goes to a new thread because Android disallows
     * network I/O on the main thread.
     */
    private void checkLostService(NsdServiceInfo serviceInfo) {
        if (serviceInfo == null)
            return;
        OnlineResolvedServiceInfoItem item = (OnlineResolvedServiceInfoItem) resolvedItems.get(serviceInfo.getServiceName());
        if (item == null)
            return;
        // try a TCP connection to the host: if it does not answer,
        // drop it from the resolved items and the device list
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean connected = false;
                try {
                    // Port 443 is probed; a reachable device is only logged, not reported online,
                    // and it stays listed.
                    connected = IPUtils.isHostReachable(item.host, 443);
                    if (connected) {
                        Logger2.info("NSD-SERVICE", "NSDMultiServiceTypeNotResolvedManager:serviceLost:connectTCP" + serviceInfo.getServiceName() + " tcp connected status=" + connected);
                        return;
                    }
                    resolvedItems.remove(serviceInfo.getServiceName());
                    WAApplication.deviceManager.onDeviceRemovedByUuid(item.uuid);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Stores the list by reference. The next startDiscovery uses it, and so does every later
     * resolve match.
     */
    public NsdMultiServiceTypeNotResolvedManager setServiceTypes(List serviceTypes) {
        this.serviceTypes = serviceTypes;
        return this;
    }

    /**
     * Existing listeners are stopped and cleared before new ones are made, so calling this twice
     * does not leave two discoveries running per type.
     */
    public synchronized void startDiscovery() {
        Logger2.info("NSD-SERVICE", "NSDMultiServiceTypeNotResolvedManager:NsdService start");
        if (!listeners.isEmpty())
            stopDiscovery();
        createDiscoveryListeners();
        nsdManager = (NsdManager) WAApplication.instance.getApplicationContext().getSystemService(Context.NSD_SERVICE);
        for (Map.Entry m : (Iterable<Map.Entry>) listeners.entrySet()) {
            nsdManager.discoverServices((String) m.getKey(), NsdManager.PROTOCOL_DNS_SD, (NsdManager.DiscoveryListener) m.getValue());
        }
    }

    /**
     * Stops each discovery and logs failures. With the manager set to null afterwards, later found
     * callbacks and resolveNext no longer resolve, while resolved items and pending lost checks
     * are kept.
     */
    public synchronized void stopDiscovery() {
        Logger2.info("NSD-SERVICE", "NSDMultiServiceTypeNotResolvedManager:NsdService stop");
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
}
