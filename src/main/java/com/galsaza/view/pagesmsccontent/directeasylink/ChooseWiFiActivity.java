/*
 * Joins the phone to a speaker's own Wi-Fi network, then hands the speaker the router to use.
 * onCreate fixes the router name and password, registers for scan results and starts a scan. A tap
 * calls joinDeviceAp, which connects and then has waitForDeviceAp poll once a second until the
 * phone is on that network with an address. sendRouter then asks the speaker for its own scan,
 * finds the router in it and sends it with the password through ApConnectAction. Each path ends in
 * a toast.
 */
package com.galsaza.view.pagesmsccontent.directeasylink;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.galsaza.action.ApConnectAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.wificonfig.WifiConfigUtils;

import java.util.ArrayList;
import java.util.List;

import app.net.retry.ResponseCallback;

/**
 * Second page of the direct set-up tool: lists the speakers' own Wi-Fi networks (names starting
 * with the prefix InputPwdActivity passes); the one tapped is joined, and the speaker is told to
 * join the router ("ssid", "pwd") from its own scan.
 */
public class ChooseWiFiActivity extends Activity {
    private WifiManager wifiManager;
    private final Handler handler = new Handler();
    /**
     * Kept in the same order as the adapter's names, so a list position indexes the matching scan
     * result. The receiver clears and refills both together.
     */
    private final List<ScanResult> deviceAps = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String routerSsid;
    private String routerPwd;
    private String prefix;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            deviceAps.clear();
            adapter.clear();
            for (ScanResult result : wifiManager.getScanResults()) {
                if (result.SSID != null && result.SSID.startsWith(prefix)) {
                    deviceAps.add(result);
                    adapter.add(result.SSID);
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routerSsid = getIntent().getStringExtra("ssid");
        routerPwd = getIntent().getStringExtra("pwd");
        prefix = getIntent().getStringExtra("prefix");
        // A missing prefix becomes empty, which startsWith matches for every named network.
        if (prefix == null) prefix = "";
        if (routerSsid == null || routerSsid.isEmpty()) {
            // Without an "ssid" extra, the router is the network the phone is on now. It must be
            // read here, before the phone moves to the speaker's network.
            routerSsid = WifiConfigUtils.normalizeSsid(NetworkUtils3.getWifiInfo().getSSID());
        }
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> joinDeviceAp(deviceAps.get(position)));
        setContentView(listView);

        // The receiver is registered before the scan starts so its results are not missed;
        // onDestroy unregisters it.
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
    }

    private void joinDeviceAp(final ScanResult deviceAp) {
        if (!WifiConfigUtils.addAndConnect(this, wifiManager, deviceAp, "", 10)) {
            Toast.makeText(this, "Cannot join " + deviceAp.SSID, Toast.LENGTH_LONG).show();
            return;
        }
        waitForDeviceAp(deviceAp.SSID, 30);
    }

    /** Checks every second, up to tries times, that the phone is on the speaker's network. */
    private void waitForDeviceAp(final String apSsid, final int tries) {
        handler.postDelayed(() -> {
            String current = WifiConfigUtils.normalizeSsid(NetworkUtils3.getWifiInfo().getSSID());
            if (apSsid.equals(current) && !WifiConfigUtils.getWifiIpAddress(this).startsWith("0")) {
                DeviceItem device = new DeviceItem();
                // On the speaker's own network, the speaker's address is taken to be the gateway.
                device.IP = NetworkUtils2.getGatewayIp(this);
                device.ssidName = apSsid;
                sendRouter(device);
            } else if (tries > 0) {
                // With 30 passed in from joinDeviceAp, checks run at tries 30 down to 0. That
                // gives the phone 31 checks, about 31 seconds, before the failure toast.
                waitForDeviceAp(apSsid, tries - 1);
            } else {
                Toast.makeText(this, "Cannot join " + apSsid, Toast.LENGTH_LONG).show();
            }
        }, 1000);
    }

    /** The router is taken from the speaker's own scan, so it has the speaker's channel and security. */
    private void sendRouter(final DeviceItem device) {
        DeviceSettingAction.scanApList(device, new DeviceSettingAction.ApScanCallback() {
            @Override
            public void onSuccess(String response, List<ApScanItem> items) {
                for (ApScanItem item : items) {
                    // The speaker's scan names are hex-decoded before being compared with the
                    // router name. The first match is sent, and the return skips the not-found
                    // message, so a duplicate name later in the list is never tried.
                    if (routerSsid.equals(ByteStringUtils.decodeHexString(item.SSID))) {
                        ApConnectAction.connectAp(device, item, routerPwd, new ResponseCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                showResult("The speaker joins " + routerSsid);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                showResult("Sending the network failed: " + e.getMessage());
                            }
                        });
                        return;
                    }
                }
                showResult("The speaker does not see " + routerSsid);
            }

            @Override
            public void onFailure(Throwable error) {
                showResult("The speaker's network scan failed: " + error.getMessage());
            }
        });
    }

    private void showResult(final String text) {
        // The action callbacks may not arrive on the main thread, so the toast is shown from it.
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_LONG).show());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending polls are dropped so none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(scanReceiver);
    }
}
