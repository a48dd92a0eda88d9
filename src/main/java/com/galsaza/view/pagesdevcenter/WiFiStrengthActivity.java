/*
 * Shows the Wi-Fi signal strength and network name of the selected device, turning its RSSI
 * reading into a percentage for a progress bar and a label. onCreate inflates the layout and fills
 * placeholder texts. onResume draws the device's cached status at once, then starts a background
 * thread that asks for a fresh DeviceProperty every five seconds and redraws. The deviceProperty
 * field is shared: the refresh callback writes it and updateUi reads it. The polling and
 * pollingThread fields let onStop, or a later onResume, end an older loop.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ByteStringUtils;

import app.statusbar.StatusBarUtils;

import java.text.MessageFormat;

import logging.Logger2;

import app.resources3.ResourceUtils;

public class WiFiStrengthActivity extends Activity {
    private Button backButton = null;
    private TextView titleView = null;
    private ProgressBar strengthBar = null;
    private TextView networkView = null;
    private TextView strengthView = null;
    private Resources resources = null;
    private TextView hintView;
    private boolean polling = false;
    private DeviceProperty deviceProperty;
    /**
     * Volatile so that the loop in each polling thread sees when onResume installs a newer thread.
     */
    private volatile Thread pollingThread;

    /**
     * Maps dBm linearly from the -80..-40 window onto 0..100. For example, -60 gives (-60 + 80) /
     * 40 * 100 = 50; -40 or any stronger negative reading gives 100; -80 or weaker gives 0.
     * Unparseable text becomes 0, which then takes the first branch and stays 0. A non-negative
     * value such as 75 is also returned as is.
     */
    private int rssiToPercent(String rssi) {
        int level;
        int minRSSI = -80;
        int maxRSSI = -40;

        try {
            level = Integer.parseInt(rssi);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            level = 0;
        }

        if (level >= maxRSSI) {
            // Non-negative values are passed through unchanged
            if (level < 0) {
                level = 100;
            }
        } else if (level <= minRSSI) {
            level = 0;
        } else {
            double inputRange = (maxRSSI - minRSSI);
            double outputRange = 100.0;
            level = (int) ((level - minRSSI) / inputRange * outputRange);
        }

        return level;
    }

    private void loadDeviceProperty() {
        // Read again on each poll, so a change of selected device is picked up; with no device
        // selected the tick does nothing.
        DeviceItem device = WAApplication.instance.selectedDevice;

        if (device == null) {
            return;
        }

        // Moves to the UI thread before asking for the refresh, because this method is called from
        // the polling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceSettingAction.refreshDeviceProperty(device, new DeviceSettingAction.PropertyCallback() {
                    @Override
                    public void onSuccess(String key, DeviceProperty property) {
                        deviceProperty = property;
                        updateUi();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
            }
        });
    }

    /**
     * Waits 5 seconds before each refresh, so the first poll comes 5 seconds after onResume. The
     * loop ends once onStop clears polling or a newer polling thread replaces it, after at most
     * one more refresh.
     */
    private void startPolling() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                while (polling && pollingThread == this) {
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    loadDeviceProperty();
                }
            }
        };

        pollingThread = thread;
        thread.start();
    }

    private void updateUi() {
        if (deviceProperty == null) {
            return;
        }

        // The label reads, for example, "Strength:50%", with the localized prefix before the
        // colon.
        final int level = rssiToPercent(deviceProperty.rssi);
        strengthBar.setProgress(level);
        strengthView.setText(MessageFormat.format("{0}:{1}%",
                ResourceUtils.getString("devicelist_Strength"), level));
        Logger2.e("MUZO-UI", "STRENGTH strength:" + level);

        // essid is passed through decodeHexString before it is shown as the network name.
        String ssid = ByteStringUtils.decodeHexString(deviceProperty.essid);
        networkView.setText(ResourceUtils.getString("devicelist_WiFi_network") + ":" + ssid);
    }

    private void prepare() {
    }

    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initPage() {
        prepare();
    }

    public void findViews() {
        backButton = findViewById(R.id.vback);
        titleView = findViewById(R.id.vtitle);
        networkView = findViewById(R.id.vtxt);
        strengthView = findViewById(R.id.vtxt1);
        hintView = findViewById(R.id.vtxt_hint);
        strengthBar = findViewById(R.id.pb_strength);

        // These three views are null-checked before use. Their texts are placeholders until
        // updateUi overwrites the network and strength labels.
        if (hintView != null) {
            hintView.setText(ResourceUtils.getString(
                    "devicelist_To_improve_wifi_strength__nplace_speaker_closer_to_router__nDifferent_routers_perform_differently__n"));
        }
        if (networkView != null) {
            networkView.setText(ResourceUtils.getString("devicelist_Wi_Fi_Strength"));
        }
        if (strengthView != null) {
            strengthView.setText(ResourceUtils.getString("Strength"));
        }

        titleView.setText(ResourceUtils.getString("devicelist_Wi_Fi_Strength"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setupStatusBar(this);
        setContentView(R.layout.layout_wifi_strength);
        resources = WAApplication.instance.getResources();
        // findViews must follow setContentView, and bindListeners must follow findViews because it
        // uses backButton.
        findViews();
        bindListeners();
        initPage();
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceItem device = WAApplication.instance.selectedDevice;

        // With no selected device there is no first draw and no polling, so the placeholders
        // remain.
        if (device == null) {
            return;
        }

        // Draws the status the device already holds, since the first poll only returns after five
        // seconds.
        deviceProperty = device.devStatus;
        updateUi();
        polling = true;
        // The new thread replaces pollingThread, so a loop left over from an earlier resume exits
        // at its next check.
        startPolling();
    }

    @Override
    protected void onStop() {
        super.onStop();
        polling = false;
    }
}
