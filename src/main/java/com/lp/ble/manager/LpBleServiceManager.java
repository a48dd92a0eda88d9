/*
 * Singleton that drives a BLE device through scanning, connecting and Wi-Fi provisioning, using
 * BleServiceManager as its connector. The usual order is init, startScanning, connectBle, then
 * connectWlan or connectWifi. For 2.0-protocol devices, connectBle also fetches device info.
 * connectWlan registers notifyListener, and the provisioning then advances one device response at
 * a time: device info (4097), an optional country code (4099), an optional AP list lookup (4103),
 * and finally the credentials (4098, or 4114 then 4115). The fields connectInfo, connectListener,
 * device, passwordEncrypted and needsCommonInfoWrap are shared and overwritten by these steps, so
 * only one provisioning can be in progress at a time.
 */
package com.lp.ble.manager;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.clj.fastble.exception.BleException;
import com.g00fy2.versioncompare.Version;

import blecallback.WriteCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ble.BleScanManager;
import ble.BleManager;
import ble.BleServiceManager;
import ble.BleStatusListener;
import ble.ScanListener;
import ble.event.ReportCallback;
import com.lp.ble.entity.BleDevice2;
import com.lp.ble.utils.BleUtils;
import com.lp.ble.utils.CryptoUtils;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import logging.Logger2;

/**
 * LP BLE服务管理单例类
 * 负责BLE设备连接、扫描、WiFi配网等核心功能的管理
 */
public class LpBleServiceManager {
    private String sdkVersion = "1.0.1";
    // 内部连接器与状态
    private BleServiceManager bleConnector;
    /**
     * Receives the outcome of the current provisioning. connectWlan replaces it on each call, and
     * every notifyListener branch and every credential write reports to whichever callback is set
     * at that moment.
     */
    ConnectCallback connectListener;
    private ConnectState connectState;
    /**
     * The device last passed to connectBle. The version checks and the 1.0/2.0 protocol choice
     * read its device info, and disconnect does not clear it.
     */
    private BleDevice2 device;
    private static LpBleServiceManager instance;

    /**
     * Joins the two JSON parts of a new-protocol credential payload, and prefixes timeout
     * messages, e.g. "4114######send ssid password timeout".
     */
    private final String separator = "######";
    /**
     * Set by handleDeviceInfo when the device-info reply came without a commonInfo wrapper.
     * parseApList then runs each SSID through encrypt before decrypting it for display.
     */
    private boolean needsCommonInfoWrap;
    /**
     * When true, buildConfigJson sends the password through CryptoUtils.encrypt. It is reset on
     * each connectBle and each handleDeviceInfo, and forced to true on the paths that skip the
     * version check.
     */
    private boolean passwordEncrypted;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Long-lived listener that moves provisioning forward. Each status code is a device reply that
     * triggers the next write, and onState turns command timeouts into failures. connectWlan
     * removes it and adds it again, so it is never registered twice.
     */
    BleStatusListener notifyListener = new BleStatusListener() {
        @Override
        public void onStatus(int responseCode, String responseValue) {
            Logger2.logInfo("LPBLEServiceManager", "onCharacteristicChanged responseCode: " + responseCode + "; result: " + responseValue);
            // A 4099 reply means the country code was accepted, so the credentials go next.
            if (responseCode == 4099) {
                // If the caller gave no auth or encry, the values are taken from the device's AP
                // list. This only happens on 2.0 devices and only when the network is not marked
                // as "other".
                if (device.isZentaLiaDevice() && (TextUtils.isEmpty(connectInfo.auth) || TextUtils.isEmpty(connectInfo.encry))) {
                    // A network marked as "other" will not appear in the scan list, so the
                    // caller's own values are sent as they are.
                    if (connectInfo.bOtherNetwork) {
                        String configStr = buildConfigJson(null);
                        sendCredentials(configStr);
                    } else {
                        // The lookup result may be null (no list, or no matching SSID).
                        // buildConfigJson then falls back to the values in connectInfo.
                        getApList(new DeviceListCallback() {
                            @Override
                            public void onSuccess(List items) {
                                ApItem apItem = findApItem(items, connectInfo.ssid);
                                String configStr = buildConfigJson(apItem);
                                sendCredentials(configStr);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                if (connectListener != null) {
                                    connectListener.onFailure(new Exception(e.getMessage()));
                                }
                            }
                        });
                    }
                } else {
                    // 1.0 devices, or callers that already gave auth and encry, skip the AP
                    // lookup.
                    String configStr = buildConfigJson(null);
                    sendCredentials(configStr);
                }
            } else if (responseCode == 4101) {
                if (connectListener != null) {
                    connectListener.onResult(BLEConnectApResult.LP_CONNECT_AP_START, responseValue);
                }
            } else if (responseCode == 4102) {
                try {
                    JSONObject resultJSON = new JSONObject(responseValue);
                    if (resultJSON.has("code")) {
                        int code = resultJSON.getInt("code");
                        // A code of 0 is success. Any other value is mapped by
                        // BleUtils.toConnectResult, and the raw JSON goes along with it.
                        if (code == 0) {
                            //成功
                            if (connectListener != null) {
                                connectListener.onResult(BLEConnectApResult.LP_CONNECT_AP_SUCCESS, responseValue);
                            }
                        } else {
                            //失败
                            if (connectListener != null) {
                                connectListener.onResult(BleUtils.toConnectResult(code), responseValue);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (responseCode == 4097) {
                Logger2.logInfo("LPBLEServiceManager", "connectWLAN:LP_GET_DEVICEINFO:" + responseValue);
                // Runs before the branch below. It sets passwordEncrypted from protocolVersion and
                // stores the parsed info on the device, which supportsNewProtocol relies on.
                handleDeviceInfo(responseValue);
                // connectState is created only in init. Without init, nothing is sent after the
                // device info arrives.
                if (connectState != null) {
                    // init sets encrypted to false. When it is true, the encrypted credential path
                    // is forced no matter what protocolVersion said.
                    if (connectState.encrypted) {
                        passwordEncrypted = true;
                        sendAfterStatus();
                    } else if (connectState.countryCodeRequired) {
                        String countryCode = "{\n" +
                                "\"code\":\"" + BleUtils.getCountryCode() + "\",\n" +
                                "\"ccode\":\"" + BleUtils.getCountryCode() + "\"\n" +
                                "}";
                        Logger2.logInfo("LPBLEServiceManager", "set country code :" + countryCode);
                        // Both "code" and "ccode" carry the same value from
                        // BleUtils.getCountryCode. Success is only logged, because the next step
                        // is driven by the device's 4099 reply and not by the write callback.
                        bleConnector.writeCommand(4099, countryCode, new WriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                Logger2.logInfo("LPBLEServiceManager", "country code onWriteSuccess");
                            }

                            @Override
                            public void onWriteFailure(BleException exception) {
                                Logger2.logInfo("LPBLEServiceManager", "country code onWriteFailure:" + exception.toString());
                                if (connectListener != null) {
                                    connectListener.onFailure(new Exception(exception.getDescription()));
                                }
                            }
                        });
                    } else {
                        // Same AP-lookup rule as for 4099, except that the "other network" flag is
                        // not checked here.
                        if (device.isZentaLiaDevice() && (TextUtils.isEmpty(connectInfo.auth) || TextUtils.isEmpty(connectInfo.encry))) {
                            getApList(new DeviceListCallback() {
                                @Override
                                public void onSuccess(List items) {
                                    ApItem apItem = findApItem(items, connectInfo.ssid);
                                    String configStr = buildConfigJson(apItem);
                                    sendCredentials(configStr);
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    if (connectListener != null) {
                                        connectListener.onFailure(new Exception(e.getMessage()));
                                    }
                                }
                            });
                        } else {
                            String configStr = buildConfigJson(null);
                            sendCredentials(configStr);
                        }
                    }
                }
            } else if (responseCode == 0) {
                parseConnectResult(responseValue, connectListener);
            }
        }

        @Override
        public void onState(int responseCode) {
            if (4099 == responseCode) {
                //超时
                if (connectListener != null) {
                    connectListener.onFailure(new Exception(responseCode + separator + "set country code timeout"));
                }
                bleConnector.removeListener(this);
            } else if (4098 == responseCode || 4114 == responseCode || 4115 == responseCode) {
                //超时
                if (connectListener != null) {
                    connectListener.onFailure(new Exception(responseCode + separator + "send ssid password timeout"));
                }
                bleConnector.removeListener(this);
            }
        }

        // Chooses between the encrypted path, which may look up the AP list, and sending the plain
        // config straight away.
        private void sendAfterStatus() {
            if (passwordEncrypted) {
                sendOrFetchAp(2);
            } else {
                String infoConfig = buildConfigJson(null);
                sendCredentials(infoConfig);
            }
        }

        // The argument is only passed on to fetchApListThenSend, where it is logged.
        private void sendOrFetchAp(int responseCode) {
            if (device.isZentaLiaDevice() && (TextUtils.isEmpty(connectInfo.auth) || TextUtils.isEmpty(connectInfo.encry))) {
                fetchApListThenSend(responseCode);
            } else {
                String infoConfig = buildConfigJson(null);
                sendCredentials(infoConfig);
            }
        }

        // The AP list is fetched only when the network is not marked as "other". The matching
        // ApItem then supplies the ssid, auth and encry fields.
        private void fetchApListThenSend(int responseCode) {
            Logger2.logInfo("LPBLEServiceManager", "getWLANList start:" + responseCode);
            if (connectInfo.bOtherNetwork) {
                String infoConfig = buildConfigJson(null);
                sendCredentials(infoConfig);
            } else {
                getApList(new DeviceListCallback() {
                    @Override
                    public void onSuccess(List items) {
                        ApItem apItem = findApItem(items, connectInfo.ssid);
                        String infoConfig = buildConfigJson(apItem);
                        sendCredentials(infoConfig);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (connectListener != null) {
                            connectListener.onFailure(new Exception("getWLANList onFailed:" + e.getLocalizedMessage()));
                        }
                    }
                });
            }
        }
    };

    private LpBleServiceManager() {
    }

    /**
     * Lazily creates the single instance. The second null check inside the class lock stops two
     * threads from both constructing one.
     */
    public static LpBleServiceManager getInstance() {
        if (instance == null) {
            synchronized (LpBleServiceManager.class) {
                if (instance == null) {
                    instance = new LpBleServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Turns a 4103 reply into a list of ApItem. It returns null for an empty reply, for JSON that
     * does not parse, or for an empty aplist. Callers treat null as "no match".
     */
    private List parseApList(String responseValue) {
        if (TextUtils.isEmpty(responseValue)) return null;
        try {
            ApInfo apInfo = JsonUtils.fromJson(responseValue, ApInfo.class);
            if (apInfo == null) return null;

            List<ApItem> itemList = apInfo.getAplist();
            if (itemList == null || itemList.size() == 0) return null;

            for (int i = 0; i < itemList.size(); i++) {
                ApItem curItem = itemList.get(i);
                if (curItem != null) {
                    // The SSID is encrypted only for devices whose info had no commonInfo wrapper.
                    // Either way, displaySSID is decrypt of the SSID as stored, so getSsid and
                    // getDisplaySSID can both be matched.
                    if (needsCommonInfoWrap) {
                        curItem.setSsid(CryptoUtils.encrypt(curItem.getSsid()));
                    }
                    String displaySSID = CryptoUtils.decrypt(curItem.getSsid());
                    curItem.setDisplaySSID(displaySSID);
                }
            }
            return itemList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes sure the two-step new-protocol send reports at most one failure, even if both the SSID
     * write and the password write fail. It is reset at the start of each such send.
     */
    boolean errorReported = false;

    /**
     * Writes the payload from buildConfigJson. It is synchronized on the manager, and it fails at
     * once through connectListener when disconnect has dropped the connector.
     */
    private synchronized void sendCredentials(String credentialsJson) {
        if (bleConnector == null) {
            if (connectListener != null) {
                connectListener.onFailure(new Exception("BLEConnector is null."));
            }
            return;
        }

        // New-protocol devices (BLE version 1.0.2 or later) take the SSID part and the password
        // part as two separate commands.
        if (supportsNewProtocol()) {
            errorReported = false;
            String ssidCmd = credentialsJson;
            String passwordCmd = "";
            // For "A######B" the tokens are A and B. Only the first two tokens are used. A payload
            // with no separator leaves split false, so it falls through to the single 4098 write
            // below.
            String[] tokens = credentialsJson.split(separator);
            boolean split = false;
            if (tokens != null && tokens.length >= 2) {
                ssidCmd = tokens[0];
                passwordCmd = tokens[1];
                split = true;
            }

            if (split) {
                Logger2.logInfo("LPBLEServiceManager", "send ssid command: " + ssidCmd);
                String finalPasswordCmd = passwordCmd;
                // The password command (4115) is queued only after the SSID write (4114) succeeds,
                // so the device always gets them in that order. A failed SSID write means the
                // password is never sent.
                bleConnector.writeCommand(4114, ssidCmd, new WriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger2.logInfo("LPBLEServiceManager", "send ssid success");
                        Logger2.logInfo("LPBLEServiceManager", "send password command");
                        // The delay is 0, so the password write follows the SSID write at once
                        // through the connector's delayed-write path.
                        bleConnector.writeCommandDelayed(4115, finalPasswordCmd, 0, new WriteCallback() {
                            @Override
                            public void onWriteFailure(BleException exception) {
                                Logger2.logInfo("LPBLEServiceManager", "BLECommand LP_CMD_SET_PASSWORD onWriteFailure: " + exception.getDescription());
                                if (!errorReported) {
                                    errorReported = true;
                                    if (connectListener != null) {
                                        connectListener.onFailure(new Exception(exception.getDescription()));
                                    }
                                }
                            }

                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                Logger2.logInfo("LPBLEServiceManager", "send password success");
                            }
                        });
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger2.logInfo("LPBLEServiceManager", "BLECommand LP_CMD_SET_SSID onWriteFailure: " + exception.getDescription());
                        if (!errorReported) {
                            errorReported = true;
                            if (connectListener != null) {
                                connectListener.onFailure(new Exception(exception.getDescription()));
                            }
                        }
                    }
                });
                return;
            }
        }

        // Old-protocol devices, or a payload that could not be split, get the whole JSON in a
        // single 4098 write. Success here is silent, and the result arrives later as a 4101 or
        // 4102 reply.
        Logger2.logInfo("LPBLEServiceManager", "send password command");
        bleConnector.writeCommand(4098, credentialsJson, new WriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Logger2.logInfo("LPBLEServiceManager", "BLECommand LP_SEND_SSID_PASSWORD onWriteFailure: " + exception.getDescription());
                if (connectListener != null) {
                    connectListener.onFailure(new Exception(exception.getDescription()));
                }
            }
        });

    }

    /**
     * Holds the network details of the current provisioning. connectWlan or connectWifi must fill
     * it before buildConfigJson runs, and it is reused between calls.
     */
    ConnectBLEInfo connectInfo = null;

    /**
     * Builds the credential payload. An apItem found in the device's AP list overrides ssid, auth
     * and encry. A null apItem uses the caller's values. New-protocol devices get
     * "sessionJson######configJson"; older ones get one JSON object that also holds the ssid.
     */
    private String buildConfigJson(ApItem apItem) {
        if (supportsNewProtocol()) {
            JSONObject sessionInfo = new JSONObject();
            try {
                sessionInfo.put("ssid", apItem == null ? connectInfo.ssid : apItem.getSsid());
                sessionInfo.put("sessionId", connectInfo.getSessionId());
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                sessionInfo.toString();
            }
            // The separator is appended here, so that sendCredentials splits this payload into the
            // SSID command and the password command.
            String info = sessionInfo.toString() + separator;

            JSONObject config = new JSONObject();
            try {
                config.put("sessionId", connectInfo.getSessionId());
                // "pass" and "password" always carry the same value, encrypted only when
                // passwordEncrypted is set.
                config.put("pass", passwordEncrypted ? CryptoUtils.encrypt(connectInfo.password) : connectInfo.password);
                config.put("password", passwordEncrypted ? CryptoUtils.encrypt(connectInfo.password) : connectInfo.password);

                config.put("auth", apItem == null ? connectInfo.auth : apItem.getAuth());
                config.put("encry", apItem == null ? connectInfo.encry : apItem.getEncry());
                // The identity is always encrypted, whatever passwordEncrypted says.
                config.put("identity", CryptoUtils.encrypt(connectInfo.getIdentity()));
                config.put("appIP", connectInfo.getAppIP());
                config.put("os", "android");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                config.toString();
            }
            return info + config.toString();
        } else {
            JSONObject config = new JSONObject();
            try {
                config.put("ssid", apItem == null ? connectInfo.ssid : apItem.getSsid());
                config.put("pass", passwordEncrypted ? CryptoUtils.encrypt(connectInfo.password) : connectInfo.password);
                config.put("password", passwordEncrypted ? CryptoUtils.encrypt(connectInfo.password) : connectInfo.password);
                config.put("auth", apItem == null ? connectInfo.auth : apItem.getAuth());
                config.put("encry", apItem == null ? connectInfo.encry : apItem.getEncry());
                config.put("identity", CryptoUtils.encrypt(connectInfo.getIdentity()));
                config.put("appIP", connectInfo.getAppIP());
                config.put("os", "android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return config.toString();
        }
    }

    /**
     * Decided by the BLE version that the device reported in its commonInfo, not by
     * protocolVersion.
     */
    private boolean supportsNewProtocol() {
        return isVersionAtLeast("1.0.2");
    }

    /**
     * Returns false whenever the comparison cannot be made: empty target, no device, no info, no
     * commonInfo, no version, or a version string that throws. With target "1.0.2", a device at
     * "1.0.1" gives false and one at "1.0.2" gives true.
     */
    private boolean isVersionAtLeast(String target) {
        try {
            if (TextUtils.isEmpty(target)) {
                return false;
            }
            if (device == null) {
                return false;
            }
            LPBLEDeviceInfo deviceInfo = device.getDeviceInfo();
            if (deviceInfo == null) {
                return false;
            }
            if (device.getDeviceInfo().getCommonInfo() == null) {
                return false;
            }
            String ble_version = device.getDeviceInfo().getCommonInfo().getBleVersion();
            if (TextUtils.isEmpty(ble_version)) {
                return false;
            }
            Version bleVersion = new Version(ble_version);
            return bleVersion.isAtLeast(target);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A plain substring test that treats a null or empty source as a miss.
     */
    private boolean containsKeyword(String source, String keyword) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        if (source.contains(keyword)) {
            return true;
        }
        return false;
    }

    /**
     * Deserializes the device-info JSON and returns null on an empty or unparsable reply. If the
     * key "first_oobe" does not appear anywhere in the raw text, first_oobe is set to -1, so that
     * "absent" can be told apart from a value the device sent.
     */
    private LPBLEDeviceInfo parseDeviceInfo(String responseValue) {
        if (TextUtils.isEmpty(responseValue)) {
            return null;
        }
        try {
            LPBLEDeviceInfo deviceInfo = JsonUtils.fromJson(responseValue, LPBLEDeviceInfo.class);
            if (deviceInfo != null && deviceInfo.getCommonInfo() != null) {
                if (!containsKeyword(responseValue, "first_oobe")) {
                    deviceInfo.getCommonInfo().setFirst_oobe(-1);
                }
            }
            return deviceInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Normalizes a 4097 reply, stores it on the device and sets passwordEncrypted. A reply that
     * has protocolVersion but no commonInfo is wrapped as {"commonInfo":...}, and that wrapping is
     * recorded in needsCommonInfoWrap for parseApList.
     */
    private void handleDeviceInfo(String responseValue) {
        needsCommonInfoWrap = false;
        String normalizedResponse = responseValue;
        if (!normalizedResponse.contains("commonInfo") && normalizedResponse.contains("protocolVersion")) {
            normalizedResponse = "{\"commonInfo\":" + normalizedResponse + "}";
            needsCommonInfoWrap = true;
        }
        // Cleared before parsing, so any failure below leaves the password unencrypted.
        passwordEncrypted = false;
        try {
            LPBLEDeviceInfo deviceInfo = parseDeviceInfo(normalizedResponse);
            if (deviceInfo != null && device != null) {
                device.setDeviceInfo(deviceInfo);
            }
            JSONObject jsonObject = new JSONObject(normalizedResponse);
            String protocolVersion = "";
            if (jsonObject.has("commonInfo")) {
                JSONObject commonInfo = jsonObject.getJSONObject("commonInfo");
                if (commonInfo.has("protocolVersion")) {
                    protocolVersion = commonInfo.getString("protocolVersion");
                }
            }
            Logger2.logInfo("LPBLEServiceManager", "protocolVersion:" + protocolVersion);
            // The dots are stripped and the rest compared as an integer. "1.0.3" becomes 103,
            // which is above 102, so the password is encrypted. "1.0.2" becomes 102, so it is not.
            // A missing protocolVersion leaves "", parseInt throws, and the exception is caught
            // with the flag left false.
            int currentVersion = Integer.parseInt(protocolVersion.replaceAll("\\.", ""));
            passwordEncrypted = currentVersion > 102;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logInfo("LPBLEServiceManager", "protocolVersion Exception:" + e.getMessage());
        }
    }

    /**
     * Decodes the 1.0-protocol text result. Text holding both "IP:" and ":UUID:" is success. Text
     * starting with "LP0.1:NETRES:ERR:CODE:" is failure. Anything else is ignored.
     */
    private void parseConnectResult(String responseValue, ConnectCallback connectListener) {
        if (responseValue.contains("IP:") && responseValue.contains(":UUID:")) {
            int ipIndex = responseValue.indexOf("IP:");
            int uuidIndex = responseValue.indexOf(":UUID:");
            // For "IP:a.b:UUID:u1", ipIndex is 0 and uuidIndex is 6. The substring "IP:a.b" loses
            // its prefix and becomes "a.b". The rest, ":UUID:u1", becomes "u1".
            String ipValue = responseValue.substring(ipIndex, uuidIndex).replace("IP:", "");
            String uuidValue = responseValue.substring(uuidIndex).replace(":UUID:", "");
            if (connectListener != null) {
                // The result is repackaged as JSON with code "0", the same shape as the 4102
                // success payload.
                JSONObject result = new JSONObject();
                try {
                    result.put("IP", ipValue);
                    result.put("UUID", uuidValue);
                    result.put("code", "0");
                    connectListener.onResult(BLEConnectApResult.LP_CONNECT_AP_SUCCESS, result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (responseValue.startsWith("LP0.1:NETRES:ERR:CODE:")) {
            if (connectListener != null) {
                connectListener.onFailure(new Exception("ble link error"));
            }
        }
    }

    /**
     * findApItem 在 AP 列表中查找目标 SSID
     *
     * @param items 可选的 AP 列表
     * @param ssid  目标 SSID
     * @return 命中后返回对应的 ApItem，否则 null
     */
    private ApItem findApItem(List items, String ssid) {
        // Matches an entry whose stored SSID or decrypted display SSID equals the target, and
        // returns the first hit. The list's elements are assumed to be ApItem.
        if (items == null || items.size() == 0) {
            return null;
        }
        for (int j = 0; j < items.size(); j++) {
            ApItem apItem = (ApItem) items.get(j);
            if (TextUtils.equals(apItem.getSsid(), ssid) || TextUtils.equals(apItem.getDisplaySSID(), ssid)) {
                Logger2.logInfo("LPBLEServiceManager", "找到了目标路由 " + apItem.getDisplaySSID());
                return apItem;
            }
        }
        return null;
    }

    public String getSeparator() {
        return separator;
    }

    /**
     * Asks for the AP list with command 4103 and gets the answer through a one-shot listener. The
     * listener is removed on the reply or on the 4103 timeout. Write failures are ignored, so a
     * failed write surfaces only as that timeout.
     */
    private void requestApList(DeviceListCallback callback) {
        if (bleConnector != null) {
            bleConnector.addListener(new BleStatusListener() {
                @Override
                public void onStatus(int responseCode, String responseValue) {
                    if (responseCode == 4103) {
                        List<ApItem> items = parseApList(responseValue);
                        if (callback != null) {
                            // items may be null when parsing failed. It is still delivered as a
                            // success.
                            callback.onSuccess(items);
                        }
                        bleConnector.removeListener(this);
                    }
                }

                @Override
                public void onState(int responseCode) {
                    if (4103 == responseCode) {
                        bleConnector.removeListener(this);
                        if (callback != null) {
                            callback.onFailure(new Exception("response timeout"));
                        }
                    }
                }
            });

            bleConnector.writeCommand(4103, "", new WriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                }

                @Override
                public void onWriteFailure(BleException exception) {
                }
            });
        } else {
            // With no connector, the callback is called directly, so it must be non-null here.
            callback.onFailure(new Exception("mBLEConnector is null"));
        }
    }

    /**
     * Reports whether the Bluetooth adapter is ready, not whether any device is connected.
     */
    public boolean isSdkReady() {
        return BleManager.getInstance().isBluetoothReady();
    }

    public boolean isBleConnected() {
        if (bleConnector != null) {
            return bleConnector.isDeviceConnected();
        }
        return false;
    }

    /**
     * Sends one command and waits for the reply with the same code. Replies or timeouts carrying
     * other codes are skipped, so several of these listeners can be registered at once. Each one
     * removes itself after its first match.
     */
    public void sendCommand(int command, String content, DeviceInfoCallback listener) {
        if (bleConnector != null) {
            bleConnector.addListener(new BleStatusListener() {
                @Override
                public void onStatus(int responseCode, String responseValue) {
                    // Filtering by code is what allows this listener to sit beside notifyListener
                    // and other pending requests.
                    if (responseCode != command) {
                        return;
                    }
                    bleConnector.removeListener(this);
                    Logger2.logInfo("LPBLEServiceManager", "sent " + command + " cmd result success:" + responseValue);
                    if (responseCode == command) {
                        if (listener != null) {
                            listener.onSuccess(responseValue);
                        }
                    }
                }

                @Override
                public void onState(int responseCode) {
                    if (responseCode != command) {
                        return;
                    }
                    Logger2.logInfo("LPBLEServiceManager","sent "+ command+ "  cmd result timeout: "+ responseCode);
                    if (bleConnector != null) {
                        bleConnector.removeListener(this);
                    }
                    if (responseCode == command) {
                        if (listener != null) {
                            listener.onFailure(new Exception("response timeout"));
                        }
                    }
                }
            });
            // Write callbacks are empty. A failed write is reported only through the timeout in
            // onState above.
            bleConnector.writeCommand(command, content, new WriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                }

                @Override
                public void onWriteFailure(BleException exception) {
                }
            });
        } else {
            listener.onFailure(new Exception("mBLEConnector is null"));
        }
    }

    /**
     * Sends command 4108 with the payload {"oobe": "1"} and returns the device's reply through
     * listener.
     */
    public void sendOobeStatus(DeviceInfoCallback listener) {
        String oobeStatus="{\"oobe\": \"1\"}";
        sendCommand(4108, oobeStatus,listener);
    }

    /**
     * Events are sent to BleManager as its logger, so they are global and not tied to this
     * manager's connection.
     */
    public void registerEventListener(ReportCallback reportCallback) {
        BleManager.getInstance().setLogger(reportCallback);
    }

    public void startScanning(BleScanCallback callback) {
        // Any running scan is stopped first, so only the new listener receives results.
        BleScanManager.getInstance().stopScan();
        BleScanManager.getInstance().startScan(new ScanListener() {
            @Override
            public void onScanFinished() {
                if (callback != null) {
                    callback.onScanFinished();
                }
            }

            @Override
            public void onScanError(int errorCode) {
                if (callback != null) {
                    callback.onScanFailed(errorCode);
                }
            }

            @Override
            public void onDeviceFound(BleDevice2 device) {
                if (callback != null) {
                    callback.onDeviceFound(device);
                }
            }
        });
    }

    public void stopScanning() {
        BleScanManager.getInstance().stopScan();
    }

    /**
     * Connects to bleDevice. A connector for a different device is torn down first; one for the
     * same device is reused. For 2.0-protocol devices, onConnected reaches the caller only after a
     * 4097 device-info request has finished.
     */
    public void connectBle(BleDevice2 bleDevice, BleListener listener) {
        // Cleared so that an earlier provisioning's encryption choice does not carry over to this
        // connection.
        passwordEncrypted = false;
        if (bleConnector != null && device != bleDevice) {
            disconnect();
        }
        if (bleConnector == null) {
            bleConnector = new BleServiceManager(bleDevice);
        }
        device = bleDevice;
        bleConnector.connect(new BleListener() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onConnected(BluetoothGatt gatt, int status) {
                //1.0协议只连接设备，2.0协议还要获取设备信息
                if (!bleDevice.isZentaLiaDevice()) {
                    if (listener != null) {
                        listener.onConnected(gatt,status);
                    }
                } else {
                    // On success the parsed info is stored on the device, and onConnected is
                    // forwarded from finally, so a parse error still reports the connection.
                    sendCommand(4097, "", new DeviceInfoCallback(){
                        @Override
                        public void onSuccess(String responseValue) {
                            try {
                                Logger2.logInfo("LPBLEServiceManager", "connectBLE:LP_GET_DEVICEINFO:" + responseValue);
                                LPBLEDeviceInfo deviceInfo = parseDeviceInfo(responseValue);
                                if (bleDevice != null && deviceInfo != null) {
                                    bleDevice.setDeviceInfo(deviceInfo);
                                }
                            } catch (Exception e) {

                            } finally {
                                if (listener != null) {
                                    listener.onConnected(gatt,status);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // If the info request fails above API level S_V2, the connector's
                            // target is enabled and the connection is reported anyway. This makes
                            // connectWlan skip the device-info step later. At or below that level,
                            // the failure is reported as an exception.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                                bleConnector.getBleTarget().setEnabled(true);
                                if (listener != null) {
                                    listener.onConnected(gatt,status);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onException(e);
                                }
                            }
                        }
                    });
                }

            }

            // The remaining callbacks are passed straight to the caller's listener.
            @Override
            public void onConnectionChanged(boolean isConnected,BluetoothGatt gatt,int status) {
                if (listener != null) {
                    listener.onConnectionChanged(isConnected,gatt,status);
                }
            }

            @Override
            public void onException(Exception exception) {
                if (listener != null) {
                    listener.onException(exception);
                }
            }

            @Override
            public void onMessage(int status, String message) {
                if (listener != null) {
                    listener.onMessage(status, message);
                }
            }
        });
    }

    /**
     * Starts provisioning. The fields of netInfo are copied into the shared connectInfo, and an
     * empty sessionId is replaced by the current time in seconds (for example, 1,234,567 ms gives
     * "1234"). The caller must first have connected through connectBle; the code reads device and
     * calls isZentaLiaDevice() without a null check.
     */
    public void connectWlan(ConnectBLEInfo netInfo, ConnectCallback callback) {
        if (connectInfo == null) {
            connectInfo = new ConnectBLEInfo();
        }
        connectInfo.appIP = netInfo.appIP;
        connectInfo.ssid = netInfo.ssid;
        connectInfo.password = netInfo.password;
        connectInfo.auth = netInfo.auth;
        connectInfo.encry = netInfo.encry;
        connectInfo.bOtherNetwork = netInfo.bOtherNetwork;
        connectInfo.identity = netInfo.identity;
        if (TextUtils.isEmpty(netInfo.sessionId)) {
            connectInfo.sessionId = "" + System.currentTimeMillis() / 1000;
        } else {
            connectInfo.sessionId = netInfo.sessionId;
        }
        // Stored before the connector check, so even the early failure uses the callback given to
        // this call.
        connectListener = callback;
        if (bleConnector == null) {
            if (callback != null) {
                callback.onFailure(new Exception("ble connector is null"));
            }
            return;
        }
        // Removing the listener before adding it keeps notifyListener registered exactly once
        // across repeated calls.
        bleConnector.removeListener(notifyListener);
        bleConnector.addListener(notifyListener);

        if (!device.isZentaLiaDevice()) {
            Logger2.logInfo("LPBLEServiceManager", device.getDevice().getName() +" is 1.0 protocol");
            Logger2.logInfo("LPBLEServiceManager", "ble1.0设备");
            // 1.0-protocol devices get a single raw setup string built from the ssid and password.
            // The result then comes back as code 0 and goes to parseConnectResult.
            bleConnector.writeRawCommand(BleUtils.buildSetupString(connectInfo.ssid, connectInfo.password), new WriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                }

                @Override
                public void onWriteFailure(BleException exception) {
                    if (connectListener != null) {
                        connectListener.onFailure(new Exception(exception.getDescription()));
                    }
                }
            });

        } else {
            Logger2.logInfo("LPBLEServiceManager", "ble2.0设备");
            // An enabled target skips the device-info exchange. The password is encrypted and the
            // credentials are sent at once without checking the version.
            if (bleConnector.getBleTarget().isEnabled()) {
                passwordEncrypted = true;
                String infoConfig = buildConfigJson(null);
                sendCredentials(infoConfig);
            } else {
                // Otherwise the device info is requested, and the 4097 reply in notifyListener
                // continues the flow.
                bleConnector.writeCommand(4097, "", new WriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        if (connectListener != null) {
                            connectListener.onFailure(new Exception(exception.getDescription()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Convenience form of connectWlan. It fills connectInfo with an empty appIP and identity, no
     * "other network" flag and a fresh time-based sessionId, then passes that same object in as
     * netInfo.
     */
    public void connectWifi(String ssid, String password, String auth, String encry, ConnectCallback callback) {
        if (bleConnector == null) {
            if (callback != null) {
                callback.onFailure(new Exception("ble connector is null"));
            }
            return;
        }
        if (connectInfo == null) {
            connectInfo = new ConnectBLEInfo();
        }
        this.connectInfo.appIP = "";
        this.connectInfo.ssid = ssid;
        this.connectInfo.password = password;
        this.connectInfo.auth = auth;
        this.connectInfo.encry = encry;
        this.connectInfo.bOtherNetwork = false;
        this.connectInfo.identity = "";
        this.connectInfo.sessionId = "" + System.currentTimeMillis() / 1000;
        connectWlan(connectInfo, callback);
    }

    /**
     * Thin public entry point to requestApList, and the same call notifyListener uses for its AP
     * lookups.
     */
    public void getApList(DeviceListCallback callback) {
        requestApList(callback);
    }

    /**
     * Must run before provisioning: connectState is created only here, and the 4097 branch of
     * notifyListener does nothing further while it is null.
     */
    public void init(Application application){
        connectState = new ConnectState();
        connectState.encrypted = false;
        BleManager.getInstance().init2(application);
    }

    /**
     * Closes the link and unregisters notifyListener. The connector is dropped, so the next
     * connectBle creates a new one. connectInfo, device and connectListener are kept.
     */
    public void disconnect() {
        if (bleConnector != null) {
            bleConnector.disconnect();
            if (notifyListener != null){
                bleConnector.removeListener(notifyListener);
            }
            bleConnector = null;
        }
    }
}
