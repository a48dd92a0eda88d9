/*
 * Keeps the window as two "hour:minute" strings, startTime and endTime, starting from 2:0-4:0 or
 * from the window last stored for the selected device. The start-time button opens a 24-hour
 * picker for the start and, once that is set, one for the end. Done sends the joined range to the
 * device through SilenceUpgradeScheduler and, only when that succeeds, stores it and closes the
 * activity.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;

import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import app.upgrade.SilenceUpgradeScheduler;
import app.upgrade.SilenceUpgradeStore;
import config.ThemeColors;
import logging.Logger2;

/**
 * Chooses the local time window ("start-end", e.g. "2:0-4:0") in which the selected device may
 * update itself silently, sends it to the device and keeps it as the device's last window.
 */
public class FragSilenceUpgrade extends FragDevCenterBase {
    /**
     * Minutes are not zero-padded: 2:05 is held as "2:5", the form pickTime builds and later
     * splits on ":".
     */
    private String startTime = "2:0";
    private String endTime = "4:0";
    private TextView rangeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_setting_simple, null);
        }
        initView();
        bindSlots();
        return rootView;
    }

    @Override
    public void initView() {
        TextView titleView = rootView.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("Silent upgrade"));
        titleView.setTextColor(ThemeColors.titleTextColor);
        rangeView = rootView.findViewById(R.id.tv_content);
        rangeView.setTextColor(ThemeColors.titleTextColor);
        DeviceItem device = WAApplication.instance.selectedDevice;
        // With no selected device, last is empty and has no "-", so the defaults stay.
        String last = device == null ? "" : SilenceUpgradeStore.getInstance().getLastUpgradeTime(device.uuid);
        if (last != null && last.contains("-")) {
            // A stored "1:30-3:0" gives startTime "1:30" and endTime "3:0".
            startTime = last.split("-")[0];
            endTime = last.split("-")[1];
        }
        rangeView.setText(startTime + "-" + endTime);
        Button startButton = rootView.findViewById(R.id.btn_first);
        startButton.setVisibility(View.VISIBLE);
        startButton.setText(ResourceUtils.getString("Start time"));
        Button doneButton = rootView.findViewById(R.id.btn_second);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(ResourceUtils.getString("setting_Done"));
    }

    @Override
    public void bindSlots() {
        rootView.findViewById(R.id.vback).setOnClickListener(v -> getActivity().finish());
        rootView.findViewById(R.id.btn_first).setOnClickListener(v -> pickTime(true));
        rootView.findViewById(R.id.btn_second).setOnClickListener(v -> applyRange());
    }

    /** Picks the start, then the end of the window. */
    private void pickTime(boolean start) {
        // The picker opens at the current value split into hour and minute, so "2:0" opens at
        // 2:00.
        String[] hm = (start ? startTime : endTime).split(":");
        new TimePickerDialog(getActivity(), (picker, hour, minute) -> {
            if (start) {
                startTime = hour + ":" + minute;
                // Chains straight into the end picker, so one tap on the start button sets both
                // ends.
                pickTime(false);
            } else {
                endTime = hour + ":" + minute;
            }
            rangeView.setText(startTime + "-" + endTime);
        }, Integer.parseInt(hm[0]), Integer.parseInt(hm[1]), true).show();
    }

    private void applyRange() {
        DeviceItem device = WAApplication.instance.selectedDevice;
        String range = startTime + "-" + endTime;
        // The loading view stays up until one of the callbacks below dismisses it.
        showLoadingView();
        SilenceUpgradeScheduler.applyUpgradeRange(device, range, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoadingView();
                // Stored per device uuid only after the device accepted it, so initView next time
                // shows the window last accepted.
                SilenceUpgradeStore.getInstance().saveLastUpgradeTime(range, device.uuid);
                if (getActivity() != null) getActivity().finish();
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the page stays open with the chosen window, so Done can be tapped
                // again.
                dismissLoadingView();
                Logger2.log("MUZO-UI", "silence upgrade range failed: " + e);
            }
        });
    }
}
