/*
 * Turns a DeviceItem plus command arguments into the full HTTP request string for that speaker.
 * Each method takes one of two paths: it copies the item's IP and security into a new
 * DeviceInfoParam and hands that to a DeviceCommands builder, or it appends a literal command
 * string to HttpApiBase.buildItemUrl. Slave commands go through HttpApiBase.buildSlaveUrl with the
 * master's IP instead, and the scheme-based methods build their URL from a bare IP with no item at
 * all. The class holds no fields, so its methods need no call order.
 */
package app.device.command;

import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;

import app.net.retry.HttpApiBase;

/**
 * Device HTTP command URLs built from a DeviceItem. Where DeviceCommands holds the command, the URL comes from it
 * (with the device's IP and security); the rest append their command to HttpApiBase.buildItemUrl.
 */
public abstract class BTCommandUrls {

    /** The IP and security DeviceCommands needs, copied from the item. */
    private static DeviceInfoParam param(DeviceItem item) {
        // A new param object is built on every call, so the item is only read here; when devStatus
        // is null the security is left empty instead of throwing.
        DeviceInfoParam info = new DeviceInfoParam();
        info.IP = item.IP;
        info.security = item.devStatus == null ? "" : item.devStatus.security;
        return info;
    }

    /** "http://ip/httpapi.asp?" for the item: where a command is posted in the body ("command=..."). */
    public static String baseCommandUrl(DeviceItem item) {
        // String.replace strips every occurrence of "command=", not just the last one, so the
        // result relies on the item URL holding that text once.
        return HttpApiBase.buildItemUrl(item).replace("command=", "");
    }

    /**
     * buildRequestUrl, buildCommandUrl, commandWithParamUrl, commandValueUrl and buildExitUrl only
     * forward to another builder, so changing the target changes them too.
     */
    public static String buildRequestUrl(DeviceItem item) {
        return baseCommandUrl(item);
    }

    /**
     * The command is joined to the item URL as given, with no separator or encoding, so arguments
     * with spaces or reserved characters must already be encoded; e.g. "getAudioInfo" gives the
     * item URL followed by "getAudioInfo".
     */
    public static String commandUrl(DeviceItem item, String command) {
        return HttpApiBase.buildItemUrl(item) + command;
    }

    public static String buildCommandUrl(DeviceItem item, String command) {
        return commandUrl(item, command);
    }

    public static String commandWithParamUrl(DeviceItem item, String command) {
        return commandUrl(item, command);
    }

    public static String commandValueUrl(DeviceItem item, String value) {
        return commandUrl(item, value);
    }

    public static String sendCommandRawUrl(DeviceItem item, String command) {
        // Unlike commandUrl, this path passes the item's security along to DeviceCommands with the
        // raw command.
        return DeviceCommands.buildRawCommand(param(item), command);
    }

    /** "setPlayerCmd:play:&lt;url&gt;": the speaker plays the stream at the encoded URL (the custom radio URLs). */
    public static String encodedCommandUrl(DeviceItem item, String encodedUrl) {
        return DeviceCommands.setPlayerPlay(param(item), encodedUrl);
    }

    /** A command sent to the master about one of its slaves: "SlaveIP:&lt;slave&gt;:&lt;command&gt;". */
    private static String slaveCommandUrl(DeviceItem slave, String masterIp, String command) {
        // The slave's own IP and security go into buildSlaveUrl together with masterIp, and the
        // command follows after a ':'; e.g. "getPlayerStatus" ends the URL with
        // ":getPlayerStatus".
        return HttpApiBase.buildSlaveUrl(param(slave), masterIp) + ":" + command;
    }

    /** The YAMAHA_DATA_SET payload for one key: {"key":"value"}. */
    public static String buildCommand(String key, String value) {
        // Key and value are placed between quotes exactly as given; e.g. buildCommand("mode", "2")
        // gives {"mode":"2"}.
        return "{\"" + key + "\":\"" + value + "\"}";
    }

    private static String schemeUrl(String deviceIp, boolean isHttps) {
        return (isHttps ? "https://" : "http://") + deviceIp + "/httpapi.asp?command=";
    }

    public static String devicePropertyUrl(DeviceItem item) {
        return DeviceCommands.getStatusEx(param(item));
    }

    public static String refreshPropertyUrl(DeviceItem item, String slaveIp) {
        return DeviceCommands.getStatusForIp(param(item), slaveIp);
    }

    /**
     * Produces "<scheme>://<ip>/httpapi.asp?command=getStatusEx"; fetchDeviceInfoUrl below differs
     * only in asking for getStatus.
     */
    public static String devicePropertyUrlByScheme(String deviceIp, boolean isHttps) {
        return schemeUrl(deviceIp, isHttps) + "getStatusEx";
    }

    public static String fetchDeviceInfoUrl(String deviceIp, boolean isHttps) {
        return schemeUrl(deviceIp, isHttps) + "getStatus";
    }

    /** The access PIN check: "OK" while the device is not locked (DeviceRegistryListener.checkAccessPin reads it). */
    public static String deviceStatusUrl(DeviceItem item) {
        return DeviceCommands.checkAccessPin(param(item));
    }

    public static String deviceStatusInfoUrl(DeviceItem item) {
        return commandUrl(item, "getPlayerStatus");
    }

    /**
     * The slave form of deviceStatusInfoUrl, built by slaveCommandUrl with the master's IP.
     */
    public static String deviceStatusInfoUrlForSlave(DeviceItem item, String masterIp) {
        return slaveCommandUrl(item, masterIp, "getPlayerStatus");
    }

    /**
     * true becomes "setPlayerCmd:mute:1" and false "setPlayerCmd:mute:0"; mute comes before item
     * in this signature.
     */
    public static String deviceModeUrl(boolean mute, DeviceItem item) {
        return commandUrl(item, "setPlayerCmd:mute:" + (mute ? 1 : 0));
    }

    public static String audioOutputStatusUrl(DeviceItem item) {
        return commandUrl(item, "getNewAudioOutputHardwareMode");
    }

    /**
     * Sends the "restoreToDefault" command.
     */
    public static String outputConfigUrl(DeviceItem item) {
        return commandUrl(item, "restoreToDefault");
    }

    public static String audioInfoUrl(DeviceItem item) {
        return commandUrl(item, "getAudioInfo");
    }

    /**
     * index and source go in as decimal numbers, e.g. 2 gives "setAudioInputSource:2".
     */
    public static String audioSourceUrl(DeviceItem item, int index) {
        return commandUrl(item, "setAudioInputSource:" + index);
    }

    public static String inputSourceUrl(DeviceItem item, int source) {
        return commandUrl(item, "setInputSource:" + source);
    }

    public static String inputModeUrl(DeviceItem item, int mode, String data) {
        return DeviceCommands.setNetwork(param(item), mode, data);
    }

    public static String soundModeUrl(DeviceItem item, int mode) {
        return commandUrl(item, "setSoundMode:" + mode);
    }

    public static String switchModeUrl(DeviceItem item, String mode) {
        return DeviceCommands.setPlayerSwitchMode(param(item), mode);
    }

    /**
     * mode is sent as "setPlayerCmd:loopmode:<mode>"; playModeUrlForSlave sends the same command
     * through slaveCommandUrl.
     */
    public static String playModeUrl(DeviceItem item, int mode) {
        return commandUrl(item, "setPlayerCmd:loopmode:" + mode);
    }

    public static String playModeUrlForSlave(DeviceItem item, String masterIp, int mode) {
        return slaveCommandUrl(item, masterIp, "setPlayerCmd:loopmode:" + mode);
    }

    public static String playPresetUrl(DeviceItem item, int preset) {
        return DeviceCommands.sendMcuKeyShortClick(param(item), preset);
    }

    public static String deviceNameUrl(DeviceItem item, String name) {
        return DeviceCommands.setDeviceName(param(item), name);
    }

    public static String deviceNameHexUrl(DeviceItem item, String hexName) {
        return DeviceCommands.setHexDeviceName(param(item), hexName);
    }

    /**
     * eqSourceNameUrl sets the group name and eqSettingUrl below sets the language, both through
     * DeviceCommands.
     */
    public static String eqSourceNameUrl(DeviceItem item, String groupName) {
        return DeviceCommands.setGroupName(param(item), groupName);
    }

    public static String eqSettingUrl(DeviceItem item, String language) {
        return DeviceCommands.setLanguage(param(item), language);
    }

    /**
     * on true gives "setPowerState:1", false "setPowerState:0".
     */
    public static String deviceOnUrl(DeviceItem item, boolean on) {
        return commandUrl(item, "setPowerState:" + (on ? 1 : 0));
    }

    /**
     * data is appended after "setDeviceSetting:" unencoded; deviceSettingUrl reads a group back
     * with "getDeviceSetting:<group>".
     */
    public static String deviceSettingWriteUrl(DeviceItem item, String data) {
        return commandUrl(item, "setDeviceSetting:" + data);
    }

    public static String deviceSettingUrl(DeviceItem item, String group) {
        return commandUrl(item, "getDeviceSetting:" + group);
    }

    /** What every caller sends to end the speaker's group (the empty group, the one-key ungroup). */
    public static String deviceConfigUrl(DeviceItem item) {
        return DeviceCommands.ungroupMultiroom(param(item));
    }

    /**
     * This overload sends "setDeviceConfig:<config>", while the one-argument deviceConfigUrl above
     * ends the group; the two share only a name.
     */
    public static String deviceConfigUrl(DeviceItem item, String config) {
        return commandUrl(item, "setDeviceConfig:" + config);
    }

    public static String deviceDetailUrl(DeviceItem item) {
        return commandUrl(item, "getDeviceInfo");
    }

    public static String devicePwdUrl(DeviceItem item) {
        return commandUrl(item, "getDevicePwdAndSecuremode");
    }

    public static String softwareInfoUrl(DeviceItem item) {
        return commandUrl(item, "getMvRemoteUpdateDeviceOtaInfo");
    }

    public static String startCheckUpdateUrl(DeviceItem item) {
        return DeviceCommands.startCheck(param(item));
    }

    public static String updateInfoUrl(DeviceItem item) {
        return DeviceCommands.getMvRemoteUpdateStatus(param(item));
    }

    public static String networkStatusUrl(DeviceItem item) {
        // Returns the update start-check query from DeviceCommands.
        return DeviceCommands.getMvRemoteUpdateStartCheck(param(item));
    }

    public static String getUpdateServerUrl(DeviceItem item) {
        return DeviceCommands.getUpdateServer(param(item));
    }

    public static String setUpdateServerUrl(DeviceItem item, String server) {
        return DeviceCommands.setUpdateServer(param(item), server);
    }

    public static String mvRemoteSilenceUpdateTimeUrl(DeviceItem item, String timeRange) {
        return DeviceCommands.setMvRemoteSilenceUpdateTime(param(item), timeRange);
    }

    public static String timezoneUrl(DeviceItem item, float timezone) {
        // timezone is passed as a float, so fractional values reach DeviceCommands.setTimezone
        // unchanged.
        return DeviceCommands.setTimezone(param(item), timezone);
    }

    /** "setTimezoneEx:&lt;offset&gt;:&lt;dst flag&gt;:&lt;zone id&gt;". */
    public static String timezoneExUrl(DeviceItem item, String offset, String dst, String zoneId) {
        // All three parts are strings joined with ':' as given; e.g. offset "1", dst "0" and zone
        // id "Europe/Oslo" give "setTimezoneEx:1:0:Europe/Oslo".
        return commandUrl(item, "setTimezoneEx:" + offset + ":" + dst + ":" + zoneId);
    }

    public static String sleepTimerUrl(DeviceItem item) {
        return DeviceCommands.getShutdown(param(item));
    }

    public static String shutDownUrl(DeviceItem item, int minutes) {
        // minutes goes to DeviceCommands.setShutdownTimer as is; sleepTimerUrl above reads the
        // current value with getShutdown.
        return DeviceCommands.setShutdownTimer(param(item), minutes);
    }

    public static String apListUrl(DeviceItem item) {
        return DeviceCommands.getWlanApListEx(param(item));
    }

    public static String batteryUrl(DeviceItem item) {
        return DeviceCommands.getBatteryValue(param(item));
    }

    /**
     * The multiroom methods from here take the master's item, and each slave is named only by its
     * IP string.
     */
    public static String slaveListUrl(DeviceItem master) {
        return DeviceCommands.getMultiroomSlaveList(param(master));
    }

    public static String exitGroupUrl(DeviceItem master, String slaveIp) {
        return DeviceCommands.kickoutMultiroomSlave(param(master), slaveIp);
    }

    public static String buildExitUrl(DeviceItem master, String slaveIp) {
        return exitGroupUrl(master, slaveIp);
    }

    public static String slaveVolumeUrl(DeviceItem master, String slaveIp, int volume) {
        return DeviceCommands.setMultiroomSlaveVolume(param(master), slaveIp, volume);
    }

    public static String slaveDeviceNameUrl(DeviceItem master, String slaveIp, String name) {
        return DeviceCommands.setMultiroomSlaveDeviceName(param(master), slaveIp, name);
    }

    public static String slaveChannelUrl(DeviceItem master, String slaveIp, int channel) {
        return DeviceCommands.setMultiroomSlaveChannel(param(master), slaveIp, channel);
    }

    public static String getStatusUrl(DeviceItem item) {
        return DeviceCommands.getBtStatus(param(item));
    }

    public static String getPairStatusUrl(DeviceItem item) {
        return DeviceCommands.getBtPairStatus(param(item));
    }

    public static String getPairDevStatUrl(DeviceItem item) {
        return DeviceCommands.getBtPairDevStat(param(item));
    }

    public static String startGetPairDevStatUrl(DeviceItem item) {
        return DeviceCommands.startBtPairDevStatQuery(param(item));
    }

    public static String getBtHistoryUrl(DeviceItem item) {
        return DeviceCommands.getBtHistory(param(item));
    }

    /**
     * mac picks the history entry to delete; the A2DP connect and disconnect URLs below take a MAC
     * the same way.
     */
    public static String delBtHistoryUrl(DeviceItem item, String mac) {
        return DeviceCommands.deleteBtHistory(param(item), mac);
    }

    public static String getDiscoveryResultUrl(DeviceItem item) {
        return DeviceCommands.getBtDiscoveryResult(param(item));
    }

    public static String clearDiscoveryResultUrl(DeviceItem item) {
        return DeviceCommands.clearBtDiscoveryResult(param(item));
    }

    /**
     * seconds is passed through unchanged; results are read with getDiscoveryResultUrl and cleared
     * with clearDiscoveryResultUrl.
     */
    public static String startDiscoveryUrl(DeviceItem item, int seconds) {
        return DeviceCommands.startBtDiscovery(param(item), seconds);
    }

    public static String stopDiscoveryUrl(DeviceItem item) {
        return DeviceCommands.stopBtDiscovery(param(item));
    }

    public static String connectA2dpSynkUrl(DeviceItem item, String mac) {
        return DeviceCommands.connectBtA2dpSink(param(item), mac);
    }

    public static String disconnectA2dpSynkUrl(DeviceItem item, String mac) {
        return DeviceCommands.disconnectBtA2dpSink(param(item), mac);
    }

    /**
     * server is the number handed to startBtServer or stopBtServer unchanged.
     */
    public static String startServerUrl(DeviceItem item, int server) {
        return DeviceCommands.startBtServer(param(item), server);
    }

    public static String stopServerUrl(DeviceItem item, int server) {
        return DeviceCommands.stopBtServer(param(item), server);
    }
}
