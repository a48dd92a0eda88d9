/*
 * Entry points that switch a device's silent upgrade off or set its window, handing the work to
 * SilenceUpgradeUtil or DeviceSettingAction.
 */
package app.upgrade;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.model.DeviceItem;

import config.AppConfig;

import app.net.retry.ResponseCallback;

/**
 * This class manages the scheduling of silent updates.
 */
public abstract class SilenceUpgradeScheduler {

    /***
     * Disable the silence scheduler.
     */
    public static void disableSilenceUpgrade(DeviceItem deviceItem, ResponseCallback responseCallback) {
        if (AppConfig.silenceUpgradeEnabled) {
            // With the flag on, the off state is sent as the "-1:-1" sentinel pair; otherwise
            // cancelUpgrade sends an empty window.
            DeviceSettingAction.setMvRemoteSilenceUpdateTime(deviceItem, "-1:-1_-1:-1", responseCallback);
        } else {
            SilenceUpgradeUtil.cancelUpgrade(deviceItem, responseCallback);
        }
    }

    /***
     * Apply an update window given as "start-end".
     */
    public static void applyUpgradeRange(DeviceItem deviceItem, String updateRange, ResponseCallback responseCallback) {
        if (deviceItem != null && !StringUtils.isBlank(deviceItem.IP) && !StringUtils.isBlank(updateRange)) {
            // Example: "7:0-7:41" gives "7:0" and "7:41"; input without a dash does nothing and
            // never calls back.
            String[] ranges = updateRange.split("-");
            if (ranges != null && ranges.length > 1) {
                SilenceUpgradeUtil.applyUpgradeWindow(deviceItem, ranges[0], ranges[1], responseCallback);
            }
        }
    }
}
