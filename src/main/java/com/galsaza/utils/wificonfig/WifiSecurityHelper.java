/*
 * Maps Wi-Fi security to one of four string constants through a single stateless shared instance.
 * getScanResultSecurity looks for substrings in the capabilities text in a fixed priority order.
 * getSecurity reads key-management bits and the first WEP key slot. setupSecurity does the
 * reverse: it resets the configuration's bit sets and then fills in the flags and key format for
 * the chosen kind.
 */
package com.galsaza.utils.wificonfig;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

/**
 * The security of a Wi-Fi network as one of OPEN, WEP, PSK or EAP, read from a scan result's
 * capabilities or a stored configuration, and written into a new configuration with its password.
 */
public class WifiSecurityHelper {
    public static final String OPEN = "OPEN";
    public static final String WEP = "WEP";
    public static final String PSK = "PSK";
    public static final String EAP = "EAP";

    private static final WifiSecurityHelper instance = new WifiSecurityHelper();

    public static WifiSecurityHelper getInstance() {
        return instance;
    }

    public String getScanResultSecurity(ScanResult result) {
        String caps = result == null || result.capabilities == null ? "" : result.capabilities;
        // EAP is tested first, so "[WPA2-EAP-CCMP]" gives EAP and "[WPA2-PSK-CCMP][ESS]" gives
        // PSK; SAE (WPA3) is counted as PSK. A null result or null capabilities gives OPEN.
        if (caps.contains(EAP)) {
            return EAP;
        }
        if (caps.contains(PSK) || caps.contains("SAE")) {
            return PSK;
        }
        if (caps.contains(WEP)) {
            return WEP;
        }
        return OPEN;
    }

    public String getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return EAP;
        }
        // With no WPA bit set, a key in WEP slot 0 is what tells WEP apart from OPEN.
        return config.wepKeys[0] != null ? WEP : OPEN;
    }

    public boolean isSecured(String security) {
        // Any value other than exactly "OPEN", including null, counts as secured.
        return !OPEN.equals(security);
    }

    /** Sets key management and the password (quoted, or raw when it is a hex WEP key) on config. */
    public void setupSecurity(WifiConfiguration config, String security, String password) {
        // Cleared first so that bits from an earlier security setting on a reused config do not
        // remain.
        config.allowedKeyManagement.clear();
        config.allowedAuthAlgorithms.clear();
        String pwd = password == null ? "" : password;
        if (PSK.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            // Exactly 64 hex digits is taken as a raw key and left unquoted; anything else is a
            // passphrase, so secret123 is stored with surrounding quotes.
            config.preSharedKey = pwd.matches("[0-9A-Fa-f]{64}") ? pwd : '"' + pwd + '"';
        } else if (WEP.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            int len = pwd.length();
            // Only 10, 26 or 58 hex digits count as a raw WEP key, so "ABCDEF0123" stays bare
            // while "abcde" or an empty password is quoted.
            boolean hexKey = (len == 10 || len == 26 || len == 58) && pwd.matches("[0-9A-Fa-f]*");
            config.wepKeys[0] = hexKey ? pwd : '"' + pwd + '"';
            config.wepTxKeyIndex = 0;
        } else if (EAP.equals(security)) {
            // No credentials are stored for EAP, so the password is ignored.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        } else {
            // Unknown values, including null, are set up as an open network.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
    }
}
