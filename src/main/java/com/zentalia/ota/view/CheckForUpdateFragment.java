/*
 * Decides, when a screen opens, whether a device firmware update is in progress, available, or
 * absent, and routes to the matching page. onResume picks a path from the cached device state: an
 * OTA page when an update is in progress or pending, otherwise a cloud version check. Polling then
 * starts, refreshing device properties or download status every 2.5 s for up to eight rounds. A
 * shared Timer and a main-thread Handler carry this work, and cancelTimers clears both before each
 * navigation. In force-update or device-info mode, the dead ends show a no-update page or release
 * notes instead of closing the flow.
 */
package com.zentalia.ota.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.zentalia.ota.flow2.OTA2Fragment;
import com.zentalia.ota.presenter.OtaPresenter;
import com.zentalia.ota.presenter.OtaStatusListener;
import com.rxjava.rxlife.RxLife;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ClickableSpanHelper;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.cloudRequest.model.CheckFWResp;
import com.galsaza.utils.cloudRequest.rxhttp.ApiRequest;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.ResponseCallback;

import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

import config.AppConfig;
import config.ThemeColors;

import ota.OtaConfig;
import ota.OtaStatus;


import logging.Logger2;


import java.text.DateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;


public class CheckForUpdateFragment extends BaseOTAFragment {

    /**
     * Taken from the host activity, or the app's selected device, in onCreate; null leads straight
     * to polling with no device.
     */
    DeviceItem deviceItem = null;
    private Timer timer;
    private Handler handler;
    private TextView titleView;
    private TextView hintView;
    private TextView toastView;
    /**
     * Baseline update_check_count read in onResume; polling moves on once the device reports at
     * least two more checks than this.
     */
    private int oldCheckCount = -1;
    /**
     * Both modes must be set before onCreate, because onCreate reads them to choose the
     * selected-device fallback.
     */
    private boolean forceUpdate = false;
    private boolean deviceInfoMode = false;
    /**
     * First entry of the last cloud check; reused by requestUpdateStatus and passed to the
     * release-notes page.
     */
    private CheckFWResp.Result firmwareResult = null;
    /**
     * Makes the remote check request fire in only one polling round per fragment instance.
     */
    private boolean notifyPending = true;
    /**
     * Consecutive property refresh failures; reset on any success and compared against
     * maxPropertyFailures (3).
     */
    private int propertyFailCount = 0;
    private int maxPropertyFailures = 3;

    public void setDeviceInfoMode(boolean deviceInfoMode) {
        this.deviceInfoMode = deviceInfoMode;
    }

    public void setForceUpdate(boolean force) {
        forceUpdate = force;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 待升级的device是UpgradeActivity的成员。
        if (getActivity() != null) {
            if (getActivity() instanceof DeviceUpgradeActivity) {
                deviceItem = ((DeviceUpgradeActivity) getActivity()).getDevice();
            } else if (forceUpdate || deviceInfoMode) {
                deviceItem = WAApplication.instance.selectedDevice;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_check_for_update, null);
        titleView = root.findViewById(R.id.tv_check);
        hintView = root.findViewById(R.id.tv_hint);
        toastView = root.findViewById(R.id.tv_toast);

        if (titleView != null) {
            titleView.setText(ResourceUtils.getLocalString("newadddevice_Checking_the_latest_firmware_"));
        }
        updateTheme();
        initPageView(root);

        if (hintView != null) {
            if (AppConfig.hideUpdateHint) {
                hintView.setVisibility(View.GONE);
            } else {
                showHint();
            }
        }

        LPFontUtils.getInstance().applyTextStyle(titleView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextStyle(toastView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger2.error("FIRMWARE-UPDATE", "check for update +++");

        // The handler is recreated here because onPause nulls it; posts skipped while it is null
        // are how late callbacks are ignored after pause.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Without cached status there is nothing to compare against, so polling starts with no
        // result (in force or info mode this shows the no-update page).
        if (deviceItem == null || deviceItem.devStatus == null) {
            startPolling(null);
            return;
        }

        toastView.setVisibility(View.INVISIBLE);

        // Cached before any request, so later property responses can be measured against the count
        // seen at resume.
        oldCheckCount = deviceItem.devStatus.update_check_count;
        Logger2.error("FIRMWARE-UPDATE", "UpdateVersion = " + deviceItem.devStatus.hasNewVersion() +
                ", newFWVersion=" + deviceItem.devStatus.NewVer +
                ", newMCUVersion=" + deviceItem.devStatus.mcu_ver_new +
                ",check for update, oldCheckCount:" + oldCheckCount);

        // A device already flashing goes to the update path whatever hasNewVersion reports.
        if ("ota".equals(deviceItem.devStatus.dev_state)) {
            Logger2.error("FIRMWARE-UPDATE", "dev_state:ota ---> ota process");
            requestUpdateStatus();
            return;
        }

        if (deviceItem.devStatus.hasNewVersion()) {
            requestUpdateStatus();
        } else {
            requestFirmwareCheck();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelTimers();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void requestFirmwareCheck() {
        // An empty device uuid skips the cloud request and falls back to polling.
        if (deviceItem != null && deviceItem.devStatus != null && TextUtils.isEmpty(deviceItem.devStatus.uuid)) {
            startPolling(null);
            return;
        }

        // RxLife ties the subscription to this fragment's lifecycle, so a response arriving after
        // teardown is not delivered to these handlers.
        ApiRequest.INSTANCE
                .checkDeviceFwVersion(deviceItem)
                .as(RxLife.as(this))
                .subscribe(this::handleCheckFwResponse, this::handleCheckFwError);

    }

    private void handleCheckFwResponse(String key){
        Logger2.debug("FIRMWARE-UPDATE", "checkFwVersion:respJson=" + key);

        CheckFWResp resp = GsonUtils.fromJson(key, CheckFWResp.class);
        Logger2.debug("FIRMWARE-UPDATE", "checkFwVersion:resp=" + resp);

        // A missing, failed or empty response is treated like no answer; the device is polled
        // rather than trusted to be up to date.
        if (resp == null || resp.getCode() != 0 || resp.getResult() == null || resp.getResult().isEmpty()) {
            startPolling(null);
            return;
        }

        firmwareResult = resp.getResult().get(0);

        if (firmwareResult == null || firmwareResult.getCode() != 0) {
            startPolling(null);
            return;
        }

        // Only the exact value "no" means up to date; any other value, including null, starts
        // polling with the result.
        if (TextUtils.equals(firmwareResult.getNewOta(), "no")) {
            proceedAfterCheck();
        } else {
            startPolling(firmwareResult);
        }

    }

    private void handleCheckFwError(Throwable throwable){
        Logger2.error("FIRMWARE-UPDATE", "checkFwVersion:error=" + throwable);
        startPolling(null);
    }

    private void proceedAfterCheck() {
        // Clearing pending posts first keeps a stale timeout or navigation from running after this
        // one.
        cancelTimers();
        if (handler == null) {
            return;
        }
        handler.post(() -> navigateNextPage());
    }

    private void requestUpdateStatus() {
        cancelTimers();
        // Normal mode goes straight to the OTA page; the two special modes instead show release
        // notes for the firmware found.
        if (!forceUpdate && !deviceInfoMode) {
            if (handler == null) {
                return;
            }
            handler.post(() -> navigateToOtaPage());
            return;
        }
        // When onResume chose this path from cached state, no cloud result exists yet, so one is
        // fetched first.
        if (firmwareResult == null) {
            if (deviceItem != null && deviceItem.devStatus != null && TextUtils.isEmpty(deviceItem.devStatus.uuid)) {
                startPolling(null);
                return;
            }
            ApiRequest.INSTANCE
                    .checkDeviceFwVersion(deviceItem)
                    .as(RxLife.as(this))
                    .subscribe(this::handleDeviceInfoResponse, this::handleDeviceInfoError);

        } else {
            showReleaseNotes();
        }
    }

    /**
     * Runs on the timer thread; the post moves the UI work onto the main thread.
     */
    private void scheduleTimeout() {
        cancelTimers();
        if (handler == null) {
            return;
        }
        handler.post(() -> onCheckTimeout());
    }

    private void onCheckTimeout() {
        if (toastView != null) {
            toastView.setVisibility(View.INVISIBLE);
            toastView.setText("");
        }
        // Normal mode ends the check by returning to the host's upgrade flow; the special modes
        // land on the no-update page.
        if (!forceUpdate && !deviceInfoMode) {
            Logger2.error("FIRMWARE-UPDATE", "timeout next page");
            closeFlow();
        } else {
            Logger2.error("FIRMWARE-UPDATE", "timeout go to No Update");
            showNoUpdate();
        }
    }

    private void navigateNextPage() {
        if (toastView != null) {
            toastView.setVisibility(View.INVISIBLE);
            toastView.setText("");
        }
        if (!forceUpdate && !deviceInfoMode) {
            Logger2.error("FIRMWARE-UPDATE", "next page");
            closeFlow();
        } else {
            Logger2.error("FIRMWARE-UPDATE", "go to No Update");
            showNoUpdate();
        }
    }

    private void navigateToOtaPage() {
        if (toastView != null) {
            toastView.setVisibility(View.INVISIBLE);
            toastView.setText("");
        }
        Logger2.error("FIRMWARE-UPDATE", "to ota page");
        // The flag picks between the two OTA page implementations; neither adds this page to the
        // back stack.
        if (AppConfig.useOtaFlow2) {
            replaceFragment(new OTA2Fragment(), false);
        } else {
            replaceFragment(new OTAFragment(), false);
        }
    }

    /**
     * Same parsing as handleCheckFwResponse, but every negative outcome ends on the no-update page
     * instead of polling.
     */
    private void handleDeviceInfoResponse(String json) {
        Logger2.debug("FIRMWARE-UPDATE", "deviceinfo checkFwVersion:respJson=" + json);

        CheckFWResp resp = GsonUtils.fromJson(json, CheckFWResp.class);
        Logger2.debug("FIRMWARE-UPDATE", "deviceinfo  checkFwVersion:resp=" + resp);

        if (resp == null || resp.getCode() != 0 || resp.getResult() == null || resp.getResult().isEmpty()) {
            showNoUpdate();
            return;
        }
        firmwareResult = resp.getResult().get(0);

        if (firmwareResult == null || firmwareResult.getCode() != 0) {
            showNoUpdate();
            return;
        }

        if (TextUtils.equals(firmwareResult.getNewOta(), "no")) {
            showNoUpdate();
        } else {
            showReleaseNotes();
        }

    }

    private void handleDeviceInfoError(Throwable throwable) {
        Logger2.error("FIRMWARE-UPDATE", "deviceinfo  checkFwVersion:error=" + throwable);
        showNoUpdate();
    }

    /**
     * Skipped once the fragment is detached, since there is no host to hand back to.
     */
    private void closeFlow() {
        if (getActivity() == null) {
            return;
        }
        finishUpgradeActivity();
    }

    private void startRemoteUpdateCheck() {
        if (deviceItem == null) {
            return;
        }

        // The result is only logged; the request matters for its effect on the device, not for its
        // reply.
        DeviceSettingAction.getNetworkStatus(deviceItem, new ResponseCallback() {

            @Override
            public void onFailure(Exception e) {
                Logger2.error("FIRMWARE-UPDATE","getMvRemoteUpdateStartCheck onFailed:" + e);
            }

            @Override
            public void onSuccess(Object tag) {
                Logger2.error("FIRMWARE-UPDATE","getMvRemoteUpdateStartCheck onSuccess");
            }
        });
    }

    private void showHint() {
        String toLoc = "newadddevice_It_may_take_____";
        // The localized template takes one argument, the highlighted duration text wrapped in a
        // theme-colored font tag.
        String need30s = String.format(ResourceUtils.getLocalString(toLoc), "<font color='" + HtmlTips.toColorString(ThemeColors.accentTintColor) + "'>" + ResourceUtils.getLocalString("newadddevice_20_s") + "</font>");
        CharSequence toShow = Html.fromHtml(need30s);
        ClickableSpanHelper helper = new ClickableSpanHelper();
        helper.setContent(toShow.toString());
        helper.setHighlight(ResourceUtils.getLocalString("newadddevice_20_s"), ThemeColors.accentTintColor);
        helper.setUnderline(false);
        helper.setClickListener(null);
        // The helper highlights the duration in plain text again; the null click listener leaves
        // it not clickable.
        ViewUtils.setSpannedText(hintView, helper.build(), -1);
        hintView.setHighlightColor(Color.TRANSPARENT);
        hintView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Cancelling the Timer stops all of its scheduled tasks, and clearing the handler drops any
     * queued navigation.
     */
    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    //轮询获取升级状态。
    private void startPolling(CheckFWResp.Result result) {
        // In the special modes a missing result means there is nothing to offer, so polling is
        // skipped.
        if (forceUpdate || deviceInfoMode) {
            if (result == null) {
                showNoUpdate();
                return;
            }
        }
        // The Timer is reused if one already exists; cancelTimers nulls it so the next call builds
        // a new one.
        if (timer == null) {
            timer = new Timer();
        }
        TimerTask runnable = new TimerTask() {
            // Per-task counter starting at 1; runs 1 to 8 poll, and the 9th run (about 20 s after
            // the first at 0 ms) ends polling.
            AtomicInteger counter = new AtomicInteger(1);
            @Override
            public void run() {
                Logger2.error("FIRMWARE-UPDATE", "check for update:" + counter.get());

                // getAndAdd returns the value before incrementing, so with counter values 1..8 the
                // test fails and polling continues; at 9 it passes.
                if (counter.getAndAdd(1) > 8) {
                    // Both branches cancel the Timer from inside its own task, which makes this
                    // run the last one.
                    if (deviceItem == null || deviceItem.devStatus == null || deviceItem.devStatus.getInternet() != 1) {
                        scheduleTimeout();
                    } else {
                        proceedAfterCheck();
                    }
                    return;
                }

                // The special modes always poll properties, never download status.
                if (forceUpdate || deviceInfoMode) {
                    requestDeviceProperty(deviceItem);
                    return;
                }

                // Devices flagged with bHasgc4aVer report download progress instead of properties.
                if (deviceItem != null && deviceItem.devStatus != null && deviceItem.devStatus.bHasgc4aVer) {
                    checkDownloadStatus(deviceItem);
                } else {
                    requestDeviceProperty(deviceItem);
                }
            }
        };
        // First run is immediate, then every 2500 ms on the Timer's background thread.
        timer.schedule(runnable, 0, 2500);
    }

    private void checkDownloadStatus(final DeviceItem deviceItem) {
        if (deviceItem == null) {
            return;
        }
        HttpApiBase api = HttpApiBase.forItem(deviceItem);
        String prefix = HttpApiBase.buildItemUrl(deviceItem);
        String url = prefix + "getMvRomDownloadStatus";
        //gc4a版本之后的使用V2新协议
        if (AppConfig.useRomDownloadV2) {
            url = prefix + "getMvRomDownloadV2Status";

        } else {
            DeviceProperty devStatus = deviceItem.devStatus;
            if (devStatus != null && devStatus.bHasgc4aVer) {
                url = prefix + "getMvRomDownloadV2Status";
            }
        }

        api.getAsync(url, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                Logger2.error("FIRMWARE-UPDATE", "getDownloadStatus onFailure " + e.getLocalizedMessage());
                goToNextPageOnFailure();
            }

            @Override
            public void onSuccess(Object tag) {
                // A missing or unexpected reply is routed through onFailure so it takes the same
                // exit as a network error.
                if (tag == null || !(tag instanceof ApiResponse)) {
                    onFailure(new Exception("err"));
                    return;
                }
                ApiResponse data = (ApiResponse) tag;
                Logger2.error("FIRMWARE-UPDATE", "getDownloadStatus onSuccess " + data.body);
                OtaStatus otaStatus = OtaStatus.fromJson(data.body);
                int status = otaStatus.getStatus();
                // Any status other than 8 starts the download; on 8 nothing happens and the next
                // timer round asks again.
                if (status != 8) {
                    startUpgradeDownload();
                }
            }
        });
    }

    private void requestDeviceProperty(DeviceItem item) {
        if (item == null) {
            goToNextPageOnFailure();
            return;
        }
        DeviceSettingAction.refreshDeviceProperty(item, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                Logger2.error("FIRMWARE-UPDATE", "requestDeviceProperty onFailed:" + throwable);
                propertyFailCount++;
                // With a limit of 3, two failures in a row are tolerated; the third exits the
                // check.
                if (propertyFailCount >= maxPropertyFailures) {
                    goToNextPageOnFailure();
                }
            }

            @Override
            public void onSuccess(String responseString, DeviceProperty deviceProperty) {
                // Any reply resets the streak, even one that then fails the null check below.
                propertyFailCount = 0;
                if (deviceProperty == null) {
                    goToNextPageOnFailure();
                    return;
                }

                Logger2.error("FIRMWARE-UPDATE", "requestDeviceProperty update_check_count:" +
                        deviceProperty.update_check_count + "  hasNewVersion:" + deviceProperty.hasNewVersion() +
                        "  dev_state:" + deviceProperty.dev_state);

                // An update in progress or pending goes to the update path at once, ahead of the
                // count check.
                if ("ota".equals(deviceProperty.dev_state) || deviceProperty.hasNewVersion()) {
                    requestUpdateStatus();
                    return;
                }

                // The date test passes when the device date is within 24 hours of now.
                if (forceUpdate || isRecentDate(deviceProperty.date) || deviceInfoMode) {
                    if (notifyPending) {
                        notifyPending = false;
                        startRemoteUpdateCheck();
                        startRemoteUpdateCheck();
                    }
                }

                // Example: oldCheckCount 5 and a reply of 7 gives 2, so the check is taken as
                // done; 6 gives 1 and polling continues.
                if (deviceProperty.update_check_count - oldCheckCount >= 2) {
                    Logger2.error("FIRMWARE-UPDATE", "requestDeviceProperty update_check_count - oldCheckCount >= 2 直接进入下一步");
                    proceedAfterCheck();
                }
            }
        });
    }

    private void goToNextPageOnFailure() {
        cancelTimers();
        if (!forceUpdate && !deviceInfoMode) {
            Logger2.error("FIRMWARE-UPDATE", "failed next page");
            closeFlow();
        } else {
            Logger2.error("FIRMWARE-UPDATE", "failed go to No Update");
            showNoUpdate();
        }
    }

    private void startUpgradeDownload() {
        if (getActivity() == null || deviceItem == null) {
            goToNextPageOnFailure();
            return;
        }
        String devName = deviceItem.Name;
        // The Timer is stopped before the presenter starts, so polling cannot navigate while the
        // download runs.
        cancelTimers();
        OtaConfig newStatus = new OtaConfig();
        // Failure and completion both lead to the same next step; progress is ignored.
        OtaStatusListener mPresenter = new OtaStatusListener() {
            @Override
            public void onFailed(OtaStatus status) {
                proceedAfterCheck();
            }

            @Override
            public void onComplete(OtaStatus status, DeviceItem item) {
                proceedAfterCheck();
            }

            @Override
            public void onProgress(OtaStatus status) {
            }
        };

        new OtaPresenter(deviceItem, newStatus, mPresenter).start();

        if (handler == null) {
            return;
        }
        // The name is read before the post so the text uses this device even if the field is later
        // changed.
        handler.post(() -> showUpdatingText(devName));
    }

    private void showReleaseNotes() {
        // Device-info mode opens the full upgrade activity rather than showing the notes in place.
        if (deviceInfoMode) {
            openUpgradeActivity();
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragReleaseNotes f = new FragReleaseNotes();
                        f.setReleaseResult(firmwareResult);
                        FragmentNavigator.replaceFragment(getActivity(), R.id.activity_container, f, false);
                    }
                });
            }
        }
    }

    private void openUpgradeActivity() {
        if (getActivity() != null) {
            // Set before the upgrade activity starts; the flag is global app state, not scoped to
            // this screen.
            WAApplication.isMulticastBlocked = true;
            Intent show = new Intent(getActivity(), com.zentalia.ota.view.DeviceUpgradeActivity.class);
            startActivity(show);
        }
    }

    private void showNoUpdate() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    com.zentalia.ota.view.ChecNoUpdate f = new ChecNoUpdate();
                    // Goes into the activity's own container, not the upgrade container used by
                    // replaceFragment.
                    FragmentNavigator.replaceFragment(getActivity(), R.id.activity_container, f, false);
                }
            });
        }
    }

    private void showUpdatingText(String deviceName) {
        if (titleView != null) {
            // The string is looked up under a key built from the device name, so the text depends
            // on what that lookup returns for such keys.
            titleView.setText(ResourceUtils.getLocalString("Updating " + deviceName + " speaker"));
        }
        if (hintView != null) {
            hintView.setText(ResourceUtils.getLocalString("The latest " + deviceName + " Speaker software is being installed."));
        }
    }


    private void updateTheme() {
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (hintView != null) {
            hintView.setTextColor(ThemeColors.subtextColor);
        }
    }

    // 日期距现在是否在24小时以内
    private boolean isRecentDate(String date) {
        String format = "yyyy:MM:dd";
        DateFormat dateFormat = TimeUtils.getSafeDateFormat(format);
        // TimeUtils gives the span between the parsed date and now in hours; the absolute value
        // covers dates on either side of now.
        long iDiff = TimeUtils.getTimeSpanByNow(date, dateFormat, 60 * 1000 * 60);
        return Math.abs(iDiff) < 24;
    }
}
