/*
 * Wraps device control commands as static calls that return their answers through callbacks. Most
 * methods report a null DeviceItem to the callback and stop. Otherwise they get a client from
 * HttpApiBase.forItem and build a URL in one of two ways: through a BTCommandUrls builder, or by
 * appending a command word to HttpApiBase.buildDeviceUrl over a DeviceInfoParam that holds the
 * item's IP and security setting. They then send a GET, or a POST in saveWifi and postWithList.
 * Replies either pass straight to the caller's ResponseCallback or go through an adapter that
 * unwraps ApiResponse.body into PropertyCallback, StringCallback, StringResultCallback,
 * ApScanCallback or a typed ResultCallback. A few methods change shared state: refreshProperty and
 * refreshDeviceProperty replace devStatus on a DeviceItem, scanApList may record to
 * ApLogCollector, and updateBatteryPercent stores a percentage in devInfoExt.
 */
package com.galsaza.action;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.g00fy2.versioncompare.Version;
import com.zentalia.wiimu.common.utils.TimezoneUtils;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.ConfigureIPParam;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil;
import com.galsaza.view.pagesdevcenter.audioOutput.AudioOutputPorts;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.HttpClient;
import app.net.retry.HttpClient2;
import app.net.retry.HttpHeaders;
import app.net.retry.HttpsClient;
import app.net.retry.ResponseCallback;

import app.analytics.TrackReporter;
import app.device.command.BTCommandUrls;
import app.device.command.DeviceCommands;
import config.AppConfig;
import callback.RequestCallback;
import callback.ResultCallback;
import com.google.gson.Gson;
import logging.Logger2;
import diagnostics.ApLogCollector;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used only through its static methods. It declares no fields, so the only state it changes lives
 * on DeviceItem objects and in the singleton managers and collectors it calls.
 */
public abstract class DeviceSettingAction {

    /**
     * Gets the raw property body together with the DeviceProperty parsed from it. The refresh and
     * fetch methods send a null response, and any exception thrown while parsing, to onFailure;
     * the null case arrives as an Exception whose message is "err".
     */
    public interface PropertyCallback {
        void onSuccess(String response, DeviceProperty property);

        void onFailure(Throwable throwable);
    }

    /**
     * scanApList calls onSuccess even when no entry could be parsed. So items may be empty while
     * response holds the body, which may have been repaired.
     */
    public interface ApScanCallback {
        void onSuccess(String response, List<ApScanItem> items);

        void onFailure(Throwable error);
    }

    /**
     * Adapter target for getSleepTimer and shutDownDevice, which hand over ApiResponse.body as a
     * plain string without parsing it.
     */
    public interface StringCallback {
        void onSuccess(String response);

        void onFailure(Throwable throwable);
    }

    /**
     * Used by sendCommand and its wrappers, which pass the raw body unparsed.
     */
    public interface StringResultCallback {
        void onSuccess(String response);

        void onFailure(Throwable throwable);
    }

    /** The callback fetchDeviceInfoByUrl takes; that fetch only warms the device's connection and reports nothing. */
    public interface DeviceInfoCallback {
    }

    /**
     * mute and the device go to BTCommandUrls.deviceModeUrl, and callback receives the transport's
     * result unchanged. A null device is reported through onError and no request is sent, the same
     * guard that nearly every method below starts with.
     */
    public static void setDeviceMode(boolean mute, DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        String url = BTCommandUrls.deviceModeUrl(mute, device);
        HttpApiBase api = HttpApiBase.forItem(device);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * Builds the URL the way most commands below do. A short-lived DeviceInfoParam carries only
     * the device's IP and devStatus.security, buildDeviceUrl turns it into the command prefix, and
     * the command text is appended. devStatus must be non-null, because its security field is read
     * without a check.
     */
    public static void setInitialConfiguration(DeviceItem device, int source, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("null deviceItem exception"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        // With source 3 the appended text is "setInitialConfiguration:3".
        String command = String.format("setInitialConfiguration:%d", source);
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + command,
                callback
        );
    }

    /**
     * Hands device, name and callback unchanged to DeviceFirmwareApi.requestAsFlag. This method
     * adds no null check of its own, unlike the ResponseCallback methods around it.
     */
    public static void deleteEqSettings(DeviceItem device, String name, final RequestCallback callback) {
        DeviceFirmwareApi.requestAsFlag(device, name, callback);
    }

    /**
     * Fetches the property JSON. With slaveDevice set, the request goes through device using
     * refreshPropertyUrl with the slave's IP; otherwise it asks for device's own properties. The
     * reply is merged into the matching item's current devStatus, devStatus is replaced by the
     * result, and that merged property is what callback receives.
     */
    public static void refreshProperty(DeviceItem device, DeviceItem slaveDevice, final PropertyCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onFailure(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        StringBuffer urlBuilder = new StringBuffer();
        if (slaveDevice != null) {
            urlBuilder.append(BTCommandUrls.refreshPropertyUrl(device, slaveDevice.IP));
        } else {
            urlBuilder.append(BTCommandUrls.devicePropertyUrl(device));
        }

        // Sent with HttpHeaders.defaultHeaders, which most GET requests in this class do not use.
        api.getAsyncWithHeaders(
                HttpHeaders.defaultHeaders(),
                urlBuilder.toString(),
                new ResponseCallback() {
                    @Override
                    public void onError(Exception e) {
                        // super runs first, so the base ResponseCallback handles the error before
                        // the caller is told.
                        super.onError(e);
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        // A null payload becomes an Exception with message "err" and goes through
                        // this same overridden onError, so callback.onFailure still fires exactly
                        // once.
                        if (o == null) {
                            onError(new Exception("err"));
                            return;
                        }
                        ApiResponse response = (ApiResponse) o;
                        try {
                            DeviceProperty deviceProperty = null;
                            if (slaveDevice != null) {
                                if (slaveDevice != null) {
                                    // The slave's devStatus is replaced, not device's: the reply
                                    // describes the slave even though the request went through
                                    // device.
                                    deviceProperty = DeviceProperty.withJsonConvert(slaveDevice.devStatus, response.body);
                                    slaveDevice.devStatus = deviceProperty;
                                }
                            } else if (device != null) {
                                deviceProperty = DeviceProperty.withJsonConvert(device.devStatus, response.body);
                                device.devStatus = deviceProperty;
                            }

                            // Fallback when the merge produced no object: the body is parsed on
                            // its own, without a base property.
                            if (deviceProperty == null) {
                                deviceProperty = DeviceProperty.withJsonConvert(response.body);
                            }
                            if (callback != null) {
                                callback.onSuccess(response.body, deviceProperty);
                            }
                        } catch (Exception e) {
                            // Parse failures end here and go to callback.onFailure through
                            // onError. An exception thrown by callback.onSuccess inside the try is
                            // also caught here, so the caller then gets onFailure after its own
                            // onSuccess ran.
                            e.printStackTrace();
                            onError(e);
                        }
                    }
                }
        );
    }

    /**
     * Asks for the audio output status; callback receives the transport's result unparsed.
     */
    public static void getOutputStatus(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.audioOutputStatusUrl(device);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * name is handed to BTCommandUrls.deviceNameUrl unmodified; this method does not encode it.
     */
    public static void setDeviceName(DeviceItem device, String name, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.deviceNameUrl(device, name);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * One of several raw-command senders that differ only in the BTCommandUrls builder they use:
     * sendCommandRaw, sendCommandWithValue, sendEncodedCommand and sendCommand. sendEncodedCommand
     * also URI-encodes the text first, and sendCommand hands back a StringResultCallback instead.
     */
    public static void sendCommandWithParam(DeviceItem device, String command, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        api.getAsync(
                BTCommandUrls.commandWithParamUrl(device, command),
                callback
        );
    }

    /**
     * The outcome is only logged, and the caller gets no callback. The playback report is made
     * before the null check, so it is recorded even when device is null and no request is sent.
     */
    public static void startPlayPreset(DeviceItem device, int preset, String presetName) {
        TrackReporter.getInstance().reportPlayback(presetName, "", "preset");
        if (device == null) {
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.playPresetUrl(device, preset);
        api.getAsync(
                url,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        Logger2.error("MUZO-UI", "start play Preset success");
                    }

                    @Override
                    public void onError(Exception e) {
                        // A null exception is ignored rather than logged, so getMessage is never
                        // called on null.
                        if (e == null) {
                            return;
                        }
                        Logger2.error("MUZO-UI", "start play Preset failed: " + e.getMessage());
                    }
                }
        );
    }

    /**
     * index goes into audioSourceUrl as given; there is no range check here.
     */
    public static void setAudioSource(DeviceItem device, int index, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.audioSourceUrl(device, index);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * Starts a firmware update check on the device. Success and failure are only logged, and a
     * null device returns silently because there is no callback to tell.
     */
    public static void startCheckUpdate(DeviceItem device) {
        if (device == null) {
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.startCheckUpdateUrl(device);
        api.getAsync(
                url,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        Logger2.error("MUZO-UI", "startCheckUpdate success");
                    }

                    @Override
                    public void onError(Exception e) {
                        if (e == null) {
                            return;
                        }
                        Logger2.error("MUZO-UI", "startCheckUpdate failed: " + e.getLocalizedMessage());
                    }
                }
        );
    }

    /**
     * Reads the multiroom lead time that setMultiroomLeadTime writes. The reply reaches callback
     * unparsed.
     */
    public static void getMultiroomLeadTime(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        String command = "multiroom:ConfigGet:leadtime";
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + command,
                callback);
    }

    /**
     * command is appended after the colon without encoding; getNetworkPreferDns reads the setting
     * back.
     */
    public static void setNetworkPreferDns(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setNetworkPreferDNS:" + command,
                callback);
    }

    /**
     * Read side of setPowerModeTime, which wraps its value as JSON.
     */
    public static void getPowerModeTime(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getPowerModeTime",
                callback
        );
    }

    /**
     * command is the value placed after the colon; getAvsMusicHdEnable reads it back.
     */
    public static void setAvsMusicHdEnable(DeviceItem device, String command, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setAvsMusicHDEnable:" + command,
                callback
        );
    }

    /**
     * Reads the value that setChannelBalance writes; the reply is passed on unparsed.
     */
    public static void getChannelBalance(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getChannelBalance",
                callback
        );
    }

    /**
     * Firmware update information through BTCommandUrls.updateInfoUrl; the body is passed through
     * as received.
     */
    public static void getUpdateInfo(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        api.getAsync(
                BTCommandUrls.updateInfoUrl(device),
                callback);
    }

    /**
     * Output configuration query through BTCommandUrls.outputConfigUrl.
     */
    public static void getOutputConfig(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        api.getAsync(
                BTCommandUrls.outputConfigUrl(device),
                callback);
    }

    /**
     * command is appended after "setWlanConnectDisable:" unchanged.
     */
    public static void setWlanConnectDisable(DeviceItem device, String command, ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setWlanConnectDisable:" + command,
                callback
        );
    }

    /**
     * Finds the device by its Wi-Fi IP through findDevice, so devices known only to
     * WASlaveListDeviceManager work too. startBleScan starts the scan whose results this reads.
     */
    public static void getBleDiscoveryResult(String wifiIp, ResponseCallback callback) {
        final DeviceItem deviceItem = findDevice(wifiIp);
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getblediscoveryresult",
                callback
        );
    }

    /**
     * Read side of setMqaReceiverCap.
     */
    public static void getMqaReceiverCap(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        String command = "getMQAReceiverCap";
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + command,
                callback
        );
    }

    /**
     * Counterpart of eqOff and eqOffCommand, which both send "EQOff".
     */
    public static void eqOn(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQOn",
                callback
        );
    }

    /**
     * Fetches the voltage options list for the AUX input; the reply goes to callback as received.
     */
    public static void getAuxVoltageSupportList(DeviceItem item, final ResponseCallback callback) {
        if (item == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(item);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = item.IP;
        infoCache.security = item.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getAuxVoltageSupportList",
                callback
        );
    }

    /**
     * Read side of setSpdifInNoiseRemove.
     */
    public static void getSpdifInNoiseRemove(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        String command = "getSpdifInNoiseRemove";
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + command,
                callback
        );
    }

    /**
     * Write side of getEqLv2SourceBand; command follows the colon unchanged.
     */
    public static void setEqLv2SourceBand(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQSetLV2SourceBand:" + command,
                callback
        );
    }

    /**
     * Sends command through sendCommandRawUrl; whatever that builder does with the text is the
     * only shaping it gets.
     */
    public static void sendCommandRaw(DeviceItem device, String command, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        api.getAsync(
                BTCommandUrls.sendCommandRawUrl(device, command),
                callback
        );
    }

    /**
     * Unlike the rest of the class, posts a form directly to port 8008 at wifiIp through
     * HttpClient2. There is no DeviceItem lookup and no null check, so a null wifiIp becomes the
     * text "null" in the URL.
     */
    public static void saveWifi(String wifiIp, final ResponseCallback callback) {
        String url = String.format("http://%s:8008/setup/save_wifi", wifiIp);
        HttpClient2.getInstance().postForm(url, callback);
    }

    /**
     * Paired with enableUsageReport; the two differ only in the Cast command word.
     */
    public static void disableUsageReport(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("null deviceItem exception"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "Cast:DisableUsageReport",
                callback
        );
    }

    /**
     * data is passed to deviceSettingWriteUrl as given.
     */
    public static void setDeviceSetting(DeviceItem device, String data, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        api.getAsync(
                BTCommandUrls.deviceSettingWriteUrl(device, data),
                callback
        );
    }

    /**
     * Write side of getEqLv2Band; command is appended after the colon.
     */
    public static void setEqLv2Band(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQSetLV2Band:" + command,
                callback
        );
    }

    /**
     * Read side of setButtonEnable.
     */
    public static void getButtonEnable(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "Button_Enable_GET",
                callback
        );
    }

    /**
     * true sends "setSpdifAutoSenseEnable:1" and false sends "setSpdifAutoSenseEnable:0". A null
     * device is reported by sendCommand through onFailure.
     */
    public static void setSpdifAutoSenseEnable(DeviceItem device, boolean enable, final StringResultCallback callback) {
        String command = String.format("setSpdifAutoSenseEnable:%d", !enable ? 0 : 1);
        DeviceSettingAction.sendCommand(device, command, callback);
    }

    /**
     * id follows "EQSourceSave:" unchanged.
     */
    public static void saveEqSource(DeviceItem device, String id, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQSourceSave:" + id,
                callback
        );
    }

    /**
     * Read side of setAvsMusicHdEnable.
     */
    public static void getAvsMusicHdEnable(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getAvsMusicHDEnable",
                callback
        );
    }

    /**
     * Read side of setLedSwitch.
     */
    public static void getLedSwitch(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "LED_SWITCH_GET",
                callback
        );
    }

    /**
     * item picks the command by comparing it with the port-type constants of AudioOutputPorts:
     * SPDIF out, coaxial out or AUX in. Each port has its own max-capability command, with data
     * appended after the colon; getMaxCapability reads the same three.
     */
    public static void setMaxCapability(DeviceItem device, String data, int item, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        String url = "";
        if (item == AudioOutputPorts.INSTANCE.getSpdifOutType()) {
            url = HttpApiBase.buildDeviceUrl(infoCache) + "setSpdifOutMaxCap:" + data;
        } else if (item == AudioOutputPorts.INSTANCE.getCoaxOutType()) {
            url = HttpApiBase.buildDeviceUrl(infoCache) + "setCoaxOutMaxCap:" + data;
        } else if (item == AudioOutputPorts.INSTANCE.getAuxInType()) {
            url = HttpApiBase.buildDeviceUrl(infoCache) + "setAuxInMaxCap:" + data;
        }
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * Write side of getReloadButton; data follows the colon unchanged.
     */
    public static void updateReloadButton(DeviceItem device, String data, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "Reload_Button_UPDATE:" + data,
                callback
        );
    }

    /**
     * Sends the query with the "getNew" prefix. The matching setter, setAudioOutputHardwareMode,
     * writes through one of two prefixes depending on the device's project.
     */
    public static void getAudioOutputHardwareMode(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        String command = "getNewAudioOutputHardwareMode";
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + command,
                callback
        );
    }

    /**
     * A device whose pendSlave is "slave" is addressed through its master, found by the UUID in
     * Router, with the master's IP in the URL. If the master is not known, the method returns
     * without sending and without calling callback, so a caller waiting on it gets no answer.
     */
    public static void setPlayMode(DeviceItem device, int mode, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.playModeUrl(device, mode);
        // pendSlave must be non-null here, because equals is called on it.
        if (device.pendSlave.equals("slave")) {
            DeviceItem masterDevice = UpnpDeviceManager.getInstance().getDeviceItemByUuid(device.Router);
            if (masterDevice == null) {
                return;
            }
            url = BTCommandUrls.playModeUrlForSlave(device, masterDevice.IP, mode);
        }
        api.getAsync(
                url,
                callback
        );
    }

    public static void getAutoSenseEnable(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        String command = "getAutoSenseEnable";
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + command,
                callback
        );
    }

    public static void getEqLv2SourceBand(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQGetLV2SourceBand:" + command,
                callback
        );
    }

    public static void getSoftwareInfo(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.softwareInfoUrl(device);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * Legacy timezone write. setTimezone(device, force, callback) uses it for devices without
     * tz_info_ver 1.0 or later, passing the current offset with dst false. BTCommandUrls turns the
     * float offset into the URL.
     */
    public static void setTimezone(DeviceItem device, float timezone, boolean dst, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.timezoneUrl(device, timezone);
        if (dst) {
            url = url + ":0";
        }
        Logger2.debug("Device-Setting", "setTimezone: deviceName=" + device.ssidName + ", url=" + url);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * Paired with disableCast; both append a Cast command word to the device prefix.
     */
    public static void enableCast(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("null deviceItem exception"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "Cast:EnableCast",
                callback
        );
    }

    /**
     * getSilenceUpgradeTime reads back the window this writes; the URL is logged before sending.
     */
    public static void setMvRemoteSilenceUpdateTime(DeviceItem device, String data, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.mvRemoteSilenceUpdateTimeUrl(device, data);
        Logger2.debug("UPnP", "DeviceSettingAction:setMvRemoteSilenceUpdateTime: " + url);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * Goes through sendCommand, so the reply arrives as the raw body string and a null device is
     * reported through onFailure.
     */
    public static void getSpdifAutoSenseEnable(DeviceItem device, final StringResultCallback callback) {
        String command = "getSpdifAutoSenseEnable";
        DeviceSettingAction.sendCommand(device, command, callback);
    }

    /**
     * Read side of setOutputVoltage.
     */
    public static void getOutputVoltage(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        String command = "getOutputVoltage";
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + command,
                callback
        );
    }

    /**
     * delay is written as a decimal int, so 120 gives "SetSyncPlayExtraDelay:120".
     * getSyncPlayExtraDelay reads it back.
     */
    public static void setSyncPlayExtraDelay(DeviceItem deviceItem, int delay, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("SetSyncPlay device item is null."));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        String command = "SetSyncPlayExtraDelay:" + delay;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + command,
                callback);
    }

    /**
     * Takes an IP instead of an item and looks it up only in UpnpDeviceManager, without the
     * WASlaveListDeviceManager fallback of findDevice. An unknown IP is reported as "device item
     * null".
     */
    public static void getChannelMode(String deviceIp, final ResponseCallback callback) {
        final DeviceItem deviceItem = UpnpDeviceManager.getInstance().findDeviceItemByIp(deviceIp);
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getChannelMode",
                callback
        );
    }

    /**
     * Write side of getButtonEnable; data follows the colon unchanged.
     */
    public static void setButtonEnable(DeviceItem device, String data, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "Button_Enable_SET:" + data,
                callback
        );
    }

    /**
     * Chooses between the Ethernet and Wi-Fi static-IP commands by the apcli0 address in
     * devStatus, then builds one colon-separated command from ip.
     */
    public static void setStaticIp(DeviceItem deviceItem, ConfigureIPParam ip, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        String apcli0 = deviceItem.devStatus.apcli0;
        String command;
        // No wireless client address means the device is on Ethernet
        if (TextUtils.equals(apcli0, "0.0.0.0")
                || TextUtils.isEmpty(apcli0)) {
            command = "setEthStaticIp";
        } else {
            command = "setWlanStaticIp";
        }
        // With address A, getPort value P, gateway G and DNS D on Wi-Fi, this gives
        // "setWlanStaticIp:ipAddr=A/P:gateWay=G:dnsServer=D". Each value is inserted verbatim.
        command = String.format("%s:ipAddr=%s/%s:gateWay=%s:dnsServer=%s", command, ip.getAddr(), ip.getPort(), ip.getGateWay(), ip.getDnsServer());
        String url = HttpApiBase.buildDeviceUrl(infoCache) + command;
        Logger2.error("Device-Setting", "setStaticIP:url " + url);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * The prefix depends on a project check on DeviceProperty, so the same command text can go out
     * under two different command words.
     */
    public static void setAudioOutputHardwareMode(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        // When DeviceProperty's check on project is true, command follows
        // "setAudioOutputHardwareMode:"; otherwise it goes out after "GNOTIFY=KeyEvent:".
        String remark = DeviceProperty.isWiiMNotMiniDevice(deviceItem.project) ? "setAudioOutputHardwareMode:" : "GNOTIFY=KeyEvent:";
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + remark + command,
                callback
        );
    }

    /**
     * true sends "setAuxAutoSenseEnable:1" and false sends "setAuxAutoSenseEnable:0". A null
     * device is handled by sendCommand.
     */
    public static void setAuxAutoSenseEnable(DeviceItem device, boolean enable, final StringResultCallback callback) {
        String command = String.format("setAuxAutoSenseEnable:%d", !enable ? 0 : 1);
        DeviceSettingAction.sendCommand(device, command, callback);
    }

    /**
     * Write side of getPhonoModeSwitch.
     */
    public static void setPhonoModeSwitch(DeviceItem deviceItem, String data, ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "PHONO_MODE_SWITCH_SET:" + data,
                callback
        );
    }

    /**
     * Read side of setDnsConfig.
     */
    public static void getDnsConfig(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getDnsConfig",
                callback
        );
    }

    /**
     * command is the lead-time value appended after "leadtime:"; getMultiroomLeadTime reads it
     * back.
     */
    public static void setMultiroomLeadTime(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "multiroom:ConfigSet:leadtime:" + command,
                callback
        );
    }

    /**
     * Same as sendCommandWithFlag with enable fixed to false.
     */
    public static void requestCommandWithFlagFromFirmware(DeviceItem device, String command, final RequestCallback callback) {
        DeviceFirmwareApi.requestCommandWithFlag(device, command, false, callback);
    }

    /**
     * Write side of getWlanBandConfig; the string passed in is appended unchanged.
     */
    public static void setWlanBandConfig(DeviceItem deviceItem, String gateWay, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setWlanBandConfig:" + gateWay,
                callback
        );
    }

    /**
     * Read side of the room-correction commands that setRoomCorrectionEnabled, setRoomCorrectionLr
     * and setRoomCorrectionRr send.
     */
    public static void getRoomCorrection(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "RoomCorrGet",
                callback
        );
    }

    /**
     * Read side of setLightOperationBrightConfig.
     */
    public static void getLightOperationBrightConfig(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getLightOperationBrightConfig",
                callback
        );
    }

    /**
     * Write side of getPlayModeVolumeEnable.
     */
    public static void setPlayModeVolumeEnable(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setPlayModeVolumeEnable:" + command,
                callback
        );
    }

    /**
     * One of the few GET requests sent with HttpHeaders.defaultHeaders; callback receives the
     * reply unchanged.
     */
    public static void getDeviceConfig(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.deviceConfigUrl(device);
        api.getAsyncWithHeaders(
                HttpHeaders.defaultHeaders(),
                url,
                callback
        );
    }

    /**
     * Passes the access-point list to callback as received. scanApList fetches a list through
     * apListUrl, repairs a truncated body and parses the entries.
     */
    public static void getApFullList(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("null deviceItem exception"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "wlanGetApFullList",
                callback
        );
    }

    /**
     * Detail query through BTCommandUrls.deviceDetailUrl.
     */
    public static void getDeviceDetail(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        api.getAsync(
                BTCommandUrls.deviceDetailUrl(device),
                callback
        );
    }

    /**
     * Write side of getOutputVoltage; position is appended as a decimal int.
     */
    public static void setOutputVoltage(DeviceItem deviceItem, int position, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        String command = "setOutputVoltage:" + position;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + command,
                callback
        );
    }

    /**
     * Fetches the EQ list; the body reaches callback unparsed.
     */
    public static void getEqList(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQGetList",
                callback
        );
    }

    /**
     * Uses the same three-way port selection as setMaxCapability, with the get commands built on
     * the buildDeviceUrl prefix.
     */
    public static void getMaxCapability(DeviceItem device, int item, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        String command = "";
        if (item == AudioOutputPorts.INSTANCE.getSpdifOutType()) {
            command = "getSpdifOutMaxCap";
            command = HttpApiBase.buildDeviceUrl(infoCache) + command;
        } else if (item == AudioOutputPorts.INSTANCE.getCoaxOutType()) {
            command = "getCoaxOutMaxCap";
            command = HttpApiBase.buildDeviceUrl(infoCache) + command;
        } else if (item == AudioOutputPorts.INSTANCE.getAuxInType()) {
            command = "getAuxInMaxCap";
            command = HttpApiBase.buildDeviceUrl(infoCache) + command;
        }
        api.getAsync(
                command,
                callback
        );
    }

    /**
     * data is handed to eqSettingUrl unchanged.
     */
    public static void setEqSetting(DeviceItem device, String data, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.eqSettingUrl(device, data);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * Paired with disableUsageReport.
     */
    public static void enableUsageReport(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("null deviceItem exception"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "Cast:EnableUsageReport",
                callback
        );
    }

    /**
     * Read side of updateReloadButton.
     */
    public static void getReloadButton(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "Reload_Button_GET",
                callback
        );
    }

    /**
     * Write side of getSoftMute; data follows the colon unchanged.
     */
    public static void setSoftMute(DeviceItem device, String data, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setSoftMute:" + data,
                callback
        );
    }

    /**
     * command follows "EQSetChannelMode:" unchanged.
     */
    public static void setEqChannelMode(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQSetChannelMode:" + command,
                callback
        );
    }

    /**
     * Read side of setWlanBandConfig.
     */
    public static void getWlanBandConfig(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        String command = "getWlanBandConfig";
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + command,
                callback
        );
    }

    /**
     * Takes the value as a string. setSpdifAutoSenseEnable and setAuxAutoSenseEnable instead take
     * a boolean and go through sendCommand.
     */
    public static void setAutoSenseEnable(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setAutoSenseEnable:" + command,
                callback
        );
    }

    /**
     * Write side of getLightOperationBrightConfig.
     */
    public static void setLightOperationBrightConfig(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setLightOperationBrightConfig:" + command,
                callback
        );
    }

    /**
     * Read side of setPhonoModeSwitch.
     */
    public static void getPhonoModeSwitch(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "PHONO_MODE_SWITCH_GET",
                callback
        );
    }

    /**
     * Write side of getIpv6Enable.
     */
    public static void setIpv6Enable(DeviceItem device, String data, ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setIPV6Enable:" + data,
                callback
        );
    }

    /**
     * Wraps the transport callback so the caller gets only ApiResponse.body as a string. The body
     * is logged before it is handed on.
     */
    public static void getSleepTimer(DeviceItem device, final StringCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onFailure(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.sleepTimerUrl(device);
        api.getAsync(
                url,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // A null payload becomes an "err" exception through onError, so
                        // callback.onFailure still fires.
                        if (o == null) {
                            onError(new Exception("err"));
                            return;
                        }
                        ApiResponse response = (ApiResponse) o;
                        Logger2.error("Device", "getSleepTimer:result:" + response.body);
                        if (callback != null) {
                            callback.onSuccess(response.body);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                }
        );
    }

    /**
     * Paired with enableCast.
     */
    public static void disableCast(DeviceItem device, final ResponseCallback callback) {

        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("null deviceItem exception"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "Cast:Disable",
                callback
        );
    }

    /**
     * Read side of setSoftMute.
     */
    public static void getSoftMute(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getSoftMute",
                callback
        );
    }

    /**
     * url must already be complete: it is sent as given, and only the choice of client depends on
     * deviceItem.
     */
    public static void sendUrl(DeviceItem deviceItem, String url, ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        api.getAsync(
                url,
                callback
        );
    }


    /**
     * Write side of getSpdifInNoiseRemove.
     */
    public static void setSpdifInNoiseRemove(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setSpdifInNoiseRemove:" + command,
                callback
        );
    }

    /**
     * Read side of setWlanRoamConfig.
     */
    public static void getWlanRoamConfig(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getWlanRoamConfig",
                callback
        );
    }

    /**
     * Fetches the main/sub extra delay; the reply goes to callback unparsed.
     */
    public static void getMainSubExtraDelay(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getMainSubExtraDelay",
                callback
        );
    }

    /**
     * Finds the device by Wi-Fi IP through findDevice, as the other BLE calls do; command is
     * appended after "blehidpair:" unchanged.
     */
    public static void pairBleHid(String wifiIp, String command, ResponseCallback callback) {
        final DeviceItem deviceItem = findDevice(wifiIp);
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "blehidpair:" + command,
                callback
        );
    }

    /**
     * Network status through BTCommandUrls.networkStatusUrl.
     */
    public static void getNetworkStatus(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.networkStatusUrl(device);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * Passes id to DeviceFirmwareApi.requestAsOk, the same helper closeEq calls with "EQOff".
     */
    public static void loadEqSettings(DeviceItem device, String id, final RequestCallback callback) {
        DeviceFirmwareApi.requestAsOk(device, id, callback);
    }

    /**
     * Write side of getChannelBalance.
     */
    public static void setChannelBalance(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setChannelBalance:" + command,
                callback
        );
    }

    /**
     * on goes to deviceOnUrl, which builds the power command.
     */
    public static void setDeviceOn(DeviceItem device, boolean on, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.deviceOnUrl(device, on);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * First of the EQv2 commands: load, list, source load, rename and delete all append their
     * argument after the command word unchanged.
     */
    public static void loadEqV2(DeviceItem deviceItem, String data, ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQv2Load:" + data,
                callback
        );
    }

    /**
     * command selects what the EQv2 list covers; it follows the colon as given.
     */
    public static void getEqV2List(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQv2GetList:" + command,
                callback
        );
    }

    /**
     * command follows "EQv2SourceLoad:" unchanged.
     */
    public static void loadEqV2Source(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQv2SourceLoad:" + command,
                callback
        );
    }

    /**
     * name is handed to eqSourceNameUrl unmodified.
     */
    public static void setEqSourceName(DeviceItem device, String name, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.eqSourceNameUrl(device, name);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * Fetches network health; the body goes to callback as received.
     */
    public static void getNetworkHealth(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getNetworkHealth",
                callback
        );
    }

    /**
     * Read side of setEqBand.
     */
    public static void getEqBand(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQGetBand",
                callback
        );
    }

    /**
     * source goes into inputSourceUrl as given.
     */
    public static void setInputSource(DeviceItem device, int source, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.inputSourceUrl(device, source);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * Sends the same "EQOff" command as eqOff.
     */
    public static void eqOffCommand(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQOff",
                callback
        );
    }

    /**
     * Write side of getLedSwitch.
     */
    public static void setLedSwitch(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "LED_SWITCH_SET:" + command,
                callback
        );
    }

    /**
     * Read side of setSubLpf.
     */
    public static void getSubLpf(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        String command = "getSubLPF";
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + command,
                callback
        );
    }

    /**
     * scanTime is appended as an int; getBleDiscoveryResult and getBleDiscoveryResultByMac read
     * the results afterwards.
     */
    public static void startBleScan(String wifiIp, int scanTime, final ResponseCallback callback) {
        final DeviceItem deviceItem = findDevice(wifiIp);
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "startblescan:" + scanTime,
                callback
        );
    }

    /**
     * data follows "EQSourceOff:" unchanged.
     */
    public static void setEqSourceOff(DeviceItem deviceItem, String data, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQSourceOff:" + data,
                callback
        );

    }

    /**
     * Clears all BLE HID pairings on the device, which is found through findDevice.
     */
    public static void removeAllBleHid(String wifiIp, ResponseCallback callback) {
        final DeviceItem deviceItem = findDevice(wifiIp);
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "blehidremoveall",
                callback
        );
    }

    /**
     * Write side of getWlanRoamConfig.
     */
    public static void setWlanRoamConfig(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setWlanRoamConfig:" + command,
                callback
        );
    }

    /**
     * Read side of setIpv6Enable.
     */
    public static void getIpv6Enable(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        String command = "getIPV6Enable";
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + command,
                callback
        );
    }

    /**
     * Fetches the scanned access-point list and parses it into ApScanItem objects. A body cut off
     * in the middle of an entry is first repaired so that the complete entries before the cut can
     * still be read.
     */
    public static void scanApList(final DeviceItem device, final ApScanCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onFailure(new Exception("device item null"));
            }
            return;
        }

        // The device is recorded before the request is sent, and only while
        // AppConfig.apListLogEnabled is set.
        if (AppConfig.apListLogEnabled) {
            ApLogCollector.getInstance().record(device);
        }

        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.apListUrl(device);
        api.getAsync(
                url,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        if (o == null) {
                            onError(new Exception("err"));
                            return;
                        }
                        ApiResponse response = (ApiResponse) o;

                        // A null body is treated as empty, so the repair and the parse below never
                        // work on a null string.
                        String resultString = response.body != null ? response.body : "";
                        try {
                            // This parse only tests whether the body is valid JSON; the resulting
                            // object is thrown away.
                            new JSONObject(resultString);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Repair a truncated list by closing it after the last complete entry
                            int pos = resultString.lastIndexOf("},");
                            // Example: a body ending in {"aplist":[{...},{...},{"ss is cut just
                            // after the "}" of the second entry, and "]}" is appended, leaving a
                            // list of the two complete entries. With no "}," anywhere, the body
                            // stays as it is and the parse below fails.
                            if (pos != -1) {
                                String tmpStr = resultString.substring(0, pos + 1);
                                resultString = tmpStr + "]" + "}";
                            }
                        }

                        // Entries that do not map to ApScanItem are skipped one at a time. If the
                        // object or its aplist array cannot be read at all, the list stays empty,
                        // and onSuccess is still called.
                        ArrayList<ApScanItem> itemlist = new ArrayList<ApScanItem>();
                        try {
                            JSONArray jsonArray = new JSONObject(resultString).getJSONArray("aplist");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    ApScanItem item = GsonUtil.parseJsonToBean2(jsonArray.getJSONObject(i).toString(), ApScanItem.class);
                                    itemlist.add(item);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (callback != null) {
                            // resultString may be the repaired text rather than the raw body.
                            callback.onSuccess(resultString, itemlist);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                }
        );
    }

    /**
     * Goes through sendCommand, so the raw body comes back as a string.
     */
    public static void getAuxAutoSenseEnable(DeviceItem device, final StringResultCallback callback) {
        String command = "getAuxAutoSenseEnable";
        DeviceSettingAction.sendCommand(device, command, callback);
    }

    /**
     * Hands device, command, enable and callback unchanged to
     * DeviceFirmwareApi.requestCommandWithFlag.
     */
    public static void sendCommandWithFlag(DeviceItem device, String command, boolean enable, final RequestCallback callback) {
        DeviceFirmwareApi.requestCommandWithFlag(device, command, enable, callback);
    }

    /**
     * Sends the reboot timer command with the fixed argument 1.
     */
    public static void startRebootTimer(DeviceItem device, ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "StartRebootTime:1",
                callback);
    }

    /**
     * Refreshes device's properties, replaces devStatus with the merged result, and sets the
     * version-update flag in devInfoExt before calling back.
     */
    public static void refreshDeviceProperty(final DeviceItem device, final PropertyCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onFailure(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.devicePropertyUrl(device);
        api.getAsync(
                url,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        if (o == null) {
                            onError(new Exception("err"));
                            return;
                        }
                        ApiResponse response = (ApiResponse) o;
                        try {
                            DeviceProperty deviceProperty = null;
                            if (device != null) {
                                deviceProperty = DeviceProperty.withJsonConvert(device.devStatus, response.body);
                                // devStatus is assigned before the flag update. If devInfoExt is
                                // null, the resulting exception is caught below and reported
                                // through onFailure, but devStatus has already been replaced.
                                device.devStatus = deviceProperty;
                                // hasNewVersion true stores 1 and false stores 0.
                                device.devInfoExt.setVerUpdateFlag(deviceProperty.hasNewVersion() ? 1 : 0);
                            } else {
                                deviceProperty = DeviceProperty.withJsonConvert(response.body);
                            }

                            if (callback != null) {
                                callback.onSuccess(response.body, deviceProperty);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An exception from callback.onSuccess is caught here too, so the
                            // caller can get onFailure after onSuccess.
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                }
        );
    }

    /**
     * Write side of getEqBand.
     */
    public static void setEqBand(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQSetBand:" + command,
                callback
        );
    }

    /**
     * mode goes into soundModeUrl as given.
     */
    public static void setSoundMode(DeviceItem device, int mode, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.soundModeUrl(device, mode);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * Read side of setUiConfig.
     */
    public static void getUiConfig(DeviceItem deviceItem, ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "get_ui_config",
                callback
        );
    }

    /**
     * Write side of getPlayModeVolumeValue.
     */
    public static void setPlayModeVolumeValue(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setPlayModeVolumeValue:" + command,
                callback
        );

    }

    /**
     * Rename step of the EQv2 family; command carries the names in whatever form the device
     * expects.
     */
    public static void renameEqV2(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQv2Rename:" + command,
                callback
        );
    }

    /**
     * id follows "EQLoad:" unchanged.
     */
    public static void loadEq(DeviceItem device, String id, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQLoad:" + id,
                callback
        );
    }

    /**
     * Handles slave devices the same way setPlayMode does. A slave is addressed through the master
     * found via Router, and if the master is unknown the method returns without sending and
     * without calling callback.
     */
    public static void getDeviceStatusInfo(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.deviceStatusInfoUrl(device);

        if (device.pendSlave.equals("slave")) {
            DeviceItem masterDevice = UpnpDeviceManager.getInstance().getDeviceItemByUuid(device.Router);
            if (masterDevice == null) {
                return;
            }
            url = BTCommandUrls.deviceStatusInfoUrlForSlave(device, masterDevice.IP);
        }
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * time goes into shutDownUrl; the reply body is handed over as a string.
     */
    public static void shutDownDevice(DeviceItem device, int time, final StringCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onFailure(new Exception("shut down device null exception"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.shutDownUrl(device, time);
        api.getAsync(
                url,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        if (o == null) {
                            onError(new Exception("err"));
                            return;
                        }
                        ApiResponse response = (ApiResponse) o;
                        if (callback != null) {
                            callback.onSuccess(response.body);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                }
        );
    }

    /**
     * Sends the phone's offset, DST flag and zone ID in one request. setTimezone(device, force,
     * callback) chooses this form for devices with tz_info_ver 1.0 or later.
     */
    public static void setTimezoneEx(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String phoneTimezoneStr;
        // Pattern ".#" with US symbols always uses '.' as the decimal separator and shows at most
        // one fractional digit, whatever the phone's locale. So 5.5 gives "5.5", 8.0 gives "8" and
        // 0.5 gives ".5".
        DecimalFormat format = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US));
        DecimalFormatSymbols ds = new DecimalFormatSymbols(Locale.US);
        ds.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(ds);

        TimeZone tz = TimeZone.getDefault();
        float phoneTimezone = TimezoneUtils.getPhoneTimezone();
        // The flag is "1" whenever the current DST offset is non-zero and "0" otherwise.
        String phoneTimezoneDls = 0 == TimezoneUtils.getDstOffset() ? "0" : "1";
        phoneTimezoneStr = format.format(phoneTimezone);
        // tz.getID() adds the phone's zone identifier next to the numeric offset.
        String url = BTCommandUrls.timezoneExUrl(device, phoneTimezoneStr, phoneTimezoneDls, tz.getID());
        Logger2.debug("Device-Setting", "setTimezoneEx: deviceName=" + device.ssidName + ", url=" + url);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * Status query through deviceStatusUrl; it needs no master lookup, unlike getDeviceStatusInfo.
     */
    public static void getDeviceStatus(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.deviceStatusUrl(device);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * Read side of setPlayModeVolumeEnable.
     */
    public static void getPlayModeVolumeEnable(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getPlayModeVolumeEnable",
                callback
        );
    }

    /**
     * Finds the device through findDevice and asks for the BLE HID status.
     */
    public static void getBleDiscoveryResultByMac(String wifiIp, ResponseCallback callback) {
        final DeviceItem deviceItem = findDevice(wifiIp);
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getblehidstatus",
                callback
        );
    }

    /**
     * Write side of getSubLpf.
     */
    public static void setSubLpf(DeviceItem deviceItem, String data, ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setSubLPF:" + data,
                callback
        );
    }

    /**
     * Wraps the value in a one-field JSON object before sending. The full URL goes to the Android
     * log.
     */
    public static void setPowerModeTime(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        // With command "15" this gives setPowerModeTime:{"idleInterval":"15" }. The value is
        // always quoted as a string and inserted without escaping.
        command = String.format("setPowerModeTime:{\"idleInterval\":\"%s\" }", command);

        String url = HttpApiBase.buildDeviceUrl(infoCache) + command;
        Log.i("setPowerModeTime", "url=" + url);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * id follows "EQChangeSourceFX:" unchanged.
     */
    public static void changeEqSourceFx(DeviceItem device, String id, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQChangeSourceFX:" + id,
                callback
        );
    }

    /**
     * Same command as eqOffCommand.
     */
    public static void eqOff(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQOff",
                callback
        );
    }

    /**
     * Write side of getMqaReceiverCap.
     */
    public static void setMqaReceiverCap(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setMQAReceiverCap:" + command,
                callback
        );
    }

    /**
     * id follows "EQChangeFX:" unchanged.
     */
    public static void changeEqFx(DeviceItem device, String id, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQChangeFX:" + id,
                callback
        );
    }

    /**
     * The only raw-command sender that encodes its text before building the URL.
     */
    public static void sendEncodedCommand(DeviceItem device, String command, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        // Uri.encode percent-encodes everything except letters, digits and a few unreserved marks,
        // so "a b:c" becomes "a%20b%3Ac".
        String encodedCommand = Uri.encode(command);
        String url = BTCommandUrls.encodedCommandUrl(device, encodedCommand);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * The boolean selects between two command words instead of passing a value.
     */
    public static void setRoomCorrectionEnabled(DeviceItem device, boolean enable, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        String command = enable ? "RoomCorrOn" : "RoomCorrOff";
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + command,
                callback
        );
    }

    /**
     * data follows "RoomCorrSet:" unchanged.
     */
    public static void setRoomCorrectionLr(DeviceItem device, String data, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "RoomCorrSet:" + data,
                callback
        );
    }

    /**
     * data follows "RoomCorrSetLR:" unchanged.
     */
    public static void setRoomCorrectionRr(DeviceItem device, String data, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "RoomCorrSetLR:" + data,
                callback
        );
    }

    /**
     * Like getChannelMode, takes an IP and looks it up only in UpnpDeviceManager; position is
     * appended as an int.
     */
    public static void setChannelMode(String ip, int position, final ResponseCallback callback) {
        final DeviceItem deviceItem = UpnpDeviceManager.getInstance().findDeviceItemByIp(ip);
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setChannelMode:" + position,
                callback
        );
    }

    /**
     * position is appended as a decimal int.
     */
    public static void setVolumeControl(DeviceItem deviceItem, int position, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setVolumeControl:" + position,
                callback
        );
    }

    /**
     * data follows "EQSave:" unchanged.
     */
    public static void saveEq(DeviceItem deviceItem, String data, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }

        HttpApiBase api = HttpApiBase.forItem(deviceItem);

        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;

        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQSave:" + data,
                callback
        );
    }

    /**
     * Unlike refreshDeviceProperty, this parses the reply onto the current devStatus but does not
     * assign the result back, so the DeviceItem keeps its old state.
     */
    public static void getDeviceProperty(final DeviceItem device, final PropertyCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onFailure(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.devicePropertyUrl(device);
        api.getAsync(
                url,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        if (o == null) {
                            onError(new Exception("err"));
                            return;
                        }
                        ApiResponse response = (ApiResponse) o;
                        try {
                            DeviceProperty deviceProperty;
                            if (device != null) {
                                deviceProperty = DeviceProperty.withJsonConvert(device.devStatus, response.body);
                            } else {
                                deviceProperty = DeviceProperty.withJsonConvert(response.body);
                            }

                            if (callback != null) {
                                callback.onSuccess(response.body, deviceProperty);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                }
        );
    }

    /**
     * Asks whether the device's name can be changed; the reply goes to callback unparsed.
     */
    public static void getDeviceNameChangeable(DeviceItem deviceItem, ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getDeviceNameChangeable",
                callback
        );
    }

    /**
     * Audio information through BTCommandUrls.audioInfoUrl.
     */
    public static void getAudioInfo(DeviceItem device, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.audioInfoUrl(device);
        api.getAsync(
                url,
                callback
        );
    }

    /**
     * Picks the mode index from whether command is empty, then passes both to inputModeUrl.
     */
    public static void setInputMode(DeviceItem device, String command, ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        // midex is 1 when command has text and 0 for an empty string. command must not be null,
        // because length() is called on it.
        int midex = command.length() > 0 ? 1 : 0;
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.inputModeUrl(device, midex, command);
        api.getAsync(
                url,
                callback
        );

    }

    /**
     * UpnpDeviceManager is searched first; only a miss falls back to WASlaveListDeviceManager.
     * null comes back when neither knows the IP.
     */
    private static DeviceItem findDevice(String ip) {
        DeviceItem di = UpnpDeviceManager.getInstance().findDeviceItemByIp(ip);
        if (di == null) {
            di = WASlaveListDeviceManager.getInstance().getDeviceByIp(ip);
        }
        return di;
    }

    /**
     * Adapts the transport callback to StringResultCallback and hands over ApiResponse.body
     * unparsed. setSpdifAutoSenseEnable, setAuxAutoSenseEnable, their getters and sendEqCommand
     * all go through here.
     */
    public static void sendCommand(DeviceItem deviceItem, String command, final StringResultCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onFailure(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        api.getAsync(
                BTCommandUrls.commandUrl(deviceItem, command),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // super runs first, so the base class handles the result before the null
                        // check.
                        super.onSuccess(o);
                        if (o == null) {
                            onError(new Exception("err"));
                            return;
                        }
                        ApiResponse response = (ApiResponse) o;
                        if (callback != null) {
                            callback.onSuccess(response.body);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                }
        );
    }

    /**
     * Fetches properties straight from an IP, choosing HttpsClient or HttpClient2 by isHttps,
     * without needing a DeviceItem. The result is merged onto a known item's devStatus if there is
     * one, but never written back.
     */
    public static void fetchDeviceProperty(String deviceIp, boolean isHttps, final DeviceSettingAction.PropertyCallback callback) {
        HttpApiBase api = null;
        if (isHttps) {
            api = HttpsClient.getInstance();
        } else {
            api = HttpClient2.getInstance();
        }
        String url = BTCommandUrls.devicePropertyUrlByScheme(deviceIp, isHttps);
        api.getAsync(
                url,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {

                        if (o == null) {
                            onError(new Exception("err"));
                            return;
                        }
                        ApiResponse response = (ApiResponse) o;
                        try {
                            // The lookup runs when the reply arrives, so it sees the device list
                            // as it is at that moment. An unknown IP means the body is parsed
                            // without a base property.
                            DeviceItem item = UpnpDeviceManager.getInstance().findDeviceItemByIp(deviceIp);
                            DeviceProperty deviceProperty;
                            if (item != null) {
                                deviceProperty = DeviceProperty.withJsonConvert(item.devStatus, response.body);
                            } else {
                                deviceProperty = DeviceProperty.withJsonConvert(response.body);
                            }
                            if (callback != null) {
                                callback.onSuccess(response.body, deviceProperty);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger2.info("MUZO-UI", "DeviceProperty==>failure==>" + e.getMessage());

                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                }
        );
    }

    /**
     * Reads the battery level and stores it in devInfoExt; no callback is involved, and failures
     * leave the stored value unchanged. The string is looked up through getDeviceItemByUuid.
     */
    public static void updateBatteryPercent(String deviceIp) {
        final DeviceItem deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceIp);
        if (deviceItem == null) {
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        api.getAsync(
                BTCommandUrls.batteryUrl(deviceItem),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        // Any payload that is not an ApiResponse is ignored.
                        if (o == null || !(o instanceof ApiResponse)) {
                            return;
                        }
                        ApiResponse response = (ApiResponse) o;
                        String percentStr = response.body;
                        // Example: a body containing "capacity: 85%" is cut to start at
                        // "capacity:", the label and '%' are removed, and trimming leaves "85",
                        // which is stored as 85.
                        int p1 = percentStr.indexOf("capacity:");
                        if (p1 < 0) {
                            return;
                        }
                        percentStr = percentStr.substring(p1);
                        percentStr = percentStr.replace("capacity:", "");
                        percentStr = percentStr.replace("%", "");
                        percentStr = percentStr.trim();

                        try {
                            // If anything non-numeric remains after the label, such as further
                            // text, Integer.valueOf throws, the exception is swallowed, and the
                            // stored percent stays as it was.
                            Integer percent = Integer.valueOf(percentStr);
                            DeviceInfoExt ext = deviceItem.devInfoExt;
                            if (ext != null) {
                                ext.setBatteryPercent(percent);
                            }

                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }
                }
        );
    }

    /**
     * Read side of setSyncPlayExtraDelay.
     */
    public static void getSyncPlayExtraDelay(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "GetSyncPlayExtraDelay",
                callback
        );
    }

    /**
     * Delete step of the EQv2 family.
     */
    public static void deleteEqV2Preset(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQv2Delete:" + command,
                callback
        );
    }

    /**
     * Returns without calling callback when deviceIp is empty. Otherwise the client is chosen from
     * scheme, and the reply is merged onto the devStatus of any item known by that IP, without
     * being written back.
     */
    public static void fetchDevicePropertyByScheme(final String deviceIp, String scheme, final DeviceSettingAction.PropertyCallback callback) {
        if (TextUtils.isEmpty(deviceIp)) {
            return;
        }
        HttpApiBase api = HttpClient2.getInstance();
        // Examples: "https 2.0" or "https 3.0" use HttpClient, "https" uses HttpsClient, and
        // "http" or any other value, null included, stays on HttpClient2. Matching ignores case.
        if ("https 3.0".equalsIgnoreCase(scheme) || "https 2.0".equalsIgnoreCase(scheme)) {
            api = HttpClient.getInstance();
        } else if ("https".equalsIgnoreCase(scheme)) {
            api = HttpsClient.getInstance();
        }
        // isHttps is false only for "http", ignoring case, so every other scheme asks
        // devicePropertyUrlByScheme for the https form.
        boolean isHttps = true;
        if ("http".equalsIgnoreCase(scheme)) {
            isHttps = false;
        }

        String url = BTCommandUrls.devicePropertyUrlByScheme(deviceIp, isHttps);

        api.getAsync(
                url,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        if (o == null) {
                            onError(new Exception("err"));
                            return;
                        }
                        ApiResponse response = (ApiResponse) o;
                        try {
                            DeviceItem item = UpnpDeviceManager.getInstance().findDeviceItemByIp(deviceIp);
                            DeviceProperty deviceProperty;
                            if (item != null) {
                                deviceProperty = DeviceProperty.withJsonConvert(item.devStatus, response.body);
                            } else {
                                deviceProperty = DeviceProperty.withJsonConvert(response.body);
                            }
                            if (callback != null) {
                                callback.onSuccess(response.body, deviceProperty);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                }
        );
    }

    public static void fetchDeviceInfoByUrl(final String deviceIp, String scheme, final DeviceInfoCallback callback) {

        if (TextUtils.isEmpty(deviceIp)) {
            return;
        }
        // Client and scheme are chosen exactly as in fetchDevicePropertyByScheme; an empty
        // deviceIp returns before anything is sent.
        HttpApiBase api = HttpClient2.getInstance();
        if ("https 3.0".equalsIgnoreCase(scheme) || "https 2.0".equalsIgnoreCase(scheme)) {
            api = HttpClient.getInstance();
        } else if ("https".equalsIgnoreCase(scheme)) {
            api = HttpsClient.getInstance();
        }
        boolean isHttps = true;
        if ("http".equalsIgnoreCase(scheme)) {
            isHttps = false;
        }
        String url = BTCommandUrls.fetchDeviceInfoUrl(deviceIp, isHttps);

        api.getAsyncWithHeaders(
                HttpHeaders.defaultHeaders(),
                url,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        if (o == null) {
                            onError(new Exception("err"));
                            return;
                        }
                        ApiResponse response = (ApiResponse) o;
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }
                }
        );
    }

    /**
     * position is appended as a decimal int.
     */
    public static void setMaxVolume(DeviceItem deviceItem, int position, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setMaxVolume:" + position,
                callback
        );
    }

    /**
     * Syncs the device's timezone to the phone's. Unless force is set, nothing is sent when they
     * already match. Devices whose tz_info_ver is 1.0 or later get setTimezoneEx; all others get
     * the legacy float form.
     */
    public static void setTimezone(DeviceItem device, boolean force, final ResponseCallback callback) {
        if (device == null || device.devStatus == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        String tz_info_ver = device.devStatus.tz_info_ver;
        float deviceTimezone = device.devStatus.tz;
        float phoneTimezone = TimezoneUtils.getPhoneTimezone();
        String deviceName = device.ssidName;
        Logger2.debug("Device-Setting", "DeviceSettingAction:setTimezone: deviceName=" + deviceName
                + ", deviceTimezone=" + deviceTimezone + ", phoneTimezone=" + phoneTimezone);

        TimeZone.getDefault().getID();

        // The two offsets are compared as floats with ==. For example, a device at 8.0 with the
        // phone at 8.0 stops here, while 8.0 against 5.5 goes on.
        if (!force && deviceTimezone == phoneTimezone) {
            Logger2.debug("Device-Setting", "DeviceSettingAction:setTimezone: timezone are equal, not set timezone");
            if (callback != null) {
                // A match is reported through onError with its own message, so the caller sees
                // this no-op as a failure.
                callback.onError(new Exception("timezone qeuals"));
            }
            return;
        }

        // tz_info_ver "1.2" passes isAtLeast("1.0") and uses setTimezoneEx, while "0.9" or an
        // empty value falls through to the legacy call.
        if (!TextUtils.isEmpty(tz_info_ver)) {
            Version version2 = new Version(tz_info_ver);
            if (version2.isAtLeast("1.0")) {
                Logger2.debug("Device-Setting", "setTimezone: deviceName=" + deviceName
                        + ", tz_info_ver= " + tz_info_ver);
                setTimezoneEx(device, callback);
                return;
            }
        }

        // The legacy path always sends dst false, so no ":0" suffix is added.
        setTimezone(device, TimezoneUtils.getTimezoneOffset(false), false, callback);
    }

    /**
     * Reads the static IP settings that setStaticIp writes.
     */
    public static void getStaticIpInfo(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getStaticIpInfo",
                callback
        );
    }

    /**
     * Reads the device's update server setting. If the reply names the older host checked below,
     * that host is rewritten and the corrected value is pushed back through setUpdateServer;
     * otherwise nothing further happens.
     */
    public static void checkUpdateServer(final DeviceItem device) {
        if (device == null) {
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        api.getAsync(
                BTCommandUrls.getUpdateServerUrl(device),
                new ResponseCallback() {
                    @Override
                    public void onError(Exception e) {
                        Logger2.warn("FIRMWARE-UPDATE", "DeviceSettingAction:getUpdateServer:onFailure:error=" + e);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        if (o == null) {
                            return;
                        }
                        ApiResponse response = (ApiResponse) o;
                        if (TextUtils.isEmpty(response.body)) {
                            return;
                        }
                        Logger2.debug("FIRMWARE-UPDATE", "DeviceSettingAction:getUpdateServer:onSuccess:response=" + response.body);
                        // Point devices still using the legacy update server at the current one
                        if (response.body.toLowerCase().contains("update-legacy.example:8020".toLowerCase())) {
                            // Everything in the body except the host text is kept in the value
                            // sent back.
                            String server = response.body.replaceAll("update-legacy.example:8020", "update.example:8020");
                            DeviceSettingAction.setUpdateServer(device, server);
                        }
                    }
                }
        );
    }

    /**
     * Second step of checkUpdateServer; the outcome is only logged.
     */
    private static void setUpdateServer(DeviceItem device, String server) {
        if (device == null) {
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        api.getAsync(
                BTCommandUrls.setUpdateServerUrl(device, server),
                new ResponseCallback() {
                    @Override
                    public void onError(Exception e) {
                        Logger2.warn("FIRMWARE-UPDATE", "DeviceSettingAction:SetUpdateServer:onFailure:error=" + e);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        if (o == null) {
                            return;
                        }
                        Logger2.debug("FIRMWARE-UPDATE", "DeviceSettingAction:SetUpdateServer:onSuccess:response=" + ((ApiResponse) o).body);
                    }
                }
        );
    }

    /**
     * apItem must be non-null. Its SSID and BSSID are inserted verbatim, so SSID S and BSSID B
     * give "wlanSwitchConnectedAp:ssid=S:bssid=B".
     */
    public static void switchConnectedAp(DeviceItem deviceItem, ApScanItem apItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("null deviceItem exception"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        String command = String.format("wlanSwitchConnectedAp:ssid=%s:bssid=%s", apItem.SSID, apItem.BSSID);
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + command,
                callback
        );
    }

    /**
     * Write side of getUiConfig.
     */
    public static void setUiConfig(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "set_ui_config:" + command,
                callback
        );
    }

    /**
     * The only POST that goes through the device's own client. It sends data as the text body,
     * with list passed alongside, to the base command URL.
     */
    public static void postWithList(DeviceItem deviceItem, List list, String data, final StringResultCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onFailure(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        // replace removes every '?' character from the base command URL before posting.
        String url = BTCommandUrls.baseCommandUrl(deviceItem).replace("?", "");
        // Formatting with "%s" yields data's text, and "null" when data is null.
        String content = String.format("%s", data);
        // list and content are handed to postTextWithHeaders unchanged. A null result is reported as
        // onFailure with the message "err".
        api.postTextWithHeaders(
                url,
                new ResponseCallback() {
                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        if (o == null) {
                            onError(new Exception("err"));
                            return;
                        }
                        ApiResponse response = (ApiResponse) o;
                        if (callback != null) {
                            callback.onSuccess(response.body);
                        }
                    }
                },
                list,
                content
        );
    }

    /**
     * Read side of setEqLv2Band.
     */
    public static void getEqLv2Band(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "EQGetLV2Band:" + command,
                callback
        );
    }

    /**
     * Without a source, switchMode makes no audio-input report.
     */
    public static void switchMode(DeviceItem device, String mode) {
        switchMode(device, mode, null);
    }

    /**
     * Switches the playback mode; the outcome is only logged. When source has text, the outcome is
     * also reported to TrackReporter with code 0 for success and -1 for failure.
     */
    public static void switchMode(final DeviceItem device, final String mode, final String source) {
        if (device == null) {
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        String url = BTCommandUrls.switchModeUrl(device, mode);
        Logger2.error("MUZO-UI", "switchMode url:" + url);
        api.getAsync(
                url,
                new ResponseCallback() {
                    @Override
                    public void onError(Exception e) {
                        // The report comes before the null check on e, so a failure is counted
                        // even when no exception object came with it.
                        if (!TextUtils.isEmpty(source)) {
                            TrackReporter.getInstance().reportAudioInput(device, "setPlayerCmd:switchmode:", -1, mode, source);
                        }
                        if (e != null) {
                            Logger2.error("MUZO-UI", "switchMode failed: " + e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        Logger2.error("MUZO-UI", "switchMode success");
                        if (!TextUtils.isEmpty(source)) {
                            TrackReporter.getInstance().reportAudioInput(device, "setPlayerCmd:switchmode:", 0, mode, source);
                        }
                    }
                }
        );
    }

    /**
     * Read side is getDnsConfig; command follows the colon unchanged.
     */
    public static void setDnsConfig(DeviceItem deviceItem, String command, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "setDnsConfig:" + command,
                callback
        );
    }

    /**
     * Read side of setNetworkPreferDns.
     */
    public static void getNetworkPreferDns(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getNetworkPreferDNS",
                callback
        );
    }

    /**
     * Read side of setPlayModeVolumeValue.
     */
    public static void getPlayModeVolumeValue(DeviceItem deviceItem, final ResponseCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("deviceitem is null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = deviceItem.IP;
        infoCache.security = deviceItem.devStatus.security;
        api.getAsync(
                HttpApiBase.buildDeviceUrl(infoCache) + "getPlayModeVolumeValue",
                callback
        );
    }

    /**
     * value goes to commandValueUrl unchanged.
     */
    public static void sendCommandWithValue(DeviceItem device, String value, final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(device);
        api.getAsync(
                BTCommandUrls.commandValueUrl(device, value),
                callback
        );
    }

    /** EQ state of the device: a JSON reply with EQStat ("On"/"Off") and the preset Name. */
    public static void getEqStat(DeviceItem device, final ResponseCallback callback) {
        // Goes through sendDeviceCommand, so a null device is reported through onError and
        // devStatus must be present.
        sendDeviceCommand(device, DeviceCommands::getEq, callback);
    }

    /** Switches the device's voice prompts on or off. */
    public static void setPromptStatus(boolean enable, DeviceItem device, final ResponseCallback callback) {
        // enable is captured by the lambda, which runs only after sendDeviceCommand has checked
        // device.
        sendDeviceCommand(device, info -> DeviceCommands.getPromptCommand(info, enable), callback);
    }

    /** Sends a YAMAHA_DATA_SET payload, e.g. one built by BTCommandUrls.buildCommand. */
    public static void setYamahaData(DeviceItem device, String data, final ResponseCallback callback) {
        // data reaches DeviceCommands.setYamahaDataSet unchanged.
        sendDeviceCommand(device, info -> DeviceCommands.setYamahaDataSet(info, data), callback);
    }

    /** Sends the encrypted access PIN; the device answers whether it accepts it. */
    public static void getDeviceSetting(DeviceItem device, String pin, final ResponseCallback callback) {
        // pin is passed to DeviceCommands.setAccessPin as given; this method does not transform
        // it.
        sendDeviceCommand(device, info -> DeviceCommands.setAccessPin(info, pin), callback);
    }

    /** The device's EQ settings (bass, treble, on/off) as JSON. */
    public static void getEqInfo(DeviceItem device, final ResponseCallback callback) {
        // Built by DeviceCommands.getEqualizer from the device's IP and security setting.
        sendDeviceCommand(device, DeviceCommands::getEqualizer, callback);
    }

    /**
     * bass is passed to DeviceCommands.setEqBass unchanged, with no range check here.
     */
    public static void setBass(DeviceItem device, int bass, final ResponseCallback callback) {
        sendDeviceCommand(device, info -> DeviceCommands.setEqBass(info, bass), callback);
    }

    /**
     * treble is passed to DeviceCommands.setEqTreble unchanged, with no range check here.
     */
    public static void setTreble(DeviceItem device, int treble, final ResponseCallback callback) {
        sendDeviceCommand(device, info -> DeviceCommands.setEqTreble(info, treble), callback);
    }

    /**
     * Boolean EQ switch built by DeviceCommands.setEqEnabled; getEqInfo reads the result.
     */
    public static void setEqSwitch(DeviceItem device, boolean enable, final ResponseCallback callback) {
        sendDeviceCommand(device, info -> DeviceCommands.setEqEnabled(info, enable), callback);
    }

    /** The device's silent-update window (getMvRemoteSilenceUpdateTime). */
    public static void getSilenceUpgradeTime(DeviceItem device, final ResponseCallback callback) {
        // Read side of setMvRemoteSilenceUpdateTime.
        sendDeviceCommand(device, DeviceCommands::getMvRemoteSilenceUpdateTime, callback);
    }

    /** Switches the EQ off ("EQOff"); the answer must be "OK". */
    public static void closeEq(DeviceItem device, final RequestCallback callback) {
        DeviceFirmwareApi.requestAsOk(device, "EQOff", callback);
    }

    /**
     * Sends command and hands the answer to callback parsed as the type the callback is declared
     * for (ResultCallback<RenameModel> gets a RenameModel; String gets the raw body).
     */
    public static <T> void sendEqCommand(DeviceItem device, String command, final ResultCallback<T> callback) {
        // Goes through sendCommand, so the null-device guard and the "err" handling of a null
        // payload come from there; the conversion happens once the body arrives.
        sendCommand(device, command, new StringResultCallback() {
            @Override
            public void onSuccess(String response) {
                if (callback == null) {
                    return;
                }
                T value;
                try {
                    // The target type is worked out from the callback's runtime class each time a
                    // reply arrives.
                    Type type = resultType(callback.getClass());
                    // String callbacks get the body itself, and every other type is parsed by a
                    // new Gson. The cast to T is unchecked.
                    value = type == String.class ? (T) response : new Gson().fromJson(response, type);
                } catch (RuntimeException e) {
                    // Conversion errors such as malformed JSON go to onFailure.
                    callback.onFailure(e);
                    return;
                }
                // onSuccess is called outside the try, so an exception it throws is not turned
                // into a failure call.
                callback.onSuccess(value);
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        });
    }

    /** The first type argument the callback class (or a superclass of it) is declared with; String if none. */
    static Type resultType(Class<?> clazz) {
        // Walks from the given class up through its superclasses, stopping at Object. For an
        // anonymous new ResultCallback<RenameModel>() { ... }, the first pass already finds
        // ResultCallback<RenameModel>.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Type> supers = new ArrayList<>();
            // Both the generic superclass and the generic interfaces are checked, so the search
            // works whether the callback type is extended or implemented.
            supers.add(c.getGenericSuperclass());
            supers.addAll(Arrays.asList(c.getGenericInterfaces()));
            for (Type t : supers) {
                if (t instanceof ParameterizedType) {
                    // Only the first type argument counts; later ones are ignored.
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    // A bare type variable, as in a class declared Foo<T> implements
                    // ResultCallback<T>, says nothing about the real type. The search goes on up
                    // the hierarchy instead.
                    if (!(arg instanceof TypeVariable)) {
                        return arg;
                    }
                }
            }
        }
        // Lambdas, raw types and classes without a concrete argument end here, so their callback
        // gets the raw body.
        return String.class;
    }

    /**
     * Shared sender for the DeviceCommands-based methods above. url maps a DeviceInfoParam holding
     * the device's IP and security setting to the full request URL.
     */
    private static void sendDeviceCommand(DeviceItem device, Function<DeviceInfoParam, String> url,
                                          final ResponseCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        DeviceInfoParam infoCache = new DeviceInfoParam();
        infoCache.IP = device.IP;
        infoCache.security = device.devStatus.security;
        // url is applied only after the null check, so the lambdas never see a missing device. An
        // exception thrown while building the URL reaches the caller directly, not callback.
        HttpApiBase.forItem(device).getAsync(url.apply(infoCache), callback);
    }

}
