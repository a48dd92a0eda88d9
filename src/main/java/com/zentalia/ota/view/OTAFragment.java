/*
 * Runs the on-screen firmware update for a device. On view creation it binds and themes the
 * progress views, starts a report timer and calls startUpgrade. startUpgrade picks one of two
 * updaters from the device's status flags and listens for progress, completion and failure.
 * Progress callbacks update a ring, a percent label and remaining-time text through a Handler.
 * Completion saves the firmware name, reports success and closes the activity after 500 ms, while
 * failure reports the result and swaps in a failed or a timeout fragment depending on the status
 * code.
 */
package com.zentalia.ota.view;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.ota.presenter.ZentaliaOTAA31;
import com.zentalia.ota.presenter.OtaPresenter;
import com.zentalia.ota.presenter.OtaStatusListener;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.zalsabex.font.LPFontUtils;
import com.views.view.progress.ProgressWheel;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;

import app.analytics.TrackReporter;
import config.AppConfig;
import config.ThemeColors;
import firmware.FirmwareNameHelper;
import logging.Logger2;
import app.resources3.ResourceUtils;
import app.setup.ViewAdapter;
import ota.OtaConfig;
import ota.OtaStatus;

/**
 * 设备升级流程的OTA界面
 */
public class OTAFragment extends BaseOTAFragment implements ViewAdapter {

    private ImageView hintImage;
    private TextView hintText;
    private TextView labelHintText;
    private ProgressWheel progressWheel;
    private TextView percentText;
    private TextView stateText;
    private TextView remainHintText;
    private TextView remainText;
    private View headerView;
    private View rootLayout;
    private View contentContainer;
    // 储存升级的设备uuid
    private String deviceUuid = "";
    // 新固件版本
    private String newVersion = "";
    // mcu固件版本
    private String mcuVersion = "";
    // 升级是否成功
    private boolean updateSucceeded = false;
    /**
     * Created along with the fragment, so it posts to the looper of the thread that constructed
     * it; updater callbacks change views only through runnables posted here.
     */
    private Handler handler = new Handler();

    public OTAFragment() {
    }

    /**
     * Starts an mDNS search for the device the host activity currently holds, reading its uuid
     * from the activity rather than from the deviceUuid field; it does nothing when the fragment
     * is detached, hosted by another activity, or the activity has no device.
     */
    private void sendUuidToApp() {
        if (getActivity() == null || !(getActivity() instanceof DeviceUpgradeActivity)) {
            return;
        }
        final DeviceItem deviceItem = ((DeviceUpgradeActivity) getActivity()).getDevice();
        if (deviceItem == null) {
            return;
        }
        String deviceUuid = deviceItem.uuid;
        WAApplication.instance.startMdnsSearch(deviceUuid);
    }

    /**
     * Must run after onCreateView has bound the views: rootLayout, headerView, progressWheel and
     * the text views are used without null checks, while only hintImage and labelHintText are
     * checked.
     */
    private void applyThemeStyles() {
        LPFontUtils.getInstance().applyTextStyle(stateText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(hintText, LPFontUtils.LP_Enum_Text_Type.Text_Tab);
        LPFontUtils.getInstance().applyTextStyle(remainHintText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(remainText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);

        // 适配播放动画为主题播放前景色
        Drawable hintImageDrawable = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_001_an);
        // The tinted animation is shown only if tinting returned a drawable and the image view
        // exists; otherwise the image keeps the visibility set by its layout.
        Drawable drawable = ResourceUtils.tintDrawable(WAApplication.instance, hintImageDrawable, ThemeColors.playerAccentColor);
        if (drawable != null && hintImage != null) {
            hintImage.setVisibility(View.VISIBLE);
            hintImage.setImageDrawable(drawable);
        }
        // When AppConfig.useColorBackground is set the root gets a flat player background colour;
        // otherwise it gets the launch image drawable.
        Drawable background = AppConfig.useColorBackground ? new ColorDrawable(ThemeColors.playerBackgroundColor) : WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        rootLayout.setBackground(background);
        headerView.setBackgroundColor(ThemeColors.playerOverlayColor);

        hintText.setTextColor(ThemeColors.playerAccentColor);
        if (labelHintText != null) {
            labelHintText.setTextColor(ThemeColors.playerProgressColor);
        }

        progressWheel.setNotShowCircle(true);
        progressWheel.setBarColor(ThemeColors.playerAccentColor);
        progressWheel.setRimColor(ThemeColors.playerSubtextColor);
        progressWheel.setTextColor(ThemeColors.playerProgressColor);

        percentText.setTextColor(ThemeColors.playerAccentColor);
        stateText.setTextColor(ThemeColors.playerAccentColor);
        remainHintText.setTextColor(ThemeColors.playerTextColor);
        remainText.setTextColor(ThemeColors.playerAccentColor);
    }

    /**
     * Hides the remaining-time row on the handler, hides loading, and reports the result while
     * updateSucceeded is still false (so 0). It then replaces this screen; waitTime reaches only
     * the failed fragment.
     */
    private void showFailureFragment(final OtaStatus status, int waitTime) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                remainHintText.setVisibility(View.INVISIBLE);
                remainText.setVisibility(View.INVISIBLE);
            }
        });
        setLoadingVisible(false);
        // Status 9 skips the mDNS search; every other failure code starts one for the device
        // before the result is reported.
        if (status.getStatus() != 9) {
            sendUuidToApp();
        }
        reportUpgradeStatus();
        // Codes 5, 2 and 9 lead to the failed screen with the extra wait time; any other code, for
        // example 4, leads to the timeout screen.
        if (status.getStatus() == 5 || status.getStatus() == 2 || status.getStatus() == 9) {
            OTAFailedFragment fragment = new OTAFailedFragment();
            fragment.setExtraWaitTime(waitTime);
            replaceFragment(fragment, false);
        } else {
            OTATimeoutFragment fragment = new OTATimeoutFragment();
            DeviceUpgradeActivity activity = (DeviceUpgradeActivity) getActivity();
            DeviceItem device = activity == null ? null : activity.getDevice();
            if (device != null) {
                // The timeout screen gets whatever the UPnP manager returns for the MAC of the
                // activity's device; with no activity or device it is given nothing and builds its
                // hint with an empty name.
                DeviceItem deviceItemByUUID = UpnpDeviceManager.getInstance().findDeviceItemByMac(device.devStatus.mac);
                fragment.setDeviceItem(deviceItemByUUID);
            }
            replaceFragment(fragment, false);
        }
    }

    /**
     * A null device ends here with no report, no UI change and no finish, so the screen stays as
     * it was.
     */
    private void onUpdateSuccess(final DeviceItem tmpdev) {
        if (tmpdev == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressWheel.setProgressStardard(100);
                percentText.setText("100%");
                remainHintText.setVisibility(View.INVISIBLE);
                remainText.setVisibility(View.INVISIBLE);
                if (hintImage != null) {
                    hintImage.setVisibility(View.GONE);
                }
                hintText.setText(String.format(ResourceUtils.getString("newadddevice_Your____is_now_up_to_date_"), tmpdev.devStatus.DeviceName));
                hintText.setGravity(Gravity.CENTER);
            }
        });
        // Set before reportUpgradeStatus so the success report carries 1.
        updateSucceeded = true;
        // Makes the updated device the application-wide selected device.
        WAApplication.instance.selectedDevice = tmpdev;
        String firmware = tmpdev.devStatus.firmware;
        FirmwareNameHelper.saveFirmware(firmware);
        String mcu = tmpdev.devStatus.mcu_ver;
        reportUpgradeStatus();
        // Closes the activity half a second later; the 100% state was posted to the same handler
        // first, so it is applied before the finish runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishUpgradeActivity();
            }
        }, 500);
    }

    /**
     * Reports the uuid and new version recorded by startUpgrade with 1 for success or 0 otherwise;
     * both strings stay empty if startUpgrade returned before setting them.
     */
    private void reportUpgradeStatus() {
        TrackReporter.getInstance().reportOtaResult(deviceUuid, newVersion, updateSucceeded ? 1 : 0);
    }

    /**
     * Logs every status, then on the handler sets the state label for codes 1, 3 and 6 only; any
     * other code leaves the previous label in place.
     */
    private void updateProgress(final OtaStatus status) {
        if (status == null) {
            return;
        }
        Logger2.e("FIRMWARE-UPDATE", "updateOtaStatus: " + status.toString());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (status.getStatus() == 1) {
                    stateText.setText(ResourceUtils.getString("NewDeviceList_Downloading"));
                } else if (status.getStatus() == 3) {
                    stateText.setText(ResourceUtils.getString("devicelist_Updating"));
                } else if (status.getStatus() == 6) {
                    stateText.setText(ResourceUtils.getString("NewDeviceList_Rebooting"));
                }
                // Remaining time is shown only when positive. For example, 150000 ms gives 150 s
                // and then 150 / 60 = 2 mins, while anything from 1 to 60 s shows 1 min. Zero or a
                // negative value keeps the previous text, which starts as "--".
                if (status.getRemainingTimeMs() > 0) {
                    long time = status.getRemainingTimeMs() / 1000;
                    if (time > 60) {
                        time = time / 60;
                        remainText.setText(time + " mins");
                    } else if (time <= 60) {
                        remainText.setText(1 + " " + "min");
                    }
                }
                // Overall progress is the integer mean of the three phase percentages; for
                // example, download 100, update 50 and reboot 0 give 150 / 3 = 50%.
                int processbar = (status.getDownloadPercent() + status.getUpdatePercent() + status.getRebootPercent()) / 3;
                progressWheel.setProgressStardard(processbar);
                percentText.setText(processbar + "%");
            }
        });
    }

    private void setLoadingVisible(boolean isShow) {
        if (isShow) {
            showLoadingView();
        } else {
            dismissLoadingView();
        }
    }

    /**
     * Reads the device from the host activity, records its version and uuid for the later report,
     * shows the loading view and starts one updater. It returns silently if the host is not a
     * DeviceUpgradeActivity or has no device.
     */
    public void startUpgrade() {
        if (getActivity() == null || !(getActivity() instanceof DeviceUpgradeActivity)) {
            return;
        }
        final DeviceItem deviceItem = ((DeviceUpgradeActivity) getActivity()).getDevice();
        if (deviceItem == null) {
            return;
        }
        if (deviceItem.devStatus.hasNewVersion()) {
            newVersion = deviceItem.devStatus.NewVer;
        }

        // mcuVersion is kept only when the new MCU version does not start with "0"; otherwise it
        // stays empty.
        if (!deviceItem.devStatus.mcu_ver_new.startsWith("0")) {
            mcuVersion = deviceItem.devStatus.mcu_ver_new;
        }

        deviceUuid = deviceItem.uuid;

        setLoadingVisible(true);

        OtaConfig audio = new OtaConfig();
        // The wait from a fresh OtaConfig is summed, narrowed to int and captured by both
        // listeners for the failed screen.
        int waitTime = (int) (audio.baseWaitTime + audio.extraWaitTime);

        // Devices with bHasgc4aVer or isA98() use OtaPresenter; all others use ZentaliaOTAA31.
        boolean shouldUseDefaultUpdateMethod = deviceItem.devStatus.bHasgc4aVer || deviceItem.devStatus.isA98();
        if (shouldUseDefaultUpdateMethod) {
            // OtaPresenter receives the config and is started explicitly; the other updater gets
            // only the device and the listener.
            new OtaPresenter(deviceItem, audio, new OtaStatusListener() {
                @Override
                public void onComplete(OtaStatus status, DeviceItem cmd) {
                    onUpdateSuccess(cmd);
                }

                @Override
                public void onProgress(OtaStatus status) {
                    // Each progress callback hides the loading view, so the first one replaces the
                    // spinner with the progress UI.
                    setLoadingVisible(false);
                    updateProgress(status);
                }

                @Override
                public void onFailed(OtaStatus status) {
                    showFailureFragment(status, waitTime);
                }
            }).start();
        } else {
            ZentaliaOTAA31 ota = new ZentaliaOTAA31();
            ota.upgrade(deviceItem, new OtaStatusListener() {
                @Override
                public void onComplete(OtaStatus status, DeviceItem cmd) {
                    onUpdateSuccess(cmd);
                }

                @Override
                public void onProgress(OtaStatus status) {
                    setLoadingVisible(false);
                    updateProgress(status);
                }

                @Override
                public void onFailed(OtaStatus status) {
                    showFailureFragment(status, waitTime);
                }
            });
        }
    }

    /**
     * Returns the content container bound in onCreateView, so it is null before the view is
     * created.
     */
    @Override
    public View getAdaptRootView() {
        return contentContainer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tablet support selects a separate layout, which is inflated without a parent.
        int layoutid = TabletUtils.isSupported() ? R.layout.fragment_ota_tablet : R.layout.fragment_ota;
        View v = inflater.inflate(layoutid, null);
        setHeaderTitle(v, ResourceUtils.getString("devicelist_Device_update"));

        headerView = v.findViewById(R.id.vheader);
        rootLayout = v.findViewById(R.id.rl_root);
        contentContainer = v.findViewById(R.id.contentContainer);
        labelHintText = v.findViewById(R.id.tv_label_hint);
        hintImage = v.findViewById(R.id.img_hint);
        hintText = v.findViewById(R.id.tv_hint);
        hintText.setText(ResourceUtils.getString("newadddevice_Don_t_unplug_the_power_supply_during_the_update_"));
        hintText.setGravity(Gravity.LEFT);
        progressWheel = v.findViewById(R.id.id_progresswheel);
        progressWheel.setMaxProgressStandard(100);
        percentText = v.findViewById(R.id.tv_percent);
        percentText.setText("0%");
        stateText = v.findViewById(R.id.tv_state);
        stateText.setText("");
        remainHintText = v.findViewById(R.id.tv_remain_hint);
        remainHintText.setText(ResourceUtils.getString("newadddevice_Estimated_time_of_completion__"));
        remainText = v.findViewById(R.id.tv_remain);
        remainText.setText("--");

        // The estimated-time label is shown only when the config flag is set and the inflated
        // layout contains the view.
        if (AppConfig.showEstimatedTimeLabel) {
            if (labelHintText != null) {
                labelHintText.setText(ResourceUtils.getString("The_estimated_time_will_be_depending_by_your_wifi"));
                labelHintText.setVisibility(View.VISIBLE);
            }
        }

        // Styling follows binding because it uses the bound views. The report timer starts before
        // the updater, and startUpgrade comes last because its callbacks update these views.
        applyThemeStyles();
        initPageView(v);

        TrackReporter.getInstance().startTimer();

        startUpgrade();

        return v;
    }
}
