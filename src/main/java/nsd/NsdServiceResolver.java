/*
 * Resolves discovered NSD services one at a time: the pending queue and the resolving flag allow
 * only one resolveService call in flight. resolve queues a service and tries to start it. After
 * each success or failure, a DiscoveryInfo is reported to the callback and the next queued service
 * starts.
 */
package nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.zentalia.wiimu.common.support.dlna.discovery.finder.info.DiscoveryInfo;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import discovery.finder.DiscoveryCallback;

public class NsdServiceResolver
        implements NsdManager.ResolveListener {

    private NsdManager nsdManager;
    private DiscoveryCallback callback;

    private Queue pendingServices;
    private AtomicBoolean resolving;

    public NsdServiceResolver(NsdManager manager, DiscoveryCallback callback) {
        this.nsdManager = manager;
        this.callback = callback;
        this.pendingServices = new ConcurrentLinkedQueue();
        this.resolving = new AtomicBoolean(false);
    }

    public void resolve(NsdServiceInfo serviceInfo) {
        pendingServices.add(serviceInfo);
        resolveNext();
    }

    @Override
    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        try {
            // A failed resolve is still reported as discovered, built with 3 instead of the 0 used
            // on success.
            this.callback.onDiscovered(DiscoveryInfo.from(serviceInfo, 3));
        } catch (IOException e) {
            this.callback.onFailure(e);
        }

        // Runs even after a reported IOException, so one bad service does not stall the queue.
        onResolveDone();
    }

    @Override
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
        try {
            this.callback.onDiscovered(DiscoveryInfo.from(serviceInfo, 0));
        } catch (IOException e) {
            this.callback.onFailure(e);
        }
        onResolveDone();
    }

    private synchronized void onResolveDone() {
        resolving.set(false);
        resolveNext();
    }

    /**
     * Synchronized with onResolveDone so two threads cannot both see resolving as false and start
     * overlapping resolves.
     */
    private synchronized void resolveNext() {
        if (resolving.get()) {
            return;
        }
        if (pendingServices.isEmpty()) {
            return;
        }

        nsdManager.resolveService(
                (NsdServiceInfo) pendingServices.poll(),
                this);
        resolving.set(true);
    }
}
