package loading;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger2;

/**
 * Tracks the actions in flight per device host: each start is paired with one finish, which
 * tells whether the action succeeded; the finish logs how long the host was busy.
 */
public class DeviceLoadingManager {

    public static final DeviceLoadingManager INSTANCE = new DeviceLoadingManager();
    public static final DeviceLoadingManager instance = INSTANCE;
    public static final DeviceLoadingManager running = INSTANCE;

    private final Map<String, Long> busySince = new ConcurrentHashMap<>();

    public void startLoading(String host) {
        busySince.putIfAbsent(host, System.currentTimeMillis());
    }

    public void finishLoading(boolean success, String host) {
        Long since = busySince.remove(host);
        long ms = since == null ? 0 : System.currentTimeMillis() - since;
        Logger2.d("DeviceLoading", host + (success ? " done" : " failed") + " after " + ms + " ms");
    }

    public void beginLoading(String host) {
        startLoading(host);
    }

    public void endLoading(boolean success, String host) {
        finishLoading(success, host);
    }

    public void onActionStart(String host) {
        startLoading(host);
    }

    public void onActionEnd(boolean success, String host) {
        finishLoading(success, host);
    }
}
