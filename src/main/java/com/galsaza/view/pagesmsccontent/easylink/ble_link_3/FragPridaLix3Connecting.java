/*
 * Sends the Wi-Fi name, password and access-point details to the speaker through
 * LpBleServiceManager.connectWlan once, on the first resume, and starts polling once a second at
 * the same time. The connect callback is moved to the main thread. It either records the uuid the
 * speaker reports or ends on the failure page. The poll loop looks that uuid up in
 * UpnpDeviceManager and opens the success page when the device is found, or the failure page after
 * 90 s. The shared finished flag makes the first outcome win, so later polls and failure callbacks
 * do nothing.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.lp.ble.entity.BleDevice2;
import com.lp.ble.manager.ApItem;
import com.lp.ble.manager.BLEConnectApResult;
import com.lp.ble.manager.ConnectBLEInfo;
import com.lp.ble.manager.ConnectCallback;
import com.lp.ble.manager.LpBleServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources3.ResourceUtils;
import config.ThemeColors;
import logging.Logger2;

/**
 * Sends the chosen network and password to the speaker over BLE, then waits up to 90 s for the
 * speaker to show up on the network by the uuid it reported. Found: the success page; a failure the
 * speaker reports, or the wait running out: the failure page with the result.
 */
public class FragPridaLix3Connecting extends FragPridaLix3Base {
    /**
     * Measured from startTime, taken just before the network is sent; the first poll runs 1 s
     * after that.
     */
    private static final long TIMEOUT_MS = 90 * 1000;
    private static final long POLL_MS = 1000;

    private BleDevice2 bleDevice;
    private ApItem apItem;
    private String ssid = "";
    private String password = "";
    private boolean manualNetwork;
    /**
     * Makes onResume send the network only once; without it each return to the screen would send
     * it again and restart the wait.
     */
    private boolean sent;
    private boolean finished;
    private long startTime;
    /**
     * Empty until a success result is parsed; while empty the poll only checks the timeout.
     */
    private String deviceUuid;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setBleDevice(BleDevice2 bleDevice) {
        this.bleDevice = bleDevice;
    }

    public void setWifiInfo(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public void setApItem(ApItem apItem) {
        this.apItem = apItem;
    }

    /** The network was typed by hand (hidden network), not picked from the speaker's list. */
    public void setManualNetwork(boolean manualNetwork) {
        this.manualNetwork = manualNetwork;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logTag = "FragBLELink3Connecting";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_ble_conn_config, null);
        TextView connectingText = rootView.findViewById(R.id.tip2);
        connectingText.setText(ResourceUtils.getString("adddevice_Wait_for_device_to_be_connected_to_Wi_Fi____"));
        connectingText.setTextColor(ThemeColors.highlightColor);
        ((TextView) rootView.findViewById(R.id.tip3)).setText(ResourceUtils.getString(
                "adddevice_Don_t_operate_the_device_during_the_Wi_Fi_setup__Please_wait_for_the_completion_of_the_set"));
        Button cancelButton = rootView.findViewById(R.id.btn_cancel);
        cancelButton.setText(ResourceUtils.getString("adddevice_Cancel"));
        cancelButton.setOnClickListener(v -> onClickPrev());
        setHeaderTitle(rootView, ResourceUtils.getString("BLE_Please_wait").toUpperCase());
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!sent) {
            sent = true;
            startTime = System.currentTimeMillis();
            sendNetwork();
            handler.postDelayed(this::pollDevice, POLL_MS);
        }
    }

    private void sendNetwork() {
        ConnectBLEInfo info = new ConnectBLEInfo();
        info.appIP = "";
        info.ssid = ssid;
        info.password = password;
        // Without an access point (network typed by hand) auth, encryption and identity are sent
        // as empty strings.
        info.auth = apItem == null ? "" : apItem.getAuth();
        info.encry = apItem == null ? "" : apItem.getEncry();
        info.bOtherNetwork = manualNetwork;
        info.identity = apItem == null || apItem.getIdentity() == null ? "" : apItem.getIdentity();
        Logger2.info("BLE-SETUP", logTag + " connectWlan " + ssid);
        LpBleServiceManager.getInstance().connectWlan(info, new ConnectCallback() {
            @Override
            public void onResult(BLEConnectApResult result, String msg) {
                // Results may arrive on a BLE thread; posting moves them to the main thread, where
                // the fields and fragment transactions are used.
                handler.post(() -> onConnectResult(result, msg));
            }

            @Override
            public void onFailure(Exception e) {
                Logger2.e("BLE-SETUP", logTag + " connectWlan failed: " + e);
                handler.post(() -> showFailed(BLEConnectApResult.LP_CONNECT_AP_OTHER_ERROR));
            }
        });
    }

    private void onConnectResult(BLEConnectApResult result, String msg) {
        Logger2.info("BLE-SETUP", logTag + " result " + result + " " + msg);
        // A start notice is only progress; the wait goes on.
        if (result == BLEConnectApResult.LP_CONNECT_AP_START) return;
        // Any other non-success result goes straight to the failure page with that result.
        if (result != BLEConnectApResult.LP_CONNECT_AP_SUCCESS) {
            showFailed(result);
            return;
        }
        try {
            JSONObject json = new JSONObject(msg);
            // The upper-case key is tried first, then the lower-case one: {"uuid":"x"} gives "x".
            // With neither key the uuid stays empty, and the wait ends in a Wi-Fi timeout.
            deviceUuid = json.optString("UUID", json.optString("uuid", ""));
        } catch (JSONException e) {
            // A reply that is not JSON leaves deviceUuid unset, with the same timeout outcome.
            Logger2.e("BLE-SETUP", logTag + " result not parsed: " + msg);
        }
    }

    /** Once the speaker reported its uuid, looks for it among the speakers found on the network. */
    private void pollDevice() {
        if (finished) return;
        if (!TextUtils.isEmpty(deviceUuid)) {
            DeviceItem device = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceUuid);
            if (device != null) {
                showSuccess(device);
                return;
            }
        }
        // If the uuid is known but the device is never listed, the first poll after 90 000 ms
        // reports router-connected-but-app-not-found; with no uuid it reports a Wi-Fi timeout.
        if (System.currentTimeMillis() - startTime > TIMEOUT_MS) {
            showFailed(TextUtils.isEmpty(deviceUuid) ? BLEConnectApResult.LP_CONNECT_AP_WIFI_TIMEOUT
                    : BLEConnectApResult.LP_CONNECT_Type_Connect_Router_Success_App_Not_Found);
            return;
        }
        handler.postDelayed(this::pollDevice, POLL_MS);
    }

    private void showSuccess(DeviceItem device) {
        // Set before the attached check, so the loop and any later failure callback stop even if
        // no page can be shown.
        finished = true;
        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        if (activity == null) return;
        activity.setSelectedDevice(device);
        FragPridaLix3ConnectSuccess success = new FragPridaLix3ConnectSuccess();
        success.setApItem(apItem);
        success.setBleDevice(bleDevice);
        // The identity passed on uses the uuid the speaker reported and the name from the network
        // listing, and the access point's auth value goes where the key goes.
        success.setDeviceIdentity(deviceUuid, device.Name, ssid, apItem == null ? "" : apItem.getAuth(), password);
        activity.replaceFragment(success, false);
    }

    private void showFailed(BLEConnectApResult result) {
        // Guards against a second outcome, for example a failure callback arriving after the
        // device was already found or the wait was cancelled.
        if (finished) return;
        finished = true;
        // Drops the poll still queued, since this result ends the wait.
        handler.removeCallbacksAndMessages(null);
        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        if (activity == null) return;
        FragPridaLix3ConnectFailed failed = new FragPridaLix3ConnectFailed();
        failed.setBleDevice(bleDevice);
        failed.setApItem(apItem);
        failed.setConnectResult(result);
        activity.replaceFragment(failed, false);
    }

    @Override
    public void onClickPrev() {
        finished = true;
        // With finished set, failure results that arrive later are ignored by showFailed and no
        // queued poll acts.
        handler.removeCallbacksAndMessages(null);
        super.onClickPrev();
    }

    @Override
    public void onDestroy() {
        // Clears polls still queued so none runs after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
