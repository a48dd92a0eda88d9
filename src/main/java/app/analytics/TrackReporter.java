/*
 * Builds analytics records about device settings, playback, logins, presets and alarms, network
 * discovery and recovery, multiroom changes and firmware updates, and hands each one to
 * StatisticManager as a map of keys to values, together with a level and an event name. Most
 * report methods follow the same pattern. They return early when the input is empty or tracking is
 * off, read uuid and firmware from the caller's device or from WAApplication's current or selected
 * device, and fall back to empty strings when no device is known. Several report methods pass the
 * source through normalizeSource before they send it. Some state is shared across calls:
 * startTimer sets a start time that reportOta later turns into a duration, scheduleHandle stores a
 * response that a main-thread Handler checks five seconds later, and reportOta refreshes
 * otaActionId. The nested TrackEvent builder lets callers put together their own events, with an
 * optional exceptionInfo object.
 */
package app.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.zentalia.lpmdpkit.bean.StreamServicesCapability;
import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.presenter.autotrack.CustomDeviceInfo;
import com.galsaza.presenter.autotrack.HttpCodeItem;
import com.galsaza.presenter.autotrack.HttpRequestItem;
import com.galsaza.presenter.autotrack.OTATrackPram;
import com.galsaza.presenter.autotrack.RemotePairingSituationItem;
import com.galsaza.presenter.autotrack.RepairTrackItem;
import com.galsaza.presenter.autotrack.SpotifyInfoTrackItem;
import com.galsaza.presenter.autotrack.ToggleWiFiResultAppItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.utils.cloudRequest.model.CloudDeviceStates;
import com.galsaza.utils.device.RouterInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.equalizer.EqUtils;
import utils.AppUtils2;
import logging.Logger2;
import v4.AppContext;
import config.AppConfig;
import app.device.DeviceHelper;

/**
 * Callers normally reach this class through getInstance. The constructor is public, though, so any
 * other instance gets its own Handler, timer and pending response.
 */
public class TrackReporter {
    /**
     * Created on the first call to getInstance and reused after that.
     */
    private static TrackReporter instance;
    /**
     * Seconds since the epoch, recorded by startTimer only while tracking is enabled. It stays 0
     * until startTimer runs with tracking on.
     */
    private long startTime;
    /**
     * Bound to the main Looper, so handleMessage runs on the main thread whichever thread called
     * scheduleHandle.
     */
    private final Handler handler;
    private int mode;
    /**
     * The last XML passed to scheduleHandle. The Handler reads it when the delayed message fires,
     * not when the message is posted.
     */
    private String pendingResponse;
    /**
     * Public and mutable. reportOta overwrites it only when the deviceID is not blank, so a report
     * without a deviceID reuses the previous id.
     */
    public String otaActionId;

    public TrackReporter() {
        pendingResponse = "";
        // Created after pendingResponse is set, so a message that fires always sees a non-null
        // string unless a caller passed null to scheduleHandle.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Reports a create-play failure only if the current device is not PLAYING when the
                // delayed message arrives. If playback started within the delay, nothing is sent.
                if (206 == message.what && !isDevicePlaying()) {
                    reportCreatePlayFailure(pendingResponse);
                }
            }
        };
        mode = 0;
        otaActionId = "";
    }

    /**
     * Returns an unsent builder; nothing reaches StatisticManager until send is called on it or on
     * its ExceptionBuilder.
     */
    public static TrackEvent newEvent(final String eventName) {
        return new TrackEvent(eventName);
    }

    /**
     * Pre-fills the source, exceptionType and errorCode keys; the int errorCode is stored boxed in
     * the params map.
     */
    public static TrackEvent exceptionEvent(final String source, final String exceptionType, final int errorCode) {
        final TrackEvent trackEvent = new TrackEvent("exception");
        trackEvent.putParam("source", source);
        trackEvent.putParam("exceptionType", exceptionType);
        trackEvent.putParam("errorCode", errorCode);
        return trackEvent;
    }

    public static TrackEvent nasIndexEvent() {
        return newEvent("NasIndex");
    }

    /**
     * Creates the instance lazily on the first call; later calls return that same object.
     */
    public static TrackReporter getInstance() {
        if (instance == null) {
            instance = new TrackReporter();
        }
        return instance;
    }

    /**
     * Shared by reportAudioInput, reportAudioOutput and reportAutoSense. The record is sent at
     * once under UserSetting, with the action name at the top level and the caller's details
     * nested under actionInfo. If the device or its devStatus is null, the record is dropped
     * without any report.
     */
    private void reportDeviceAction(final DeviceItem device, final String actionName, final int result, final JsonObject actionInfo) {
        if (device != null && device.devStatus != null) {
            final Map<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("actionName", actionName);
            hashMap.put("result", result);
            hashMap.put("uuid", device.devStatus.uuid);
            hashMap.put("firmware", device.devStatus.getNumFirmware());
            hashMap.put("actionInfo", actionInfo);
            StatisticManager.getInstance().ReportRecord_now("INFO", "UserSetting", hashMap);
        }
    }

    /**
     * Returns -1 when tracking is disabled. Otherwise it gives whole seconds since startTimer: a
     * start at 1000 s and a call at 1090 s gives 90. If startTimer never ran, startTime is 0 and
     * the result is the full epoch seconds.
     */
    private long getElapsedSeconds() {
        long seconds = -1L;
        if (AppConfig.trackingEnabled) {
            seconds = System.currentTimeMillis() / 1000L - startTime;
        }
        return seconds;
    }

    // Maps internal source names to the names used in the statistics
    private String normalizeSource(final String source) {
        // A null or empty source is returned as is. Otherwise the source is trimmed and checked
        // against a fixed list of aliases, most of them compared without regard to case. For
        // example, "Foo_RemoteLocal" becomes "LocalMusic", and " Abc " with no match becomes
        // "Abc".
        String normalized = source;
        if (!TextUtils.isEmpty(source)) {
            final String trim = source.trim();
            // This containment test is case-sensitive and runs before every other alias check, so
            // any name holding this marker maps to LocalMusic.
            final boolean contains = trim.contains("_RemoteLocal");
            final String localMusic = "LocalMusic";
            if (contains) {
                normalized = localMusic;
            } else if ("TuneIn".equalsIgnoreCase(trim) || "newTuneIn".equalsIgnoreCase(trim)) {
                normalized = "TuneIn";
            } else if ("Rhapsody".equalsIgnoreCase(trim)) {
                normalized = "Torraria";
            } else if ("Deezer2".equalsIgnoreCase(trim)) {
                normalized = "Deezer";
            } else if ("Prime".equalsIgnoreCase(trim)) {
                normalized = "AmazonMusic";
            } else if ("CustomRadio".equalsIgnoreCase(trim)) {
                normalized = "OpenStream";
            } else if ("Zentalia Radio".equalsIgnoreCase(trim)) {
                normalized = "BBCRadio";
            } else if ("ZentaliaSpotify".equalsIgnoreCase(trim) || "SPOTIFY".equalsIgnoreCase(trim)) {
                normalized = "Spotify";
            } else {
                // Names that match nothing still lose the surrounding whitespace they had.
                normalized = trim;
            }
        }
        return normalized;
    }

    // 1 = same, 0 = different, 2 = one of them is empty
    private int compareMacAddresses(final String first, final String second) {
        // Returns 1 for the same MAC, 0 for different ones, and 2 when either input is empty. Each
        // colon-separated part of length one gets a leading zero, and the parts are then compared
        // without regard to case. For example, "a:b:0c" and "0A:0B:0C" compare as 1.
        int result = 2;
        if (!TextUtils.isEmpty(first)) {
            if (!TextUtils.isEmpty(second)) {
                final String[] split = first.split(":");
                final String[] split2 = second.split(":");
                if (split != null && split2 != null) {
                    // A different number of parts counts as different before any part is compared:
                    // "aa:bb" against "aa:bb:cc" gives 0.
                    if (split.length != split2.length) {
                        return 0;
                    }
                    for (int i = 0; i < split.length; ++i) {
                        String part = split[i];
                        String otherPart = split2[i];
                        // Only parts of exactly one character are padded. An empty part, as in
                        // "a::b", stays empty and must match an empty part on the other side.
                        if (part.length() == 1) {
                            part = "0" + part;
                        }
                        if (otherPart.length() == 1) {
                            otherPart = "0" + otherPart;
                        }
                        if (!TextUtils.equals(part.toUpperCase(), otherPart.toUpperCase())) {
                            return 0;
                        }
                    }
                    result = 1;
                }
            }
        }
        return result;
    }

    // 1 = same, 0 = different, 2 = one of them is empty
    private int compareSsids(final String first, final String second) {
        // Returns 1, 0 or 2 with the same meaning as compareMacAddresses. The strings are compared
        // after lower-casing, with no trimming, so "Home" against "HOME" gives 1 while "Home"
        // against "Home " gives 0 at the length check.
        int result = 2;
        if (!TextUtils.isEmpty(first)) {
            if (!TextUtils.isEmpty(second)) {
                if (first.length() != second.length()) {
                    return 0;
                }
                if (!TextUtils.equals(first.toLowerCase(), second.toLowerCase())) {
                    return 0;
                }
                result = 1;
            }
        }
        return result;
    }

    /**
     * Returns the text between the first SourceName tags, so "<a><SourceName>X</SourceName></a>"
     * yields "X". A missing opening tag or a null input throws inside the try and yields "". An
     * opening tag with no closing tag yields the rest of the text.
     */
    private String extractSourceName(final String xml) {
        try {
            return xml.split("<SourceName>")[1].split("</SourceName>")[0];
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True only when WAApplication.startCount is exactly 81. reportPlayback uses it to fill an
     * empty from value.
     */
    private boolean isSpecialBuild() {
        return WAApplication.startCount == 81;
    }

    /**
     * The play status is compared case-sensitively with "PLAYING". It is false when there is no
     * current device or when the device has no devInfoExt.
     */
    private boolean isDevicePlaying() {
        final DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice != null) {
            final DeviceInfoExt devInfoExt = currentDevice.devInfoExt;
            if (devInfoExt != null) {
                return "PLAYING".equals(devInfoExt.getDlnaPlayStatus());
            }
        }
        return false;
    }

    /**
     * An empty source drops the report. The errorCode key is added only when errorCode is not
     * empty. uuid and firmware come from the current device, or are empty strings when there is
     * none. Unlike many reports here, this one does not check trackingEnabled.
     */
    public void reportPresetAdd(final String source, final int result, final String from, final String errorCode) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        final String normalizeSource = this.normalizeSource(source);
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("source", normalizeSource);
        hashMap.put("result", result);
        if (!TextUtils.isEmpty(errorCode)) {
            hashMap.put("errorCode", errorCode);
        }
        final DeviceItem currentDevice = WAApplication.instance.currentDevice;
        String uuid = "";
        String numFirmware = "";
        if (currentDevice != null && currentDevice.devStatus != null) {
            uuid = currentDevice.devStatus.uuid;
            numFirmware = currentDevice.devStatus.getNumFirmware();
        }
        hashMap.put("uuid", uuid);
        hashMap.put("firmware", numFirmware);
        hashMap.put("from", from);
        StatisticManager.getInstance().ReportRecord_delay("INFO", "PresetAdd", hashMap);
    }

    /** The outcome of a direct (soft-AP) setup of the device: 1 joined the router, 0 failed. */
    public void reportLinkResult(final String uuid, final int result) {
        if (!AppConfig.trackingEnabled) {
            return;
        }
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // The uuid is sent as the caller passed it, not read from the current device.
        hashMap.put("uuid", uuid);
        hashMap.put("result", result);
        StatisticManager.getInstance().ReportRecord_delay("INFO", "LinkResult", hashMap);
    }

    /**
     * Sent at ERROR level. The timestamp and type are turned into strings by concatenation, so
     * type 3 is sent as "3".
     */
    public void reportHttpCommand(final String deviceIdentity, final int type, final String method, final String payload) {
        if (!AppConfig.trackingEnabled) {
            return;
        }
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("timestamp", "" + System.currentTimeMillis());
        hashMap.put("deviceIdentity", deviceIdentity);
        hashMap.put("type", "" + type);
        hashMap.put("method", method);
        hashMap.put("payload", payload);
        StatisticManager.getInstance().ReportRecord_delay("ERROR", "RequestHTTPCommand", hashMap);
    }

    /**
     * Builds the same WARNING exception event that reportHttpRequestException sends. The device
     * details and the normalized playSource are nested under exceptionInfo.
     * reportCreatePlayFailure and reportFavoriteFailure call this method with fixed source and
     * type values.
     */
    public void reportException(final String source, final String exceptionType, final int errorCode, final String errorDescription, final String playSource, final int extraCode) {
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("source", source);
        hashMap.put("exceptionType", exceptionType);
        hashMap.put("errorCode", errorCode);
        final JsonObject exceptionInfo = new JsonObject();
        exceptionInfo.addProperty("errorDescription", errorDescription);
        final DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice != null) {
            final DeviceProperty devStatus = currentDevice.devStatus;
            if (devStatus != null) {
                exceptionInfo.addProperty("firmware", devStatus.getNumFirmware());
                exceptionInfo.addProperty("uuid", devStatus.uuid);
            }
            final StreamServicesCapability servicesCapability = currentDevice.getServicesCapability();
            if (servicesCapability != null) {
                exceptionInfo.addProperty("ssVersion", servicesCapability.getVersion());
            }
        }
        // These back-fills make firmware, uuid and ssVersion always present in exceptionInfo,
        // empty when no device or capability supplied them.
        if (!exceptionInfo.has("firmware")) {
            exceptionInfo.addProperty("firmware", "");
        }
        if (!exceptionInfo.has("uuid")) {
            exceptionInfo.addProperty("uuid", "");
        }
        if (!exceptionInfo.has("ssVersion")) {
            exceptionInfo.addProperty("ssVersion", "");
        }
        exceptionInfo.addProperty("source", this.normalizeSource(playSource));
        hashMap.put("exceptionInfo", exceptionInfo);
        StatisticManager.getInstance().ReportRecord_now("WARNING", "exception", hashMap);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void checkFlag(final String tag, final int flag) {
        boolean debug = AppConfig.debugMode;
    }

    /**
     * Records why discovery failed. The app's Wi-Fi snapshot is added only when cloudDeviceStates
     * is not null. With null states, samessid and samebssid each compare against "" and so give 2,
     * unless the phone's own value is also empty. Non-null states are expected to carry result
     * data, because the router SSID and BSSID are read through getResult().getData() with no
     * checks.
     */
    public void reportDeviceDiscoveryFailure(final CloudDeviceStates cloudDeviceStates, final CustomDeviceInfo customDeviceInfo, final String caseCode) {
        if (!AppConfig.trackingEnabled) {
            return;
        }
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        final BleTracker tracker = BleTracker.instance;
        hashMap.put("device", tracker.deviceStates(cloudDeviceStates));
        hashMap.put("httpcode", tracker.httpCodeInfo(customDeviceInfo));
        final JsonObject app = new JsonObject();
        if (cloudDeviceStates != null) {
            // The phone SSID is hex-encoded here and again in the samessid comparison, so that
            // comparison is made on hex text without regard to case.
            app.addProperty("ssid", StringUtils.toHex(WiFiUtils.getCurrentSsid()));
            app.addProperty("bssid", WiFiUtils.getBssid());
            app.addProperty("ip", NetworkUtils.getIpAddressByWifi());
            app.addProperty("gateway", NetworkUtils.getGatewayByWifi());
        }
        hashMap.put("app", app);
        hashMap.put("samessid", this.compareSsids(StringUtils.toHex(WiFiUtils.getCurrentSsid()), (cloudDeviceStates != null) ? cloudDeviceStates.getResult().getData().getRouterssid() : ""));
        String deviceBssid;
        if (cloudDeviceStates != null) {
            deviceBssid = cloudDeviceStates.getResult().getData().getBssid();
        }
        else {
            deviceBssid = "";
        }
        hashMap.put("samebssid", this.compareMacAddresses(WiFiUtils.getBssid(), deviceBssid));
        hashMap.put("casecode", caseCode);
        hashMap.put("router", RouterInfo.INSTANCE.getRouterInfoForObj());
        final JsonArray deviceList = tracker.deviceList();
        hashMap.put("deviceList", deviceList);
        // deviceNum is always the size of the same array sent as deviceList.
        hashMap.put("deviceNum", deviceList.size());
        StatisticManager.getInstance().ReportRecord_now("INFO", "DeviceDiscoveryFailure", hashMap);
    }

    /**
     * Pairs with getElapsedSeconds; reportOta sends the seconds since this call as duration. With
     * tracking off, the call does nothing and the earlier start time stays.
     */
    public void startTimer() {
        if (AppConfig.trackingEnabled) {
            startTime = System.currentTimeMillis() / 1000L;
        }
    }

    /**
     * before and now are built by the same BleTracker call with the same value. Only before
     * receives customDeviceInfo; now is passed null.
     */
    public void reportSilentReboot(final HttpCodeItem httpCodeItem, final HttpCodeItem httpCodeItem2, final CustomDeviceInfo customDeviceInfo, final CloudDeviceStates cloudDeviceStates, final int value, final int beforeValue, final int nowValue, final int result) {
        if (!AppConfig.trackingEnabled) {
            return;
        }
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        final BleTracker tracker = BleTracker.instance;
        hashMap.put("before", tracker.silentRebootInfo(value, httpCodeItem, beforeValue, customDeviceInfo));
        hashMap.put("now", tracker.silentRebootInfo(value, httpCodeItem2, nowValue, null));
        hashMap.put("device", tracker.deviceStates(cloudDeviceStates));
        hashMap.put("result", result);
        hashMap.put("router", RouterInfo.INSTANCE.getRouterInfoForObj());
        StatisticManager.getInstance().ReportRecord_now("INFO", "SilentRebootResult", hashMap);
    }

    /**
     * repairTrackItem is read with no null check, so callers must pass one. BleTracker builds the
     * app and device sections.
     */
    public void reportBeforeAutoRecover(final ToggleWiFiResultAppItem toggleWiFiResultAppItem, final CloudDeviceStates cloudDeviceStates, final RepairTrackItem repairTrackItem) {
        if (!AppConfig.trackingEnabled) {
            return;
        }
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        final BleTracker tracker = BleTracker.instance;
        hashMap.put("app", tracker.toggleWifiInfo(toggleWiFiResultAppItem));
        hashMap.put("device", tracker.deviceStates(cloudDeviceStates));
        hashMap.put("router", RouterInfo.INSTANCE.getRouterInfoForObj());
        hashMap.put("multicastfind", repairTrackItem.getMulticastfind());
        StatisticManager.getInstance().ReportRecord_now("INFO", "BeforeAutoRecover", hashMap);
    }

    /**
     * Argument order matters: the first toggle item is sent as app and the second as beforeapp.
     * repairTrackItem supplies the case code, result, type and recovery ids, and is read with no
     * null check.
     */
    public void reportRecoverDeviceDiscovery(final ToggleWiFiResultAppItem toggleWiFiResultAppItem, final ToggleWiFiResultAppItem toggleWiFiResultAppItem2, final CloudDeviceStates cloudDeviceStates, final RepairTrackItem repairTrackItem) {
        if (!AppConfig.trackingEnabled) {
            return;
        }
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        final BleTracker tracker = BleTracker.instance;
        hashMap.put("app", tracker.toggleWifiInfo(toggleWiFiResultAppItem));
        hashMap.put("beforeapp", tracker.toggleWifiInfo(toggleWiFiResultAppItem2));
        hashMap.put("device", tracker.deviceStates(cloudDeviceStates));
        hashMap.put("router", RouterInfo.INSTANCE.getRouterInfoForObj());
        hashMap.put("multicastfind", repairTrackItem.getMulticastfind());
        hashMap.put("casecode", repairTrackItem.getCasecode());
        hashMap.put("result", repairTrackItem.getResult());
        hashMap.put("type", repairTrackItem.getType());
        hashMap.put("recoverid", repairTrackItem.getRecoverid());
        hashMap.put("automaticrecovery", repairTrackItem.getAutomaticrecovery());
        StatisticManager.getInstance().ReportRecord_now("INFO", "RecoverDeviceDiscovery", hashMap);
    }

    /**
     * Drops a null item or one with an empty uuid. The error is sent as "" when it is empty or
     * spells null in any case, so "NULL" becomes "".
     */
    public void reportRemotePairing(final RemotePairingSituationItem remotePairingSituationItem) {
        if (!AppConfig.trackingEnabled) {
            return;
        }
        if (remotePairingSituationItem == null) {
            return;
        }
        if (StringUtils.isEmpty(remotePairingSituationItem.getUuid())) {
            return;
        }
        String error;
        if (TextUtils.isEmpty(error = remotePairingSituationItem.getError()) || TextUtils.equals(error.toLowerCase(), "null")) {
            error = "";
        }
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("error", error);
        hashMap.put("firmware", remotePairingSituationItem.getFirmware());
        hashMap.put("mac", remotePairingSituationItem.getMac());
        hashMap.put("rssi", remotePairingSituationItem.getRssi());
        hashMap.put("type", remotePairingSituationItem.getType());
        hashMap.put("uuid", remotePairingSituationItem.getUuid());
        StatisticManager.getInstance().ReportRecord_now("INFO", "RemotePairingSituation", hashMap);
    }

    /**
     * spotifyInfoTrackItem must not be null, because getResult is called on it directly after
     * BleTracker builds the device section.
     */
    public void reportSpotifyConnect(final SpotifyInfoTrackItem spotifyInfoTrackItem) {
        if (!AppConfig.trackingEnabled) {
            return;
        }
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("device", BleTracker.instance.spotifyInfo(spotifyInfoTrackItem));
        hashMap.put("result", spotifyInfoTrackItem.getResult());
        StatisticManager.getInstance().ReportRecord_now("INFO", "SpotifyConnectResult", hashMap);
    }

    /**
     * With a null deviceItem, the device key is left out and uuid is sent as "". The app's current
     * Wi-Fi snapshot and the router info are always included.
     */
    public void reportWiFiDisconnected(final DeviceItem deviceItem, final String externalId, final String confirmationId) {
        if (!AppConfig.trackingEnabled) {
            return;
        }
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        new JsonObject();
        if (deviceItem != null) {
            hashMap.put("device", BleTracker.instance.deviceStates(deviceItem.cloudDeviceStates));
        }
        final JsonObject app = new JsonObject();
        app.addProperty("ssid", StringUtils.toHex(WiFiUtils.getCurrentSsid()));
        app.addProperty("bssid", WiFiUtils.getBssid());
        app.addProperty("ip", NetworkUtils.getIpAddressByWifi());
        app.addProperty("gateway", NetworkUtils.getGatewayByWifi());
        hashMap.put("app", app);
        hashMap.put("router", RouterInfo.INSTANCE.getRouterInfoForObj());
        hashMap.put("externalId", externalId);
        hashMap.put("confirmationID", confirmationId);
        hashMap.put("uuid", deviceItem != null && deviceItem.devStatus != null ? deviceItem.devStatus.uuid : "");
        StatisticManager.getInstance().ReportRecord_now("INFO", "WiFiDisconnectedException", hashMap);
    }

    /**
     * Unlike the login and playback reports, the source is sent without normalizeSource.
     */
    public void reportUserBrowse(final String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        final Map<String, Object> m = new HashMap<String, Object>();
        m.put("source", source);
        StatisticManager.getInstance().ReportRecord_delay("INFO", "UserBrowse", m);
    }

    public void reportUserLoginForDevice(final DeviceItem deviceItem, final String source, final int result, final long duration, final String errorCode) {
        // Delegates with no description, no sub-error name and an empty exclusion list, so only an
        // empty source stops the report.
        this.reportUserLogin(deviceItem, source, result, duration, errorCode, "", "", new String[0]);
    }

    public void reportUserLoginExcept(final String source, final int result, final long duration, final String errorCode, final String... excludedSources) {
        // Passes a null device, so reportUserLogin picks the selected or current device itself.
        this.reportUserLogin(null, source, result, duration, errorCode, "", "", excludedSources);
    }

    /**
     * The exclusion list is checked against the raw source with exact, case-sensitive equality
     * before normalization. Calling with source "X" and exclusion "X" sends nothing, while "x"
     * would still be reported.
     */
    public void reportUserLogin(final DeviceItem device, final String source, final int result, final long duration, final String errorCode, final String errorDescription, final String subErrorName, final String... excludedSources) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        if (excludedSources != null) {
            for (int length = excludedSources.length, i = 0; i < length; ++i) {
                if (source.equals(excludedSources[i])) {
                    return;
                }
            }
        }
        final String normalizeSource = this.normalizeSource(source);
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("source", normalizeSource);
        hashMap.put("result", result);
        hashMap.put("duration", duration);
        if (!TextUtils.isEmpty(errorCode)) {
            hashMap.put("errorCode", errorCode);
        }
        DeviceItem deviceItem = device;
        // With no device passed, AppContext.useSelectedDevice picks selectedDevice over
        // currentDevice; reportGetUserInfo uses the same rule.
        if (deviceItem == null) {
            if (AppContext.useSelectedDevice) {
                deviceItem = WAApplication.instance.selectedDevice;
            }
            else {
                deviceItem = WAApplication.instance.currentDevice;
            }
        }
        String uuid = "";
        String numFirmware = "";
        if (deviceItem != null && deviceItem.devStatus != null) {
            uuid = deviceItem.devStatus.uuid;
            numFirmware = deviceItem.devStatus.getNumFirmware();
        }
        final JsonObject exceptionInfo = new JsonObject();
        // For result -1, uuid, firmware and a description (defaulting to "Login failed") go inside
        // exceptionInfo. Any other result puts uuid and firmware at the top level and sends an
        // empty exceptionInfo object.
        if (result == -1) {
            String description = errorDescription;
            if (TextUtils.isEmpty(errorDescription)) {
                description = "Login failed";
            }
            exceptionInfo.addProperty("errorDescription", description);
            exceptionInfo.addProperty("uuid", uuid);
            exceptionInfo.addProperty("firmware", numFirmware);
            // subErrorName is added only when AppUtils2 considers it non-empty, so the key is
            // often missing.
            if (AppUtils2.isNotEmpty(subErrorName)) {
                exceptionInfo.addProperty("subErrorName", subErrorName);
            }
        }
        else {
            hashMap.put("uuid", uuid);
            hashMap.put("firmware", numFirmware);
        }
        hashMap.put("exceptionInfo", exceptionInfo);
        StatisticManager.getInstance().ReportRecord_delay("INFO", "UserLogin", hashMap);
    }

    public void reportPlaybackFromXml(final String xml) {
        // If the XML has no SourceName, extractSourceName returns "" and reportPlayback drops the
        // report.
        this.reportPlaybackByName(this.extractSourceName(xml), "");
    }

    public void reportPlaybackByName(final String source, final String modelName) {
        this.reportPlayback(source, modelName, "");
    }

    /**
     * An empty source drops the report. uuid, firmware, modelName and from go under actionInfo,
     * while only the normalized source stays at the top level.
     */
    public void reportPlayback(String source, final String modelName, String from) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        // Only an empty from is replaced, and only when isSpecialBuild holds. A from given by the
        // caller is never overwritten.
        if (TextUtils.isEmpty(from) && this.isSpecialBuild()) {
            from = "favorite";
        }
        final DeviceItem currentDevice = WAApplication.instance.currentDevice;
        String uuid = "";
        String numFirmware = "";
        if (currentDevice != null && currentDevice.devStatus != null) {
            uuid = currentDevice.devStatus.uuid;
            numFirmware = currentDevice.devStatus.getNumFirmware();
        }
        source = this.normalizeSource(source);
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("source", source);
        final JsonObject actionInfo = new JsonObject();
        actionInfo.addProperty("uuid", uuid);
        actionInfo.addProperty("firmware", numFirmware);
        actionInfo.addProperty("modelName", modelName);
        actionInfo.addProperty("from", from);
        hashMap.put("actionInfo", actionInfo);
        StatisticManager.getInstance().ReportRecord_delay("INFO", "UserPlayback", hashMap);
    }

    /**
     * The caller gives the from string directly; compare reportAudioOutput, which derives it from
     * a flag.
     */
    public void reportAudioInput(final DeviceItem deviceItem, final String commandName, final int result, final String value, final String from) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("value", value);
        jsonObject.addProperty("commandName", commandName);
        jsonObject.addProperty("from", from);
        this.reportDeviceAction(deviceItem, "AudioInput", result, jsonObject);
    }

    public void reportAudioOutput(final DeviceItem deviceItem, final String commandName, final int result, final String value, final boolean fromPlayView) {
        // true gives "playview" and false gives "setting".
        final String from = fromPlayView ? "playview" : "setting";
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("value", value);
        jsonObject.addProperty("commandName", commandName);
        jsonObject.addProperty("from", from);
        this.reportDeviceAction(deviceItem, "AudioOutput", result, jsonObject);
    }

    /**
     * The enabled flag is sent as the string "1" or "0". No from key is added for this action.
     */
    public void reportAutoSense(final DeviceItem deviceItem, final String commandName, final int result, final boolean enabled) {
        String value;
        if (enabled) {
            value = "1";
        }
        else {
            value = "0";
        }
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("value", value);
        jsonObject.addProperty("commandName", commandName);
        this.reportDeviceAction(deviceItem, "AutoSense", result, jsonObject);
    }

    /**
     * Sent at once rather than delayed, and without any device uuid or firmware.
     */
    public void reportNasModel(final String modelName) {
        if (TextUtils.isEmpty(modelName)) {
            return;
        }
        final Map<String, Object> m = new HashMap<String, Object>();
        m.put("modelName", modelName);
        StatisticManager.getInstance().ReportRecord_now("INFO", "NASModel", m);
    }

    /**
     * Same fields as reportPresetAdd, but uuid and firmware come from the selected device, not the
     * current one.
     */
    public void reportAlarmAdd(final String source, final int result, final String from, final String errorCode) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        final String normalizeSource = this.normalizeSource(source);
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("source", normalizeSource);
        hashMap.put("result", result);
        if (!TextUtils.isEmpty(errorCode)) {
            hashMap.put("errorCode", errorCode);
        }
        final DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        String uuid = "";
        String numFirmware = "";
        if (selectedDevice != null && selectedDevice.devStatus != null) {
            uuid = selectedDevice.devStatus.uuid;
            numFirmware = selectedDevice.devStatus.getNumFirmware();
        }
        hashMap.put("uuid", uuid);
        hashMap.put("firmware", numFirmware);
        hashMap.put("from", from);
        StatisticManager.getInstance().ReportRecord_delay("INFO", "AlarmAdd", hashMap);
    }

    public void reportCreatePlayFailure(final String xml) {
        // Uses fixed values: source Queue, type playback, code 1001. The play source comes from
        // the XML, and becomes "" when no SourceName tag is found.
        this.reportException("Queue", "playback", 1001, "Create play failed", this.extractSourceName(xml), -1);
    }

    /**
     * Changes the caller's httpRequestItem in place: source becomes EQ, uuid and firmware come
     * from the device, and the payload becomes a small JSON text. An EQ version of 2.0 gives
     * {"eqVersion": "2.0"}. A null item, device or devStatus drops the report.
     */
    public void reportEqVersion(final HttpRequestItem httpRequestItem, final DeviceItem deviceItem) {
        if (httpRequestItem == null) {
            return;
        }
        if (deviceItem == null) {
            return;
        }
        if (deviceItem.devStatus == null) {
            return;
        }
        httpRequestItem.setSource("EQ");
        final String format = String.format("{\"eqVersion\": \"%s\"}", EqUtils.getEqVersion(deviceItem));
        final DeviceProperty devStatus = deviceItem.devStatus;
        httpRequestItem.setUuid(devStatus.uuid);
        httpRequestItem.setFirmware(devStatus.getNumFirmware());
        httpRequestItem.setErrorPlayload(format);
        this.reportHttpRequestException(httpRequestItem);
    }

    public void reportFavoriteFailure(final int errorCode, final String errorDescription, final String source) {
        // Sent as an unexpected exception from Favorite; the given source is normalized inside
        // reportException.
        this.reportException("Favorite", "unexpected", errorCode, errorDescription, source, -1);
    }

    public void reportUserBrowseSafe(final String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        this.reportUserBrowse(source);
    }

    public void logLoginStub(final boolean success, final String source, final long duration, final String errorCode, final String errorDescription) {
    }

    /**
     * Chooses the device the same way reportUserLogin does when it has none. duration is sent as a
     * string here, while reportUserLogin sends it as a long.
     */
    public void reportGetUserInfo(final String source, final int result, final long duration, final String errorCode) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        final String normalizeSource = this.normalizeSource(source);
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("source", normalizeSource);
        hashMap.put("result", result);
        hashMap.put("duration", String.valueOf(duration));
        if (!TextUtils.isEmpty(errorCode)) {
            hashMap.put("errorCode", errorCode);
        }
        DeviceItem deviceItem;
        if (AppContext.useSelectedDevice) {
            deviceItem = WAApplication.instance.selectedDevice;
        }
        else {
            deviceItem = WAApplication.instance.currentDevice;
        }
        String uuid = "";
        String numFirmware = "";
        if (deviceItem != null && deviceItem.devStatus != null) {
            uuid = deviceItem.devStatus.uuid;
            numFirmware = deviceItem.devStatus.getNumFirmware();
        }
        hashMap.put("uuid", uuid);
        hashMap.put("firmware", numFirmware);
        StatisticManager.getInstance().ReportRecord_delay("INFO", "GetUserInfo", hashMap);
    }

    /**
     * Every field comes from the item as given; the item is read with no null check and no
     * trackingEnabled gate. It shares the WARNING exception event with reportException.
     */
    public void reportHttpRequestException(final HttpRequestItem httpRequestItem) {
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("source", httpRequestItem.getSource());
        hashMap.put("exceptionType", httpRequestItem.getExceptionType());
        hashMap.put("errorCode", httpRequestItem.getErrorCode());
        final JsonObject exceptionInfo = new JsonObject();
        exceptionInfo.addProperty("commandName", httpRequestItem.getCommandName());
        exceptionInfo.addProperty("errorDescription", httpRequestItem.getErrorDescription());
        exceptionInfo.addProperty("uuid", httpRequestItem.getUuid());
        exceptionInfo.addProperty("firmware", httpRequestItem.getFirmware());
        exceptionInfo.addProperty("responseMsg", httpRequestItem.getResponseMsg());
        exceptionInfo.addProperty("errorPayload", httpRequestItem.getErrorPlayload());
        hashMap.put("exceptionInfo", exceptionInfo);
        StatisticManager.getInstance().ReportRecord_now("WARNING", "exception", hashMap);
    }

    /**
     * type is included only when result is 0. Each added or removed device, and the master, is
     * described by the same set of devStatus fields plus its IP, and its name falls back to the
     * SSID when Name is empty. The lists are raw and are cast to DeviceItem, so they must hold
     * only DeviceItem values with a non-null devStatus.
     */
    public void reportMultiRoom(final DeviceItem masterDevice, final List addedDevices, final List removedDevices, final int result, final int type, final int duration) {
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("result", result);
        if (result == 0) {
            hashMap.put("type", type);
        }
        final JsonObject deviceInfo = new JsonObject();
        // Only JsonIOException is caught here. In that case, whatever deviceInfo holds so far is
        // still sent below.
        try {
            final JsonArray addedArray = new JsonArray();
            if (addedDevices != null) {
                for (final DeviceItem added : (List<DeviceItem>) addedDevices) {
                    final JsonObject addedJson = new JsonObject();
                    addedJson.addProperty("wmrm_version", added.devStatus.wmrm_version);
                    addedJson.addProperty("rssi", added.devStatus.rssi);
                    addedJson.addProperty("MAC", added.devStatus.mac);
                    addedJson.addProperty("release", added.devStatus.release);
                    addedJson.addProperty("uuid", added.devStatus.uuid);
                    addedJson.addProperty("ssid", added.devStatus.ssid);
                    addedJson.addProperty("project", added.devStatus.project);
                    addedJson.addProperty("ip", added.IP);
                    String name = added.Name;
                    if (TextUtils.isEmpty(name)) {
                        name = added.devStatus.ssid;
                    }
                    addedJson.addProperty("name", name);
                    addedArray.add(addedJson);
                }
            }
            deviceInfo.add("add", addedArray);
            // A null master simply leaves out the master key, while add and remove are always set
            // once their loops finish.
            if (masterDevice != null) {
                final JsonObject masterJson = new JsonObject();
                masterJson.addProperty("wmrm_version", masterDevice.devStatus.wmrm_version);
                masterJson.addProperty("rssi", masterDevice.devStatus.rssi);
                masterJson.addProperty("MAC", masterDevice.devStatus.mac);
                masterJson.addProperty("release", masterDevice.devStatus.release);
                masterJson.addProperty("uuid", masterDevice.devStatus.uuid);
                masterJson.addProperty("ssid", masterDevice.devStatus.ssid);
                masterJson.addProperty("project", masterDevice.devStatus.project);
                masterJson.addProperty("ip", masterDevice.IP);
                String masterName = masterDevice.Name;
                if (TextUtils.isEmpty(masterName)) {
                    masterName = masterDevice.devStatus.ssid;
                }
                masterJson.addProperty("name", masterName);
                deviceInfo.add("master", masterJson);
            }
            final JsonArray removedArray = new JsonArray();
            if (removedDevices != null) {
                for (final DeviceItem removed : (List<DeviceItem>) removedDevices) {
                    final JsonObject removedJson = new JsonObject();
                    removedJson.addProperty("wmrm_version", removed.devStatus.wmrm_version);
                    removedJson.addProperty("rssi", removed.devStatus.rssi);
                    removedJson.addProperty("MAC", removed.devStatus.mac);
                    removedJson.addProperty("release", removed.devStatus.release);
                    removedJson.addProperty("uuid", removed.devStatus.uuid);
                    removedJson.addProperty("ssid", removed.devStatus.ssid);
                    removedJson.addProperty("project", removed.devStatus.project);
                    removedJson.addProperty("ip", removed.IP);
                    String removedName = removed.Name;
                    if (TextUtils.isEmpty(removedName)) {
                        removedName = removed.devStatus.ssid;
                    }
                    removedJson.addProperty("name", removedName);
                    removedArray.add(removedJson);
                }
            }
            deviceInfo.add("remove", removedArray);
        }
        catch (JsonIOException ex) {
            ex.printStackTrace();
        }
        hashMap.put("device", deviceInfo);
        hashMap.put("router", RouterInfo.INSTANCE.getRouterInfoForObj());
        // operation is 1 when only devices were added and 3 when devices were both added and
        // removed. It is 2 whenever the add list is null or empty, whatever removedDevices holds.
        if (addedDevices != null && addedDevices.size() != 0) {
            if (removedDevices != null && removedDevices.size() != 0) {
                hashMap.put("operation", 3);
            }
            else {
                hashMap.put("operation", 1);
            }
        }
        else {
            hashMap.put("operation", 2);
        }
        // duration is sent as the caller's int, with no unit conversion.
        hashMap.put("duration", duration);
        StatisticManager.getInstance().ReportRecord_now("INFO", "MultiRoom", hashMap);
    }

    /**
     * Debounces create-play checks. Each call replaces the pending XML and restarts the
     * five-second timer, so a burst sends at most one check. Calls at 0 s and 3 s lead to a single
     * check at 8 s that uses the second XML.
     */
    public void scheduleHandle(final String pendingResponse) {
        this.pendingResponse = pendingResponse;
        if (this.handler.hasMessages(206)) {
            this.handler.removeMessages(206);
        }
        this.handler.sendEmptyMessageDelayed(206, 5000L);
    }

    /**
     * Any exception inside is swallowed, so a failure here never reaches the caller and simply
     * sends nothing. A report needs tracking on, a non-null item, a non-zero type, a non-empty
     * project, and a project accepted by one of the two DeviceProperty checks.
     */
    public void reportOta(final OTATrackPram otaTrackPram) {
        try {
            if (!AppConfig.trackingEnabled) {
                return;
            }
            if (otaTrackPram == null) {
                return;
            }
            if (otaTrackPram.getType() == 0) {
                return;
            }
            if (TextUtils.isEmpty(otaTrackPram.getProject())) {
                return;
            }
            if (DeviceProperty.isMUZOHomeProject(otaTrackPram.getProject()) || DeviceProperty.isWiiMLightProject(otaTrackPram.getProject())) {
                Logger2.logInfo("FIRMWARE-UPDATE", "ota track type:" + otaTrackPram.getType());
                final HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("deviceID", otaTrackPram.getDeviceID());
                // deviceID is sent as given, and uuid is the value DeviceHelper.groupUuid derives
                // from it.
                hashMap.put("uuid", DeviceHelper.getInstance().groupUuid(otaTrackPram.getDeviceID()));
                hashMap.put("destVersion", otaTrackPram.getDestVersion());
                hashMap.put("currentVersion", otaTrackPram.getCurrentVersion());
                int result;
                // A result that StringUtils does not treat as an integer is sent as 0, but the
                // level check below still uses the original string.
                if (StringUtils.isInteger(otaTrackPram.getResult())) {
                    result = Integer.parseInt(otaTrackPram.getResult());
                }
                else {
                    result = 0;
                }
                hashMap.put("result", result);
                // The seconds since startTimer, sent as a string. It is "-1" when tracking is off,
                // though that case has already returned above.
                hashMap.put("duration", "" + this.getElapsedSeconds());
                hashMap.put("type", otaTrackPram.getType());
                hashMap.put("otaStatus", otaTrackPram.getOta_status());
                if (!StringUtils.isBlank(otaTrackPram.getDeviceID())) {
                    // The id is the group uuid, an underscore and the current epoch seconds: group
                    // "abc" at 1000 s gives "abc_1000".
                    this.otaActionId = DeviceHelper.getInstance().groupUuid(otaTrackPram.getDeviceID()) + "_" + System.currentTimeMillis() / 1000L;
                }
                hashMap.put("otaActionid", this.otaActionId);
                String level;
                // Only the exact string "1" is sent as INFO. Any other result, including "01", is
                // sent as ERROR.
                if (TextUtils.equals(otaTrackPram.getResult(), "1")) {
                    level = "INFO";
                }
                else {
                    level = "ERROR";
                }
                StatisticManager.getInstance().ReportRecord_now(level, "ota", hashMap);
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Builds the item for reportOta. Result 1 gives type 1, with the current version set to the
     * destination. Any other result gives type 8 with current version "-1". If UpnpDeviceManager
     * does not know the deviceID, the project is "" and reportOta drops the report.
     */
    public void reportOtaResult(final String deviceID, final String destVersion, final int result) {
        if (!AppConfig.trackingEnabled) {
            return;
        }
        final OTATrackPram otaTrackPram = new OTATrackPram();
        otaTrackPram.setDeviceID(deviceID);
        otaTrackPram.setDestVersion(destVersion);
        final DeviceItem deviceItemByUuid = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceID);
        if (deviceItemByUuid != null) {
            otaTrackPram.setProject(deviceItemByUuid.project);
        }
        else {
            otaTrackPram.setProject("");
        }
        if (result == 1) {
            otaTrackPram.setCurrentVersion(destVersion);
            otaTrackPram.setType(1);
        }
        else {
            otaTrackPram.setType(8);
            otaTrackPram.setCurrentVersion("-1");
        }
        otaTrackPram.setResult(String.valueOf(result));
        this.reportOta(otaTrackPram);
    }

    /**
     * Collects parameters for one named event and sends them in a single call. Nested
     * ExceptionBuilder objects write into the same params map.
     */
    public static class TrackEvent {
        private String eventName;
        /**
         * A raw map shared with ExceptionBuilder.attach, which stores the exceptionInfo object
         * here.
         */
        Map params;

        public TrackEvent(final String eventName) {
            this.eventName = eventName;
            this.params = new HashMap();
        }

        /**
         * The returned builder writes into this event. Its JSON reaches params only when attach or
         * its own send is called.
         */
        public ExceptionBuilder exceptionInfo(final String modelName) {
            return new ExceptionBuilder(modelName);
        }

        public TrackEvent putParam(final String key, final Object value) {
            this.params.put(key, value);
            return this;
        }

        /**
         * Sends at INFO level and then logs the params as JSON through AppUtils2, so whatever was
         * sent also appears in the log.
         */
        public void send() {
            StatisticManager.getInstance().ReportRecord_now("INFO", this.eventName, this.params);
            final StringBuilder sb = new StringBuilder();
            sb.append("AudioTrackKit.Parameter.track: message = ");
            sb.append(com.blankj.utilcode.util.GsonUtils.toJson(this.params));
            AppUtils2.log(sb.toString());
        }

        /**
         * An inner class, so every builder belongs to the TrackEvent that created it and updates
         * that event's params.
         */
        public class ExceptionBuilder
        {
            JsonObject exceptionJson;

            public ExceptionBuilder(final String modelName) {
                this.exceptionJson = new JsonObject();
                this.exceptionJson.addProperty("modelName", modelName);
            }

            /**
             * Replaces any exceptionInfo already in params, so attaching a second builder
             * overwrites the first one.
             */
            public TrackEvent attach() {
                TrackEvent.this.params.put("exceptionInfo", this.exceptionJson);
                return TrackEvent.this;
            }

            public ExceptionBuilder subErrorCode(final int code) {
                this.exceptionJson.addProperty("subErrorCode", Integer.valueOf(code));
                return this;
            }

            public ExceptionBuilder errorDescription(final String description) {
                this.exceptionJson.addProperty("errorDescription", description);
                return this;
            }

            public ExceptionBuilder errorPayload(final String payload) {
                this.exceptionJson.addProperty("errorPayload", payload);
                return this;
            }

            /**
             * Attaches and then sends at WARNING level under the event's name. Unlike
             * TrackEvent.send, it writes nothing to the log.
             */
            public void send() {
                final TrackEvent event = this.attach();
                StatisticManager.getInstance().ReportRecord_now("WARNING", TrackEvent.this.eventName, event.params);
            }
        }
    }
}
