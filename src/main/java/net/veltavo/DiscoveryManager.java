/*
 * Runs multicast discovery scans grouped into sessions, one per FinderInfo key, each owning a
 * DiscoverySocket and a DiscoveryScheduler. start opens or reuses the session for a config and
 * sends the config through it. When the network is down, the config is queued in a SessionList
 * instead and sent later by restartAll. pauseAll stops every session's scheduler without
 * discarding the sessions, and restartAll starts them again before replaying the queued configs.
 * Queued configs and their callback live in static state shared by all callers.
 */
package net.veltavo;

import androidx.core.util.Preconditions;

import discovery.BaseDiscoveryConfig;

import com.zentalia.wiimu.common.support.dlna.discovery.finder.info.FinderInfo;
import com.zentalia.wiimu.common.utils.NetworkUtils;

import net.evsato.DiscoveryScheduler;
import net.evsato.DiscoveryTask;
import net.evsato.ReceiveTask;

import discovery.finder.DiscoveryCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  设备扫描管理
 *<p>
 * <pre>
 *  Discover management , support concurrent scans by group and networkInterface
 * </pre>
 *
 **/
public abstract class DiscoveryManager {

    /**
     * Only one callback is kept for all queued configs. Each offline start overwrites it, so every
     * replayed config reports to the listener from the last offline call.
     */
    private static DiscoveryCallback callback;

    private static SessionList sessions = new SessionList();

    /**
     * user launch a scan
     *
     * @param params
     * @param listener
     */
    public static void start(BaseDiscoveryConfig params, DiscoveryCallback listener) {
        // Offline configs are queued before the listener null check, so a null listener is only
        // rejected once the network is available.
        if (!NetworkUtils.isNetworkAvailable()) {
            sessions.add(params);
            callback = listener;
            return;
        }
        Preconditions.checkNotNull(listener, "callback can't be null");
        try {
            // An IOException here comes from creating a new session's socket; reusing an existing
            // session does not throw.
            SessionRegistry.getInstance().openSession(params, listener).send(params);
        } catch (IOException e) {
            listener.onFailure(e);
        }
    }

    private static void restartSession(BaseDiscoveryConfig item) {
        start(item, callback);
    }

    /**
     * Call when the network is back online,
     * and resume scanning that was interrupted due to network loss
     */
    public static void restartAll() {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        // Stopped sessions are started first, then each queued config is sent with the stored
        // callback, and finally the queue and callback are reset.
        SessionRegistry.getInstance().startAll();
        sessions.getAll().stream().forEach(item -> restartSession(item));
        sessions.clear();
        callback = null;
    }

    /**
     * pause all scans, call when the network is disconnected
     */
    public static void pauseAll() {
        SessionRegistry.getInstance().stopAll();
    }


    /**
     * list container of scans,This list wakes up after networking completes
     */
    static class SessionList {

        private List<BaseDiscoveryConfig> items;

        public void add(BaseDiscoveryConfig item) {
            if (item == null) {
                return;
            }
            if (this.items == null) {
                this.items = new CopyOnWriteArrayList<>();
            }
            // Duplicates are detected with equals, so queuing the same config twice while offline
            // sends it only once.
            if (!items.contains(item)) {
                this.items.add(item);
            }
        }

        public void clear() {
            if (this.items != null) {
                this.items.clear();
            }
            // After the list is dropped, getAll returns the shared empty list until the next add.
            this.items = null;
        }

        public List<BaseDiscoveryConfig> getAll() {
            return this.items == null ? Collections.EMPTY_LIST : this.items;
        }

    }

    /**
     * scanning session objects and scheduling tools
     */
    static class Session {

        private DiscoverySocket discovery;

        private List configs;

        private DiscoveryScheduler scheduler;

        private DiscoveryCallback callback;

        /**
         * Creating the DiscoverySocket joins the multicast group, so a failure to join throws
         * IOException and no session is created.
         */
        private Session(FinderInfo scanInfo, DiscoveryCallback listener) throws IOException {
            this.discovery = new DiscoverySocket(scanInfo);
            this.callback = listener;
            // create scans management `JOB`
            this.scheduler = new DiscoveryScheduler(new ReceiveTask(discovery, listener));
        }

        public static Session create(FinderInfo params, DiscoveryCallback listener) throws IOException {
            return new Session(params, listener);
        }

        public void send(BaseDiscoveryConfig param) {
            if (param == null) {
                return;
            }
            if (configs == null) {
                // Configs accumulate for the session's lifetime, with no duplicate check. Each
                // send schedules a task over the whole list, using the port of the config just
                // added.
                configs = Collections.synchronizedList(new ArrayList());
            }
            configs.add(param);
            this.scheduler.startDiscovery(
                    DiscoveryTask.create(discovery, configs, callback),
                    param.getPort()
            );
        }

        public void start() {
            scheduler.start();
        }

        public void stop() {
            scheduler.stop();
        }
    }

    /**
     * The registery of session
     */
    static class SessionRegistry {
        // keyed by the finder info key
        private Map<String, Session> sessions = new ConcurrentHashMap<>(5);

        public SessionRegistry() {

        }

        public static SessionRegistry getInstance() {
            return RegistryHolder.INSTANCE;
        }

        /**
         * Synchronized so two callers with the same key cannot both create a session. An existing
         * session is returned unchanged, keeping the callback it was created with and ignoring the
         * one passed now.
         */
        public synchronized Session openSession(BaseDiscoveryConfig config, DiscoveryCallback callback) throws IOException {
            FinderInfo finderInfo = config.getFinderInfo();
            String key = finderInfo.getKey();
            Session session = this.sessions.get(key);
            if (session == null) {
                session = Session.create(finderInfo, callback);
                this.sessions.put(key, session);
            }
            return this.sessions.get(finderInfo.getKey());
        }

        private static Session toStartSession(Map.Entry entry) {
            return (Session) entry.getValue();
        }

        private static void startSession(Session session) {
            session.start();
        }

        public void startAll() {
            sessions.entrySet().stream()
                    .map(e -> toStartSession(e))
                    .forEach(s -> startSession(s));
        }

        private static Session toStopSession(Map.Entry entry) {
            return (Session) entry.getValue();
        }

        private static void stopSession(Session session) {
            session.stop();
        }

        public void stopAll() {
            sessions.entrySet().stream()
                    .map(e -> toStopSession(e))
                    .forEach(s -> stopSession(s));
        }

        /**
         * The holder class delays creating the registry until getInstance first runs, relying on
         * class initialization for thread safety.
         */
        abstract static class RegistryHolder {
            static SessionRegistry INSTANCE = new SessionRegistry();
        }
    }
}
