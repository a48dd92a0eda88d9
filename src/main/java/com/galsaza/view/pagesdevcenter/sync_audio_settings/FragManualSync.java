/*
 * Lets the user set the selected speaker's extra playback delay with a seek bar. onCreateView
 * looks up the views, wires the listeners and applies theme colors, then starts an asynchronous
 * read whose answer moves the bar; until it arrives, or if it fails, the bar shows 0 ms. Each drag
 * ends in one setSyncPlayExtraDelay write with the bar's final value. A failed write shows a tip,
 * while a failed read is only logged.
 */
package com.galsaza.view.pagesdevcenter.sync_audio_settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import config.ThemeColors;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manual sync: the user drags the speaker's extra playback delay (0 to MAX_DELAY ms); the value is
 * read with getSyncPlayExtraDelay and written with setSyncPlayExtraDelay when the drag ends.
 */
public class FragManualSync extends FragBaseSyncAudio {

    /**
     * Top of the seek bar's range, so values run from 0 to 1000 ms.
     */
    private static final int MAX_DELAY = 1000;

    private View headerView;
    private TextView titleView;
    private TextView valueText;
    private SeekBar delaySeek;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_manual_sync, null);
        }
        // initView must come before bindSlots and initUtils, which use the fields it fills.
        initView();
        bindSlots();
        initUtils();
        loadDelay();
        return cview;
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        titleView = cview.findViewById(R.id.vtitle);
        valueText = cview.findViewById(R.id.tv_delay_value);
        delaySeek = cview.findViewById(R.id.seek_delay);
        titleView.setText(ResourceUtils.getString("devicelist_MANUAL_SYNC"));
        delaySeek.setMax(MAX_DELAY);
        // Placeholder until loadDelay answers.
        showDelay(0);
    }

    @Override
    public void bindSlots() {
        Button back = cview.findViewById(R.id.vback);
        back.setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
        delaySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for setProgress calls alike, since fromUser is not
                // checked, so showDelay's bar update also rewrites this label.
                valueText.setText(progress + " ms");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The write happens only when the finger lifts, so dragging from 100 to 400 sends
                // a single request with 400 instead of one per step.
                applyDelay(seekBar.getProgress());
            }
        });
    }

    @Override
    public void initUtils() {
        headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        titleView.setTextColor(ThemeColors.titleTextColor);
        valueText.setTextColor(ThemeColors.titleTextColor);
    }

    private void showDelay(int delay) {
        delaySeek.setProgress(delay);
        valueText.setText(delay + " ms");
    }

    private void loadDelay() {
        DeviceSettingAction.getSyncPlayExtraDelay(WAApplication.instance.selectedDevice, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // A result of another type is treated as a failure, which only logs and keeps the
                // bar where it is.
                if (!(data instanceof ApiResponse)) {
                    onFailure(new Exception("fail"));
                    return;
                }
                try {
                    int delay = new JSONObject(((ApiResponse) data).body).getInt("SyncPlayExtraDelay");
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> showDelay(delay));
                    }
                } catch (JSONException e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                Logger2.e("Device-Setting", "FragManualSync getSyncPlayExtraDelay error:" + error);
            }
        });
    }

    private void applyDelay(int delay) {
        DeviceItem device = WAApplication.instance.selectedDevice;
        // Only failures are handled; a successful write changes nothing on screen, since the bar
        // already shows the value.
        DeviceSettingAction.setSyncPlayExtraDelay(device, delay, new ResponseCallback() {
            @Override
            public void onFailure(Exception error) {
                Logger2.e("Device-Setting", "FragManualSync setSyncPlayExtraDelay error:" + error);
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("adddevice_Setup_failed"));
            }
        });
    }
}
