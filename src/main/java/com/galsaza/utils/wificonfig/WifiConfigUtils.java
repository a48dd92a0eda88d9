/*
 * Adds, prioritizes and connects to saved Wi-Fi networks through WifiManager, plus helpers for
 * SSID quoting, scan-result security levels and the current connection. addAndConnect builds a
 * configuration from a scan result, trims older secured networks first when the new one is
 * secured, saves it, finds the saved copy again with findMatchingConfig and passes it to
 * connectNetwork. connectNetwork lifts the network above every other saved priority, renumbering
 * all priorities when the next value would pass 99999, then enables it exclusively and reconnects.
 * Each lookup rereads getConfiguredNetworks, so entries are found again by SSID, BSSID and
 * security after a save rather than reused.
 */
package com.galsaza.utils.wificonfig;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import logging.Logger2;

public abstract class WifiConfigUtils {

    /**
     * Turns configurations and scan results into the security strings that every method here
     * compares and passes on.
     */
    public static final WifiSecurityHelper securityHelper = WifiSecurityHelper.getInstance();

    /**
     * Walks saved networks from highest priority down, counting only secured ones; each secured
     * network reached once the count hits maxLimit is removed, so maxLimit - 1 secured networks
     * survive. With maxLimit 3 and four secured networks, the top two stay and the lower two go;
     * open networks are never counted or removed. Returns true without saving when nothing was
     * removed, otherwise the result of saveConfiguration.
     */
    private static boolean trimNetworks(WifiManager wifiManager, int maxLimit) {
        boolean modified = false;
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        sortByPriority(configs);

        int keptCount = 0;
        // The list is sorted ascending, so iterating from the end visits the highest priority
        // first.
        for (int i = configs.size() - 1; i >= 0; i--) {
            WifiConfiguration config = configs.get(i);
            String security = securityHelper.getSecurity(config);
            boolean isPwd = securityHelper.isSecured(security);
            if (isPwd && ++keptCount >= maxLimit) {
                wifiManager.removeNetwork(config.networkId);
                modified = true;
            }
        }

        return modified ? wifiManager.saveConfiguration() : true;
    }

    public static boolean connectNetwork(Context context, WifiManager wifiManager, WifiConfiguration config, boolean force) {

        String mSecurity = securityHelper.getSecurity(config);

        // Kept so the caller's object can get its old priority back if enabling or saving fails.
        int oldPriority = config.priority;
        int newPriority = getMaxPriority(wifiManager) + 1;
        // Above the cap, every saved priority is renumbered 0 to n-1 and this network takes n, one
        // above the new top; the config is then looked up again in the refreshed list, and a miss
        // returns false.
        if (newPriority > 99999) {
            newPriority = reassignPriorities(wifiManager);
            config = findMatchingConfig(wifiManager, config, mSecurity);
            if (config == null) {
                return false;
            }
        }
        config.priority = newPriority;
        // updateNetwork gives -1 on failure, otherwise the id used to enable the network without
        // yet disabling the others.
        int networkId = wifiManager.updateNetwork(config);
        if (networkId == -1) {
            return false;
        } else if (!wifiManager.enableNetwork(networkId, false)) {
            config.priority = oldPriority;
            return false;
        } else if (!wifiManager.saveConfiguration()) {
            config.priority = oldPriority;
            return false;
        }

        // Read back after saving so the id enabled below comes from the stored list.
        WifiConfiguration newConfig = findMatchingConfig(wifiManager, config, mSecurity);
        if (newConfig == null) {
            return false;
        }

        // Scheduled just before enableNetwork with disableOthers true turns every other saved
        // network off.
        ReenableAllApsWhenNetworkStateChanged.schedule(context);
        if (!wifiManager.enableNetwork(newConfig.networkId, true)) {
            return false;
        }

        boolean result;
        // reassociate reconnects even when already connected; reconnect acts only when
        // disconnected.
        if (force) {
            result = wifiManager.reassociate();
        } else {
            result = wifiManager.reconnect();
        }
        return result;
    }

    /**
     * Connects with force true; trimLimit goes to trimNetworks, which runs only for a secured scan
     * result, so adding an open network never removes saved ones.
     */
    public static boolean addAndConnect(Context context, WifiManager wifiManager, ScanResult scanResult, String pwd, int trimLimit) {

        String mSecurity = securityHelper.getScanResultSecurity(scanResult);
        // 先清除一些配置
        if (securityHelper.isSecured(mSecurity)) {
            trimNetworks(wifiManager, trimLimit);
        }


        WifiConfiguration configuration = new WifiConfiguration();
        // Stored quoted because findMatchingConfig compares SSIDs literally with the saved
        // entries.
        configuration.SSID = quoteSsid(scanResult.SSID);
        configuration.BSSID = scanResult.BSSID;
        securityHelper.setupSecurity(configuration, mSecurity, pwd);

        int networkID = -1;
        // A NullPointerException from addNetwork is logged and leaves networkID at -1, which
        // becomes a false return.
        try {
            networkID = wifiManager.addNetwork(configuration);
        } catch (NullPointerException e) {
            Logger2.error("Wifi Connecter", "Weird!! Really!! What's wrong : " + e.getMessage());
        }

        if (networkID == -1) {
            return false;
        } else if (!wifiManager.saveConfiguration()) {
            return false;
        } else {
            // The local object has no assigned id, so the saved copy is found by SSID, BSSID and
            // security.
            WifiConfiguration newConfig = findMatchingConfig(wifiManager, configuration, mSecurity);
            if (newConfig == null) {
                return false;
            } else {
                return connectNetwork(context, wifiManager, newConfig, true);
            }
        }
    }

    /**
     * Wraps an SSID in double quotes (character 34) unless it already starts and ends with one;
     * null or empty gives "". MyNet becomes "MyNet" with quotes, and a lone quote character,
     * length 1, is wrapped too.
     */
    public static String quoteSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        } else {
            int length = ssid.length();
            if (length > 1 && ssid.charAt(0) == 34 && ssid.charAt(length - 1) == 34) {
                return ssid;
            } else {
                return '"' + ssid + '"';
            }
        }
    }

    /**
     * Starts from 0, so an empty list or only negative priorities give 0 and the caller's next
     * priority is 1.
     */
    private static int getMaxPriority(WifiManager wifiManager) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();

        int maxPriority = 0;
        for (WifiConfiguration cfg : configs) {
            if (cfg.priority > maxPriority) {
                maxPriority = cfg.priority;
            }
        }

        return maxPriority;
    }

    /**
     * SSIDs are compared exactly, so both must be quoted the same way. BSSID rejects a candidate
     * only when both sides have one and they differ, and a null security is recomputed from
     * config. Returns the first match, or null for an empty SSID or no match.
     */
    public static WifiConfiguration findMatchingConfig(WifiManager wifiManager, WifiConfiguration config, String security) {
        String SSID = config.SSID;
        if (SSID.length() == 0) {
            return null;
        }
        String BSSID = config.BSSID;
        if (security == null) {
            security = securityHelper.getSecurity(config);
        }

        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration conf : configs) {
            if (conf.SSID == null) {
                continue;
            }
            if (!SSID.equals(conf.SSID)) {
                continue;
            }
            if (conf.BSSID != null && BSSID != null && !BSSID.equals(conf.BSSID)) {
                continue;
            }
            String confSecurity = securityHelper.getSecurity(conf);
            if (security.equals(confSecurity)) {
                return conf;
            }
        }

        return null;
    }

    /**
     * Renumbers saved networks 0 to n-1 in their current priority order, saves once and returns n,
     * the next free priority: ten networks end up 0 to 9 and 10 is returned.
     */
    private static int reassignPriorities(WifiManager wifiManager) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        sortByPriority(configs);
        int size = configs.size();
        for (int i = 0; i < size; ++i) {
            WifiConfiguration config = configs.get(i);
            config.priority = i;
            wifiManager.updateNetwork(config);
        }
        wifiManager.saveConfiguration();

        return size;
    }

    /**
     * Sorts in place, lowest priority first.
     */
    private static void sortByPriority(List configs) {
        Collections.sort(configs, new Comparator() {
            public int comparePriority(WifiConfiguration config1, WifiConfiguration config2) {
                return config1.priority - config2.priority;
            }

            @Override
            public int compare(Object first, Object second) {
                return comparePriority((WifiConfiguration) first, (WifiConfiguration) second);
            }
        });
    }

    /** The saved network whose SSID matches, quoted or not; null when there is none. */
    public static WifiConfiguration findConfiguration(Context context, String ssid) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = wm == null ? null : wm.getConfiguredNetworks();
        // A missing service, a null list or an empty ssid all give null.
        if (configs == null || TextUtils.isEmpty(ssid)) {
            return null;
        }
        String quoted = quoteSsid(ssid);
        for (WifiConfiguration conf : configs) {
            if (quoted.equals(conf.SSID) || ssid.equals(conf.SSID)) {
                return conf;
            }
        }
        return null;
    }

    /**
     * Same lookup as findConfiguration.
     */
    public static WifiConfiguration findConfiguredNetwork(Context context, String ssid) {
        return findConfiguration(context, ssid);
    }

    public static WifiConfiguration getConfiguredNetwork(Context context, String ssid) {
        return findConfiguration(context, ssid);
    }

    /** 0 open, 1 WEP, 2 WPA/WPA2/WPA3 personal, 3 enterprise (EAP). */
    public static int getSecurityType(ScanResult result) {
        String caps = result.capabilities == null ? "" : result.capabilities;
        // Checks run EAP, then PSK or SAE, then WEP, so "[WPA2-EAP-CCMP]" gives 3 and
        // "[WPA2-PSK-CCMP][ESS]" gives 2; null capabilities count as open.
        if (caps.contains("EAP")) {
            return 3;
        }
        if (caps.contains("PSK") || caps.contains("SAE")) {
            return 2;
        }
        if (caps.contains("WEP")) {
            return 1;
        }
        return 0;
    }

    public static int getSecurity(ScanResult result) {
        return getSecurityType(result);
    }

    public static boolean isWifiConnected(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // A network id of -1 means no current network.
        return info != null && info.getNetworkId() != -1;
    }

    /** The phone's address on the Wi-Fi network, e.g. "192.168.1.20"; "" when not connected. */
    public static String getWifiIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wm == null || wm.getConnectionInfo() == null ? 0 : wm.getConnectionInfo().getIpAddress();
        // An address of 0, or no service or connection info, is treated as not connected.
        if (ip == 0) {
            return "";
        }
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /** The SSID without the quotes Android puts around it. */
    public static String normalizeSsid(String ssid) {
        // Removes one pair of quotes only when both ends have one, reversing quoteSsid; null and
        // one-character input come back unchanged.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
