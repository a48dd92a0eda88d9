/*
 * Discovers Plex servers on the local network over DNS-SD with Android's NsdManager, reports them
 * to a DeviceSearchCallback and keeps PlexDeviceCache in step. start2 registers one discovery
 * listener per configured service type. Found services are resolved one at a time through a shared
 * resolve listener, and later finds wait in a queue. Resolved services are recorded, converted to
 * LPPlexDevice and reported as added or updated. A lost service, or every recorded service on
 * resume, gets a liveness check 15 seconds later; a TCP probe to port 443 on a worker thread
 * decides whether the device is removed.
 */
package app.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galsaza.app.WAApplication;
import com.galsaza.service.online_service.plex.LPPlexDevice;
import com.galsaza.utils.device.IPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import app.plex.DeviceSearchCallback;
import app.plex.PlexDeviceCache;

import logging.Logger2;

import online.OnlineDeviceRepository;

public class NsdPlexDeviceManager {
    NsdManager.ResolveListener resolveListener;
    NsdManager nsdManager;
    /**
     * Maps each service type to its discovery listener in serviceTypes order, so discovery starts
     * in that order; stop empties it and the next start2 rebuilds it.
     */
    LinkedHashMap discoveryListeners=new LinkedHashMap();
    /**
     * Must be set through setServiceTypes before start2; an empty list starts no discovery at all.
     */
    List serviceTypes=new ArrayList();
    /**
     * True while one resolveService call from this class is outstanding, which keeps resolves to
     * one at a time.
     */
    AtomicBoolean resolving = new AtomicBoolean(false);
    /**
     * Services found while a resolve is in flight, drained one per callback by resolveNext.
     */
    ConcurrentLinkedQueue pendingServices = new ConcurrentLinkedQueue();
    /**
     * Every successfully resolved service; its own monitor is held while iterating, as a
     * synchronized list requires, and that same lock guards the loss bookkeeping.
     */
    final List resolvedServices = Collections.synchronizedList(new ArrayList());
    /**
     * Each message's what is the service name's hashCode, so removeMessages with that code cancels
     * a pending check for that name; the check is dispatched on the main looper but the probe runs
     * on a new thread.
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
    private static NsdPlexDeviceManager instance;
    private DeviceSearchCallback listener;
    /**
     * Creates the single instance on the first call; the constructor only builds the resolve
     * listener, so discovery waits for start2.
     */
    public static NsdPlexDeviceManager getInstance() {
        if (instance == null) {
            instance = new NsdPlexDeviceManager();
        }
        return instance;
    }
    public NsdPlexDeviceManager setListener(DeviceSearchCallback listener){
        this.listener=listener;
        return this;
    }
    /**
     * Returns this so setup can be chained, e.g.
     * getInstance().setListener(cb).setServiceTypes(types).start2().
     */
    public NsdPlexDeviceManager setServiceTypes(List serviceTypes){
        this.serviceTypes=serviceTypes;
        return this;
    }
    private NsdPlexDeviceManager(){
        createResolveListener();
    }
    /**
     * Builds fresh listeners on every call; if a type appears twice in serviceTypes, put keeps
     * only the last listener for it.
     */
    private void createDiscoveryListeners() {
        for (int i=0;i<serviceTypes.size();i++) {
            NsdManager.DiscoveryListener discoveryListener=new NsdManager.DiscoveryListener() {

                @Override
                public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                    Logger2.e("NSD-SERVICE", "NSDMultiServiceTypePlexDeviceManager:onStartDiscoveryFailed->serviceType="+serviceType+",errorCode="+errorCode);
                }

                @Override
                public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                    Logger2.e("NSD-SERVICE", "NSDMultiServiceTypePlexDeviceManager:onStopDiscoveryFailed->serviceType="+serviceType+",errorCode="+errorCode);
                    // When the framework reports a failed stop, the stop is retried once with this
                    // same listener, and any exception from the retry is only logged.
                    if (nsdManager != null) {
                        try {
                            nsdManager.stopServiceDiscovery(this);
                        }catch (Exception e){
                            Logger2.e("NSD-SERVICE", "NSDMultiServiceTypePlexDeviceManager:NsdService stop discovery error");
                        }
                    }
                }

                @Override
                public void onDiscoveryStarted(String serviceType) {
                    Logger2.e("NSD-SERVICE", "NSDMultiServiceTypePlexDeviceManager:onDiscoveryStarted->serviceType="+serviceType);
                }

                @Override
                public void onDiscoveryStopped(String serviceType) {
                    Logger2.e("NSD-SERVICE", "NSDMultiServiceTypePlexDeviceManager:onDiscoveryStopped->serviceType="+serviceType);
                }

                // Found and lost events from every service type go to the same handlers, so the
                // queue and the resolved list are shared across types.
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
                Logger2.e("NSD-SERVICE", "NSDMultiServiceTypePlexDeviceManager:onResolveFailed->NsdServiceInfo="+serviceInfo.toString()+", errorCoe="+errorCode);
                // A failed resolve still advances the queue; otherwise resolving would stay true
                // and every later find would only be queued.
                resolveNext();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                // Added before the type match, so a service matching no configured type is still
                // tracked and can still get a liveness check on loss.
                resolvedServices.add(serviceInfo);
                for (int i=0;i<serviceTypes.size();i++) {
                    String serviceType=(String)serviceTypes.get(i);
                    // Substring match against each configured type in order; the break makes the
                    // first match win, and with no match nothing is reported.
                    if(serviceInfo.getServiceType().contains(serviceType)){
                        LPPlexDevice plexDevice= OnlineDeviceRepository.getInstance().toPlexDevice(serviceInfo);
                        Logger2.e("NSD-SERVICE", "NSDMultiServiceTypePlexDeviceManager:onServiceResolved->NsdServiceInfo="+serviceInfo);
                        // A fresh resolve cancels a pending liveness check for the same name, e.g.
                        // a service lost and found again within 15 seconds is never probed.
                        handler.removeMessages(serviceInfo.getServiceName().hashCode());
                        // The cache changes only while a listener is set; a hostName already
                        // cached gives an update and replace, otherwise an add.
                        if(listener!=null){
                            if(PlexDeviceCache.INSTANCE.hasDevice(plexDevice.hostName)){
                                listener.plexServiceUpdate(plexDevice);
                                PlexDeviceCache.INSTANCE.replaceDevice(plexDevice);
                            }else {
                                listener.plexServiceAdd(plexDevice);
                                PlexDeviceCache.INSTANCE.addDevice(plexDevice);
                            }
                        }
                        break;
                    }
                }
                // Runs after every resolve so the next queued service is resolved.
                resolveNext();
            }
        };
    }
    private void handleServiceFound(NsdServiceInfo serviceInfo) {
        Logger2.e("NSD-SERVICE", "NSDMultiServiceTypePlexDeviceManager:onServiceFound->NsdServiceInfo="+serviceInfo.toString());
        // Only the caller that flips the flag starts a resolve. E.g. A, B and C found back to
        // back: A is resolved and B, C are queued; A's callback starts B, B's starts C, and C's
        // finds the queue empty and clears the flag.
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
        // Matches by service name in both the queue and the resolved list; a check is scheduled
        // only when something matched, so an unknown name is ignored.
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
            Logger2.e("NSD-SERVICE", "NSDMultiServiceTypePlexDeviceManager:onServiceLost->NsdServiceInfo="+(serviceInfo!=null?serviceInfo.toString():""));
            // Replaces any earlier pending check for this name, so several losses within 15000 ms
            // leave one check, 15 seconds after the last.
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
        // After stop has nulled the manager, the queue is left untouched and the flag is released.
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
    /**
     * Used by resume: every resolved service gets a check 15 seconds out, and any that resolves
     * again in the meantime cancels its own check in onServiceResolved.
     */
    private void scheduleResolvedRemovals() {
        if(resolvedServices==null || resolvedServices.size()<=0){
            return;
        }
        synchronized(resolvedServices) {
            for(Iterator iterator = resolvedServices.iterator(); iterator.hasNext();) {
                NsdServiceInfo nsdServiceInfo = (NsdServiceInfo) iterator.next();
                handler.removeMessages(nsdServiceInfo.getServiceName().hashCode());
                Message message = handler.obtainMessage(nsdServiceInfo.getServiceName().hashCode());
                message.obj = nsdServiceInfo;
                handler.sendMessageDelayed(message, 15000);
            }
        }
    }
    private void checkServiceAlive(NsdServiceInfo serviceInfo){
        //1.确保数据
        if(serviceInfo==null){
            return;
        }
        // Looks the device up by service name; a null result ends the check with no probe.
        LPPlexDevice plexDevice=PlexDeviceCache.INSTANCE.getDevice(serviceInfo.getServiceName());
        if(plexDevice==null){
            return;
        }
        //2.tcp 连接
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A reachable host is only logged; an unreachable one is removed from the
                    // cache and reported to the listener. An IOException skips both, so the device
                    // stays cached.
                    boolean connected = IPUtils.isHostReachable(plexDevice.ip, 443);
                    if(connected){
                        Logger2.e("NSD-SERVICE", "NSDMultiServiceTypePlexDeviceManager:serviceLost:connectTCP"+serviceInfo.getServiceName()+" tcp connected status="+connected);
                    }else{
                        PlexDeviceCache.INSTANCE.removeDevice(serviceInfo.getServiceName());
                        if(listener!=null){
                            listener.plexServiceRemove(plexDevice);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Only stops discovery; resolved services stay recorded so that resume can check them again.
     */
    public synchronized void pause(){
        stop();
    }
    public synchronized void resume() {
        scheduleResolvedRemovals();
        start2();
    }
    public synchronized void start2() {
        Logger2.e("NSD-SERVICE", "NSDMultiServiceTypePlexDeviceManager:NsdService start");
        createDiscoveryListeners();
        // Fetched on each start, because stop sets it to null.
        nsdManager = (NsdManager) WAApplication.instance.getApplicationContext().getSystemService(Context.NSD_SERVICE);
        for(Iterator iterator = discoveryListeners.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            nsdManager.discoverServices((String) entry.getKey(), NsdManager.PROTOCOL_DNS_SD, (NsdManager.DiscoveryListener) entry.getValue());
        }
    }
    public synchronized void stop(){
        if(discoveryListeners==null || discoveryListeners.size()==0){
            return;
        }
        Logger2.e("NSD-SERVICE", "NSDMultiServiceTypePlexDeviceManager:NsdService stop");
        for(Iterator iterator = discoveryListeners.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            try {
                if (nsdManager != null) {
                    nsdManager.stopServiceDiscovery((NsdManager.DiscoveryListener) entry.getValue());
                }
            }catch (Exception e){
                Logger2.e("NSD-SERVICE", "NSDMultiServiceTypePlexDeviceManager:NsdService stop discovery error");
            }
        }
        // With the manager null, handleServiceFound and resolveNext issue no resolves until the
        // next start2.
        nsdManager=null;
        discoveryListeners.clear();
    }
}
