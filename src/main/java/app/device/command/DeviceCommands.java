/*
 * Builds device command URLs as strings and sends nothing itself. Nearly every method appends a
 * fixed command word, and sometimes colon-separated arguments, to the base from
 * HttpApiBase.buildDeviceUrl. Four methods use other bases. getDeviceUrl returns
 * buildDeviceQueryUrl unchanged, the two ForDevice methods start from buildSlaveUrl, and
 * getSysLogUrl builds a log-file path from the scheme and IP after looking the device up in two
 * registries. The class holds no state; only getMvRomDownloadStatus and getSysLogUrl read anything
 * beyond their arguments.
 */
package app.device.command;

import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;

import app.net.retry.HttpApiBase;
import config.AppConfig;

public abstract class DeviceCommands {
    public static String clearBtDiscoveryResult(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "clearbtdiscoveryresult";
    }

    /**
     * status is appended as a decimal integer, e.g. 3 gives "...MCUKeyShortClick:3".
     */
    public static String sendMcuKeyShortClick(DeviceInfoParam deviceInfo, int status) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "MCUKeyShortClick:" + status;
    }

    /**
     * macAddress is appended exactly as given, with no escaping in this method;
     * disconnectBtA2dpSink builds the matching command with the same layout.
     */
    public static String connectBtA2dpSink(DeviceInfoParam deviceInfo, String macAddress) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "connectbta2dpsynk:" + macAddress;
    }

    public static String setPlayerSwitchMode(DeviceInfoParam deviceInfo, String mode) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "setPlayerCmd:switchmode:" + mode;
    }

    public static String getWlanConnectState(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "wlanGetConnectState";
    }

    /**
     * Appends cmd unchanged to the device base; buildCustomCommand, buildPlainCommand and
     * buildAppendedCommand produce the identical string for the same input.
     */
    public static String buildRawCommand(DeviceInfoParam deviceInfo, String cmd) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + cmd;
    }

    public static String deleteBtHistory(DeviceInfoParam deviceInfo, String macAddress) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "delbthistory:" + macAddress;
    }

    public static String setYamahaDataSet(DeviceInfoParam deviceInfo, String ioData) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "YAMAHA_DATA_SET:" + ioData;
    }

    public static String disconnectBtA2dpSink(DeviceInfoParam deviceInfo, String macAddress) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "disconnectbta2dpsynk:" + macAddress;
    }

    public static String setHandshakeCode(DeviceInfoParam deviceInfo, String handshakeCode) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "setHandshakeCode:" + handshakeCode;
    }

    /**
     * Unlike the other builders, this returns the result of HttpApiBase.buildDeviceQueryUrl alone,
     * with no command word appended.
     */
    public static String getDeviceUrl(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceQueryUrl(deviceInfo);
    }

    public static String buildCustomCommand(DeviceInfoParam deviceInfo, String cmd) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + cmd;
    }

    public static String getAlert(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "alertget";
    }

    public static String getMvRemoteSilenceUpdateTime(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getMvRemoteSilenceUpdateTime";
    }

    public static String getMvRemoteUpdateStartCheck(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getMvRemoteUpdateStartCheck";
    }

    public static String getNetwork(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getNetwork";
    }

    public static String getSysLog(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getsyslog";
    }

    /**
     * isEnable selects between two separate command words rather than sending a flag argument;
     * setEqEnabled follows the same pattern.
     */
    public static String getPromptCommand(DeviceInfoParam deviceInfo, boolean isEnable) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + (isEnable ? "PromptEnable" : "PromptDisable");
    }

    public static String getShutdown(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getShutdown";
    }

    /**
     * Starts from buildSlaveUrl for the given deviceId, so the suffix carries its own leading
     * colon, which the buildDeviceUrl-based commands do not.
     */
    public static String getAlertForDevice(DeviceInfoParam deviceInfo, String deviceId) {
        return HttpApiBase.buildSlaveUrl(deviceInfo, deviceId) + ":alertget";
    }

    public static String getMultiroomSlaveList(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "multiroom:getSlaveList";
    }

    public static String getSysLogForIp(DeviceInfoParam deviceInfo, String ip) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getsyslog:ip:" + ip;
    }

    public static String getStatusForIp(DeviceInfoParam reqDeviceInfo, String ip) {
        return HttpApiBase.buildDeviceUrl(reqDeviceInfo) + "getStatus:ip:" + ip;
    }

    /**
     * seconds is appended as a plain integer, e.g. 10 gives "startbtdiscovery:10".
     */
    public static String startBtDiscovery(DeviceInfoParam deviceInfo, int seconds) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "startbtdiscovery:" + seconds;
    }

    public static String getStatusEx(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getStatusEx";
    }

    public static String stopBtDiscovery(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "stopbtdiscovery";
    }

    public static String getSysLogUrl(DeviceInfoParam reqDeviceInfo) {
        // Looks the IP up in the UPnP device registry first and falls back to the slave-list
        // registry only when that returns null.
        DeviceItem ds = UpnpDeviceManager.getInstance().findDeviceItemByIp(reqDeviceInfo.IP);
        if (ds == null) {
            ds = WASlaveListDeviceManager.getInstance().getDeviceByIp(reqDeviceInfo.IP);
        }
        if (ds != null && ds.devStatus.bHasgc4aVer) {
            return HttpApiBase.schemeOf(reqDeviceInfo.security) + reqDeviceInfo.IP + ":4443/data/sys.log";
        }
        // This path bypasses buildDeviceUrl and uses only the scheme from schemeOf and the raw IP,
        // so no command prefix appears in the result.
        return HttpApiBase.schemeOf(reqDeviceInfo.security) + reqDeviceInfo.IP + "/data/sys.log";
    }

    public static String getUpdateServer(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "GetUpdateServer";
    }

    public static String getWeatherInfo(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getWeatherInfo";
    }

    /**
     * url follows the second colon as given; any colons or spaces inside it are not escaped here.
     */
    public static String setPlayerPlay(DeviceInfoParam deviceInfo, String url) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "setPlayerCmd:play:" + url;
    }

    public static String setAutoPlay(DeviceInfoParam deviceInfo, String pinCode) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "AutoPlaySet:" + pinCode;
    }

    public static String reboot(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "reboot";
    }

    public static String getMvRomBurnPercent(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getMvRomBurnPrecent";
    }

    public static String restoreToDefault(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "restoreToDefault";
    }

    public static String buildPlainCommand(DeviceInfoParam deviceInfo, String cmd) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + cmd;
    }

    public static String syncTime(DeviceInfoParam deviceInfo, String timeData) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "timeSync:" + timeData;
    }

    public static String buildAppendedCommand(DeviceInfoParam deviceInfo, String cmdSuffix) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + cmdSuffix;
    }

    public static String setShutdownTimer(DeviceInfoParam deviceInfo, int minutes) {
        // A zero value is sent as -1, so 0 becomes "setShutdown:-1" while 30 stays
        // "setShutdown:30". Negative inputs pass through unchanged.
        if (minutes == 0) minutes = -1;
        return String.format(HttpApiBase.buildDeviceUrl(deviceInfo) + "setShutdown:%d", minutes);
    }

    /**
     * AppConfig.useMvRomDownloadV2 is read on every call, so changing the flag switches the
     * command word for all later calls.
     */
    public static String getMvRomDownloadStatus(DeviceInfoParam deviceInfo) {
        String suffix = AppConfig.useMvRomDownloadV2
                ? "getMvRomDownloadV2Status"
                : "getMvRomDownloadStatus";
        return HttpApiBase.buildDeviceUrl(deviceInfo) + suffix;
    }

    public static String getWlanApListEx(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "wlanGetApListEx";
    }

    public static String getEqualizer(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getEqualizer";
    }

    public static String setAccessPin(DeviceInfoParam deviceInfo, String pinCode) {
        // The PIN is placed inside a JSON object literal without escaping, e.g. "1234" gives
        // setAccessPIN:{"PIN":"1234"}, so a quote in the PIN would change the JSON.
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "setAccessPIN:{\"PIN\":\"" + pinCode + "\"}";
    }

    public static String setEqEnabled(DeviceInfoParam deviceInfo, boolean isEnable) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + (isEnable ? "EQEnable" : "EQDisable");
    }

    public static String setLanguage(DeviceInfoParam deviceInfo, String lang) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "setLanguage:" + lang;
    }

    public static String getEq(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "EQGet";
    }

    public static String setDeviceName(DeviceInfoParam deviceInfo, String name) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "setDeviceName:" + name;
    }

    public static String setMvRemoteSilenceOtaTime(DeviceInfoParam deviceInfo) {
        // The command ends with a bare colon and carries no value.
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "setMvRemoteSilenceOTATime:";
    }

    /**
     * mode and networkData are joined with colons, e.g. mode 2 and data "abc" give
     * "setNetwork:2:abc"; setNetworkExAes uses the same layout under a different command word.
     */
    public static String setNetwork(DeviceInfoParam deviceInfo, int mode, String networkData) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "setNetwork:" + mode + ":" + networkData;
    }

    /**
     * Joins start and end with an underscore into the same command that
     * setMvRemoteSilenceUpdateTime sends. For example, "0100" and "0300" give
     * "setMvRemoteSilenceUpdateTime:0100_0300".
     */
    public static String setMvRemoteSilenceUpdateTimeRange(DeviceInfoParam deviceInfo, String start, String end) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "setMvRemoteSilenceUpdateTime:" + start + "_" + end;
    }

    /**
     * bass is appended as a signed integer; setEqTreble uses the same EQSet layout with Treble in
     * place of Bass.
     */
    public static String setEqBass(DeviceInfoParam deviceInfo, int bass) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "EQSet:Bass:" + bass;
    }

    /**
     * slaveId is appended as given; the mask and unmask commands below take a MAC address in the
     * same position.
     */
    public static String kickoutMultiroomSlave(DeviceInfoParam deviceInfo, String slaveId) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "multiroom:SlaveKickout:" + slaveId;
    }

    public static String setEqTreble(DeviceInfoParam deviceInfo, int treble) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "EQSet:Treble:" + treble;
    }

    public static String maskMultiroomSlave(DeviceInfoParam deviceInfo, String macAddress) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "multiroom:SlaveMask:" + macAddress;
    }

    public static String setGroupName(DeviceInfoParam deviceInfo, String name) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "setGroupName:" + name;
    }

    public static String unmaskMultiroomSlave(DeviceInfoParam deviceInfo, String macAddress) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "multiroom:SlaveUnMask:" + macAddress;
    }

    public static String setHexDeviceName(DeviceInfoParam deviceInfo, String hexName) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "setHexDeviceName:" + hexName;
    }

    public static String getMvRemoteUpdateStart(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getMvRemoteUpdateStart";
    }

    public static String setHideSsid(DeviceInfoParam deviceInfo, String ssid) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "setHideSSID:" + ssid;
    }

    public static String getMvRemoteUpdateStatus(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getMvRemoteUpdateStatus";
    }

    public static String setTalkAlarmTone(DeviceInfoParam deviceInfo, int toneIndex) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "talksetAlarmTone:" + toneIndex;
    }

    public static String enableAlexaBeta(DeviceInfoParam deviceInfo, int enabled) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "alexaEnableBetaId:" + enabled;
    }

    /**
     * timeRange is sent exactly as supplied, so the caller must already have joined start and end
     * the way setMvRemoteSilenceUpdateTimeRange does.
     */
    public static String setMvRemoteSilenceUpdateTime(DeviceInfoParam deviceInfo, String timeRange) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "setMvRemoteSilenceUpdateTime:" + timeRange;
    }

    public static String checkAccessPin(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "checkAccessPIN";
    }

    public static String setNetworkExAes(DeviceInfoParam deviceInfo, int mode, String networkData) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "setNetworkExAES:" + mode + ":" + networkData;
    }

    public static String getBtDiscoveryResult(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getbtdiscoveryresult";
    }

    /**
     * Slave-URL form of setTalkAlarmTone; as with getAlertForDevice, the suffix begins with its
     * own colon.
     */
    public static String setTalkAlarmToneForDevice(DeviceInfoParam deviceInfo, String deviceId, int toneIndex) {
        return HttpApiBase.buildSlaveUrl(deviceInfo, deviceId) + ":talksetAlarmTone:" + toneIndex;
    }

    public static String getBtHistory(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getbthistory";
    }

    /**
     * macAddress and channel follow as colon-separated fields; SlaveDeviceName and SlaveVolume use
     * the same address-then-value layout.
     */
    public static String setMultiroomSlaveChannel(DeviceInfoParam deviceInfo, String macAddress, int channel) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "multiroom:SlaveChannel:" + macAddress + ":" + channel;
    }

    public static String startBtPairDevStatQuery(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "startgetbtPairDevStat";
    }

    public static String setMultiroomSlaveDeviceName(DeviceInfoParam deviceInfo, String macAddress, String deviceName) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "multiroom:SlaveDeviceName:" + macAddress + ":" + deviceName;
    }

    public static String getBtPairDevStat(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getbtPairDevStat";
    }

    public static String setMultiroomSlaveVolume(DeviceInfoParam deviceInfo, String macAddress, int volume) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "multiroom:SlaveVolume:" + macAddress + ":" + volume;
    }

    public static String getBtPairStatus(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getbtpairstatus";
    }

    /**
     * The float is turned into text by Java string conversion, so 8f is sent as "8.0" and 5.5f as
     * "5.5".
     */
    public static String setTimezone(DeviceInfoParam deviceInfo, float timezone) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "setTimezone:" + timezone;
    }

    /**
     * enabled is sent as an integer argument; stopBtServer takes the same argument form.
     */
    public static String startBtServer(DeviceInfoParam deviceInfo, int enabled) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "startbtserver:" + enabled;
    }

    public static String ungroupMultiroom(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "multiroom:Ungroup";
    }

    public static String getBtStatus(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getbtstatus";
    }

    public static String setUpdateServer(DeviceInfoParam deviceInfo, String server) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "SetUpdateServer:" + server;
    }

    public static String stopBtServer(DeviceInfoParam deviceInfo, int enabled) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "stopbtserver:" + enabled;
    }

    /**
     * A trailing colon follows the location, e.g. "Paris" gives "setWeatherLocation:Paris:".
     */
    public static String setWeatherLocation(DeviceInfoParam deviceInfo, String location) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "setWeatherLocation:" + location + ":";
    }

    public static String getBatteryValue(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "getbatteryval";
    }

    public static String startCheck(DeviceInfoParam deviceInfo) {
        return HttpApiBase.buildDeviceUrl(deviceInfo) + "StartCheck";
    }

}
