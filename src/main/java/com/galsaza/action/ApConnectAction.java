package com.galsaza.action;

import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ByteStringUtils;
import com.zentalia.mrm.MrmUtils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.device.command.DeviceCommands;
import app.net.retry.HttpApiBase;
import app.net.retry.HttpClient2;
import app.net.retry.ResponseCallback;
import config.AppConfig;
import logging.Logger2;

/**
 * Puts a speaker on a network: onto a router during setup (wlanConnectApEx), or into another
 * speaker's group (ConnectMasterAp ... JoinGroupMaster, the form MultiRoomJoinTask sends; or
 * multiroom:JoinGroup for masters grouping over the router). SSIDs and passwords travel hex-coded,
 * as the device reports them. Results come through the callback; group joins report back by the
 * device's SLAVE_ADD notification.
 */
public abstract class ApConnectAction {
    private static final String TAG = "ApConnectAction";

    /** Asks the device to join the router ap with the password the user typed. */
    public static void connectAp(DeviceItem device, ApScanItem ap, String password, ResponseCallback callback) {
        if (device == null || ap == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        boolean open = "OPEN".equalsIgnoreCase(ap.Auth) || password == null || password.isEmpty();
        String command = "wlanConnectApEx:ssid=" + ap.SSID
                + ":ch=" + ap.Channel
                + ":auth=" + (open ? "OPEN" : ap.Auth)
                + ":encry=" + (open ? "NONE" : ap.Encry)
                + ":pwd=" + (open ? "" : hex(password))
                + ":chext=0";
        Logger2.info(TAG, "connectAp ssid=" + ap.SSID + " ch=" + ap.Channel);
        send(device, command, callback);
    }

    public static void connectToAp(DeviceItem device, ApScanItem ap, String password, ResponseCallback callback) {
        connectAp(device, ap, password, callback);
    }

    public static void connect(DeviceItem device, ApScanItem ap, String password, ResponseCallback callback) {
        connectAp(device, ap, password, callback);
    }

    public static void connectDeviceToRouter(DeviceItem device, ApScanItem ap, String password, ResponseCallback callback) {
        connectAp(device, ap, password, callback);
    }

    /** The device's answer to wlanGetConnectState, asked by address (e.g. on its own access point). */
    public static void getConnectState(String ip, ResponseCallback callback) {
        DeviceInfoParam info = new DeviceInfoParam();
        info.IP = ip;
        info.security = "http";
        HttpClient2.getInstance().getAsync(DeviceCommands.getWlanConnectState(info), callback);
    }

    /** The device's getStatusEx answer. */
    public static void getDeviceInfo(DeviceItem device, ResponseCallback callback) {
        if (device == null || device.devStatus == null) {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
            return;
        }
        HttpApiBase.forItem(device).getAsync(DeviceCommands.getStatusEx(param(device)), callback);
    }

    /**
     * Sends slave the command to join master's group. The master's Wi-Fi password and security
     * mode must already be in master.devStatus (psk, securemode), as the callers fetch them first.
     */
    public static void joinGroup(DeviceItem slave, DeviceItem master) {
        if (slave == null || master == null || master.devStatus == null) {
            return;
        }
        DeviceProperty status = master.devStatus;
        String command;
        if (AppConfig.a98Enabled && MrmUtils.INSTANCE.hasWmrmVersion(master)) {
            command = "multiroom:JoinGroup:IP=" + master.IP + ":uuid=" + status.uuid;
        } else {
            boolean secured = "1".equals(status.securemode) || (status.psk != null && !status.psk.isEmpty());
            command = "ConnectMasterAp:ssid=" + hex(status.ssid)
                    + ":ch=" + status.WifiChannel
                    + ":auth=" + (secured ? "WPA2PSK" : "OPEN")
                    + ":encry=" + (secured ? "AES" : "NONE")
                    + ":pwd=" + (status.psk == null ? "" : status.psk.toUpperCase(Locale.ROOT))
                    + ":chext=0:JoinGroupMaster:eth" + status.eth2 + ":wifi" + status.apcli0 + ":uuid" + status.uuid;
        }
        Logger2.info(TAG, "joinGroup " + slave.Name + " -> " + master.Name);
        send(slave, command, null);
    }

    public static void connectDirect(DeviceItem slave, DeviceItem master) {
        joinGroup(slave, master);
    }

    /** Same as joinGroup, with the master first. */
    public static void connectAp(DeviceItem master, DeviceItem slave) {
        joinGroup(slave, master);
    }

    /** A slave of another group: its current master lets it go, then it joins master. */
    public static void joinGroupViaRouter(DeviceItem slave, DeviceItem currentMaster, DeviceItem master) {
        if (slave == null || currentMaster == null) {
            return;
        }
        DeviceGroupActions.exitGroup(currentMaster, slave.IP, null);
        joinGroup(slave, master);
    }

    public static void connectSlaveToMaster(DeviceItem slave, DeviceItem currentMaster, DeviceItem master) {
        joinGroupViaRouter(slave, currentMaster, master);
    }

    private static void send(DeviceItem device, String command, ResponseCallback callback) {
        HttpApiBase.forItem(device).getAsync(HttpApiBase.buildDeviceUrl(param(device)) + command,
                callback != null ? callback : new ResponseCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger2.info(TAG, command.split(":")[0] + " failed: " + e);
                    }
                });
    }

    private static DeviceInfoParam param(DeviceItem device) {
        DeviceInfoParam info = new DeviceInfoParam();
        info.IP = device.IP;
        info.security = device.devStatus == null ? "http" : device.devStatus.security;
        return info;
    }

    private static String hex(String s) {
        return s == null ? "" : ByteStringUtils.bytesToHex(s.getBytes(StandardCharsets.UTF_8)).toUpperCase(Locale.ROOT);
    }
}
