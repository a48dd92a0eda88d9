/*
 * Runs a timed self-calibration of the selected speaker's sync delay. Start sends the calibration
 * command and posts finishTask on the main-thread handler. After MEASURE_MS, finishCalibration
 * sends Stop, and whatever the Stop answer is, readDelay fetches SyncPlayExtraDelay and hands it
 * to FragAutoSyncSuccess. The calibrating flag is shared between the timer path and Back, so only
 * one of them sends Stop for a given run, and Back also cancels the pending timer.
 */
package com.galsaza.view.pagesdevcenter.sync_audio_settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.Map;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import callback.ResultCallback;
import config.ThemeColors;
import logging.Logger2;

import org.json.JSONObject;

/**
 * Auto sync: the selected speaker calibrates its own sync delay (SetAutoSync "Start"); after
 * MEASURE_MS the calibration is stopped, the delay it set is read and FragAutoSyncSuccess shows
 * it. Back stops a running calibration.
 */
public class FragAutoSync extends FragBaseSyncAudio {
    /**
     * A measurement runs for 15 seconds before finishTask stops it.
     */
    private static final long MEASURE_MS = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, because removeCallbacks in handleBackPressed only cancels a post of
     * this same object.
     */
    private final Runnable finishTask = this::finishCalibration;
    /**
     * Stays null when no device was selected as the view was created; startCalibration then does
     * nothing.
     */
    private DeviceService service;
    private boolean calibrating = false;
    private Button startButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_setting_simple, null);
        }
        TextView titleView = cview.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("devicelist_AUTO_SYNC"));
        titleView.setTextColor(ThemeColors.titleTextColor);
        TextView tipView = cview.findViewById(R.id.tv_content);
        tipView.setText(ResourceUtils.getString("devicelist_We_can_automatically_sync_your_speaker_s_timing_or_you_can_adjust_it_manually_on_your_own_"));
        tipView.setTextColor(ThemeColors.titleTextColor);
        startButton = cview.findViewById(R.id.btn_first);
        startButton.setVisibility(View.VISIBLE);
        startButton.setText(ResourceUtils.getString("NewDeviceList_Start_Measurement"));
        startButton.setOnClickListener(v -> startCalibration());
        cview.findViewById(R.id.vback).setOnClickListener(v -> handleBackPressed());
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null) {
            service = DlnaServiceProviderPool.getInstance().getDlnaHelper(device.uuid);
        }
        return cview;
    }

    private void startCalibration() {
        if (service == null) return;
        calibrating = true;
        // Disabling blocks a second Start and a second timer; only the read failure path enables
        // the button again.
        startButton.setEnabled(false);
        startButton.setText(ResourceUtils.getString("NewDeviceList_Measuring___"));
        service.sendCalibrationCommand("Start");
        handler.postDelayed(finishTask, MEASURE_MS);
    }

    /** Stops the calibration; once the speaker has answered, reads the delay it set. */
    private void finishCalibration() {
        // Cleared before Stop goes out, so a Back press during the Stop round trip sends no second
        // Stop.
        calibrating = false;
        // Both outcomes lead to readDelay, so a failed Stop still reads the delay the speaker
        // holds.
        service.sendCalibrationCommand("Stop", new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map data) {
                readDelay();
            }

            @Override
            public void onFailure(Throwable error) {
                readDelay();
            }
        });
    }

    private void readDelay() {
        DeviceSettingAction.getSyncPlayExtraDelay(WAApplication.instance.selectedDevice, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    // A non-ApiResponse result, bad JSON or a missing key all land in the catch
                    // and go through onFailure, which restores the Start button and shows the
                    // failure tip.
                    int delay = new JSONObject(((ApiResponse) data).body).getInt("SyncPlayExtraDelay");
                    // If the fragment has lost its activity, the delay is dropped and nothing is
                    // shown.
                    if (getActivity() != null) getActivity().runOnUiThread(() -> showSuccess(delay));
                } catch (Exception e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                Logger2.e("Device-Setting", "FragAutoSync getSyncPlayExtraDelay error:" + error);
                if (getActivity() != null) getActivity().runOnUiThread(() -> {
                    startButton.setEnabled(true);
                    startButton.setText(ResourceUtils.getString("NewDeviceList_Start_Measurement"));
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("adddevice_Setup_failed"));
                });
            }
        });
    }

    private void showSuccess(int delay) {
        // Guards against the answer arriving after the fragment was removed.
        if (!isAdded()) return;
        FragAutoSyncSuccess frag = new FragAutoSyncSuccess();
        frag.setDelay(delay);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag_sync_audio, frag, true);
    }

    /** Back: a running calibration is stopped, then the page closes. */
    public void handleBackPressed() {
        // Cancels a pending finish, so no Stop or delay read starts after the page closes.
        handler.removeCallbacks(finishTask);
        if (calibrating && service != null) {
            service.sendCalibrationCommand("Stop");
            calibrating = false;
        }
        FragmentNavigator.popTopFragment(getActivity());
    }
}
