/*
 * Connects discovery results and system broadcasts to the listeners registered through
 * DiscoveryConfig. DiscoveryHandler receives each DiscoveryInfo, decides whether to fetch the
 * device, and passes the fetched DeviceInfo or the error to EventDispatcher. EventDispatcher is a
 * singleton that holds the listener set and fans each event out through AppUtils2.execute.
 * NetworkChangeReceiver reacts to connectivity and screen broadcasts by stopping or restarting
 * DiscoveryControl. When the network changes, it first clears DeviceStore and closes the
 * listeners.
 */
package discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zentalia.wiimu.common.support.dlna.discovery.device.callback.EventListener;
import com.zentalia.wiimu.common.support.dlna.discovery.device.info.DeviceInfo;
import com.zentalia.wiimu.common.support.dlna.discovery.finder.info.DiscoveryInfo;
import com.zentalia.wiimu.common.utils.NetworkUtils;

import com.zentalia.wiimu.common.utils.broadcast.NetworkAction;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import okhttp3.CacheControl;

import utils.AppUtils2;

import control.DiscoveryControl;
import discovery.finder.DiscoveryCallback;

import upnp.soap.SoapRequest;

import device.DeviceFetcher;
import device.DeviceStore;

import callback.FailureCallback;

public abstract class DiscoveryManager {
    /**
     * Always the same DiscoveryHandler instance, so its pending set is shared by every caller.
     */
    public static DiscoveryCallback getDiscoveryCallback() {
        return DiscoveryHandler.getInstance();
    }

    /**
     * Registers the one shared receiver on the application context for the four actions in
     * ACTIONS.
     */
    public static void registerNetworkReceiver() {
        NetworkChangeReceiver.registerReceiver2();
    }

    /**
     * Remembers the last network name, so a reconnect to the same network keeps the known devices
     * while a switch clears them.
     */
    static class NetworkChangeReceiver extends BroadcastReceiver {
        private static final List ACTIONS = Arrays.asList(
                "android.net.conn.CONNECTIVITY_CHANGE",
                "android.intent.action.SCREEN_ON",
                "android.intent.action.USER_PRESENT",
                "android.intent.action.SCREEN_OFF"
        );

        /**
         * Captured when ReceiverHolder first creates the receiver, which happens on the first
         * registerReceiver2 call.
         */
        private String lastNetwork = NetworkUtils.getNetworkName();

        /**
         * Holder idiom: the JVM creates the instance lazily and thread-safely on first access to
         * the holder class.
         */
        abstract static class ReceiverHolder {
            static NetworkChangeReceiver instance = new NetworkChangeReceiver();
        }

        public static void registerReceiver2() {
            IntentFilter filter = new IntentFilter();
            ACTIONS.forEach(action -> {
                filter.addAction((String) action);
            });

            AppUtils2.getApp().registerReceiver(ReceiverHolder.instance, filter);
        }

        public void onNetworkChanged() {
            String currentNetwork = NetworkUtils.getNetworkName();
            // A name containing "unknown" always counts as new, even if the previous name was the
            // same. Otherwise AppUtils2.isSameNetwork decides.
            boolean isNew = currentNetwork.contains("unknown") || !AppUtils2.isSameNetwork(this.lastNetwork, currentNetwork);
            if (isNew) {
                // Devices are dropped and listeners closed before the event is posted and
                // discovery restarts, so the restart begins from an empty store.
                DeviceStore.clear();
                EventDispatcher.getInstance().closeAll();
                this.lastNetwork = currentNetwork;
            }
            // Subscribers get ON_NEW after a switch and ON after a reconnect to the same network.
            // Discovery restarts in both cases.
            org.greenrobot.eventbus.EventBus.getDefault().post(new network.NetworkEvent(isNew ? NetworkAction.ON_NEW : NetworkAction.ON));

            DiscoveryControl.restart();
        }

        public void onNoNetwork() {
            // Pending SOAP requests are cancelled before discovery stops. Stored devices and
            // listeners are kept, so a later reconnect to the same network finds them intact.
            SoapRequest.cancelAll();
            DiscoveryControl.stop();
            org.greenrobot.eventbus.EventBus.getDefault().post(new network.NetworkEvent(NetworkAction.OFF));
        }

        public void onScreenOff() {
            DiscoveryControl.stop();
        }

        /**
         * Screen on does nothing. Discovery resumes only at USER_PRESENT, which Android sends once
         * the user unlocks.
         */
        public void onScreenOn() {
        }

        public void onUserPresent() {
            DiscoveryControl.restart();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each case maps one registered action to its handler. Any other action is ignored.
            switch(action) {
                case "android.intent.action.SCREEN_OFF":
                    this.onScreenOff();
                    break;
                case "android.intent.action.SCREEN_ON":
                    this.onScreenOn();
                    break;
                case "android.net.conn.CONNECTIVITY_CHANGE":
                    // NETWORK_NO stops discovery, and any other type counts as a possibly new
                    // network. The inner returns also end the outer case.
                    switch(NetworkUtils.getNetworkType()) {
                        case NETWORK_NO:
                            this.onNoNetwork();
                            return;
                        default:
                            this.onNetworkChanged();
                            return;
                    }
                case "android.intent.action.USER_PRESENT":
                    this.onUserPresent();
                    break;
                default:
                    break;
            }
        }
    }

    static class DiscoveryHandler implements DiscoveryCallback {
        /**
         * UUIDs of devices whose fetch is in flight, so repeated announcements of one device start
         * at most one fetch at a time.
         */
        private List pending = Collections.synchronizedList(new ArrayList());

        abstract static class HandlerHolder {
            static DiscoveryHandler instance = new DiscoveryHandler();
        }

        private DiscoveryHandler() {
        }

        public static DiscoveryHandler getInstance() {
            return HandlerHolder.instance;
        }

        private void removePending(DiscoveryInfo label) {
            this.pending.remove(label.getUuid());
        }

        /**
         * found is true for announcements of unknown or expired devices and gives a found event.
         * It is false for type 2 labels and gives an update event.
         */
        private static void dispatchResult(boolean found, DeviceInfo deviceInfo) {
            if (found) {
                EventDispatcher.getInstance().onDeviceFound(deviceInfo);
            } else {
                EventDispatcher.getInstance().onDeviceUpdated(deviceInfo);
            }
        }

        private static void onError(Throwable error) {
            getInstance().onFailure(error);
        }

        private void fetchDevice(DiscoveryInfo label, boolean found) {
            // A device already being fetched is skipped, not queued; listeners learn about it from
            // the fetch already running.
            if (this.pending.contains(label.getUuid())) {
                return;
            }

            this.pending.add(label.getUuid());

            try {
                // Updates pass FORCE_NETWORK so OkHttp ignores any cached response. Found devices
                // pass null, which leaves the choice to DeviceFetcher.
                CacheControl cacheControl = found ? null : CacheControl.FORCE_NETWORK;
                DeviceFetcher.fetch(label, cacheControl)
                        .doFinally(() -> {
                            // Frees the UUID after success or error alike, so the device can be
                            // fetched again later.
                            removePending(label);
                        })
                        .subscribe(deviceInfo -> {
                            dispatchResult(found, deviceInfo);
                        }, error -> {
                            onError(error);
                        });
            } catch (IOException error) {
                // If fetch throws before the stream exists, doFinally never runs, so the UUID must
                // be freed here before the failure is reported.
                this.pending.remove(label.getUuid());
                this.onFailure(error);
            }
        }

        @Override
        public void onDiscovered(DiscoveryInfo label) {
            // 0 and 1: fetch only unknown or expired devices; 2: refetch bypassing the cache; 3: removal.
            switch(label.getType()) {
                // Label types other than 0 to 3 match no case and are ignored.
                case 3:
                    EventDispatcher.getInstance().onDeviceRemoved(DeviceStore.findByUuid(label.getUuid()));
                    break;
                case 0:
                case 1:
                    DeviceInfo device = DeviceStore.findByUuid(label.getUuid());
                    // Example: a type 0 label for a stored device that has not expired does
                    // nothing. The same label after expiry triggers a fetch that is reported as
                    // found.
                    if (device == null || device.isExpired()) {
                        this.fetchDevice(label, true);
                    }
                    break;
                case 2:
                    this.fetchDevice(label, false);
                    break;
            }

        }

        @Override
        public void onFailure(Throwable error) {
            // Errors from fetches reach every listener that also implements FailureCallback.
            EventDispatcher.getInstance().onError(error);
        }
    }

    /**
     * Fans device events, errors and closes out to its listeners. Every fan-out runs through
     * AppUtils2.execute, off the caller's thread.
     */
    static class EventDispatcher {
        // Filled by DiscoveryConfig.addListener.
        Set listeners = Collections.synchronizedSet(new HashSet());

        private EventDispatcher() {
        }

        abstract static class DispatcherHolder {
            static EventDispatcher instance = new EventDispatcher();
        }

        // Entry points used by the listener consumer classes of this package.
        public static void dispatchEvent(DeviceInfo deviceInfo, EventListener.From from, EventListener listener) {
            deliverEvent(deviceInfo, from, listener);
        }

        public static void dispatchError(Throwable error, FailureCallback callback) {
            deliverError(error, callback);
        }

        public static boolean accepts(EventListener listener) {
            return accepts2(listener);
        }

        public static void closeListener(EventListener listener) {
            notifyClosed(listener);
        }

        public static FailureCallback prepare(EventListener listener) {
            prepareListener(listener);
            return null;
        }

        public static EventDispatcher getInstance() {
            return DispatcherHolder.instance;
        }

        private static void deliverEvent(DeviceInfo deviceInfo, EventListener.From from, EventListener listener) {
            // Each listener filters for itself; a device it does not accept is skipped without
            // notice.
            if (listener.accepts(deviceInfo)) {
                listener.onEvent(from, deviceInfo);
            }
        }

        private void deliverToAll(DeviceInfo deviceInfo, EventListener.From from) {
            // forEach on a synchronizedSet holds the set's lock for the whole pass, so listener
            // callbacks run under that lock and concurrent adds wait.
            this.listeners.forEach(listener -> {
                deliverEvent(deviceInfo, from, (EventListener) listener);
            });
        }

        private static void deliverError(Throwable error, FailureCallback callback) {
            callback.onFailure(error);
        }

        private void notifyErrorAll(Throwable error) {
            // Only listeners that also implement FailureCallback are collected into a list, and
            // the error callbacks then run on that list.
            this.collectListeners()
                    .forEach(listener -> {
                        deliverError(error, (FailureCallback) listener);
                    });
        }

        private static void notifyClosed(EventListener listener) {
            listener.onClosed();
        }

        private void notifyAllClosed() {
            this.listeners.forEach(listener -> {
                notifyClosed((EventListener) listener);
            });
        }

        private static boolean accepts2(EventListener listener) {
            // An EventListener that does not implement FailureCallback never sees errors.
            return listener instanceof FailureCallback;
        }

        private List collectListeners() {
            return (List) this.listeners.stream()
                    .filter(listener -> {
                        return accepts2((EventListener) listener);
                    }).map(listener -> {
                        return prepareListener((EventListener) listener);
                    }).collect(Collectors.toList());
        }

        private static FailureCallback prepareListener(EventListener listener) {
            return (FailureCallback) listener;
        }

        private void dispatchAsync(EventListener.From from, DeviceInfo deviceInfo) {
            // Shared by found, removed and updated events, which differ only in their From value.
            // The caller returns before any listener runs.
            AppUtils2.execute(() -> {
                this.deliverToAll(deviceInfo, from);
            });
        }

        public void onDeviceFound(DeviceInfo deviceInfo) {
            this.dispatchAsync(EventListener.From.DISCOVER, deviceInfo);
        }

        public void onError(Throwable error) {
            AppUtils2.execute(() -> {
                this.notifyErrorAll(error);
            });
        }

        public void closeAll() {
            // Listeners are told they are closed but stay in the set, so they keep receiving later
            // events.
            AppUtils2.execute(() -> {
                this.notifyAllClosed();
            });
        }

        public void onDeviceRemoved(DeviceInfo deviceInfo) {
            this.dispatchAsync(EventListener.From.REMOVE, deviceInfo);
        }

        public void onDeviceUpdated(DeviceInfo deviceInfo) {
            this.dispatchAsync(EventListener.From.UPDATE, deviceInfo);
        }
    }
}
