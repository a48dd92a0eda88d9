/*
 * Last step of device setup: on resume it reads the selected device's properties once and stores
 * the answer on the device. It then either opens the upgrade screen and closes setup (newer
 * firmware reported) or opens the music content. The success path, the failure path and the
 * no-device path all end in finishSetup, which does nothing unless the fragment still sits in
 * LinkDeviceAddActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.zentalia.ota.view.DeviceUpgradeActivity;

import app.resources3.ResourceUtils;
import config.ThemeColors;
import logging.Logger2;

/**
 * Setup step after a successful connection: reads the new device's status once more and, when it
 * reports newer firmware, opens the upgrade screen (as coming from setup); otherwise the setup ends.
 */
public class FragBLECheckUpgradeStatus extends FragEasyLinkBackBase {
    private View rootView;
    /**
     * Request callbacks may arrive off the main thread; posting through this main-looper handler
     * keeps the activity calls on the UI thread, and onDestroy clears anything still queued.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set before the request is sent, so later resumes do not start a second request.
     */
    private boolean statusRequested;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_check_for_update, null);
        TextView titleView = rootView.findViewById(R.id.tv_check);
        if (titleView != null) {
            titleView.setText(ResourceUtils.getString("newadddevice_Checking_the_latest_firmware_"));
            titleView.setTextColor(ThemeColors.titleTextColor);
        }
        initPageView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceItem device = getActivity() instanceof LinkDeviceAddActivity
                ? ((LinkDeviceAddActivity) getActivity()).getSelectedDevice() : null;
        // Checked on every resume, before the one-time flag, so a missing device ends setup at
        // once even after a request was made.
        if (device == null) {
            finishSetup(false);
            return;
        }
        if (statusRequested) {
            return;
        }
        statusRequested = true;
        DeviceSettingAction.refreshDeviceProperty(device, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onSuccess(String response, DeviceProperty property) {
                device.devStatus = property;
                // A null property counts as no new version, so setup ends with the music content
                // instead of the upgrade screen.
                handler.post(() -> finishSetup(property != null && property.hasNewVersion()));
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger2.e("BLE-SETUP", "FragBLECheckUpgradeStatus status failed: " + throwable);
                // A failed status read does not stop setup; it ends the same way as a device
                // without an update.
                handler.post(() -> finishSetup(false));
            }
        });
    }

    private void finishSetup(boolean upgrade) {
        if (!(getActivity() instanceof LinkDeviceAddActivity)) {
            return;
        }
        if (upgrade) {
            Intent intent = new Intent(getActivity(), DeviceUpgradeActivity.class);
            intent.putExtra("ZENTALIA_OTA_VIEW", "ZENTALIA_CHECK_FOR_UPDATE");
            intent.putExtra("ZENTALIA_OTA_FROM_SETUP", true);
            startActivity(intent);
            // The setup activity is closed right after the upgrade screen starts, so it is no
            // longer in the task behind it.
            getActivity().finish();
        } else {
            ((LinkDeviceAddActivity) getActivity()).openMusicContent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
