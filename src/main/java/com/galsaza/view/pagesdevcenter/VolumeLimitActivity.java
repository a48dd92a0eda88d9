/*
 * Screen for the selected device's maximum-volume limit, from 0 to 100 percent, built on view
 * binding. While dragging, the seek bar updates only the percentage label, and it sends its value
 * when released. Minus and plus send one step from the bar's current position, and Reset sends
 * 100. Every send goes through setVolume, which clamps the value. If the device accepts it, the
 * value is stored in devStatus.max_volume and the bar and label move to it; if not, they return to
 * the stored value.
 */
package com.galsaza.view.pagesdevcenter;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.databinding.ActVolumeLimitBinding;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ThemeUtils;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

public class VolumeLimitActivity extends FragmentActivity {
    private final String tag = "VolumeLimitActivity";

    /**
     * Set to WAApplication.selectedDevice in onCreate before initViews runs. When it is null, no
     * value is sent and the cache is never changed.
     */
    private DeviceItem deviceItem;
    private ActVolumeLimitBinding _vb;

    private void bindClicks() {
        _vb.vheader.vback.setOnClickListener(v -> {
            onBackClick(_vb.vheader.vback);
        });

        _vb.resetContainer.setOnClickListener(v -> {
            onResetClick(_vb.resetContainer);
        });

        _vb.minusVolume.setOnClickListener(v -> {
            onMinusClick(_vb.minusVolume);
        });

        _vb.plusVolume.setOnClickListener(v -> {
            onPlusClick(_vb.plusVolume);
        });

        _vb.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging only updates the label. The device is sent
                // the value once, when the bar is released.
                updateVolumeDisplay(progress, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setVolume(seekBar.getProgress());
            }
        });
    }

    private void initViews() {
        StatusBarUtils.setupStatusBar(this);
        StatusBarUtils.setStatusBarPadding(_vb.getRoot(), true);
        _vb.vheader.getRoot().setBackgroundColor(Color.TRANSPARENT);

        _vb.vheader.vtitle.setText(ResourceUtils.getString("Volume Limit"));
        _vb.volumeTips.setText(ResourceUtils.getString("Set the maximum allowed volume."));
        _vb.resetTv.setText(ResourceUtils.getString("Reset"));

        _vb.maxVolumeTv.setAlpha(0.75f);
        _vb.minVolumeTv.setAlpha(0.75f);

        // The bar and label start from the cached limit. Without a device status they keep the
        // layout's defaults.
        if (deviceItem != null && deviceItem.devStatus != null) {
            Log.i(tag, "deviceItem.devStatus.max_volume=" + deviceItem.devStatus.max_volume);
            showVolume(deviceItem.devStatus.max_volume);
        }
    }

    /**
     * Clamps to the range 0..100, e.g. -1 becomes 0 and 101 becomes 100.
     */
    private int validVolume(int val) {
        if (val < 0) {
            val = 0;
        } else if (val > 100) {
            val = 100;
        }
        return val;
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onResetClick(View view) {
        int val = 100;
        setVolume(val);
    }

    /**
     * Minus at 0 asks for -1, which validVolume turns back into 0, so the device is sent 0 again.
     */
    private void onMinusClick(View view) {
        int val = _vb.seekBar.getProgress() - 1;
        setVolume(val);
    }

    private void onPlusClick(View view) {
        int val = _vb.seekBar.getProgress() + 1;
        setVolume(val);
    }

    /**
     * Clamps the value, then sends it. devStatus.max_volume changes only on success, which lets
     * the failure path restore the last accepted value. For example, dragging from 80 to 40 and
     * failing puts the bar and label back at 80. A success reply that is not an ApiResponse is
     * handled as a failure.
     */
    private void setVolume(int val) {
        final int targetVolume = validVolume(val);

        if (deviceItem != null) {
            DeviceSettingAction.setMaxVolume(deviceItem, targetVolume, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);

                    Log.i(tag, "e=" + e);
                    String failed = ResourceUtils.getString("failed");
                    WAApplication.instance.showDialogTip(VolumeLimitActivity.this, true, failed);
                    if (deviceItem.devStatus != null) {
                        showVolume(deviceItem.devStatus.max_volume);
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                    if (data != null && data instanceof ApiResponse) {
                        Log.i(tag, "suc=" + targetVolume);
                        showVolume(targetVolume);
                    } else {
                        this.onFailure(new Exception("err"));
                    }
                }
            });
        }
    }

    /**
     * Passes true, so the cache, label and bar are all updated. The bar's setProgress then fires
     * onProgressChanged, which only writes the same label again.
     */
    private void showVolume(int val) {
        updateVolumeDisplay(val, true);
    }

    /**
     * When byUser is true, val is also written into the cached devStatus.max_volume and the seek
     * bar is moved as well. The seek bar's own listener passes false, since its progress already matches.
     * For example, 75 shows "75%".
     */
    private void updateVolumeDisplay(int val, boolean byUser) {
        if (byUser && deviceItem != null && deviceItem.devStatus != null) {
            deviceItem.devStatus.max_volume = val;
        }
        _vb.displayVolume.setText(String.format("%d%%", val));
        if (byUser) {
            _vb.seekBar.setProgress(val);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before setContentView, initViews and bindClicks, since they reach
        // every view through it.
        _vb = ActVolumeLimitBinding.inflate(getLayoutInflater());
        deviceItem = WAApplication.instance.selectedDevice;
        setContentView(_vb.getRoot());

        initViews();
        bindClicks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the dark background is applied again each time the screen comes
        // to the front.
        ThemeUtils.INSTANCE.applyDarkBackground(_vb.getRoot());
    }
}
