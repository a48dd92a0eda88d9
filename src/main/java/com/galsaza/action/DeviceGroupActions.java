/*
 * Static helpers that send HTTP GET commands through a group master device: renaming the master or
 * a slave, removing a device by IP, listing slaves, reading Wi‑Fi password and security mode,
 * setting a slave's volume or channel, and reading settings or writing a config string. Each
 * method builds its URL with BTCommandUrls, adds an Accept-Language header from the phone's
 * locale, and calls getAsyncWithHeaders on the HttpApiBase obtained for the master item. Results
 * arrive on ResponseCallback implementations. These either hand the raw response to the caller,
 * parse it into DeviceItem or GetNetWorkItems objects for the caller's callback, or only log it.
 * Volume and channel changes first try a DLNA service provider when the config flags allow and the
 * slave has a wmrm version, falling back to HTTP otherwise. The class holds no fields, so calls
 * share no state and need no ordering.
 */
package com.galsaza.action;

import com.zentalia.mrm.MrmUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.GetNetWorkItems;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import app.device.command.BTCommandUrls;
import logging.Logger2;
import config.AppConfig;
import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DeviceGroupActions {

    /**
     * The caller's callback receives the response directly, with no parsing or null check here.
     * The name is URL-encoded as UTF-8 before it goes into the URL.
     */
    public static void setDeviceName(DeviceItem master, String name, ResponseCallback callback) {
        String ip = master.IP;
        HttpApiBase api = HttpApiBase.forItem(master);
        String url = "";
        try {
            url = BTCommandUrls.deviceNameUrl(master, URLEncoder.encode(name, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // names containing '#' are sent hex-encoded when enabled
        if (AppConfig.hexNameEncoding && name.contains("#")) {
            // The hex form replaces the URL built above, so only one of the two URL variants is
            // sent. The bytes come from getBytes() with the platform default charset and the hex
            // text is upper-cased.
            name = ByteStringUtils.bytesToHex(name.getBytes()).toUpperCase();
            url = BTCommandUrls.deviceNameHexUrl(master, name);
        }

        // Every method in this class builds a fresh header list like this one, so each request
        // carries the phone's current language.
        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()));

        Logger2.error("MUZO-UI", "set name to url: " + url);
        api.getAsyncWithHeaders(headers, url, callback);
    }

    /**
     * The outcome of this request is only logged. The callback parameter is never invoked, so
     * callers learn nothing about success or failure. The ip is passed to exitGroupUrl together
     * with the master.
     */
    public static void exitGroup(DeviceItem master, String ip, DeviceCallback callback) {
        HttpApiBase api = HttpApiBase.forItem(master);
        String url = BTCommandUrls.exitGroupUrl(master, ip);
        Logger2.info("MUZO-UI", "exitGroup:" + url);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()));
        api.getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onFailure(Exception t) {
                // The null guard keeps logging from throwing when the transport reports a failure
                // without an exception object.
                Logger2.info("MUZO-UI", "exitGroup onFailure: " + (t!=null? t.getLocalizedMessage() : ""));
            }

            @Override
            public void onSuccess(Object object) {
                // A null response is treated as a failure and routed to the local onFailure, which
                // here only logs.
                if (null == object) {
                    onFailure(new Exception("err"));
                    return;
                }
                ApiResponse response = (ApiResponse) object;
                Logger2.info("MUZO-UI", "exitGroup success: " + response.body);
            }
        });
    }

    /**
     * Builds one DeviceItem per entry of the master's slave_list and returns them through the
     * callback. Each entry is marked as a slave and linked back to the master through Router,
     * RouterAlias and devStatus.master_uuid.
     */
    public static void getSlaveList(final DeviceItem master, final SlaveListCallback callback) {
        HttpApiBase api = HttpApiBase.forItem(master);
        String url = BTCommandUrls.slaveListUrl(master);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()));
        api.getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onFailure(Exception t) {
                // When onSuccess calls this method it always passes a new Exception, so t is
                // non-null on that path.
                Logger2.error("MUZO-UI", "getSlaveList onFailure: " + t.getLocalizedMessage());
                if (null != callback) callback.onFailure(t);
            }

            @Override
            public void onSuccess(Object object) {
                if (null == object) {
                    onFailure(new Exception("err"));
                    return;
                }
                ApiResponse response = (ApiResponse) object;
                List<DeviceItem> list = new ArrayList<>();
                    String master_uuid = master.uuid;
                    // The SSID is only checked for null. With no SSID, nothing is parsed and the
                    // caller gets onFailure instead of a list.
                    String ssid = NetworkUtils2.getCurrentSsid(WAApplication.instance);
                    // With no current SSID the request is reported through onFailure.
                    if(null == ssid) {
                        onFailure(new Exception("err"));
                        return;
                    }
                    Logger2.error("MUZO-UI", "getSlaveList onSuccess: " + response.body);
                    // A parse error is caught and the list built so far is still delivered. Items
                    // added before the bad entry stay, so the caller may get a partial or empty
                    // list rather than a failure.
                    try {
                        JSONObject json = new JSONObject(response.body);
                        // The top-level wmrm_version is copied into every slave's devStatus. It
                        // stays an empty string when the master omits it.
                        String wmrm_version = "";
                        if(json.has("wmrm_version")){
                            wmrm_version = json.getString("wmrm_version");
                        }
                        if (json.has("slave_list")) {
                            JSONArray jsonArray = json.getJSONArray("slave_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                DeviceItem item = new DeviceItem();
                                JSONObject obj = jsonArray.getJSONObject(i);

                                if(obj.has("ip"))
                                    item.IP = obj.getString("ip");
                                String mask = "";
                                if(obj.has("mask")){
                                    mask = obj.getString("mask");
                                }
                                // Only the exact string "0" yields "unmask". A missing mask leaves
                                // the empty string, so a missing value and a value such as "1"
                                // both give "mask".
                                if(mask.equals("0"))
                                    item.pendMask = "unmask";
                                else
                                    item.pendMask = "mask";
                                item.pendSlave = "slave";
                                if(obj.has("version"))
                                    item.Version = obj.getString("version");
                                if(obj.has("uuid"))
                                    item.uuid = obj.getString("uuid");
                                if(obj.has("name"))
                                    item.Name = obj.getString("name");
                                if(obj.has("ssid"))
                                    item.ssidName = obj.getString("ssid");
                                // Router and RouterAlias tie the slave to the master's uuid and
                                // name. master_uuid is the same uuid, captured before the request.
                                item.Router = master.uuid;
                                item.RouterAlias = master.Name;
                                item.devStatus.master_uuid = master_uuid;
                                item.devStatus.wmrm_version = wmrm_version;

                                // Volume and channel default to 0 when absent. If either holds a
                                // value getInt cannot convert, the exception ends the loop and the
                                // catch below takes over.
                                int volume = 0;
                                if(obj.has("volume"))
                                    volume = obj.getInt("volume");
                                if(obj.has("mute"))
                                    obj.getString("mute");
                                int channel = 0;
                                if(obj.has("channel"))
                                    channel = obj.getInt("channel");

                                // The uuid stored here is whatever the entry supplied, or the
                                // DeviceItem's initial value when the entry has no uuid.
                                item.devInfoExt.setDeviceUUID(item.uuid);
                                item.devInfoExt.setDlnaChannel(channel);
                                item.devInfoExt.setDlnaCurrentVolume(volume);

                                list.add(item);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                // A body without slave_list still reaches this line, so the caller gets an empty
                // list, not a failure.
                if (null != callback) callback.onSuccess(list);
            }
        });
    }

    /**
     * Reads the device's security mode, optional softap_enable flag and, for mode "1", the psk.
     * The result always goes to passwordCallback.onNetworkItems once a non-null response arrives.
     * onFailure is used only for transport failures and null responses.
     */
    public static void getDevicePwdAndSecuremode(DeviceItem item, final PasswordCallback passwordCallback) {
        HttpApiBase api = HttpApiBase.forItem(item);
        String url = BTCommandUrls.devicePwdUrl(item);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()));
        api.getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onFailure(Exception t) {
                if (null != passwordCallback) passwordCallback.onFailure(t);
            }

            @Override
            public void onSuccess(Object object) {
                if (null == object) {
                    onFailure(new Exception("err"));
                    return;
                }
                ApiResponse response = (ApiResponse) object;
                Logger2.error("MUZO-UI", "getDevicePwdAndSecuremode: response received");

                // Removes a trailing comma before the closing brace so JSONObject can parse the
                // body. For example, {"a":"b",} (10 chars) loses its last two characters and gets
                // "}" back, giving {"a":"b"}.
                if(response.body.length() > 7 && response.body.endsWith("\",}")) {
                    // ","}"
                    response.body = response.body.substring(0, response.body.length() - 2) + "}";
                }

                String pwd = "";
                String securemode = "";
                String softap_enable = "";
                try {
                    JSONObject json = new JSONObject(response.body);
                    // getString throws when securemode is missing. Control then skips to the catch
                    // and the fallback below reports all fields as empty strings.
                    securemode = json.getString("securemode");

                    if (json.has("softap_enable")) {
                        softap_enable = json.getString("softap_enable");
                    }

                    // Open mode reports an empty password even if the body contains a psk.
                    if (securemode.equals("0")) {
                        //0 open
                        if (null != passwordCallback) {
                            GetNetWorkItems items = new GetNetWorkItems();
                            items.pwd = "";
                            items.secureMode = securemode;
                            items.softap_enable = softap_enable;
                            passwordCallback.onNetworkItems(items);
                        }
                        return;
                    }

                    // In mode "1" the password is the psk field, or an empty string when the
                    // device sends none.
                    if (securemode.equals("1")) {
                        if (json.has("psk")) {
                            pwd = json.getString("psk");
                        }

                        if (null != passwordCallback) {
                            GetNetWorkItems items = new GetNetWorkItems();
                            items.pwd = pwd;
                            items.secureMode = securemode;
                            items.softap_enable = softap_enable;
                            passwordCallback.onNetworkItems(items);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is reached for any securemode other than "0" or "1", or after a parse
                // error. In both cases pwd is still empty, because psk is read only in the "1"
                // branch. For example, securemode "2" yields secureMode "2" with an empty pwd.
                if (null != passwordCallback) {
                    GetNetWorkItems items = new GetNetWorkItems();
                    items.pwd = pwd;
                    items.secureMode = securemode;
                    items.softap_enable = softap_enable;
                    passwordCallback.onNetworkItems(items);
                }
            }
        });
    }

    /**
     * Changes a slave's volume. The DLNA path is used only when dlnaEnabled and a98Enabled are
     * both set, the slave has a wmrm version, and the pool has a provider for the slave's uuid.
     * Otherwise the command goes over HTTP through the master, addressed by the slave's IP.
     */
    public static void setSlaveVolume(DeviceItem master, DeviceItem slave, final int volume) {

        boolean isA98Device = false;
        if(AppConfig.dlnaEnabled) {
            if(AppConfig.a98Enabled && MrmUtils.INSTANCE.hasWmrmVersion(slave)) {
                isA98Device = true;
            }
            Logger2.info("MUZO-UI", "setSlaveVolume.isA98Device:" + isA98Device);
            if(isA98Device) {
                DeviceService provider = DlnaServiceProviderPool.getInstance().getDlnaHelper(slave.uuid);
                if(provider != null){
                    Logger2.info("MUZO-UI", "setSlaveVolume.provider is not null");
                    // The local copy of the volume is updated before the provider call, so
                    // devInfoExt reflects the new value without waiting for the device.
                    slave.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                    provider.setVolume(volume);
                    return;
                }
            }
        }

        String ip = slave.IP;
        HttpApiBase api = HttpApiBase.forItem(master);
        String url = BTCommandUrls.slaveVolumeUrl(master, ip, volume);
        Logger2.info("MUZO-UI", "setSlaveVolume" + url);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()));
        api.getAsyncWithHeaders(headers, url, new ResponseCallback() {
            // There is no caller callback here, so failures are only printed.
            @Override
            public void onFailure(Exception t) {
                t.printStackTrace();
            }

            @Override
            public void onSuccess(Object object) {
                if (null == object) {
                    onFailure(new Exception("err"));
                    return;
                }
                ApiResponse response = (ApiResponse) object;
            }
        });
    }

    /**
     * No hex-name path here. The name is encoded with the single-argument URLEncoder.encode, which
     * uses the platform default charset rather than the explicit UTF-8 used in setDeviceName. The
     * caller's callback receives the raw response.
     */
    public static void setSlaveDeviceName(DeviceItem master, DeviceItem slave, String name, ResponseCallback callback) {
        HttpApiBase api = HttpApiBase.forItem(master);
        String url = BTCommandUrls.slaveDeviceNameUrl(master, slave.IP, URLEncoder.encode(name));
        System.out.println("setSlaveDeviceName:" + url);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()));

        api.getAsyncWithHeaders(headers, url, callback);
    }

    /**
     * Uses the same DLNA-first routing as setSlaveVolume, keyed by the slave's uuid, but it does
     * not update any locally stored channel before calling the provider.
     */
    public static void setSlaveChannel(DeviceItem master, DeviceItem slave, final int channel) {

        if(AppConfig.dlnaEnabled) {
            if(AppConfig.a98Enabled && MrmUtils.INSTANCE.hasWmrmVersion(slave)) {
                final DeviceService provider = DlnaServiceProviderPool.getInstance().getDlnaHelper(slave.uuid);
                if(provider != null){
                    provider.setChannel(channel);
                    return;
                }
            }
        }

        String ip = slave.IP;
        HttpApiBase api = HttpApiBase.forItem(master);
        String url = BTCommandUrls.slaveChannelUrl(master, ip, channel);
        Logger2.info("MUZO-UI", "slaveChannel" + url);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()));
        api.getAsyncWithHeaders(headers, url, new ResponseCallback() {
            // Failures on the HTTP path, including a null response, are dropped silently.
            @Override
            public void onFailure(Exception t) {

            }

            @Override
            public void onSuccess(Object object) {
                if (null == object) {
                    onFailure(new Exception("err"));
                    return;
                }
                ApiResponse response = (ApiResponse) object;
                Logger2.info("MUZO-UI", "slaveChannel " + response.body + "channel=" + channel);
            }
        });
    }

    /**
     * The group string is passed to deviceSettingUrl together with the master. The response is
     * received but not handed to any caller.
     */
    public static void getDeviceSetting(DeviceItem master, String group, DeviceCallback callback) {
        HttpApiBase api = HttpApiBase.forItem(master);
        String url = BTCommandUrls.deviceSettingUrl(master, group);

        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()));
        api.getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onFailure(Exception t) {

            }

            @Override
            public void onSuccess(Object object) {
                if (null == object) {
                    onFailure(new Exception("err"));
                    return;
                }
                ApiResponse response = (ApiResponse) object;

            }
        });
    }

    /**
     * The config string goes into the URL built by deviceConfigUrl. As in getDeviceSetting, the
     * response goes nowhere beyond this callback.
     */
    public static void setDeviceConfig(DeviceItem master, String config, DeviceCallback callback) {
        HttpApiBase api = HttpApiBase.forItem(master);

        String url = BTCommandUrls.deviceConfigUrl(master, config);
        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()));
       api.getAsyncWithHeaders(headers, url, new ResponseCallback() {
            @Override
            public void onFailure(Exception t) {

            }

            @Override
            public void onSuccess(Object object) {
                if (null == object) {
                    onFailure(new Exception("err"));
                    return;
                }
                ApiResponse response = (ApiResponse) object;

            }
        });
    }


    /**
     * Declares no methods, so an implementation carries no behaviour that these helpers could
     * call.
     */
    public interface DeviceCallback {}


    /**
     * onNetworkItems receives the result after any non-null response, even when its fields are
     * empty. onFailure covers transport errors and null responses.
     */
    public interface PasswordCallback {
        void onNetworkItems(GetNetWorkItems items);

        void onFailure(Throwable throwable);
    }

    /**
     * onFailure is also called when the phone reports no current SSID, even though the HTTP
     * request itself succeeded.
     */
    public interface SlaveListCallback {
        void onSuccess(List<DeviceItem> list);

        void onFailure(Throwable reason);
    }
}
