/*
 * Runs the on-screen flow of a firmware upgrade for the selected device. onCreate either hands off
 * to a fragment-based flow, or finds the views and starts the upgrade through FirmwareUpgrader
 * with upgradeCallback. Status callbacks from the upgrader, or from UpgradeCommandHelper's
 * no-command path, map onto three stages (download, update, reboot), and each change is posted
 * through progressHandler onto one shared progress wheel whose guarded updates do not move it
 * backward. When the update reaches 95 percent or completes, a reboot countdown and a device
 * polling thread start together; whichever reports first feeds the handler that walks the wheel to
 * 100 and shows the success dialog. Failure dialogs and the back button both end in
 * stopUpgradeSession, which cancels timers, clears shared static flags and finishes the activity.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import firmware.FirmwareUpgrader;
import firmware.UpgradeCommandHelper;
import firmware.UpgradeListener;
import firmware.UpgradeStatus;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.views.view.progress.ProgressWheel;
import com.galsaza.AudioPro.R;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceManager;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceService;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.DateFormatUtils;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareConfig;
import com.galsaza.view.LoadingActivity;
import com.galsaza.view.dlg.ChangeNameDialog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.analytics.TrackReporter;
import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import callback.ResultCallback;

import java.util.List;
import java.util.Map;

import org.teleal.cling.model.meta.Device;

/**
 * Holds all upgrade state in fields shared by the callbacks, timers and polling thread; UI changes
 * reach the screen by posting to progressHandler, which is set to null on exit so later posts are
 * dropped.
 */
public class DeviceUpgradeActivity extends LoadingActivity {
    /**
     * Static, so a value chosen in initUpgradeState (100000 or 150000) stays for later instances
     * in the same process even if the config flags are off then.
     */
    private static int rebootDurationMs = 130000;
    private RelativeLayout rootLayout;
    private View contentView;
    private TextView titleText;
    private ImageView backgroundImage;
    private TextView hintText;
    private TextView labelHintText;
    private LinearLayout progressLayout;
    private ProgressWheel progressWheel;
    private TextView downloadLabel;
    private TextView updateLabel;
    private TextView rebootLabel;
    private ImageView downloadImage;
    private ImageView updateImage;
    private ImageView rebootImage;
    private TextView downloadPercentText;
    private TextView updatePercentText;
    private TextView rebootPercentText;
    private ProgressBar downloadProgressBar;
    private ProgressBar updateProgressBar;
    private ProgressBar rebootProgressBar;
    private Resources resources;
    /**
     * Step icons built by applyThemeColors: the plain field is the inactive tint, the Active
     * fields the in-progress tint and the Done fields the finished tint; each set stays null if
     * its source drawable did not load.
     */
    private Drawable downloadDrawable;
    private Drawable updateDrawable;
    private Drawable rebootDrawable;
    private Drawable downloadIconActive;
    private Drawable updateIconActive;
    private Drawable rebootIconActive;
    private Drawable downloadIconDone;
    private Drawable updateIconDone;
    private Drawable rebootIconDone;
    private Button finishButton;
    private Button backButton;
    /**
     * Created fresh in initUpgradeState; a Thread can be started only once, so each start is
     * placed behind a check of rebootStarted.
     */
    private DevicePollingThread pollingThread;
    private RebootCountdown rebootCountdown;
    /**
     * Thirty-second watchdog for the update stage: restarted on each update percent below 95, and
     * if it runs out before the reboot stage begins the failure dialog is shown.
     */
    private UpgradeTimeoutTimer timeoutTimer;
    /**
     * One dialog shared by success and failure messages; while it is showing, a second message is
     * dropped rather than queued.
     */
    private ChangeNameDialog messageDialog;
    /**
     * Device release string, compared against a fixed cutoff in stopUpgradeSession to decide
     * whether the success broadcast is sent.
     */
    private String releaseVersion = "";
    private String deviceName = "";
    private String deviceUuid = "";
    private String deviceMac = "";
    private String newFirmwareVersion = "";
    private String newMcuVersion = "";
    /**
     * Set in initUpgradeState from the device status: 1 when only firmware is new, 2 when only the
     * MCU version is new, 3 for both, 4 for a backup build (checked last, so it overrides the
     * others).
     */
    private int upgradeType = 0;
    /**
     * Set by the countdown finishing or by the polling thread reaching the device; once true,
     * updateRebootCountdown stops changing the reboot stage display.
     */
    private boolean rebootDetected;
    /**
     * Marks that the reboot stage has begun; it blocks a second start of the polling thread and
     * countdown, pins the update stage at its done state, and keeps the timeout from showing a
     * dialog.
     */
    private boolean rebootStarted = false;
    /**
     * Bytes of the current download segment already fetched, taken from the last download status
     * and subtracted from the offset during the write stage.
     */
    private long downloadedBytes = 0L;
    private boolean configLoaded = false;
    /**
     * Grows by 2 on each simulated download step in noCmdCallback.on25.
     */
    private float fakeProgress = 0.0F;

    // Drives the reboot phase of the wheel one percent at a time until it reaches 100.
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (DeviceUpgradeActivity.this == null) {
                return;
            }
            // The message code carries the percent to show; each message schedules the next at the
            // wheel's progress plus one after 350 ms, so going from 66 to 100 takes 34 messages,
            // about 12 seconds.
            int progress = message.what;
            DeviceUpgradeActivity.this.progressWheel.setProgressStardard(progress);
            DeviceUpgradeActivity.this.progressWheel.setText(progress + "%");
            DeviceUpgradeActivity.this.rebootPercentText.setText(progress + "%");
            if (DeviceUpgradeActivity.this.rebootProgressBar != null) {
                DeviceUpgradeActivity.this.rebootProgressBar.setProgress(progress);
            }
            // Reads the wheel after the set above, so the chain stops on the message that brought
            // it to 100.
            if (DeviceUpgradeActivity.this.progressWheel.currentProgress() < 100) {
                Logger2.e("FIRMWARE-UPDATE", "reboot progress: " + progress);
                sendEmptyMessageDelayed(DeviceUpgradeActivity.this.progressWheel.currentProgress() + 1, 350L);
                return;
            }
            DeviceUpgradeActivity.this.progressWheel.setProgressStardard(100);
            DeviceUpgradeActivity.this.rebootImage.setImageDrawable(DeviceUpgradeActivity.this.rebootIconDone);
            DeviceUpgradeActivity.this.rebootPercentText.setText("");
            // Zero marks the last step as succeeded here, while every failure path in this class
            // sets it to 1.
            LinkDeviceAddActivity.lastStepCode = 0;
            DeviceUpgradeActivity.this.showSuccessDialog(ResourceUtils.getString("devicelist_Update_successful"));
        }
    };
    /**
     * Copied from AppConfig.useLegacyProgressMode in onCreate; in that mode the device's own
     * percent values drive the stages instead of byte counts.
     */
    private boolean useLegacyProgress = false;
    /**
     * Previous status from onUpdate, kept only to spot a direct change from code 0 to code 8 in
     * legacy mode.
     */
    UpgradeStatus lastUpgradeStatus;
    /**
     * Set as soon as the success dialog is requested; stopUpgradeSession reads it for the
     * broadcast and for the reported result.
     */
    private boolean upgradeSucceeded = false;
    /**
     * Set by stopUpgradeSession and onDestroy; once true, loading changes are ignored and no new
     * dialog is shown.
     */
    private boolean leaveRequested;

    // The wheel is split in thirds: download 0-33, update 33-66, reboot 66-100.
    private void updateUpgradePercent(final int percent, final String step) {
        // Cancel and start together restart the full 30 seconds, so the timeout fires only after
        // 30 seconds without an update below 95 percent.
        if (percent < 95 && timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.start();
        } else if (percent >= 95 && !rebootStarted) {
            if (pollingThread != null) {
                pollingThread.start();
            }
            if (rebootCountdown != null) {
                rebootCountdown.start();
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            rebootStarted = true;
        } else if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        if (progressHandler == null) {
            return;
        }
        // Reaching the update stage means the download is over, so the download icon is set to
        // done on every call.
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadImage.setImageDrawable(downloadIconDone);
                downloadPercentText.setText("");
                // The update label is read back as state; a blank label, including one cleared
                // after completion, counts as 0.
                final String precentLabel = updatePercentText.getText().toString();
                int currentPercent = 0;
                if (!StringUtils.isBlank(precentLabel)) {
                    currentPercent = Integer.parseInt(precentLabel.replace("%", ""));
                }
                // Only values from 1 to 100 that do not fall below the label are shown; for
                // example 60 gives a ring of 60 / 3 + 33 = 53, while 100, or any value after the
                // reboot stage began, pins the ring at 66 and marks the stage done.
                if ((percent > 0) && (currentPercent <= percent) && (percent <= 100)) {
                    updatePercentText.setText(percent + "%");
                    int ringPercent;
                    if ((percent < 100) && (!rebootStarted)) {
                        ringPercent = percent / 3 + 33;
                        updateImage.setImageDrawable(updateIconActive);
                    } else {
                        ringPercent = 66;
                        updateImage.setImageDrawable(updateIconDone);
                        updatePercentText.setText("");
                    }
                    if (useLegacyProgress) {
                        updateStepLabel(ringPercent, 2);
                    } else {
                        updateRingPercent(ringPercent);
                    }
                } else if ((percent == 0) && (currentPercent < 33)) {
                    updateImage.setImageDrawable(updateIconActive);
                    downloadPercentText.setText("");
                    if (useLegacyProgress) {
                        updateStepLabel(33, 2);
                    } else {
                        updateRingPercent(33);
                    }
                }
            }
        });
    }

    /**
     * Listener handed to FirmwareUpgrader.startUpgrade; each failure path sets lastStepCode to 1
     * and shows the failure dialog, and several also restart device search through
     * resetCurrentDevice.
     */
    final UpgradeListener upgradeCallback = new UpgradeListener() {
        @Override
        public void onStartFailed() {
            Logger2.e("FIRMWARE-UPDATE", "upcmd start failed");
            setLoadingVisible(false);
            LinkDeviceAddActivity.lastStepCode = 1;
            String str = ResourceUtils.getString("devicelist_Please_make_sure_you_are_connected_to_the_internet");
            showFailureDialog(str);
        }

        @Override
        public void onUpdate(UpgradeStatus status, String detail) {
            // In legacy mode a jump from code 0 straight to code 8 counts as failure, and the
            // early return leaves lastUpgradeStatus unchanged.
            if ((useLegacyProgress) && (lastUpgradeStatus != null) && (lastUpgradeStatus.code == 0) && (status.code == 8)) {
                Logger2.e("FIRMWARE-UPDATE", "status 0 ---> 8");
                setLoadingVisible(false);
                detail = ResourceUtils.getString("devicelist_Upgrade_failed");
                LinkDeviceAddActivity.lastStepCode = 1;
                resetCurrentDevice();
                showFailureDialog(detail);
                return;
            }

            lastUpgradeStatus = status;
            // Codes 0 and 8 otherwise only log, and code 4 only hides the loading view.
            if (status.code == 0) {
                Logger2.e("FIRMWARE-UPDATE", "upcmd unknown");
            } else if (status.code == 8) {
                Logger2.e("FIRMWARE-UPDATE", "MV_UP_STATUS_NOT_IN_OTA");
            } else if (status.code == 1) {
                if (status.percent <= 0) {
                    Logger2.e("FIRMWARE-UPDATE", "upcmd download start");
                }
                setLoadingVisible(false);

                String text = "(" + ResourceUtils.getString("devicelist_Downloading____") +")";
                // For example, with segmentSize 1,000,000, percent 50, offset 2,000,000 and
                // totalSize 10,000,000, downloadedBytes becomes 500,000, the running total
                // 2,500,000 and percent100 25.
                downloadedBytes = ((long)(status.segmentSize * status.percent * 1.0D / 100.0D));
                int tempPercent100 = (int)(status.offset + status.segmentSize * status.percent * 1.0D / 100.0D);

                int percent100 = (int)(tempPercent100 * 1.0D / status.totalSize * 100.0D);
                Logger2.e("FIRMWARE-UPDATE", "download percent:" + percent100 + " status.percent:" + status.percent);
                // Legacy mode drops the byte-based figure and passes the device's own percent
                // straight through.
                if (useLegacyProgress) {
                    percent100 = status.percent;
                }
                updateDownloadPercent(percent100, text);
            } else if (status.code == 2) {
                Logger2.e("FIRMWARE-UPDATE", "upcmd download failed");
                String downloadFail = ResourceUtils.getString("devicelist_Download_failed");

                setLoadingVisible(false);
                LinkDeviceAddActivity.lastStepCode = 1;
                resetCurrentDevice();
                showFailureDialog(downloadFail);
            } else if (status.code == 3) {
                if (status.writtenBytes <= 0) {
                    Logger2.e("FIRMWARE-UPDATE", "upcmd write start");
                }
                setLoadingVisible(false);
                // Flash bytes written before this status are the offset minus what was downloaded,
                // clamped to zero, and zero when nothing was counted as downloaded; with offset
                // 3,000,000, downloaded 1,000,000, written 500,000 and total 10,000,000 the
                // percent is (2,000,000 + 500,000) * 100 / 10,000,000 = 25.
                long upgradeFlashBytes = status.offset - downloadedBytes;
                if (upgradeFlashBytes <= 0) {
                    upgradeFlashBytes = 0;
                }
                if (downloadedBytes == 0) {
                    upgradeFlashBytes = 0;
                }
                String text = "(" + ResourceUtils.getString("devicelist_Upgrade") + ")";
                int percent = (int)((100 * (upgradeFlashBytes + status.writtenBytes)) * 1.0D / status.totalSize);
                Logger2.e("FIRMWARE-UPDATE", "upgrade percent:" + percent + " status.percent:" + status.percent);
                // Legacy mode ignores byte counts and steps the label by one per status: 0 becomes
                // 1, 90 becomes 91, and from 91 the value 90 is rejected by updateUpgradePercent,
                // so this path stays at 91 and leaves the reboot stage to completion.
                if (useLegacyProgress) {
                    int step = 0;
                    if (updatePercentText != null) {
                        String stepText = updatePercentText.getText().toString();
                        if (!StringUtils.isBlank(stepText)) {
                            step = Integer.parseInt(stepText.replace("%", ""));
                        }
                    }
                    percent = 90;
                    if (step <= 90) {
                        percent = step + 1;
                    }
                }
                updateUpgradePercent(percent, text);
            } else if (status.code == 4) {
                Logger2.e("FIRMWARE-UPDATE", "upcmd write finish");
                setLoadingVisible(false);
            } else if (status.code == 5) {
                Logger2.e("FIRMWARE-UPDATE", "upcmd write failed");
                setLoadingVisible(false);
                String upgradeFail = ResourceUtils.getString("devicelist_Upgrade_failed");
                LinkDeviceAddActivity.lastStepCode = 1;
                resetCurrentDevice();
                showFailureDialog(upgradeFail);
            } else if (status.code == 6) {
                Logger2.e("FIRMWARE-UPDATE", "upcmd complete");
                setLoadingVisible(false);
                String completeText = "(" + ResourceUtils.getString("content_Success") + ")";
                // Passing 100 sets the update stage to done and, the first time, starts the reboot
                // stage inside updateUpgradePercent.
                updateUpgradePercent(100, completeText);
                resetCurrentDevice();
            }
        }

        @Override
        public void onUpdateFailed(UpgradeStatus status, String detail) {
            Logger2.e("FIRMWARE-UPDATE", "upcmd onupdatefailed");
            setLoadingVisible(false);
            String updateFail = ResourceUtils.getString("devicelist_Upgrade_failed");
            LinkDeviceAddActivity.lastStepCode = 1;
            resetCurrentDevice();
            showFailureDialog(updateFail);
        }

        @Override
        public void onTimeout() {
            Logger2.e("FIRMWARE-UPDATE", "update onTimeout");
            setLoadingVisible(false);
            String updateFail = ResourceUtils.getString("devicelist_Upgrade_failed");
            LinkDeviceAddActivity.lastStepCode = 1;
            showFailureDialog(updateFail);
        }

        // Switches to the no-command upgrade path with noCmdCallback after refreshing the uuid and
        // name from the selected device.
        @Override
        public void onUpdateNoCmd() {
            DeviceItem device = WAApplication.instance.selectedDevice;
            deviceUuid = device.uuid;
            deviceName = device.Name;
            // A blank name falls back to the SSID name, and a whitespace-only SSID name becomes
            // the empty string.
            if (deviceName.trim().length() == 0) {
                deviceName = device.ssidName;
                if (deviceName.trim().length() == 0) {
                    deviceName = "";
                }
            }
            UpgradeCommandHelper.startNoCmdUpgrade(device, noCmdCallback);
        }

        // Handled like status code 6: the update stage is finished at 100 and device search
        // restarts.
        @Override
        public void onCompleted() {
            Logger2.e("FIRMWARE-UPDATE", "upcmd onCompleted");
            setLoadingVisible(false);
            String success = "(" + ResourceUtils.getString("content_Success") + ")";
            updateUpgradePercent(100, success);
            resetCurrentDevice();

            if (!rebootStarted) {
                Logger2.e("FIRMWARE-UPDATE", "reboot starting+++");
                pollingThread.start();
                if (rebootCountdown != null) {
                    rebootCountdown.start();
                }
                rebootStarted = true;
            }
        }

        @Override
        public void onStart() {
            Logger2.e("FIRMWARE-UPDATE", "upcmd onstart");
        }
    };

    /**
     * Ends the session from a dialog confirm or the back button; leaveRequested is set first so
     * callbacks still in flight no longer show dialogs or change the loading view.
     */
    private void stopUpgradeSession() {
        leaveRequested = true;
        WAApplication.isMulticastBlocked = false;
        if (rebootCountdown != null) {
            rebootCountdown.cancel();
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        // The polling loop sees this at its next pass, after at most its current one-second sleep.
        pollingThread.keepRunning = false;
        FirmwareUpgrader.running = false;
        FirmwareConfig.enabled = false;
        // Removing every callback and message and then nulling the field stops the reboot percent
        // chain and makes later posts from helpers return early.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler.removeMessages(100);
            progressHandler = null;
        }

        // The broadcast goes out only when the upgrade succeeded and
        // DateFormatUtils.isDateOnOrBefore accepts the device's release string against the fixed
        // cutoff.
        if ((upgradeSucceeded) && (!releaseVersion.isEmpty()) && (DateFormatUtils.isDateOnOrBefore(releaseVersion, "20170321"))) {
            Intent broadcastIntent = new Intent("firmware upgrade success");
            broadcastIntent.putExtra("uuid", deviceUuid);
            sendBroadcast(broadcastIntent);
        }
        ActivityStack.getInstance().finishActivity(this);
        // Reports 1 for success and 0 otherwise, together with the uuid and the expected new
        // firmware version.
        TrackReporter.getInstance().reportOtaResult(deviceUuid, newFirmwareVersion, upgradeSucceeded ? 1 : 0);
    }

    /**
     * Starts an mDNS search for the selected device's uuid so it can be found again; does nothing
     * when no device is selected.
     */
    private void resetCurrentDevice() {
		WAApplication wa = WAApplication.instance;
		DeviceItem currentDevice = wa.selectedDevice;
		if (currentDevice == null) {
			return;
		}
		wa.startMdnsSearch(currentDevice.uuid);
    }

    /**
     * Scans the master device list for an entry whose status MAC equals deviceMac; returns null
     * for an empty list or an empty deviceMac, and on a match also stores that entry's uuid in
     * deviceUuid for later lookups.
     */
    private DeviceItem findDeviceByMac() {
        List<DeviceItem> deviceItems = UpnpDeviceManager.getInstance().getMasterDeviceItems();
        if ((deviceItems != null) && (deviceItems.size() > 0) && (!TextUtils.isEmpty(deviceMac))) {
            for (DeviceItem deviceItem : deviceItems) {
                if (deviceItem != null) {
                    if ((deviceItem.devStatus != null) && (!TextUtils.isEmpty(deviceItem.devStatus.mac)) && (deviceItem.devStatus.mac.equals(deviceMac))) {
                        deviceUuid = deviceItem.uuid;
                        return deviceItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Needs the views found in initUpgradeState; each of the three step icons is tinted three
     * times from one source drawable to give its inactive, active and done forms.
     */
    private void applyThemeColors() {
        Drawable downloadDrawable = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_002);
        Drawable updateDrawable = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_005);
        Drawable completeDrawable = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_008);
        Drawable headerBackgroundDrawable = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_001_an);
        int inactiveColor = ThemeColors.playerSubtextColor;
        int activeColor = ThemeColors.playerProgressColor;
        int doneColor = ThemeColors.playerAccentColor;
        headerBackgroundDrawable = ResourceUtils.tintDrawable(WAApplication.instance, headerBackgroundDrawable, ThemeColors.playerAccentColor);
        if (downloadDrawable != null) {
            this.downloadDrawable = ResourceUtils.tintDrawable(WAApplication.instance, downloadDrawable, inactiveColor);
            this.downloadIconActive = ResourceUtils.tintDrawable(WAApplication.instance, downloadDrawable, activeColor);
            this.downloadIconDone = ResourceUtils.tintDrawable(WAApplication.instance, downloadDrawable, doneColor);
        }
        if (updateDrawable != null) {
            this.updateDrawable = ResourceUtils.tintDrawable(WAApplication.instance, updateDrawable, inactiveColor);
            this.updateIconActive = ResourceUtils.tintDrawable(WAApplication.instance, updateDrawable, activeColor);
            this.updateIconDone = ResourceUtils.tintDrawable(WAApplication.instance, updateDrawable, doneColor);
        }
        if (completeDrawable != null) {
            this.rebootDrawable = ResourceUtils.tintDrawable(WAApplication.instance, completeDrawable, inactiveColor);
            this.rebootIconActive = ResourceUtils.tintDrawable(WAApplication.instance, completeDrawable, activeColor);
            this.rebootIconDone = ResourceUtils.tintDrawable(WAApplication.instance, completeDrawable, doneColor);
        }
        // A solid theme color when AppConfig.useSolidBackground is set, otherwise the launch
        // image.
        Drawable background = AppConfig.useSolidBackground ? new ColorDrawable(ThemeColors.playerBackgroundColor) :
                WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        contentView.setBackground(background);
        this.rootLayout.setBackgroundColor(ThemeColors.playerOverlayColor);
        this.titleText.setTextColor(ThemeColors.playerTextColor);
        if (this.labelHintText != null) {
            this.labelHintText.setTextColor(ThemeColors.playerAccentColor);
        }
        this.hintText.setTextColor(ThemeColors.playerAccentColor);
        if ((headerBackgroundDrawable != null) && (this.backgroundImage != null)) {
            this.backgroundImage.setVisibility(View.VISIBLE);
           this.backgroundImage.setImageDrawable(headerBackgroundDrawable);
        }
        this.progressWheel.setNotShowCircle(true);
        this.progressWheel.setBarColor(ThemeColors.playerAccentColor);
        this.progressWheel.setRimColor(ThemeColors.playerSubtextColor);
        this.progressWheel.setTextColor(ThemeColors.playerProgressColor);
        this.downloadPercentText.setTextColor(ThemeColors.playerAccentColor);
        this.updatePercentText.setTextColor(ThemeColors.playerAccentColor);
        this.rebootPercentText.setTextColor(ThemeColors.playerAccentColor);
        this.downloadLabel.setTextColor(ThemeColors.playerAccentColor);
        this.updateLabel.setTextColor(ThemeColors.playerAccentColor);
        this.rebootLabel.setTextColor(ThemeColors.playerAccentColor);
        if ((this.downloadDrawable != null) && (this.downloadImage != null)) {
            this.downloadImage.setImageDrawable(this.downloadDrawable);
        }
        if ((this.updateDrawable != null) && (this.updateImage != null)) {
            this.updateImage.setImageDrawable(this.updateDrawable);
        }
        if ((this.rebootDrawable != null) && (this.rebootImage != null)) {
            this.rebootImage.setImageDrawable(this.rebootDrawable);
        }
    }

    /**
     * Replaces each bar's drawable with flat colors in three layers tagged with the standard
     * ProgressBar ids so the bar can find its background and progress layers.
     */
    private void styleProgressBars() {
        int trackColor = resources.getColor(R.color.dark_gray);
        int secondaryColor = resources.getColor(R.color.dark_gray);
        int progressColor = resources.getColor(R.color.white);

        if (downloadProgressBar != null) {
            downloadProgressBar.setMax(100);
            downloadProgressBar.setProgress(0);
            ColorDrawable trackDrawable = new ColorDrawable(trackColor);
            ColorDrawable secondaryDrawable = new ColorDrawable(secondaryColor);
            ColorDrawable progressDrawable = new ColorDrawable(progressColor);

            // The progress layer is a ScaleDrawable scaled from the left in width only (-1 leaves
            // height unscaled), so the level the bar sets shows as a filled portion of the track.
            ScaleDrawable scaleProgressDrawable = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1.0f, -1);

            LayerDrawable layers = new LayerDrawable(new Drawable[]{trackDrawable, secondaryDrawable, scaleProgressDrawable});
            layers.setId(0, android.R.id.background);
            layers.setId(1, android.R.id.secondaryProgress);
            layers.setId(2, android.R.id.progress);

            // The old bounds are copied onto the new drawable so it keeps the bar's current size
            // until the next layout.
            Rect bounds = downloadProgressBar.getProgressDrawable().getBounds();
            downloadProgressBar.setProgressDrawable(layers);
            downloadProgressBar.getProgressDrawable().setBounds(bounds);
        }
        if (updateProgressBar != null) {
            updateProgressBar.setMax(100);
            updateProgressBar.setProgress(0);
            ColorDrawable trackDrawable = new ColorDrawable(trackColor);
            ColorDrawable secondaryDrawable = new ColorDrawable(secondaryColor);
            ColorDrawable progressDrawable = new ColorDrawable(progressColor);

            ScaleDrawable scaleProgressDrawable = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1.0f, -1);

            LayerDrawable layers = new LayerDrawable(new Drawable[]{trackDrawable, secondaryDrawable, scaleProgressDrawable});
            layers.setId(0, android.R.id.background);
            layers.setId(1, android.R.id.secondaryProgress);
            layers.setId(2, android.R.id.progress);

            Rect bounds = updateProgressBar.getProgressDrawable().getBounds();
            updateProgressBar.setProgressDrawable(layers);
            updateProgressBar.getProgressDrawable().setBounds(bounds);
        }
        if (rebootProgressBar != null) {
            rebootProgressBar.setMax(100);
            rebootProgressBar.setProgress(0);
            ColorDrawable trackDrawable = new ColorDrawable(trackColor);
            ColorDrawable secondaryDrawable = new ColorDrawable(secondaryColor);
            ColorDrawable progressDrawable = new ColorDrawable(progressColor);

            ScaleDrawable scaleProgressDrawable = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1.0f, -1);

            LayerDrawable layers = new LayerDrawable(new Drawable[]{trackDrawable, secondaryDrawable, scaleProgressDrawable});
            layers.setId(0, android.R.id.background);
            layers.setId(1, android.R.id.secondaryProgress);
            layers.setId(2, android.R.id.progress);

            Rect bounds = rebootProgressBar.getProgressDrawable().getBounds();
            rebootProgressBar.setProgressDrawable(layers);
            rebootProgressBar.getProgressDrawable().setBounds(bounds);
        }
    }

    /**
     * Marks success before anything is shown; when the app is in the background it finishes
     * directly, so neither the broadcast nor the result report in stopUpgradeSession runs, and
     * onDestroy does the remaining cleanup.
     */
    private void showSuccessDialog(final String message) {
        upgradeSucceeded = true;
        if (WAApplication.instance.isAppInForeground()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shown only for a non-null message while no dialog is open and no exit was
                    // requested; confirm closes the dialog and ends the session.
                    if ((message != null) && (messageDialog != null) && (!messageDialog.isShowing()) && (!leaveRequested)) {
                        messageDialog.setAliasText(message);
                        messageDialog.hideCancelButton();
                        messageDialog.setConfirmText(ResourceUtils.getString("devicelist_Confirm"));
                        messageDialog.setOnButtonClickListener(new ChangeNameDialog.ChangeNameListener() {
                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                stopUpgradeSession();
                            }
                        });
                        messageDialog.show();
                    }
                }
            });
            return;
        }
        finish();
    }

    /**
     * Same display rules as the success dialog, with the cancel button hidden so confirm, which
     * ends the session, is the one choice.
     */
    private void showFailureDialog(final String message) {
        if (WAApplication.instance.isAppInForeground()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((message != null) && (messageDialog != null) && (!messageDialog.isShowing()) && (!leaveRequested)) {
                        messageDialog.setAliasText(message);
                        messageDialog.setButtonTexts(ResourceUtils.getString("devicelist_Cancel"), ResourceUtils.getString("devicelist_Confirm"));
                        messageDialog.hideCancelButton();
                        messageDialog.setOnButtonClickListener(new ChangeNameDialog.ChangeNameListener() {
                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                stopUpgradeSession();
                            }
                        });
                        messageDialog.show();
                    }
                }
            });
            return;
        }
        finish();
    }

    /**
     * Maps a download percent onto the first third of the wheel; for example 45 shows 45% on the
     * label and moves the ring to 15.
     */
    private void updateDownloadPercent(final int percent, final String step) {
        if (progressHandler != null) {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    int currentPercent = 0;
                    String progressText = downloadPercentText.getText().toString();
                    if (!StringUtils.isBlank(progressText)) {
                        currentPercent = Integer.parseInt(progressText.replace("%", ""));
                    }
                    // The label only moves forward within 1 to 100, but the ring is computed from
                    // the incoming percent either way and relies on updateRingPercent to ignore
                    // lower values.
                    if ((percent > 0) && (currentPercent <= percent) && (percent <= 100)) {
                        downloadPercentText.setText(percent + "%");
                    }
                    int ringPercent;
                    // When either the label or the new value reaches 100 the download stage is
                    // fixed at 33, its icon set to done and its label cleared, so later reads of
                    // that label give 0.
                    if ((currentPercent < 100) && (percent < 100)) {
                        ringPercent = percent / 3;
                        downloadImage.setImageDrawable(downloadIconActive);
                    } else {
                        ringPercent = 33;
                        downloadImage.setImageDrawable(downloadIconDone);
                        downloadPercentText.setText("");
                        Logger2.i("FIRMWARE-UPDATE", "固件下载成功, 开始升级");
                    }
                    if (useLegacyProgress) {
                        updateStepLabel(ringPercent, 1);
                    } else {
                        updateRingPercent(ringPercent);
                    }
                }
            });
        }
    }

    /**
     * Ignored once leaving has been requested, so a late callback cannot bring the loading view
     * back over a closing screen.
     */
    private void setLoadingVisible(boolean visible) {
        if (!leaveRequested) {
            if (visible) {
                showLoading();
            } else {
                hideLoading();
            }
        }
    }

    /**
     * Posts again even when called from a posted runnable, so the wheel change lands one message
     * later; values of 0, above 100, or below the wheel's current progress are ignored.
     */
    private void updateRingPercent(final int percent) {
        if (progressHandler != null) {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (percent > 0 && (progressWheel.currentProgress() <= percent) && (percent <= 100)) {
                        progressWheel.setProgressStardard(percent);
                        progressWheel.setText(percent + "%");
                    }
                }
            });
        }
    }

    // step: 1 = download, 2 = update, 3 = reboot; anything else clears the label.
    private void updateStepLabel(final int percent, final int step) {
        // In legacy mode no label is written and only the ring is moved.
        if (useLegacyProgress) {
            updateRingPercent(percent);
            return;
        }

        if (progressHandler != null) {
            if (progressWheel == null) {
                return;
            }
            progressHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Download and update steps pin the ring to the end of their third (33 and
                    // 66); other steps use the percent given.
                    int ringPercent = percent;
                    String label;
                    if (step == 1)
                    {
                        label = ResourceUtils.getString("devicelist_Download");
                        ringPercent = 33;
                    }
                    else if (step == 2)
                    {
                        label = ResourceUtils.getString("devicelist_Update");
                        ringPercent = 66;
                    }
                    else
                    {
                        label = step == 3 ? ResourceUtils.getString("devicelist_Device_Reboot") : "";
                    }
                    progressWheel.setText(label);
                    if ((ringPercent > 0) && (progressWheel.currentProgress() <= ringPercent) && (ringPercent <= 100)) {
                        progressWheel.setProgressStardard(ringPercent);
                    }
                }
            });
        }
    }

    /**
     * Called from the countdown tick with whole seconds left; it marks download and update done
     * and, until the reboot is detected, maps elapsed time onto the last third of the wheel.
     */
    private void updateRebootCountdown(final int secondsLeft) {
        if (progressHandler != null) {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloadImage.setImageDrawable(downloadIconDone);
                    downloadPercentText.setText("");
                    updateImage.setImageDrawable(updateIconDone);
                    updatePercentText.setText("");
                    if (!rebootDetected) {
                        rebootImage.setImageDrawable(rebootIconActive);
                        // For example, with 130000 ms (130 s) and 65 seconds left the label shows
                        // (130 - 65) * 100 / 130 = 50%, and the ring moves to 50 / 3 + 66 = 82.
                        rebootPercentText.setText(Math.round((rebootDurationMs / 1000 - secondsLeft) * 100.0F / (rebootDurationMs / 1000)) + "%");
                        String label = rebootPercentText.getText().toString();
                        if (StringUtils.isBlank(label)) {
                            if (useLegacyProgress) {
                                updateStepLabel(66, 3);
                            } else {
                                updateRingPercent(66);
                            }
                        } else {
                            int rebootPercent = Integer.parseInt(label.replace("%", ""));
                            if (useLegacyProgress) {
                                updateRingPercent(rebootPercent / 3 + 66);
                            } else {
                                updateRingPercent(rebootPercent / 3 + 66);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // HOME key events are consumed here and never passed to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns the view found in initUpgradeState; it is null before that runs and on the
     * fragment-based flow.
     */
    @Override
    protected View getContentView() {
        return contentView;
    }

    public void setBackClickListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopUpgradeSession();
            }
        });
    }

    /**
     * With the new upgrade flow the fragment takes over and returns early, so none of the timers,
     * views or upgrade state here are created; otherwise initUpgradeState must come first because
     * it finds the back button and views used by the next two calls.
     */
    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layout;
        if (AppConfig.useNewUpgradeFlow) {
            layout = R.layout.act_device_upgrade_ota_new_container;
        } else {
            layout = R.layout.act_device_upgrade;
        }
        // The backup target changes only the layout; whether the fragment flow runs still depends
        // on AppConfig.useNewUpgradeFlow.
        String target = getIntent().getStringExtra("target");
        if (TextUtils.equals(target, "backup_ota")) {
            layout = R.layout.act_device_upgrade_ota_new_container;
        }
        setContentView(layout);

        if (AppConfig.useNewUpgradeFlow) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, new FragDeviceUpgrade()).commit();
            return;
        }

        if (AppConfig.useLegacyProgressMode) {
            useLegacyProgress = true;
        }

        initUpgradeState();
        setBackClickListener();
        initUpgradeViews();
        ActivityStack.getInstance().pushActivity(this);
        TrackReporter.getInstance().startTimer();
    }

    /**
     * Repeats the cleanup of stopUpgradeSession without the broadcast, report or finish;
     * pollingThread is checked for null because the fragment flow never creates it.
     */
    @Override
    protected void onDestroy() {
        leaveRequested = true;
        WAApplication.isMulticastBlocked = false;
        if (rebootCountdown != null) {
            rebootCountdown.cancel();
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (pollingThread != null) {
            pollingThread.keepRunning = false;
        }
        FirmwareUpgrader.running = false;
        FirmwareConfig.enabled = false;
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler.removeMessages(100);
            progressHandler = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (getWindow() != null) {
            // The screen is kept on only while this activity is resumed.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Runs after initUpgradeState, which has found every view used here and in applyThemeColors.
     */
    public void initUpgradeViews() {
        progressLayout.setVisibility(View.VISIBLE);
        progressWheel.setMaxProgressStandard(100.0F);
        titleText.setText(ResourceUtils.getString("devicelist_Device_update"));
        applyThemeColors();
    }

    /**
     * Builds the timers and polling thread without starting them, finds the views, sets up the
     * dialog and then starts the upgrade for the selected device.
     */
    public void initUpgradeState() {
        resources = WAApplication.instance.getResources();
        configLoaded = false;
        // If both flags are on, the long duration wins because it is checked last.
        if (AppConfig.shortRebootEnabled) {
            rebootDurationMs = 100000;
        }
        if (AppConfig.longRebootEnabled) {
            rebootDurationMs = 150000;
        }
        rebootCountdown = new RebootCountdown(rebootDurationMs, 1000L);
        timeoutTimer = new UpgradeTimeoutTimer(30000L, 1000L);
        pollingThread = new DevicePollingThread();
        titleText = (TextView) findViewById(R.id.vtxt1);
        backButton = (Button) findViewById(R.id.btn_back);
        rootLayout = (RelativeLayout) findViewById(R.id.vlayout1);
        contentView = findViewById(R.id.context);
        backgroundImage = (ImageView) findViewById(R.id.vbg);
        hintText = (TextView) findViewById(R.id.hint);
        progressWheel = (ProgressWheel) findViewById(R.id.id_progresswheel);
        progressLayout = (LinearLayout) findViewById(R.id.vlayout4_1);
        downloadLabel = (TextView) findViewById(R.id.id_txt_download);
        updateLabel = (TextView) findViewById(R.id.id_txt_update);
        rebootLabel = (TextView) findViewById(R.id.id_txt_reboot);
        downloadImage = (ImageView) findViewById(R.id.id_img_download);
        updateImage = (ImageView) findViewById(R.id.id_img_update);
        rebootImage = (ImageView) findViewById(R.id.id_img_reboot);
        downloadPercentText = (TextView) findViewById(R.id.id_txt_download_precent);
        updatePercentText = (TextView) findViewById(R.id.id_txt_update_precent);
        rebootPercentText = (TextView) findViewById(R.id.id_txt_reboot_precent);
        downloadProgressBar = (ProgressBar) findViewById(R.id.pg_download);
        updateProgressBar = (ProgressBar) findViewById(R.id.pg_update);
        rebootProgressBar = (ProgressBar) findViewById(R.id.pg_reboot);
        styleProgressBars();
        finishButton = (Button) findViewById(R.id.id_btn_finish);
        messageDialog = new ChangeNameDialog(DeviceUpgradeActivity.this);
        messageDialog.setCancelable(false);
        messageDialog.hideContent();
        messageDialog.setAliasText("");
        labelHintText = (TextView) findViewById(R.id.tv_label_hint);
        if (AppConfig.showEstimatedTimeHint && this.labelHintText != null) {
            this.labelHintText.setText(ResourceUtils.getString("The_estimated_time_will_be_depending_by_your_wifi"));
            this.labelHintText.setVisibility(View.VISIBLE);
        }
        downloadLabel.setText(ResourceUtils.getString("devicelist_Download"));
        updateLabel.setText(ResourceUtils.getString("devicelist_Update"));
        rebootLabel.setText(ResourceUtils.getString("devicelist_Device_Reboot"));
        finishButton.setText(ResourceUtils.getString("devicelist_Finished"));
        final DeviceItem device = WAApplication.instance.selectedDevice;
        if ((device != null) && (device.devStatus != null)) {
            releaseVersion = device.devStatus.release;
        }
        if (device != null) {
            FirmwareUpgrader.running = true;
            // The type follows from whether a new firmware version exists and whether the new MCU
            // version starts with "0".
            if ((device.devStatus.hasNewVersion()) && (device.devStatus.mcu_ver_new.startsWith("0"))) {
                upgradeType = 1;
                newFirmwareVersion = device.devStatus.NewVer;
            }
            if ((!device.devStatus.hasNewVersion()) && (!device.devStatus.mcu_ver_new.startsWith("0"))) {
                upgradeType = 2;
                newMcuVersion = device.devStatus.mcu_ver_new;
            }
            if ((device.devStatus.hasNewVersion()) && (!device.devStatus.mcu_ver_new.startsWith("0"))) {
                upgradeType = 3;
                newFirmwareVersion = device.devStatus.NewVer;
                newMcuVersion = device.devStatus.mcu_ver_new;
            }
            // A backup build overrides the type to 4 and clears the running flag set just above.
            if (device.devStatus.build.equals("backup")) {
                upgradeType = 4;
                FirmwareUpgrader.running = false;
            }
            deviceUuid = device.uuid;
            deviceMac = device.devStatus.mac;
            deviceName = device.Name;
            if (deviceName.trim().length() == 0) {
                deviceName = device.ssidName;
                if (deviceName.trim().length() == 0) {
                    deviceName = "";
                }
            }
            Logger2.e("FIRMWARE-UPDATE", deviceName + " destVersion , destMcu: " + newFirmwareVersion + ", " + newMcuVersion);
            if (useLegacyProgress) {
                updateStepLabel(0, 0);
            }
            setLoadingVisible(true);
            // Started last, after the identity fields and loading view are set, because callbacks
            // read them.
            FirmwareUpgrader.startUpgrade(device, upgradeCallback);
        } else {
            setLoadingVisible(false);
            deviceName = "";
            LinkDeviceAddActivity.lastStepCode = 1;
            showFailureDialog(ResourceUtils.getString("devicelist_Device_aren_t_online"));
        }
        hintText.setText(ResourceUtils.getString("devicelist_Please_do_not_disconnect_device_from_power_source"));
    }

    /**
     * Returns false for every key without calling super, so Activity's default key handling does
     * not run from here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Ticks once a second over rebootDurationMs and drives the reboot stage display while the
     * polling thread looks for the device.
     */
    class RebootCountdown extends CountDownTimer {
        public RebootCountdown(long totalMs, long tickMs) {
            super(totalMs, tickMs);
        }

        @Override
        public void onFinish() {
            // Running out of time ends the reboot stage: polling stops, and the outcome depends
            // only on whether the device is listed again under its uuid.
            rebootDetected = true;
            pollingThread.keepRunning = false;

            if (UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceUuid) == null) {
                Logger2.e("FIRMWARE-UPDATE", "rebooting over can not find devcie");
                LinkDeviceAddActivity.lastStepCode = 1;
                String upgradeFail = ResourceUtils.getString("devicelist_Upgrade_failed");
                showFailureDialog(upgradeFail);
                return;
            }

            try {
                if ((progressHandler != null) && (progressWheel != null)) {
                    // Starts the handler chain that walks the wheel from its current value to 100
                    // and then shows success.
                    progressHandler.sendEmptyMessageDelayed(progressWheel.currentProgress() + 1, 350L);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds, truncated: 64,900 ms left gives 64.
            long step = millisUntilFinished / 1000;
            Logger2.e("FIRMWARE-UPDATE", "reboot time step: " + step);
            updateRebootCountdown((int) step);
        }
    }

    // Polls once a second until the rebooted device shows up again and answers.
    class DevicePollingThread extends Thread {
        /**
         * Cleared by the countdown finishing, a successful device query, stopUpgradeSession or
         * onDestroy; the loop checks it once per pass.
         */
        public boolean keepRunning = true;

        @Override
        public void run() {
            super.run();
            while (keepRunning) {
                // Each pass finds the device by MAC, then its UPnP device by uuid, and queries
                // device info; every branch sleeps one second before the next pass.
                final DeviceItem currentItem = findDeviceByMac();
                if (currentItem == null) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Device device = DeviceManager.getInstance().getDeviceByUuid(currentItem.uuid);
                    if (device == null) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        DeviceService.getControlDeviceInfo(device, new ResultCallback<Map>() {
                            @Override
                            public void onFailure(Throwable ex) {
                                Logger2.e("FIRMWARE-UPDATE", "isSearching  makeDlnaGetControlDeviceInfo  onFailed.");
                            }

                            @Override
                            public void onSuccess(Map t) {
                                Logger2.e("FIRMWARE-UPDATE", "isSearching  makeDlnaGetControlDeviceInfo  onSuccess");
                                // A returned Status value is converted into a fresh DeviceProperty
                                // for the device entry; afterwards the expected new firmware and
                                // MCU versions are written onto it.
                                if ((t.containsKey("Status")) &&
                                        (currentItem != null)) {
                                    DeviceProperty wa_old = currentItem.devStatus;
                                    DeviceProperty wa = DeviceProperty.withJsonConvert(wa_old, t.get("Status").toString());
                                    currentItem.devStatus = wa;
                                }

                                currentItem.devStatus.firmware = newFirmwareVersion;
                                currentItem.devStatus.mcu_ver = newMcuVersion;

                                Logger2.e("FIRMWARE-UPDATE", "device reboot success.");
                                // A successful answer marks the reboot as detected, ends polling
                                // and the countdown, and starts the handler chain to 100.
                                rebootDetected = true;
                                DevicePollingThread.this.keepRunning = false;
                                if (rebootCountdown != null) {
                                    rebootCountdown.cancel();
                                }
                                if (progressHandler != null) {
                                    progressHandler.sendEmptyMessageDelayed(progressWheel.currentProgress() + 1, 350L);
                                }
                            }
                        });
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only its end matters; ticks are ignored.
     */
    class UpgradeTimeoutTimer extends CountDownTimer {
        public UpgradeTimeoutTimer(long totalMs, long tickMs) {
            super(totalMs, tickMs);
        }

        @Override
        public void onFinish() {
            // The failure code is set even when the reboot stage has begun, but the dialog is
            // shown only before that.
            LinkDeviceAddActivity.lastStepCode = 1;
            if (rebootStarted) {
                return;
            }
            String upgradeFail = ResourceUtils.getString("devicelist_Upgrade_failed__device_will_restart");
            showFailureDialog(upgradeFail);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Listener for the no-command upgrade path: 100 completes the update stage and -100 fails the
     * download, while any other onPercent value updates the update stage.
     */
    final UpgradeCommandHelper.NoCmdUpgradeListener noCmdCallback = new UpgradeCommandHelper.NoCmdUpgradeListener() {
        @Override
        public void onStartFailed() {
            Logger2.e("FIRMWARE-UPDATE", "upnocmd onStartFailed");
            setLoadingVisible(false);
            // Shares the download-failure handling of on22.
            on22();
        }

        @Override
        public void onPercent(int percent) {
            Logger2.e("FIRMWARE-UPDATE", "upnocmd onPercent " + percent);
            setLoadingVisible(false);
            // Percent 100 reaches updateUpgradePercent first, which starts the reboot stage the
            // first time it sees a value of 95 or more.
            if (percent == 100) {
                String successText = "(" + ResourceUtils.getString("content_Success") + ")";
                updateUpgradePercent(100, successText);
                resetCurrentDevice();
                if (!rebootStarted) {
                    pollingThread.start();
                    if (rebootCountdown != null) {
                        rebootCountdown.start();
                    }
                    rebootStarted = true;
                }
            } else if (percent == -100) {
                String failText = ResourceUtils.getString("devicelist_Download_failed");
                LinkDeviceAddActivity.lastStepCode = 1;
                resetCurrentDevice();
                showFailureDialog(failText);
            } else {
                String upgradeText = "(" + ResourceUtils.getString("devicelist_Upgrade") + ")";
                updateUpgradePercent(percent, upgradeText);
            }
        }

        @Override
        public void on22() {
            Logger2.e("FIRMWARE-UPDATE", "upnocmd on22");
            setLoadingVisible(false);
            String fail = ResourceUtils.getString("devicelist_Download_failed");
            LinkDeviceAddActivity.lastStepCode = 1;
            resetCurrentDevice();
            showFailureDialog(fail);
        }

        @Override
        public void on40() {
            Logger2.e("FIRMWARE-UPDATE", "upnocmd on40");
            setLoadingVisible(false);
            String string = "(" + ResourceUtils.getString("content_Success") + ")";
            // Marks the download stage complete by passing 100 to updateDownloadPercent.
            updateDownloadPercent(100, string);
        }

        @Override
        public void on10() {
            Logger2.e("FIRMWARE-UPDATE", "upnocmd on10");
        }

        @Override
        public void on20() {
            Logger2.e("FIRMWARE-UPDATE", "upnocmd on20");
            setLoadingVisible(false);
            String str = ResourceUtils.getString("devicelist_Current_version_is_up_to_date");
            // The up-to-date message goes through the failure dialog, so confirming it ends the
            // session.
            showFailureDialog(str);
        }

        @Override
        public void onAbortUpgrade() {
            Logger2.e("FIRMWARE-UPDATE", "upnocmd onAbortUprade");
            setLoadingVisible(false);
            LinkDeviceAddActivity.lastStepCode = 1;
            String str = ResourceUtils.getString("devicelist_Upgrade_failed");
            showFailureDialog(str);
        }

        @Override
        public void on31() {
            Logger2.e("FIRMWARE-UPDATE", "upnocmd on31");
            setLoadingVisible(false);
            String str = ResourceUtils.getString("devicelist_Upgrade_failed__device_will_restart");
            LinkDeviceAddActivity.lastStepCode = 1;
            resetCurrentDevice();
            showFailureDialog(str);
        }

        @Override
        public void onPercentStart() {
            Logger2.e("FIRMWARE-UPDATE", "upnocmd onPercentStart");
            setLoadingVisible(false);
            String string = "(" + ResourceUtils.getString("devicelist_Upgrade") + ")";
            // Zero opens the update stage at 33 on the wheel without showing a percent.
            updateUpgradePercent(0, string);
        }

        @Override
        public void onPercentFailed() {
            Logger2.e("FIRMWARE-UPDATE", "upnocmd onPercentFailed");
            setLoadingVisible(false);
            String string = ResourceUtils.getString("devicelist_Upgrade_failed");
            LinkDeviceAddActivity.lastStepCode = 1;
            showFailureDialog(string);
        }

        @Override
        public void on32() {
            Logger2.e("FIRMWARE-UPDATE", "upnocmd on32");
            setLoadingVisible(false);
            String string = "(" + ResourceUtils.getString("devicelist_Downloading____") + ")";
            // Also completes the download stage, though with the downloading text.
            updateDownloadPercent(100, string);
        }

        // Simulated download progress, capped at 80 percent.
        @Override
        public void on25() {
            Logger2.e("FIRMWARE-UPDATE", "upnocmd on25");
            setLoadingVisible(false);
            String string = "(" + ResourceUtils.getString("devicelist_Downloading____") + ")";
            // Each call adds 2, so 40 calls reach the cap of 80 and the download stage never
            // completes from this path alone.
            fakeProgress += 2.0F;
            if (fakeProgress > 80.0F) {
                fakeProgress = 80.0F;
            }
            int progress = (int) fakeProgress;
            updateDownloadPercent(progress, string);
        }

        @Override
        public void onStart() {
            Logger2.e("FIRMWARE-UPDATE", "upnocmd onStart");
            // onStart only logs, through on10.
            on10();
        }
    };
}
