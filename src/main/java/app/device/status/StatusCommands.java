/*
 * Builds three status command URLs by appending a fixed command word to
 * HttpApiBase.buildDeviceUrl. Each string matches the one the corresponding DeviceCommands method
 * produces, and DevicePropertyFetcher uses getStatusExCommand.
 */
package app.device.status;

import com.galsaza.model.DeviceInfoParam;

import app.net.retry.HttpApiBase;

public abstract class StatusCommands {

    public static String getMvRemoteUpdateStartCommand(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getMvRemoteUpdateStart";
    }

    public static String getMvRomDownloadV2StatusCommand(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getMvRomDownloadV2Status";
    }

    public static String getStatusExCommand(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getStatusEx";
    }

}
