/*
 * Handles a device found by UPnP search. It checks whether the current Wi-Fi BSSID starts with a
 * known prefix and records the answer in the shared deviceWifi flag. It then takes a scheme string
 * from the response's Server header and asks DeviceSettingAction for the device property and the
 * device info by host IP. Only when the BSSID matches does it also try a TCP connect to the host
 * and log the outcome. getWifiInfo feeds the BSSID check.
 */
package devicelink;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.EmptyDeviceCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import logging.Logger2;
import org.teleal.cling.model.message.UpnpHeaders;

public abstract class UpnpDeviceConnector {
    /**
     * Static and unsynchronized, so it holds only the result of the most recent connect call's
     * BSSID check.
     */
    public static boolean deviceWifi = false;

    /**
     * Both branches derive the same scheme and issue the same two fetches. They differ in the flag
     * value, in the callbacks passed (none, versus logging-only ones) and in the port probe.
     */
    public static void connect(String hostIp, UpnpHeaders headers) {
        String strDeviceType;
        if (isDeviceBssid()) {
            UpnpDeviceConnector.deviceWifi = true;
            strDeviceType = getServerType(headers);
            DeviceSettingAction.fetchDevicePropertyByScheme(hostIp, strDeviceType, null);
            DeviceSettingAction.fetchDeviceInfoByUrl(hostIp, strDeviceType, null);
            // Runs on the caller's thread and can block for up to five seconds waiting on the
            // connect. Its result is only logged.
            UpnpDeviceConnector.probePort(hostIp, 8819);
        }
        else {
            UpnpDeviceConnector.deviceWifi = false;
            strDeviceType = getServerType(headers);
            Logger2.e("DeviceLifecycle", "UpnpDescriptionTools:connect8819: try to getStatus & getDebugInfo ... " + strDeviceType);
            DeviceSettingAction.fetchDevicePropertyByScheme(hostIp, strDeviceType, new DeviceSettingAction.PropertyCallback() {
                @Override
                public void onFailure(Throwable error) {
                    Logger2.d("UPNP-SEARCH", "getStatusExByIp onFailed");
                }

                @Override
                public void onSuccess(String ip, DeviceProperty property) {
                    Logger2.d("UPNP-SEARCH", "getStatusExByIp success");
                }
            });
            DeviceSettingAction.fetchDeviceInfoByUrl(hostIp, strDeviceType, new EmptyDeviceCallback() {});
        }
    }

    /**
     * Returns null when the Wi-Fi system service is unavailable. Otherwise it returns whatever
     * connection info the manager reports, whose BSSID may still be null.
     */
    public static WifiInfo getWifiInfo() {
        WifiInfo info;
        WifiManager wifiManager = (WifiManager)WAApplication.instance.getSystemService("wifi");
        if(wifiManager == null) {
            info = null;
        }
        else {
            info = wifiManager.getConnectionInfo();
        }

        return info;
    }

    // Only the first "Server" header is looked at; "SERVER" is the fallback when it is missing.
    private static String getServerType(UpnpHeaders headers) {
        // Stays "http" when headers are null, neither header key is present, or the value names no
        // https variant.
        String serverType = "http";
        String s;
        if(headers != null) {
            if(headers.containsKey("Server")) {
                s = headers.get("Server").get(0);
                if(s == null) {
                    serverType = "http";
                }
                else if(s.toLowerCase().contains("https 3.0")) {
                    serverType = "https 3.0";
                }
                else if(s.toLowerCase().contains("https 2.0")) {
                    serverType = "https 2.0";
                }
                else if(s.toLowerCase().contains("https")) {
                    serverType = "https";
                }
            }
            else if(headers.containsKey("SERVER")) {
                s = headers.get("SERVER").get(0);
                if(s == null) {
                    serverType = "http";
                }
                else if(s.toLowerCase().contains("https 3.0")) {
                    serverType = "https 3.0";
                }
                else if(s.toLowerCase().contains("https 2.0")) {
                    serverType = "https 2.0";
                }
                else if(s.toLowerCase().contains("https")) {
                    serverType = "https";
                }
            }
        }

        return serverType;
    }

    // True when the BSSID of the current Wi-Fi connection starts with one of the known prefixes.
    private static boolean isDeviceBssid() {
        boolean isDeviceBssid = false;
        WifiInfo info = UpnpDeviceConnector.getWifiInfo();
        if (info == null) {
            isDeviceBssid = false;
        }
        else {
            String strBSSID = info.getBSSID();
            // The forms without a leading zero also match BSSID strings whose first octet is
            // written unpadded.
            if (strBSSID != null && (strBSSID.startsWith("00:22:6c") || strBSSID.startsWith("00:25:92") || strBSSID.startsWith("0:22:6c") || strBSSID.startsWith("0:25:92"))) {
                isDeviceBssid = true;
            }
        }

        return isDeviceBssid;
    }

    private static void probePort(String hostIp, int port) {
        InetSocketAddress address = new InetSocketAddress(hostIp, port);
        Socket socket = null;
        boolean ret = false;
        try {
            socket = new Socket();
            // The read timeout and the connect timeout are both 5000 ms.
            socket.setSoTimeout(5000);
            socket.connect(address, 5000);
            // Any IOException, including a connect timeout, leaves ret false and falls through to
            // the finally block.
            ret = socket.isConnected();
        }
        catch(IOException e2) {
            e2.printStackTrace();
        }
        finally {
            if (socket != null) {
                try {
                    socket.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }

            // Logging sits in finally so every probe reports either Success or Failed.
            String str = ret ? "Success" : "Failed";
            Logger2.info("Log-Tag", "Connect " + hostIp + ":8819 " + str);
        }
    }
}
