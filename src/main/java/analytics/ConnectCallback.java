package analytics;

import com.galsaza.model.DeviceItem;
import com.zentalia.statisticslibrary.StatisticManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports how a direct (soft-AP) setup ended: result 1 for success, 0 for failure, with the
 * failure's reason (e.g. 2 not found on the network, 4 found locally but not connected).
 */
public class ConnectCallback {
    public static final ConnectCallback instance = new ConnectCallback();

    public void report(int result, int reason, DeviceItem device) {
        Map<String, Object> info = new HashMap<>();
        info.put("uuid", device == null ? "" : device.uuid);
        info.put("result", result);
        info.put("reason", reason);
        StatisticManager.getInstance().ReportRecord_now("INFO", "DirectSetup", info);
    }
}
