/*
 * Runs the firmware-upgrade screen for the selected device. initView reads the device's pending
 * versions and starts an OtaPresenter, whose download, flash, reboot, failure and completion
 * callbacks reach the view-update methods through uiHandler or runOnUiThread. One progress wheel
 * spans the three steps, each taking about a third of 0–100, and each step also has its own icon
 * (idle, active or done tint) and percent label. Success or failure ends in a dialog whose only
 * visible button calls exitUpgrade, which sets isClosing, drops the handler and finishes the
 * activity. onDestroyView cancels the OTA task.
 */
package com.galsaza.view.pagesdevconfig;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.baseui.LoadingBaseFragment;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.views.view.progress.ProgressWheel;
import com.galsaza.AudioPro.R;
import com.galsaza.action.ota2.model.LPOTAConfiguration;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.dlg.ChangeNameDialog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.analytics.TrackReporter;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import ota.OtaStatus;
import app.resources3.ResourceUtils;
import com.zentalia.ota.presenter.OtaPresenter;
import com.zentalia.ota.presenter.OtaStatusListener;
import ota.OtaConfig;

public class FragDeviceUpgrade extends LoadingBaseFragment {

    private View rootView;
    private Resources resources;
    private TextView titleText;
    private Button backButton;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private ImageView backgroundImage;
    private TextView hintText;
    private ProgressWheel progressWheel;
    private LinearLayout stepsLayout;
    private TextView downloadLabel;
    private TextView updateLabel;
    private TextView rebootLabel;
    private ImageView downloadIcon;
    private ImageView updateIcon;
    private ImageView rebootIcon;
    private TextView downloadPercentText;
    private TextView updatePercentText;
    private TextView rebootPercentText;
    private ProgressBar downloadProgressBar;
    private ProgressBar updateProgressBar;
    private ProgressBar rebootProgressBar;
    private Button finishButton;
    /**
     * Created once in initView and reused for both the success and the failure prompt; the show
     * methods skip when it is already showing.
     */
    private ChangeNameDialog confirmDialog;

    /**
     * Filled by applyThemeColors: each step has idle, active and done tints of one base drawable,
     * and the three stay null if that base drawable did not load.
     */
    private Drawable downloadIconIdle;
    private Drawable downloadIconActive;
    private Drawable downloadIconDone;
    private Drawable updateIconIdle;
    private Drawable updateIconActive;
    private Drawable updateIconDone;
    private Drawable rebootIconIdle;
    private Drawable rebootIconActive;
    private Drawable rebootIconDone;

    private String deviceName = "";
    private String deviceUuid = "";
    private String deviceMac;
    private String newVersion = "";
    private String newMcuVersion = "";
    private OtaPresenter otaTask;
    /**
     * Only read, in updateUpdateProgress, where true forces the update step into its done state.
     */
    private boolean updateCompleted = false;
    /**
     * Set on completion before the prompt is shown; exitUpgrade reports it as 1, otherwise 0.
     */
    private boolean upgradeSucceeded = false;
    /**
     * Reboot status arrives repeatedly, and this flag makes the mDNS search start only on the
     * first one.
     */
    private boolean rebootRequested = false;
    /**
     * Set by exitUpgrade and onDestroyView and reset in onCreateView; while true, no dialog or
     * loading view is shown.
     */
    private boolean isClosing;
    /**
     * Bound to the looper of the thread that constructs the fragment; exitUpgrade nulls it, after
     * which every post method does nothing.
     */
    private Handler uiHandler = new Handler();
    /**
     * 1 means firmware only, 2 MCU only and 3 both; set in initView.
     */
    private int upgradeType;

    /**
     * Shared exit path for the back button and both dialog listeners. isClosing is set first so
     * callbacks arriving during teardown show no dialog or loading view. The handler is nulled so
     * later posts are dropped, then the activity is finished and the result is reported with 1
     * only if onComplete ran.
     */
    final void exitUpgrade() {
        isClosing = true;
        WAApplication.isMulticastBlocked = false;
        if (uiHandler != null) {
            uiHandler.removeMessages(0);
            uiHandler.removeMessages(100);
            uiHandler = null;
        }
        ActivityStack.getInstance().finishActivity(getActivity());
        TrackReporter.getInstance().reportOtaResult(deviceUuid, newVersion, upgradeSucceeded ? 1 : 0);
    }

    /**
     * Starts an mDNS search for the selected device's uuid, which happens on the first reboot
     * status and on failure; does nothing when no device is selected.
     */
    private void clearCurrentDevice() {
        WAApplication application = WAApplication.instance;
        DeviceItem device = application.selectedDevice;
        if (device == null) {
            return;
        }
        application.startMdnsSearch(device.uuid);
    }

    /**
     * Needs the views found by initView. Each base step drawable is tinted three times (subtext
     * for idle, progress for active, accent for done), and every step icon starts in its idle
     * tint.
     */
    private void applyThemeColors() {
        Drawable downloadDrawable = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_002);
        Drawable updateDrawable = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_005);
        Drawable rebootDrawable = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_008);
        Drawable activeIcon = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_001_an);

        int iconIdleColor = ThemeColors.playerSubtextColor;
        int iconActiveColor = ThemeColors.playerProgressColor;
        int iconDoneColor = ThemeColors.playerAccentColor;

        Drawable tintedActiveIcon = ResourceUtils.tintDrawable(
                WAApplication.instance, activeIcon, ThemeColors.playerAccentColor);

        if (downloadDrawable != null) {
            downloadIconIdle = ResourceUtils.tintDrawable(WAApplication.instance, downloadDrawable, iconIdleColor);
            downloadIconActive = ResourceUtils.tintDrawable(WAApplication.instance, downloadDrawable, iconActiveColor);
            downloadIconDone = ResourceUtils.tintDrawable(WAApplication.instance, downloadDrawable, iconDoneColor);
        }
        if (updateDrawable != null) {
            updateIconIdle = ResourceUtils.tintDrawable(WAApplication.instance, updateDrawable, iconIdleColor);
            updateIconActive = ResourceUtils.tintDrawable(WAApplication.instance, updateDrawable, iconActiveColor);
            updateIconDone = ResourceUtils.tintDrawable(WAApplication.instance, updateDrawable, iconDoneColor);
        }
        if (rebootDrawable != null) {
            rebootIconIdle = ResourceUtils.tintDrawable(WAApplication.instance, rebootDrawable, iconIdleColor);
            rebootIconActive = ResourceUtils.tintDrawable(WAApplication.instance, rebootDrawable, iconActiveColor);
            rebootIconDone = ResourceUtils.tintDrawable(WAApplication.instance, rebootDrawable, iconDoneColor);
        }

        // The content background is either a solid theme colour or the launch image, chosen by
        // AppConfig.useSolidBackground.
        Drawable background;
        if (AppConfig.useSolidBackground) {
            background = new ColorDrawable(ThemeColors.playerBackgroundColor);
        } else {
            background = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }
        contentLayout.setBackground(background);
        rootLayout.setBackgroundColor(ThemeColors.playerOverlayColor);

        titleText.setTextColor(ThemeColors.playerTextColor);
        hintText.setTextColor(iconDoneColor);

        if (tintedActiveIcon != null && backgroundImage != null) {
            backgroundImage.setVisibility(View.VISIBLE);
            backgroundImage.setImageDrawable(tintedActiveIcon);
        }

        progressWheel.setNotShowCircle(true);
        progressWheel.setBarColor(iconDoneColor);
        progressWheel.setRimColor(iconIdleColor);
        progressWheel.setTextColor(iconActiveColor);

        downloadPercentText.setTextColor(iconDoneColor);
        updatePercentText.setTextColor(iconDoneColor);
        rebootPercentText.setTextColor(iconDoneColor);
        downloadLabel.setTextColor(iconDoneColor);
        updateLabel.setTextColor(iconDoneColor);
        rebootLabel.setTextColor(iconDoneColor);

        if (downloadIconIdle != null && downloadIcon != null) {
            downloadIcon.setImageDrawable(downloadIconIdle);
        }
        if (updateIconIdle != null && updateIcon != null) {
            updateIcon.setImageDrawable(updateIconIdle);
        }
        if (rebootIconIdle != null && rebootIcon != null) {
            rebootIcon.setImageDrawable(rebootIconIdle);
        }
    }

    /**
     * Gives each step bar a 0–100 range starting at 0 and a three-layer drawable; a bar absent
     * from the layout is skipped.
     */
    private void initProgressBars() {
        int trackColor = resources.getColor(R.color.dark_gray);
        int secondaryColor = resources.getColor(R.color.dark_gray);
        int primaryColor = resources.getColor(R.color.white);

        if (downloadProgressBar != null) {
            downloadProgressBar.setMax(100);
            downloadProgressBar.setProgress(0);
            Drawable trackDrawable = new ColorDrawable(trackColor);
            Drawable secondaryDrawable = new ColorDrawable(secondaryColor);
            // scaleWidth 1.0 and scaleHeight -1 (no vertical scaling).
            // The white layer therefore fills from the left in proportion to progress.
            Drawable primaryDrawable = new ScaleDrawable(new ColorDrawable(primaryColor), Gravity.LEFT, 1.0f, -1);
            Drawable[] layers = {trackDrawable, secondaryDrawable, primaryDrawable};
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            // These ids let ProgressBar find its track, secondary and progress layers inside the
            // LayerDrawable.
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);
            // The old drawable's bounds are read before the swap and applied to the new one, so it
            // draws at the same size before the next layout pass.
            Rect bounds = downloadProgressBar.getProgressDrawable().getBounds();
            downloadProgressBar.setProgressDrawable(layerDrawable);
            downloadProgressBar.getProgressDrawable().setBounds(bounds);
        }

        if (updateProgressBar != null) {
            updateProgressBar.setMax(100);
            updateProgressBar.setProgress(0);
            Drawable trackDrawable = new ColorDrawable(trackColor);
            Drawable secondaryDrawable = new ColorDrawable(secondaryColor);
            Drawable primaryDrawable = new ScaleDrawable(new ColorDrawable(primaryColor), Gravity.LEFT, 1.0f, -1);
            Drawable[] layers = {trackDrawable, secondaryDrawable, primaryDrawable};
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);
            Rect bounds = updateProgressBar.getProgressDrawable().getBounds();
            updateProgressBar.setProgressDrawable(layerDrawable);
            updateProgressBar.getProgressDrawable().setBounds(bounds);
        }

        if (rebootProgressBar != null) {
            rebootProgressBar.setMax(100);
            rebootProgressBar.setProgress(0);
            Drawable trackDrawable = new ColorDrawable(trackColor);
            Drawable secondaryDrawable = new ColorDrawable(secondaryColor);
            Drawable primaryDrawable = new ScaleDrawable(new ColorDrawable(primaryColor), Gravity.LEFT, 1.0f, -1);
            Drawable[] layers = {trackDrawable, secondaryDrawable, primaryDrawable};
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);
            Rect bounds = rebootProgressBar.getProgressDrawable().getBounds();
            rebootProgressBar.setProgressDrawable(layerDrawable);
            rebootProgressBar.getProgressDrawable().setBounds(bounds);
        }
    }

    private void onBackButtonClicked(View v) {
        exitUpgrade();
    }

    /**
     * Success prompt. It returns early on a null message, a missing dialog, a dialog already up or
     * a closing screen, so repeated completion callbacks show it once. Only the confirm button is
     * visible, and it exits.
     */
    private void showConfirmDialog(String message) {
        if (message == null) {
            return;
        }
        if (confirmDialog == null || confirmDialog.isShowing() || isClosing) {
            return;
        }
        confirmDialog.setAliasText(message);
        confirmDialog.hideCancelButton();
        confirmDialog.setConfirmText(ResourceUtils.getString("devicelist_Confirm"));
        confirmDialog.setOnButtonClickListener(new ConfirmUpgradeListener(this));
        confirmDialog.show();
    }

    /**
     * Failure prompt with the same guards. Both button texts are set but the cancel button is then
     * hidden, so confirm through CancelUpgradeListener, which exits, is the only choice.
     */
    private void showCancelConfirmDialog(String message) {
        if (message == null) {
            return;
        }
        if (confirmDialog == null || confirmDialog.isShowing() || isClosing) {
            return;
        }
        confirmDialog.setAliasText(message);
        confirmDialog.setButtonTexts(
                ResourceUtils.getString("devicelist_Cancel"),
                ResourceUtils.getString("devicelist_Confirm"));
        confirmDialog.hideCancelButton();
        confirmDialog.setOnButtonClickListener(new CancelUpgradeListener(this));
        confirmDialog.show();
    }

    /**
     * Download step, run on uiHandler. The last shown percent is parsed back from the label, so
     * the label must be blank or digits followed by '%', or parseInt throws.
     */
    private void updateDownloadProgress(int percent) {
        String currentText = downloadPercentText.getText().toString();
        int currentPercent = 0;
        if (!StringUtils.isBlank(currentText)) {
            currentPercent = Integer.parseInt(currentText.replace("%", ""));
        }

        // The label only moves forward and ignores 0 and anything over 100; e.g. with 40% shown, a
        // report of 35 leaves it at 40%.
        if (percent > 0 && currentPercent <= percent && percent <= 100) {
            downloadPercentText.setText(percent + "%");
        }

        int wheelProgress;
        // Download fills the first third of the wheel: 50% gives 50/3 = 16. Completion pins the
        // wheel at 33, marks the icon done and clears the label.
        if (currentPercent >= 100 || percent >= 100) {
            wheelProgress = 33;
            downloadIcon.setImageDrawable(downloadIconDone);
            downloadPercentText.setText("");
            Logger2.info("FIRMWARE-UPDATE", "固件下载成功, 开始升级");
        } else {
            wheelProgress = percent / 3;
            downloadIcon.setImageDrawable(downloadIconActive);
        }
        postWheelProgress(wheelProgress);
    }

    /**
     * Reached on the UI thread through setLoadingVisibleOnUi; does nothing once the screen is
     * closing.
     */
    private void setLoadingVisible(boolean visible) {
        if (isClosing) {
            return;
        }
        if (visible) {
            showLoadingView();
        } else {
            dismissLoadingView();
        }
    }

    /**
     * Single gate for the wheel: it only advances, within 1–100, so a lower value from an earlier
     * phase cannot pull it back; e.g. at 49, a posted 33 is ignored.
     */
    private void updateProgressWheel(int progress) {
        if (progress > 0 && progressWheel.currentProgress() <= progress && progress <= 100) {
            progressWheel.setProgressStardard(progress);
            progressWheel.setText(progress + "%");
        }
    }

    /**
     * Reboot phase: download and update are shown as done whatever earlier callbacks showed. The
     * label is set before it is read back, so the wheel gets percent/3 + 67: 60% gives 87 and 100%
     * gives 100.
     */
    private void updateRebootProgress(int percent) {
        downloadIcon.setImageDrawable(downloadIconDone);
        downloadPercentText.setText("");

        updateIcon.setImageDrawable(updateIconDone);
        updatePercentText.setText("");

        rebootIcon.setImageDrawable(percent >= 100 ? rebootIconDone : rebootIconActive);
        rebootPercentText.setText(percent + "%");

        String currentText = rebootPercentText.getText().toString();
        if (StringUtils.isBlank(currentText)) {
            postWheelProgress(66);
        } else {
            int currentPercent = Integer.parseInt(currentText.replace("%", ""));
            postWheelProgress((currentPercent / 3) + 67);
        }
    }

    /**
     * Flash step: marks download as done, then maps the update percent onto the middle third of
     * the wheel.
     */
    private void updateUpdateProgress(int percent) {
        downloadIcon.setImageDrawable(downloadIconDone);
        downloadPercentText.setText("");

        String currentText = updatePercentText.getText().toString();
        int currentPercent = 0;
        if (!StringUtils.isBlank(currentText)) {
            currentPercent = Integer.parseInt(currentText.replace("%", ""));
        }

        // Forward-only like the download label; 50% gives 50/3 + 33 = 49, while 100% or
        // updateCompleted pins the wheel at 66 and clears the label.
        if (percent > 0 && currentPercent <= percent && percent <= 100) {
            updatePercentText.setText(percent + "%");
            int wheelProgress;
            if (percent >= 100 || updateCompleted) {
                wheelProgress = 66;
                updateIcon.setImageDrawable(updateIconDone);
                updatePercentText.setText("");
            } else {
                wheelProgress = (percent / 3) + 33;
                updateIcon.setImageDrawable(updateIconActive);
            }
            postWheelProgress(wheelProgress);
        } else if (percent == 0 && currentPercent < 33) {
            updateIcon.setImageDrawable(updateIconActive);
            downloadPercentText.setText("");
            postWheelProgress(33);
        }
    }

    /**
     * The success flag is set before the activity check, so exitUpgrade reports success even when
     * the prompt cannot be shown.
     */
    private void notifyUpgradeSuccess(String message) {
        upgradeSucceeded = true;
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> showConfirmDialog(message));
    }

    /**
     * Posts the failure prompt to the UI thread; it is dropped if the fragment has no activity.
     */
    private void notifyUpgradeFailed(String message) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> showCancelConfirmDialog(message));
    }

    /**
     * Builds and starts the OtaPresenter; the LPOTAConfiguration is only logged. Every listener
     * branch touches views only through runOnUiThread or uiHandler.
     */
    private void startOtaUpgrade(DeviceItem device) {
        Logger2.error("FIRMWARE-UPDATE", "OTA2 starting....");
        LPOTAConfiguration config = LPOTAConfiguration.createConfiguration();
        Logger2.error("FIRMWARE-UPDATE", "current OTAConfiguration: " + config.toString());
        otaTask = new OtaPresenter(device, new OtaConfig(), new OtaStatusListener() {
            @Override
            public void onProgress(OtaStatus status) {
                // Status codes other than 1, 3 and 6 are ignored; each handled one hides the
                // loading view that initView shows.
                switch (status.getStatus()) {
                    // downloading
                    case 1:
                        setLoadingVisibleOnUi(false);
                        String percentText = "(" + ResourceUtils.getString("devicelist_Downloading____") + ")";
                        postDownloadProgress(status.getDownloadPercent(), percentText);
                        break;

                    // flashing the firmware
                    case 3:
                        setLoadingVisibleOnUi(false);
                        int percent = status.getUpdatePercent();
                        Logger2.error("FIRMWARE-UPDATE", "upgrade percent:" + percent + " status.percent:" + status.getProgress());
                        postUpdateProgress(percent);
                        break;

                    // rebooting
                    case 6:
                        setLoadingVisibleOnUi(false);
                        Logger2.error("FIRMWARE-UPDATE", "otaStatus.getRebootPercent：" + status.getRebootPercent());
                        postRebootProgress(status.getRebootPercent());
                        if (!rebootRequested) {
                            rebootRequested = true;
                            clearCurrentDevice();
                        }
                        break;
                }
            }

            @Override
            public void onFailed(OtaStatus status) {
                Logger2.error("FIRMWARE-UPDATE", "upcmd onupdatefailed");
                setLoadingVisibleOnUi(false);
                String message = ResourceUtils.getString("devicelist_Upgrade_failed");
                // Failure records step code 1 on LinkDeviceAddActivity, while onComplete records
                // 0.
                LinkDeviceAddActivity.lastStepCode = 1;
                clearCurrentDevice();
                notifyUpgradeFailed(message);
            }

            @Override
            public void onComplete(OtaStatus status, DeviceItem device) {
                // Completion forces the reboot step to 100, which fills the wheel, before the
                // success prompt appears.
                postRebootProgress(100);
                LinkDeviceAddActivity.lastStepCode = 0;
                String message = ResourceUtils.getString("devicelist_Update_successful");
                notifyUpgradeSuccess(message);
            }
        });
        otaTask.start();
    }

    /**
     * Skipped once exitUpgrade has nulled the handler or the fragment is detached; the other post
     * methods use the same guard.
     */
    private void postDownloadProgress(int percent, String label) {
        if (uiHandler != null && getActivity() != null) {
            uiHandler.post(() -> updateDownloadProgress(percent));
        }
    }

    /**
     * Goes through the activity rather than uiHandler, so it still runs after the handler is
     * dropped; setLoadingVisible then checks isClosing.
     */
    private void setLoadingVisibleOnUi(boolean visible) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> setLoadingVisible(visible));
    }

    private void postWheelProgress(int progress) {
        if (uiHandler != null && getActivity() != null) {
            uiHandler.post(() -> updateProgressWheel(progress));
        }
    }

    private void postRebootProgress(int progress) {
        if (uiHandler != null && getActivity() != null) {
            uiHandler.post(() -> updateRebootProgress(progress));
        }
    }

    private void postUpdateProgress(int progress) {
        if (uiHandler == null || getActivity() == null) {
            return;
        }
        uiHandler.post(() -> updateUpdateProgress(progress));
    }

    public void bindSlots() {
        backButton.setOnClickListener(v -> onBackButtonClicked(v));
    }

    /**
     * Shows the step row and sets the wheel range to 100, then applies theme colours to the views
     * found by initView.
     */
    public void initUtils() {
        stepsLayout.setVisibility(View.VISIBLE);
        progressWheel.setMaxProgressStandard(100.0f);
        titleText.setText(ResourceUtils.getString("devicelist_Device_update").toUpperCase());
        applyThemeColors();
    }

    /**
     * Finds every view, then reads the selected device's status to choose the upgrade type and
     * start the OTA. Without a selected device or its status nothing starts and only the hint is
     * set.
     */
    public void initView() {
        resources = WAApplication.instance.getResources();
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        backButton = (Button) rootView.findViewById(R.id.btn_back);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout1);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.context);
        backgroundImage = (ImageView) rootView.findViewById(R.id.vbg);
        hintText = (TextView) rootView.findViewById(R.id.hint);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.id_progresswheel);
        stepsLayout = (LinearLayout) rootView.findViewById(R.id.vlayout4_1);
        downloadLabel = (TextView) rootView.findViewById(R.id.id_txt_download);
        updateLabel = (TextView) rootView.findViewById(R.id.id_txt_update);
        rebootLabel = (TextView) rootView.findViewById(R.id.id_txt_reboot);
        downloadIcon = (ImageView) rootView.findViewById(R.id.id_img_download);
        updateIcon = (ImageView) rootView.findViewById(R.id.id_img_update);
        rebootIcon = (ImageView) rootView.findViewById(R.id.id_img_reboot);
        downloadPercentText = (TextView) rootView.findViewById(R.id.id_txt_download_precent);
        updatePercentText = (TextView) rootView.findViewById(R.id.id_txt_update_precent);
        rebootPercentText = (TextView) rootView.findViewById(R.id.id_txt_reboot_precent);
        downloadProgressBar = (ProgressBar) rootView.findViewById(R.id.pg_download);
        updateProgressBar = (ProgressBar) rootView.findViewById(R.id.pg_update);
        rebootProgressBar = (ProgressBar) rootView.findViewById(R.id.pg_reboot);
        initProgressBars();
        finishButton = (Button) rootView.findViewById(R.id.id_btn_finish);

        // Not cancellable, so back cannot dismiss it and its button is the only way out.
        confirmDialog = new ChangeNameDialog(getActivity());
        confirmDialog.setCancelable(false);
        confirmDialog.hideContent();
        confirmDialog.setAliasText("");
        downloadLabel.setText(ResourceUtils.getString("devicelist_Download"));
        updateLabel.setText(ResourceUtils.getString("devicelist_Update"));
        rebootLabel.setText(ResourceUtils.getString("devicelist_Device_Reboot"));
        finishButton.setText(ResourceUtils.getString("devicelist_Finished"));
        rebootRequested = false;

        // An MCU update counts as pending when mcu_ver_new does not start with "0", so that field
        // must be non-null. E.g. new firmware with mcu_ver_new "0" gives type 1, and both pending
        // ends at type 3.
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null && device.devStatus != null) {
            if (device.devStatus.hasNewVersion()) {
                upgradeType = 1;
                newVersion = device.devStatus.NewVer;
            }
            if (!device.devStatus.mcu_ver_new.startsWith("0")) {
                upgradeType = 2;
                newMcuVersion = device.devStatus.mcu_ver_new;
            }
            if (device.devStatus.hasNewVersion() && !device.devStatus.mcu_ver_new.startsWith("0")) {
                upgradeType = 3;
                newVersion = device.devStatus.NewVer;
                newMcuVersion = device.devStatus.mcu_ver_new;
            }
            deviceUuid = device.uuid;
            deviceMac = device.devStatus.mac;
            deviceName = device.Name;
            // A blank name falls back to ssidName.
            if (deviceName.trim().length() == 0) {
                deviceName = device.ssidName;
            }
            if (deviceName.trim().length() == 0) {
                deviceName = "";
            }
            Logger2.error("FIRMWARE-UPDATE", "destVersion , destMcu: " + newVersion + ", " + newMcuVersion);
            // The loading view stays up until the first handled status or a failure hides it.
            setLoadingVisibleOnUi(true);
            startOtaUpgrade(device);
        }
        hintText.setText(ResourceUtils.getString("devicelist_Please_do_not_disconnect_device_from_power_source"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_device_upgrade, container, false);
        }
        isClosing = false;
        initView();
        bindSlots();
        initUtils();
        TrackReporter.getInstance().startTimer();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        isClosing = true;
        WAApplication.isMulticastBlocked = false;
        if (otaTask != null) {
            otaTask.cancel();
        }
        super.onDestroyView();
    }
}
