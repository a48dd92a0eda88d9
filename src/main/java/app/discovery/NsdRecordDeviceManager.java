/*
 * Discovers devices of the configured DNS-SD service types with Android's NsdManager and keeps an
 * in-memory table of them that getResolvedDevices copies out. start3 registers one discovery
 * listener per type. Found services are resolved one at a time through a shared resolve listener,
 * and later finds wait in a queue. Each match becomes an OnlineResolvedServiceInfoItem stored by
 * its ServiceName. A lost tracked service gets a check 15 seconds later; a worker thread probes
 * its host on port 443 and, if that fails, drops the entry and reports its uuid to the
 * application's device manager.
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

public class NsdRecordDeviceManager {
    NsdManager.ResolveListener resolveListener;
    NsdManager nsdManager;
    /**
     * Maps service type to discovery listener in serviceTypes order; stop empties it and start3
     * rebuilds it.
     */
    LinkedHashMap discoveryListeners=new LinkedHashMap();
    List serviceTypes=new ArrayList();
    AtomicBoolean resolving = new AtomicBoolean(false);
    ConcurrentLinkedQueue pendingServices = new ConcurrentLinkedQueue();
    /**
     * Raw resolved services used to match losses by name; its monitor also guards resolvedDevices.
     */
    final List resolvedServices = Collections.synchronizedList(new ArrayList());
    /**
     * Plain HashMap from ServiceName to item; the writes and the copy in getResolvedDevices hold
     * the resolvedServices lock.
     */
    private Map resolvedDevices = new HashMap();
    /**
     * Each message's what is the service name's hashCode, so a pending check for a name can be
     * cancelled or replaced through removeMessages with that code.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Object object = message.obj;
            if ((object instanceof NsdServiceInfo)) {
                NsdServiceInfo serviceInfo = (NsdServiceInfo) object;
                checkServiceAlive(serviceInfo);
            }
        }
    };
    private static NsdRecordDeviceManager instance;
    /**
     * Creates the single instance on the first call; discovery begins only with start3.
     */
    public static NsdRecordDeviceManager getInstance() {
        if (instance == null) {
            instance = new NsdRecordDeviceManager();
        }
        return instance;
    }
    public NsdRecordDeviceManager setServiceTypes(List serviceTypes){
        this.serviceTypes=serviceTypes;
        return this;
    }
    private NsdRecordDeviceManager(){
        createResolveListener();
    }
    /**
     * Builds fresh listeners on every call; a duplicated type keeps only its last listener in the
     * map.
     */
    private void createDiscoveryListeners() {
        for (int i=0;i<serviceTypes.size();i++) {
            NsdManager.DiscoveryListener discoveryListener=new NsdManager.DiscoveryListener() {

                @Override
                public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                    Logger2.e("NSD-SERVICE", "NSDMultiServiceTypeRecordOtherDeviceManager:onStartDiscoveryFailed->serviceType="+serviceType+",errorCode="+errorCode);
                }

                @Override
                public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                    Logger2.e("NSD-SERVICE", "NSDMultiServiceTypeRecordOtherDeviceManager:onStopDiscoveryFailed->serviceType="+serviceType+",errorCode="+errorCode);
                    // When the framework reports a failed stop, the stop is retried once with this
                    // listener, and any exception from the retry is only logged.
                    if (nsdManager != null) {
                        try {
                            nsdManager.stopServiceDiscovery(this);
                        }catch (Exception e){
                            Logger2.e("NSD-SERVICE", "NSDMultiServiceTypeRecordOtherDeviceManager:NsdService stop discovery error");
                        }
                    }
                }

                @Override
                public void onDiscoveryStarted(String serviceType) {
                    Logger2.e("NSD-SERVICE", "NSDMultiServiceTypeRecordOtherDeviceManager:onDiscoveryStarted->serviceType="+serviceType);
                }

                @Override
                public void onDiscoveryStopped(String serviceType) {
                    Logger2.e("NSD-SERVICE", "NSDMultiServiceTypeRecordOtherDeviceManager:onDiscoveryStopped->serviceType="+serviceType);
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
            discoveryListeners.put(serviceTypes.get(i), discoveryListener);
        }
    }
    private void createResolveListener() {
        resolveListener = new NsdManager.ResolveListener() {

            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Logger2.e("NSD-SERVICE", "NSDMultiServiceTypeRecordOtherDeviceManager:onResolveFailed->NsdServiceInfo="+serviceInfo.toString()+", errorCoe="+errorCode);
                // A failed resolve still advances the queue so that the resolving flag is
                // eventually released.
                resolveNext();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                // Recorded before the type match, so an unmatched service can still be matched on
                // loss, though its check ends early because no item was stored.
                resolvedServices.add(serviceInfo);
                for (int i=0;i<serviceTypes.size();i++) {
                    String serviceType=(String)serviceTypes.get(i);
                    // The first configured type contained in the resolved type wins; with no match
                    // nothing is stored.
                    if(serviceInfo.getServiceType().contains(serviceType)){
                        OnlineResolvedServiceInfoItem serviceInfoItem=OnlineDeviceRepository.getInstance().toServiceItem(serviceInfo);
                        Logger2.e("NSD-SERVICE", "NSDMultiServiceTypeRecordOtherDeviceManager:onServiceResolved->NsdServiceInfo="+serviceInfo);
                        // Cancels a pending liveness check, e.g. a service lost and re-resolved
                        // within 15 seconds keeps its entry and is never probed.
                        handler.removeMessages(serviceInfo.getServiceName().hashCode());
                        synchronized(resolvedServices) {
                            // A second item with the same ServiceName replaces the first, so
                            // re-resolving does not duplicate entries.
                            resolvedDevices.put(serviceInfoItem.ServiceName, serviceInfoItem);
                        }
                        break;
                    }
                }
                resolveNext();
            }
        };
    }
    private void handleServiceFound(NsdServiceInfo serviceInfo) {
        Logger2.e("NSD-SERVICE", "NSDMultiServiceTypeRecordOtherDeviceManager:onServiceFound->NsdServiceInfo="+serviceInfo.toString());

        // Only the caller that flips the flag starts a resolve; the rest queue, and each resolve
        // callback starts the next one until the queue is empty.
        if (resolving.compareAndSet(false, true)) {
            if (nsdManager != null) {
                nsdManager.resolveService(serviceInfo, resolveListener);
            } else {
                // Releases the flag after stop so that a later start can resolve again.
                resolving.set(false);
            }
        } else {
            // Resolver is busy, queue the service
            pendingServices.add(serviceInfo);
        }
    }
    private void handleServiceLost(NsdServiceInfo serviceInfo) {
        // Drops every queued or resolved entry with the lost name; a check is scheduled only if at
        // least one matched.
        boolean removed = false;
        for(Iterator iterator = pendingServices.iterator(); iterator.hasNext();) {
            NsdServiceInfo nsdServiceInfo = (NsdServiceInfo) iterator.next();
            if(nsdServiceInfo.getServiceName().equals(serviceInfo.getServiceName())){
                iterator.remove();
                removed = true;
            }
        }
        synchronized(resolvedServices) {
            for(Iterator iterator = resolvedServices.iterator(); iterator.hasNext();) {
                NsdServiceInfo nsdServiceInfo = (NsdServiceInfo) iterator.next();
                if(nsdServiceInfo.getServiceName().equals(serviceInfo.getServiceName())){
                    iterator.remove();
                    removed = true;
                }
            }
        }
        if (removed) {
            Logger2.e("NSD-SERVICE", "NSDMultiServiceTypeRecordOtherDeviceManager:onServiceLost->NsdServiceInfo="+(serviceInfo!=null?serviceInfo.toString():""));
            // Replaces any earlier check for this name, so repeated losses leave one check 15
            // seconds after the last.
            handler.removeMessages(serviceInfo.getServiceName().hashCode());
            Message message = handler.obtainMessage(serviceInfo.getServiceName().hashCode());
            message.obj = serviceInfo;
            handler.sendMessageDelayed(message, 15000);
        }
    }
    /**
     * Resolve the next service in the queue
     */
    private void resolveNext() {
        // After stop has nulled the manager, the queue stays as is and the flag is released.
        if (nsdManager == null) {
            resolving.set(false);
            return;
        }
        NsdServiceInfo serviceInfo = (NsdServiceInfo) pendingServices.poll();
        if (serviceInfo != null) {
            if (nsdManager != null) {
                nsdManager.resolveService(serviceInfo, resolveListener);
            }
        } else {
            resolving.set(false);
        }
    }
    private void checkServiceAlive(NsdServiceInfo serviceInfo){
        //1.确保数据
        if(serviceInfo==null){
            return;
        }
        // The stored item supplies the host to probe and the uuid to report; with no entry there
        // is nothing to check.
        OnlineResolvedServiceInfoItem serviceInfoItem = (OnlineResolvedServiceInfoItem) resolvedDevices.get(serviceInfo.getServiceName());
        if(serviceInfoItem==null){
            return;
        }
        //2.tcp 连接
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A reachable host is only logged; an unreachable one loses its entry and is
                    // reported by uuid. An IOException skips both, so the entry stays.
                    boolean connected = IPUtils.isHostReachable(serviceInfoItem.host, 443);
                    if(connected){
                        Logger2.e("NSD-SERVICE", "NSDMultiServiceTypeRecordOtherDeviceManager:serviceLost:connectTCP"+serviceInfo.getServiceName()+" tcp connected status="+connected);
                    }else{
                        synchronized(resolvedServices) {
                            resolvedDevices.remove(serviceInfo.getServiceName());
                        }
                        WAApplication.deviceManager.onDeviceRemovedByUuid(serviceInfoItem.uuid);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Copies the items under the lock into a new list that callers can use without holding it; the
     * order follows HashMap iteration and is unspecified.
     */
    public List<OnlineResolvedServiceInfoItem> getResolvedDevices() {
        List<OnlineResolvedServiceInfoItem> devices=new ArrayList<>();
        synchronized(resolvedServices) {
            for(Iterator iterator = resolvedDevices.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                devices.add((OnlineResolvedServiceInfoItem)entry.getValue());
            }
        }
        return devices;
    }
    public synchronized void start3() {
        Logger2.e("NSD-SERVICE", "NSDMultiServiceTypeRecordOtherDeviceManager:NsdService start");
        createDiscoveryListeners();
        // Fetched on each start, because stop sets it to null.
        nsdManager=(NsdManager)WAApplication.instance.getApplicationContext().getSystemService(Context.NSD_SERVICE);
        for(Iterator iterator = discoveryListeners.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            nsdManager.discoverServices((String) entry.getKey(), NsdManager.PROTOCOL_DNS_SD, (NsdManager.DiscoveryListener) entry.getValue());
        }
    }
    public synchronized void stop(){
        // Does nothing when no listeners exist, e.g. stop before any start3 or twice in a row.
        if(discoveryListeners==null || discoveryListeners.size()==0){
            return;
        }
        Logger2.e("NSD-SERVICE", "NSDMultiServiceTypeRecordOtherDeviceManager:NsdService stop");
        for(Iterator iterator = discoveryListeners.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            try {
                if (nsdManager != null) {
                    nsdManager.stopServiceDiscovery((NsdManager.DiscoveryListener) entry.getValue());
                }
            }catch (Exception e){
                Logger2.e("NSD-SERVICE", "NSDMultiServiceTypeRecordOtherDeviceManager:NsdService stop discovery error");
            }
        }
        // With the manager null, no further resolves are issued until start3 runs again.
        nsdManager=null;
        discoveryListeners.clear();
    }

}
