/*
 * Waits for a speaker set up over BLE to appear among the devices UpnpDeviceManager has found,
 * looked up by the id given through setSetupParams. The first resume starts one poll at once and
 * then one every POLL_MS, until the device shows up or TIMEOUT_MS has passed. The finished flag
 * stops the loop after either outcome or after Cancel. Found leads to the success page, which
 * carries the stored BLE device, access point and network details. Timeout leads to the failure
 * page with the found-but-not-online result. The setters' fields are read only when the loop ends
 * or polls, so they need to be set before the fragment resumes.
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

import analytics.Analytics;
import app.resources3.ResourceUtils;
import config.ThemeColors;
import logging.Logger2;

/**
 * After a BLE setup whose speaker is not seen on the network yet: looks for it by its id for up to
 * 90 s. Found: it becomes the selected device and the success page shows again (with a setup report
 * when asked for); not found: the failure page (device set up but not online).
 */
public class FragPridaLix3CheckingDevice extends FragPridaLix3Base {
    /**
     * With POLL_MS this gives about 90 checks: the loop gives up on the first poll more than 90
     * 000 ms after checkStart.
     */
    private static final long TIMEOUT_MS = 90 * 1000;
    private static final long POLL_MS = 1000;

    /** Start of the whole setup, for the setup report. */
    public long startTime = System.currentTimeMillis();
    private String deviceId;
    private String deviceName;
    private String wifiSsid;
    private String wifiKey;
    private String wifiPassword;
    private BleDevice2 bleDevice;
    private ApItem apItem;
    private boolean needReportStatus;
    /**
     * Zero until the first resume; a non-zero value marks the loop as started, so later resumes do
     * not start a second one.
     */
    private long checkStart;
    /**
     * Set by found, missing and Cancel; pollDevice checks it first, so a poll still queued ends
     * without acting.
     */
    private boolean finished;
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public void setSetupParams(String deviceId, String deviceName, String wifiSsid, String wifiKey, String wifiPassword) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.wifiSsid = wifiSsid;
        this.wifiKey = wifiKey;
        this.wifiPassword = wifiPassword;
    }

    public void setBleDevice(BleDevice2 bleDevice) {
        this.bleDevice = bleDevice;
    }

    public void setApItem(ApItem apItem) {
        this.apItem = apItem;
    }

    public void setNeedReportStatus(boolean needReportStatus) {
        this.needReportStatus = needReportStatus;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logTag = "FragBLELink3CheckingDevice";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_ble_conn_config, null);
        TextView checkingText = rootView.findViewById(R.id.tip2);
        checkingText.setText(ResourceUtils.getString("adddevice_Wait_for_device_to_be_connected_to_Wi_Fi____"));
        checkingText.setTextColor(ThemeColors.highlightColor);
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
        if (checkStart == 0) {
            checkStart = System.currentTimeMillis();
            handler.post(this::pollDevice);
        }
    }

    private void pollDevice() {
        if (finished) return;
        // An empty or null id skips the lookup, so the loop can only end by timeout and the
        // failure page.
        DeviceItem device = TextUtils.isEmpty(deviceId) ? null : UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceId);
        if (device != null) {
            onDeviceFound(device);
        } else if (System.currentTimeMillis() - checkStart > TIMEOUT_MS) {
            onDeviceMissing();
        } else {
            handler.postDelayed(this::pollDevice, POLL_MS);
        }
    }

    private void onDeviceFound(DeviceItem device) {
        // Set before the activity check, so polling stops even when the fragment is detached and
        // no page can be shown.
        finished = true;
        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        if (activity == null) return;
        Logger2.info("BLE-SETUP", logTag + " found " + device.uuid);
        activity.setSelectedDevice(device);
        if (needReportStatus) {
            // Elapsed time is sent in whole seconds from startTime, truncated: a setup started 45
            // 800 ms ago is sent as 45.
            Analytics.Tracker.trackSetupResult(device, 1, (int) ((System.currentTimeMillis() - startTime) / 1000), 12);
        }
        FragPridaLix3ConnectSuccess success = new FragPridaLix3ConnectSuccess();
        success.setApItem(apItem);
        success.setBleDevice(bleDevice);
        success.setDeviceIdentity(deviceId, deviceName, wifiSsid, wifiKey, wifiPassword);
        success.startTimeMillis = startTime;
        activity.replaceFragment(success, false);
    }

    private void onDeviceMissing() {
        finished = true;
        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        if (activity == null) return;
        FragPridaLix3ConnectFailed failed = new FragPridaLix3ConnectFailed();
        failed.setBleDevice(bleDevice);
        failed.setApItem(apItem);
        // The failure page gets the result for a device that took the settings but was not seen on
        // the network in time.
        failed.setConnectResult(BLEConnectApResult.LP_CONNECT_Type_Found_Device_But_Not_Online);
        activity.replaceFragment(failed, false);
    }

    @Override
    public void onClickPrev() {
        finished = true;
        // Queued polls are dropped before the base handles Cancel, and the whole setup activity is
        // then closed rather than going back a step.
        handler.removeCallbacksAndMessages(null);
        super.onClickPrev();
        if (getActivity() != null) getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Clears polls still queued so none runs after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
