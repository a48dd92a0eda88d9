/*
 * Sleep timer screen: a seek bar from 0 to 3600 seconds sets how long the selected device runs
 * before it shuts down, and a countdown shows the time left. Each onResume reads the device's
 * current timer behind a loading indicator and starts the countdown from that value. Releasing the
 * bar after a drag sends the new number of seconds. On success a tip is shown, AlarmContextManager
 * is refreshed and the countdown restarts. While it runs, the countdown moves the bar every second
 * and switches to the OFF label near the end.
 */
package com.galsaza.view.pagesdevcenter;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.LoadingActivity;
import com.galsaza.view.countdownview.CountdownView;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import logging.Logger2;
import alarm.AlarmContextManager;

public class ShutdownDeviceActivity extends LoadingActivity {
    private Button backButton;
    private TextView titleView;
    private TextView option1View;
    private TextView option2View;
    private TextView option3View;
    private SeekBar timeSeekBar;

    private View contentView;
    private CountdownView countdownView;
    private TextView offTextView;

    private Resources resources;

    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // tracking records whether the latest progress change came from the user. Because of this,
        // the countdown's own setProgress calls, which have fromUser false, never cause a send by
        // themselves.
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean tracking = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tracking = fromUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (tracking) {
                    setShutdownTimer(seekBar.getProgress());
                }
            }
        });

        // Every 1000 ms the bar follows the time left in seconds, e.g. a leftTime of 90500 becomes
        // progress 90. At 1000 ms or less the countdown is hidden and OFF is shown.
        countdownView.setOnCountdownIntervalListener(1000, new CountdownView.CountdownIntervalListener() {
            @Override
            public void onInterval(CountdownView datePickerView, long leftTime) {
                timeSeekBar.setProgress((int) (leftTime / 1000));
                if (leftTime <= 1000) {
                    countdownView.setVisibility(View.INVISIBLE);
                    offTextView.setVisibility(View.VISIBLE);
                } else {
                    countdownView.setVisibility(View.VISIBLE);
                    offTextView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void setupExtras() {
    }

    public void initViews() {
        countdownView = findViewById(R.id.countdownView);
        contentView = findViewById(R.id.vcontent);
        offTextView = findViewById(R.id.tvOff);

        backButton = findViewById(R.id.vback);
        titleView = findViewById(R.id.vtitle);
        timeSeekBar = findViewById(R.id.sb_time);

        option1View = findViewById(R.id.vtxt1);
        option2View = findViewById(R.id.vtxt2);
        option3View = findViewById(R.id.vtxt3);

        offTextView.setText(ResourceUtils.getString("devicelist_OFF"));
        titleView.setText(ResourceUtils.getString("devicelist_Sleep_Timer"));
        option1View.setText(ResourceUtils.getString("devicelist_OFF"));
        // Labels for the middle and end of the bar. With a maximum of 3600 seconds, these fall at
        // 1800 and 3600, which is 30 and 60 minutes.
        option2View.setText(30 + ResourceUtils.getString("devicelist_Min").toLowerCase());
        option3View.setText(60 + ResourceUtils.getString("devicelist_Min").toLowerCase());

        // Progress is in seconds: the maximum 60*60 is one hour, and the start value 60*30 is half
        // an hour, shown until the device's value arrives.
        timeSeekBar.setMax(60 * 60);
        timeSeekBar.setProgress(60 * 30);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shutdown_option);
        StatusBarUtils.setupStatusBar(this);

        resources = WAApplication.instance.getResources();
        initViews();
        bindListeners();
        setupExtras();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its interval callbacks no longer update the views of a closed
        // screen.
        super.onDestroy();
        if (countdownView != null) {
            countdownView.stop();
        }
    }

    @Override
    protected void onResume() {
        // Reloading on every resume keeps the bar and countdown in step with the device after the
        // screen has been in the background.
        super.onResume();
        loadShutdownTimer();
    }

    /**
     * Gives LoadingActivity the content area found in initViews; it is null until initViews runs.
     */
    @Override
    protected View getContentView() {
        return contentView;
    }

    /**
     * Skips the request when no device is selected. The reply is the remaining seconds as text:
     * "600" puts the bar at 600 and counts down ten minutes. Text that does not parse is caught
     * and only printed, and the bar stays as it was.
     */
    private void loadShutdownTimer() {
        if (WAApplication.instance.selectedDevice == null) {
            return;
        }

        showLoading();
        DeviceSettingAction.getSleepTimer(WAApplication.instance.selectedDevice, new DeviceSettingAction.StringCallback() {
            @Override
            public void onSuccess(String data) {
                hideLoading();
                try {
                    int value = Integer.valueOf(data);
                    timeSeekBar.setProgress(value);
                    startCountdown(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                hideLoading();
            }
        });
    }

    /**
     * Sends val seconds to the selected device, or nothing if no device is selected.
     * AlarmContextManager is refreshed on both outcomes. Only success restarts the countdown from
     * val, so after a failure the previous countdown keeps running.
     */
    private void setShutdownTimer(int val) {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) {
            return;
        }

        DeviceSettingAction.shutDownDevice(deviceItem, val, new DeviceSettingAction.StringCallback() {
            @Override
            public void onSuccess(String data) {
                Logger2.e("Device-Setting", "onSuccess: " + data);
                String success = ResourceUtils.getString("devicelist_Successfully_Set");
                WAApplication.instance.showDialogTip(ShutdownDeviceActivity.this, true, success);

                AlarmContextManager.getInstance().refresh();
                startCountdown(val);
            }

            @Override
            public void onFailure(Throwable error) {
                Logger2.e("Device-Setting", "onSuccess: " + error.getMessage());
                String failed = ResourceUtils.getString("devicelist_Set_fail");
                WAApplication.instance.showDialogTip(ShutdownDeviceActivity.this, true, failed);
                AlarmContextManager.getInstance().refresh();
            }
        });
    }

    /**
     * Stopping first keeps two countdowns from moving the bar at the same time. A time of 0 or
     * less shows OFF without counting. Otherwise seconds are turned into milliseconds, e.g. 1800
     * starts a 1800000 ms countdown.
     */
    private void startCountdown(int time) {
        countdownView.stop();

        if (time <= 0) {
            offTextView.setVisibility(View.VISIBLE);
            countdownView.setVisibility(View.INVISIBLE);
        } else {
            offTextView.setVisibility(View.INVISIBLE);
            countdownView.setVisibility(View.VISIBLE);
            countdownView.start(time * 1000);
        }
    }
}
