package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.galsaza.utils.wificonfig.WifiConfigUtils;
import com.galsaza.utils.wificonfig.WifiSecurityHelper;

/**
 * Builds a Wi-Fi configuration for a network the phone should join, adds it to the phone's saved
 * networks and connects to it (WifiConfigUtils.connectNetwork). Security types are those of
 * WifiConfigUtils.getSecurityType: 0 open, 1 WEP, 2 WPA/WPA2/WPA3 personal, 3 enterprise.
 * The setup screens call these steps by several names.
 */
public class WifiConfigApplier {
    private static final String[] SECURITY = {WifiSecurityHelper.OPEN, WifiSecurityHelper.WEP,
            WifiSecurityHelper.PSK, WifiSecurityHelper.EAP};

    private final Context context;
    private final WifiManager wifiManager;

    public WifiConfigApplier(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public WifiConfiguration createConfig(String ssid, String password, int securityType) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = WifiConfigUtils.quoteSsid(ssid);
        String security = securityType >= 0 && securityType < SECURITY.length ? SECURITY[securityType] : WifiSecurityHelper.OPEN;
        WifiConfigUtils.securityHelper.setupSecurity(config, security, password);
        return config;
    }

    public WifiConfiguration buildConfig(String ssid, String password, int securityType) {
        return createConfig(ssid, password, securityType);
    }

    public WifiConfiguration buildWifiConfiguration(String ssid, String password, int securityType) {
        return createConfig(ssid, password, securityType);
    }

    public WifiConfiguration createConfiguration(String ssid, String password, int securityType) {
        return createConfig(ssid, password, securityType);
    }

    public WifiConfiguration createWifiConfig(String ssid, String password, int securityType) {
        return createConfig(ssid, password, securityType);
    }

    /** Saves config among the phone's networks and connects to it; false when either step fails. */
    public boolean addNetwork(WifiConfiguration config) {
        if (config == null || wifiManager == null) {
            return false;
        }
        int id = wifiManager.addNetwork(config);
        if (id == -1) {
            return false;
        }
        config.networkId = id;
        wifiManager.saveConfiguration();
        return connectNetwork(config);
    }

    public boolean addConfiguration(WifiConfiguration config) {
        return addNetwork(config);
    }

    public boolean connectNew(WifiConfiguration config) {
        return addNetwork(config);
    }

    /** Connects to a network the phone already has saved. */
    public boolean connectNetwork(WifiConfiguration config) {
        if (config == null || wifiManager == null) {
            return false;
        }
        return WifiConfigUtils.connectNetwork(context, wifiManager, config, true);
    }

    public boolean connectExisting(WifiConfiguration config) {
        return connectNetwork(config);
    }

    public boolean enableNetwork(WifiConfiguration config) {
        return connectNetwork(config);
    }

    public boolean reconnectConfiguration(WifiConfiguration config) {
        return connectNetwork(config);
    }
}
