/*
 * Drives a device firmware upgrade screen. It shows three rows of progress (download, update,
 * reboot) and starts the upgrade from the current device in initViews. It feeds FirmwareUpgrader's
 * UpgradeListener callbacks, or the UpgradeCommandHelper no-command callbacks if onUpdateNoCmd
 * fires, into handler-posted UI updates. When writing finishes, a 130-second RebootCountdownTimer
 * and a PollThread run side by side until the device reports the expected version or the timer
 * runs out. Each terminal outcome funnels through showMessageDialog into one confirm dialog, whose
 * button calls exitUpgrade to close this page and AboutDeviceActivity. A local NanoHTTPD server on
 * port 5000 lives from onCreate to onDestroy.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import firmware.FirmwareUpgrader;
import firmware.UpgradeCommandHelper;
import firmware.UpgradeListener;
import firmware.UpgradeStatus;

import com.galsaza.AudioPro.R;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceManager;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareConfig;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareStorage;
import com.galsaza.utils.FirmwareUpdateWithApp.NanoHTTPD;
import com.galsaza.utils.DateFormatUtils;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.LoadingActivity;
import com.galsaza.view.dlg.EnterNameDialog;
import com.galsaza.view.dlg.LoadingDialog4;

import app.resources3.ResourceUtils;
import app.ui.pageheader.PageThemer;
import app.ui.pageheader.PageViewInitializer;
import config.AppConfig;
import config.ThemeColors;
import callback.ResultCallback;
import logging.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.teleal.cling.model.meta.Device;

/**
 * Must be the current device's page: initViews reads WAApplication.instance.currentDevice without
 * a null check.
 */
public class DeviceNewUpgradeActivity extends LoadingActivity implements PageViewInitializer {

    /**
     * Built in initViews with 130000 ms and 1000 ms ticks, started only when writing reports
     * completion, and cancelled on exit, destroy or poll success.
     */
    RebootCountdownTimer countDownTimer;
    /**
     * Background loop that confirms the new version after reboot; stopped by clearing its volatile
     * running flag rather than by interrupting it.
     */
    PollThread pollThread;

    /**
     * Release string of the device captured before the upgrade; exitUpgrade uses it to decide
     * whether to broadcast the success intent.
     */
    private String firmwareRelease = "";

    private Button backButton = null;
    private TextView titleView = null;
    private ImageView bgImageView = null;
    View headerView;
    private Button moreButton;
    View parentView;

    private ProgressBar downloadProgressBar = null;
    private ProgressBar upgradeProgressBar = null;
    private ProgressBar rebootProgressBar = null;
    private TextView downloadStepView = null;
    private TextView upgradeStepView = null;
    private TextView rebootStepView = null;
    private TextView downloadPercentView = null;
    private TextView upgradePercentView = null;
    private TextView rebootTimeView = null;

    String deviceName = "";
    String deviceUuid = "";

    private int requestDelayMs = 2000;
    private LoadingDialog4 waitingDialog = null;
    private EnterNameDialog confirmDialog = null;

    /**
     * Set only by the confirm button; once true, showMessageDialog shows nothing more, so late
     * callbacks cannot reopen the dialog while the page closes.
     */
    boolean userCancelled = false;
    /**
     * Set by the timer's onFinish or by a successful poll; it freezes the reboot row and is one of
     * the conditions for the exitUpgrade broadcast.
     */
    boolean rebootFinished = false;

    /**
     * Each format holds one %s that the update methods fill with a coloured HTML status fragment,
     * then pass through Html.fromHtml.
     */
    String downloadFormat = "";
    String upgradeFormat = "";
    String rebootFormat = "";

    /**
     * Text put into the reboot row on every countdown tick.
     */
    String currentVersion = "";

    /**
     * Bytes of the current segment downloaded so far, stored by progress code 1 and subtracted
     * from the offset by code 3.
     */
    long downloadedBytes = 0;
    /**
     * Running percentage for the no-command path, where on25 adds 2 per callback.
     */
    float downloadPercent = 0;

    /**
     * Created while the activity is built on the main thread, so it posts to the main looper;
     * listener callbacks may arrive on other threads, and UI updates go through it.
     */
    Handler handler = new Handler();

    public void initData() {
    }

    public void applyTheme() {
        applyThemeColors();
    }

    /**
     * Dereferences parentView and the percent views without null checks, so it must run after
     * initViews, as onCreate orders it.
     */
    private void applyThemeColors() {
        TextView audioProText = (TextView) this.findViewById(R.id.powertip_audiopro);
        if (audioProText != null) {
            audioProText.setText(ResourceUtils.getString("upgrade_audiopro"));
        }
        
        // 배경색 (ThemeColors 사용)
        parentView.setBackgroundColor(ThemeColors.overlayColor);
        
        // TextView 색상 (ThemeColors 사용)
        downloadPercentView.setTextColor(ThemeColors.shadowColor);
        upgradePercentView.setTextColor(ThemeColors.shadowColor);
        rebootTimeView.setTextColor(ThemeColors.shadowColor);
        
        // 헤더 배경색 (ThemeColors 사용)
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        }
        
        // 타이틀 텍스트 색상
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.dialogTextColor);
        }
    }


    /**
     * Returns the root view found in initViews; it is null until initViews has run.
     */
    @Override
    protected View getContentView() {
        return parentView;
    }

    @Override
    public void initPageView(View view) {
        PageThemer themer = new PageThemer();
        themer.initPageView(view);
    }

    /**
     * Looks up every view before any text or theming is applied, and calls
     * FirmwareUpgrader.startUpgrade last, so callbacks find the views, timer, poll thread and
     * device fields ready.
     */
    public void initViews() {
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        bgImageView = (ImageView) findViewById(R.id.vbg);
        headerView = findViewById(R.id.vheader);
        moreButton = (Button) findViewById(R.id.vmore);
        parentView = findViewById(R.id.vparentview);

        downloadStepView = (TextView) findViewById(R.id.vdownload_step);
        upgradeStepView = (TextView) findViewById(R.id.vupgrade_step);
        rebootStepView = (TextView) findViewById(R.id.vreboat_step);
        downloadProgressBar = (ProgressBar) findViewById(R.id.vprogressbar_download);
        upgradeProgressBar = (ProgressBar) findViewById(R.id.vprogressbar_upgrade);
        rebootProgressBar = (ProgressBar) findViewById(R.id.vprogressbar_reboat);
        downloadPercentView = (TextView) findViewById(R.id.vdownload_percent);
        upgradePercentView = (TextView) findViewById(R.id.vupgrade_percent);
        rebootTimeView = (TextView) findViewById(R.id.vreboat_time);

        titleView.setText(ResourceUtils.getString("SOFTWARE UPDATE").toUpperCase());
        // 업그레이드 중에는 백버튼 숨김
        backButton.setVisibility(Button.INVISIBLE);
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(parentView);

        downloadFormat = ResourceUtils.getString("Download%s");
        upgradeFormat = ResourceUtils.getString("Update %s");
        rebootFormat = ResourceUtils.getString("Reboot %s");

        // The 130 s total must match the 130 used in updateRebootCountdown to map the remaining
        // seconds onto the bar.
        countDownTimer = new RebootCountdownTimer(130000L, 1000L);
        pollThread = new PollThread();

        // Each row starts as its format filled with a coloured "(Not started)"; later updates
        // replace the whole text.
        downloadStepView.setText(Html.fromHtml(String.format(downloadFormat, "<font color=" + HtmlTips.toHexColor(ThemeColors.selectedTextColor) + ">" + ResourceUtils.getString("(Not started)") + "</font>")));
        upgradeStepView.setText(Html.fromHtml(String.format(upgradeFormat, "<font color=" + HtmlTips.toHexColor(ThemeColors.selectedTextColor) + ">" + ResourceUtils.getString("(Not started)") + "</font>")));
        rebootStepView.setText(Html.fromHtml(String.format(rebootFormat, "<font color=" + HtmlTips.toHexColor(ThemeColors.selectedTextColor) + ">" + ResourceUtils.getString("(Not started)") + "</font>")));

        waitingDialog = new LoadingDialog4(this);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);

        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        firmwareRelease = deviceItem.devStatus.release;
        // Marked running before the type checks; a backup build clears it again below.
        FirmwareUpgrader.running = true;
        // Lowercasing and stripping "wiimu." here matches the normalisation PollThread applies to
        // the reported firmware, so the two strings compare equal.
        if (deviceItem.devStatus.hasNewVersion()) {
            upgradeType = 1;
            newFirmwareVersion = deviceItem.devStatus.NewVer.toLowerCase().replace("wiimu.", "");
        }

        // Checked after the new-version test, so a backup build ends with upgradeType 4 even when
        // a new version is also reported.
        if (deviceItem.devStatus.build.equals("backup")) {
            upgradeType = 4;

            FirmwareUpgrader.running = false;
        }
        Logger2.e("FIRMWARE-UPDATE", "upgradeType = " + upgradeType);

        deviceUuid = deviceItem.uuid;

        // Falls back from Name to ssidName, then to "UNKNOWN", when a value is blank after
        // trimming.
        deviceName = deviceItem.Name;
        if (deviceName.trim().length() == 0) {
            deviceName = deviceItem.ssidName;

            if (deviceName.trim().length() == 0) {
                deviceName = "UNKNOWN";
            }
        }

        // The loading overlay stays up until the first progress or failure callback calls
        // setLoadingVisible(false).
        setLoadingVisible(true);
        FirmwareUpgrader.startUpgrade(deviceItem, upgradeListener);
    }

    /**
     * Returns false without calling super, so Activity's default key handling, including closing
     * the page on back, does not run while the upgrade is shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Swallows home key events that reach this window; every other key goes to the normal
     * dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Serves files from AppConfig.wmDirectory on port 5000 while this page exists; it stays null
     * if construction throws.
     */
    NanoHTTPD httpServer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_new_upgrade_audiopro);

        // 로컬 파일 제공용 HTTP 서버 (5000 포트)
        try {
            // A failed server start is only printed; the upgrade screen still loads without the
            // server.
            if (httpServer == null) {
                httpServer = new NanoHTTPD(5000, new File(AppConfig.wmDirectory));
                Logger2.e("DeviceUpgradeActivity", FirmwareStorage.getStoragePath(DeviceNewUpgradeActivity.this) + ":5000");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // initViews must come before applyTheme, because theming dereferences the views it finds.
        initViews();
        initData();
        applyTheme();

        ActivityStack.getInstance().pushActivity(this);
    }

    /**
     * Stopping the poll only clears its flag, so the thread ends after its current 5 s sleep; the
     * timer is cancelled so onFinish cannot show a dialog on a destroyed page.
     */
    protected void onDestroy() {
        super.onDestroy();
        FirmwareConfig.enabled = false;
        countDownTimer.cancel();
        pollThread.running = false;
        if (httpServer != null) {
            httpServer.stop();
            httpServer = null;
        }
    }

    /**
     * The confirm dialog is built once, on the first resume, so any showMessageDialog call made
     * before then finds it null and shows nothing.
     */
    protected void onResume() {
        super.onResume();
        if (confirmDialog == null) {
            confirmDialog = new EnterNameDialog(this);
            confirmDialog.setTitleText("");
            confirmDialog.setAliasText("");
            confirmDialog.setCancelVisible(false);
            confirmDialog.setConfirmVisible(true);
            confirmDialog.setConfirmText(ResourceUtils.getString("devicelist_Confirm"));
            confirmDialog.setOnButtonClickListener(new EnterNameDialog.EnterNameListener() {

                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                    // Setting userCancelled before exitUpgrade blocks further messages from
                    // callbacks that are still running.
                    userCancelled = true;
                    exitUpgrade();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    confirmDialog.cancel();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Counts down the reboot wait; onTick hands the remaining whole seconds to
     * updateRebootCountdown.
     */
    class RebootCountdownTimer extends CountDownTimer {

        public RebootCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 129500 ms left gives 129 seconds.
            updateRebootCountdown((int) (millisUntilFinished / 1000L));
        }

        /**
         * Reached only if no poll succeeded within 130 s; it stops polling and shows the timeout
         * message, whose confirm then exits.
         */
        @Override
        public void onFinish() {
            rebootFinished = true;
            pollThread.running = false;
            String tips = ResourceUtils.getString("Reboot timeout");
            showMessageDialog(tips);
        }
    }

    // 0 ~ 100
    private void updateDownloadProgress(final int percent, final String status) {
        // Posted so it runs on the main thread whatever thread the listener called from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String format = downloadFormat;
                final String hexColor = HtmlTips.toHexColor(ThemeColors.selectedTextColor);
                String hasStatusUpdate = status;
                // The bar only moves forward within 1..100: with the bar at 60, a call with 40, 0
                // or 120 leaves it alone and updates only the status text.
                if (percent > 0) {
                    if (downloadProgressBar.getProgress() <= percent && percent <= 100) {
                        downloadProgressBar.setProgress(percent);
                        downloadPercentView.setText(percent + "%");
                    }
                }
                // Once the bar is full the step always reads as success, whatever status was
                // passed; on32 passes "(Downloading)" with 100 and still shows success.
                if (downloadProgressBar.getProgress() == 100 ) {
                    hasStatusUpdate = "(" + ResourceUtils.getString("content_Success") + ")";
                }
                String s = "<font color=" + hexColor + ">" + hasStatusUpdate + "</font>";
                downloadStepView.setText(Html.fromHtml(String.format(format, s)));
            }
        });
    }

    /**
     * Sets the status text first, then moves the bar only forward within 1..100; a call with 0, as
     * onPercentStart makes, changes only the text.
     */
    private void updateUpgradeProgress(final int percent, final String status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String format = upgradeFormat;
                final String hexColor = HtmlTips.toHexColor(ThemeColors.selectedTextColor);
                final String hasStatusUpdate = status;
                String s = "<font color=" + hexColor + ">" + hasStatusUpdate + "</font>";

                upgradeStepView.setText(Html.fromHtml(String.format(format, s)));
                if (percent > 0) {
                    if (upgradeProgressBar.getProgress() <= percent && percent <= 100) {
                        // Once an upgrade percentage is accepted, download is treated as done, so
                        // the download bar is pushed to 100 if it had not got there.
                        if (downloadProgressBar.getProgress() < 100) {
                            downloadProgressBar.setProgress(100);
                            downloadPercentView.setText("100%");
                        }
                        upgradeProgressBar.setProgress(percent);
                        upgradePercentView.setText(percent + "%");
                    }
                }
            }});
    }

    /**
     * The argument is seconds remaining, not a percentage.
     */
    private void updateRebootCountdown(final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // After success or timeout later ticks are ignored, so the row keeps its last
                // state.
                if (!rebootFinished) {
                    final String format = rebootFormat;
                    final String hexColor = HtmlTips.toHexColor(ThemeColors.selectedTextColor);
                    final String hasStatusUpdate = currentVersion;
                    Logger2.e("FIRMWARE-UPDATE", " updateRebootStatus " + percent);
                    rebootStepView.setText(Html.fromHtml(String.format(format, "<font color=" + hexColor + ">" + hasStatusUpdate + "</font>")));

                    // Elapsed share of the 130 s window: with 65 s left, (130 - 65) * 100 / 130 =
                    // 50, so the bar shows 50.
                    float progress = (130 - percent) * 100.0f / 130.0f;
                    rebootProgressBar.setProgress(Math.round(progress));
                    rebootTimeView.setText(percent + " " + ResourceUtils.getString("S"));
                }
            }
        });
    }

    /**
     * Called only from the confirm button; it broadcasts first, then closes the pages on the UI
     * thread.
     */
    private void exitUpgrade() {
        // The "firmware upgrade success" broadcast with the uuid goes out only after the reboot
        // wait ended and when the saved release is non-empty and DateFormatUtils.isDateOnOrBefore
        // reports it on or before the fixed cutoff.
        if (rebootFinished && !(firmwareRelease.isEmpty()) && DateFormatUtils.isDateOnOrBefore(firmwareRelease, "20170321")) {
            Intent intent = new Intent("firmware upgrade success");
            intent.putExtra("uuid", deviceUuid);
            sendBroadcast(intent);
        }

        // Clears the global upgrading flag and stops the timer and poll before finishing, so
        // neither can act on the closed page; AboutDeviceActivity is closed as well.
        runOnUiThread(new Runnable() {
            public void run() {
                WAApplication.isUpgrading = false;
                countDownTimer.cancel();
                pollThread.running = false;
                ActivityStack.getInstance().finishActivity(DeviceNewUpgradeActivity.this);
                ActivityStack.getInstance().finishActivityByClass(AboutDeviceActivity.class);
            }
        });
    }



    /**
     * Starts an mDNS search for the current device's uuid so it can be found again after a failure
     * or reboot; it does nothing if there is no current device.
     */
    private void refreshDeviceSearch() {
        WAApplication application = WAApplication.instance;
        DeviceItem deviceItem = application.currentDevice;
        if (deviceItem != null) {
            application.startMdnsSearch(deviceItem.uuid);
        }
    }

    /**
     * All outcome messages share this one dialog on the UI thread; a message that arrives while
     * the dialog is already showing is dropped, not queued.
     */
    private void showMessageDialog(final String message) {

        runOnUiThread(new Runnable() {
            public void run() {
                if (confirmDialog != null && !confirmDialog.isShowing() && !userCancelled) {
                    confirmDialog.setAliasText(message);
                    confirmDialog.show();
                }
            }
        });
    }

    /**
     * Maps onto LoadingActivity's showLoading and hideLoading.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * 0 by default; initViews sets 1 for a reported new version and 4 for a backup build, and
     * PollThread picks its success check by this value.
     */
    int upgradeType = 0;
    /**
     * Normalised target version and MCU version that PollThread compares against what the device
     * reports after reboot.
     */
    String newFirmwareVersion = "";
    String mcuVersion = "";
    /**
     * Receives FirmwareUpgrader's events; onUpdate switches on progress.code, and the failure
     * branches log, refresh discovery and end in the shared message dialog.
     */
    final UpgradeListener upgradeListener = new UpgradeListener() {
        // update firmware/mcu
        @Override
        public void onStart() {
            // Shows a "preparing" tip through WAApplication while the command is set up.
            Logger2.e("MUZO-UI", "update cmd onStart");
            String s = ResourceUtils.getString("upgrade preparing...");
            WAApplication.instance.showDialogTip(DeviceNewUpgradeActivity.this, true, s);
        }

        @Override
        public void onStartFailed() {
            Logger2.e("MUZO-UI", "update cmd onStartFailed");
            setLoadingVisible(false);

            String message = ResourceUtils.getString("start checking failure , please keep network usable...");
            showMessageDialog(message);
        }

        @Override
        public void onUpdate(UpgradeStatus progress, String status) {

            // Code 1 reports download progress.
            if( progress.code ==1 ){

                Logger2.e("DeviceUpgradeActivity", "update cmd download start");
                setLoadingVisible(false);

                // Bytes done in this segment: percent 50 of a 400-byte segment gives 200.
                long downloaded = (long) (progress.percent * progress.segmentSize * 1.0 / 100.0);

                downloadedBytes = downloaded;
                String des =  ResourceUtils.getString("(Downloading)");
                // Overall download share: offset 1000 plus 200 of segment, over totalSize 2000,
                // gives (int)(1200 / 2000 * 100) = 60.
                int percent = (int) ((int) (progress.offset + progress.percent * progress.segmentSize * 1.0 / 100.0) * 1.0 / progress.totalSize * 100.0);
                updateDownloadProgress(percent, des);

            }
            else if( progress.code == 3 ){
                // Code 3 reports writing; progress is offset minus the last downloaded bytes,
                // clamped at 0, plus writtenBytes, over totalSize.
                Logger2.e("DeviceUpgradeActivity", "update cmd write start");
                setLoadingVisible(false);
                long upgradeSize = progress.offset - downloadedBytes;
                if( upgradeSize <= 0 ){
                    upgradeSize = 0;
                }
                String status2 = ResourceUtils.getString("(Upgrading)");
                // Offset 1000, downloadedBytes 200 and writtenBytes 200 with totalSize 2000 give
                // (800 + 200) * 100 / 2000 = 50.
                int percent2 = (int) ((upgradeSize + progress.writtenBytes) * 100L * 1.0 / progress.totalSize);
                updateUpgradeProgress(percent2, status2);
            }
            else if( 6 == progress.code ){

                // Code 6 marks the upgrade row as successful and shows the success message,
                // without starting the reboot countdown.
                Logger2.e("MUZO-UI", "update cmd complete");
                setLoadingVisible(false);
                String status2 = "(" + ResourceUtils.getString("content_Success") + ")";
                updateUpgradeProgress(100, status2);

                refreshDeviceSearch();
                showMessageDialog(status2);
            }
            else if( 4 == progress.code ){

                // Code 4 only hides the loading overlay.
                Logger2.e("MUZO-UI", "update cmd write finish");
                setLoadingVisible(false);
            }
            else if( 2 == progress.code ){
                // Code 2 is a download failure: message, plus a rediscovery search for the device.
                Logger2.e("MUZO-UI", "update cmd download failed");
                String status2 = ResourceUtils.getString("devicelist_Download_failed");
                setLoadingVisible(false);
                refreshDeviceSearch();
                showMessageDialog(status2);
            }
            else if( 5 == progress.code ){
                // Code 5 is a write failure, handled the same way with the failure text.
                Logger2.e("MUZO-UI", "update cmd write failed");

                setLoadingVisible(false);
                String status2 = ResourceUtils.getString("upgrade failure...");
                refreshDeviceSearch();
                showMessageDialog(status2);
            }
            else if( 0 == progress.code ){
                // Code 0, and any code not listed, changes nothing on screen.
                Logger2.e("MUZO-UI", "update cmd unkown");
            }
        }

        // The normal completion path: it fills the upgrade bar, refreshes discovery, and then
        // starts the reboot timer and the poll thread together.
        @Override
        public void onCompleted() {
            Logger2.e("MUZO-UI", "update cmd onCompleted");
            setLoadingVisible(false);
            String status2 = "(" + ResourceUtils.getString("content_Success") + ")";
            updateUpgradeProgress(100, status2);
            refreshDeviceSearch();
            // 재부팅 카운트다운과 장치 확인 시작
            countDownTimer.start();
            pollThread.start();
        }

        // Reports failure with the generic upgrade failure text and refreshes discovery.
        @Override
        public void onUpdateFailed(UpgradeStatus progress, String status) {
            Logger2.e("MUZO-UI", "update cmd unpdateFailed");
            setLoadingVisible(false);
            String status2 = ResourceUtils.getString("upgrade failure...");
            refreshDeviceSearch();
            showMessageDialog(status2);
        }

        // Shows the timeout text without a discovery refresh.
        @Override
        public void onTimeout() {
            Logger2.e("MUZO-UI", "update cmd onTimeout");
            setLoadingVisible(false);
            String status2 = ResourceUtils.getString("request timeout...");
            showMessageDialog(status2);
        }

        // Switches to the no-command upgrade path; its events then come to noCmdListener instead
        // of this listener.
        @Override
        public void onUpdateNoCmd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Re-reads the current device and refreshes uuid and name with the same
                    // fallback as initViews, so PollThread searches for the device the new path
                    // upgrades.
                    DeviceItem deviceItem = WAApplication.instance.currentDevice;
                    deviceUuid = deviceItem.uuid;

                    deviceName = deviceItem.Name;
                    if (deviceName.trim().length() == 0) {
                        deviceName = deviceItem.ssidName;

                        if (deviceName.trim().length() == 0) {
                            deviceName = "UNKNOWN";
                        }
                    }
                    UpgradeCommandHelper.startNoCmdUpgrade(deviceItem, noCmdListener);

                }
            });
        }
    };

    /**
     * Callbacks of the no-command path. Download progress here is simulated by on25, then on32 or
     * on40 fill it; onPercent drives the upgrade bar and its 100 value starts the reboot stage.
     */
    final UpgradeCommandHelper.NoCmdUpgradeListener noCmdListener = new UpgradeCommandHelper.NoCmdUpgradeListener() {
        final Activity hostActivity = DeviceNewUpgradeActivity.this;

        @Override
        public void onStart() {
            Logger2.e("MUZO-UI", "update nocmd onStart");
            // onStart only leads into on10, and onStartFailed into on22, so each outcome
            // is handled in one place.
            on10();
        }

        @Override
        public void onStartFailed() {
            Logger2.e("MUZO-UI", "update nocmd onStartFailed");
            setLoadingVisible(false);
            on22();
        }

        @Override
        public void on10() {
            Logger2.e("MUZO-UI", "update nocmd on10");
        }

        // on20 reports that the device already has the newest version.
        @Override
        public void on20() {
            Logger2.e("MUZO-UI", "update nocmd on20");

            setLoadingVisible(false);
            String s = ResourceUtils.getString("This is the newest version");
            showMessageDialog(s);
        }

        // Shared failure end for on22 and onStartFailed: download-failed message plus rediscovery.
        @Override
        public void on22() {
            Logger2.e("MUZO-UI", "update nocmd on22");

            setLoadingVisible(false);
            String s = ResourceUtils.getString("devicelist_Download_failed");
            refreshDeviceSearch();
            showMessageDialog(s);
        }

        @Override
        public void on25() {
            Logger2.e("MUZO-UI", "update nocmd on25");
            setLoadingVisible(false);

            String des =  ResourceUtils.getString("(Downloading)");
            // This path gets no download percentage, so each callback moves the bar 2 points and
            // stops at 80; 40 callbacks reach the cap. Only on32 or on40 take it to 100.
            downloadPercent += 2;
            if( downloadPercent > 80 )
                downloadPercent = 80;
            updateDownloadProgress( (int)downloadPercent, des);
        }

        // Shows the download-error message, which says the device will restart, and refreshes
        // discovery.
        @Override
        public void on31() {
            Logger2.e("MUZO-UI", "update nocmd on31");

            setLoadingVisible(false);
            String s = ResourceUtils.getString("Download firmware with errors,device will restart");
            refreshDeviceSearch();
            showMessageDialog(s);
        }

        @Override
        public void on32() {
            Logger2.e("MUZO-UI", "update nocmd on32");

            setLoadingVisible(false);
            String s = ResourceUtils.getString("(Downloading)");
            updateDownloadProgress(100, s);
        }

        // Fills the download bar; the status passed is success text, which updateDownloadProgress
        // would use anyway at 100.
        @Override
        public void on40() {
            Logger2.e("MUZO-UI", "update nocmd on40");
            setLoadingVisible(false);
            String hasStatusUpdate = "(" + ResourceUtils.getString("content_Success") + ")";
            updateDownloadProgress(100, hasStatusUpdate);
        }

        // Ends with the generic failure message; no discovery refresh here.
        @Override
        public void onAbortUpgrade() {
            Logger2.e("MUZO-UI", "update nocmd onAbortUpgrade");
            setLoadingVisible(false);
            String s = ResourceUtils.getString("upgrade failure...");
            showMessageDialog(s);
        }

        // Status-only update: 0 does not move the upgrade bar.
        @Override
        public void onPercentStart() {
            Logger2.e("MUZO-UI", "update nocmd onPercentStart");

            setLoadingVisible(false);

            String status2 = ResourceUtils.getString("(Upgrading)");
            updateUpgradeProgress(0, status2);
        }

        // Sentinel values: 100 means finished, -100 means failed, and anything else is treated as
        // a progress percentage.
        @Override
        public void onPercent(int percent) {
            Logger2.e("MUZO-UI", "update nocmd onPercent");

            setLoadingVisible(false);
            // Mirrors upgradeListener.onCompleted: it fills the bar and starts the countdown and
            // polling.
            if( percent == 100 ){

                String status2 = "(" + ResourceUtils.getString("content_Success") + ")";
                updateUpgradeProgress(100, status2);
                refreshDeviceSearch();
                // 재부팅 카운트다운과 장치 확인 시작
                countDownTimer.start();
                pollThread.start();
            }
            else if( percent == -100 ){
                String s = ResourceUtils.getString("devicelist_Download_failed");
                refreshDeviceSearch();
                showMessageDialog(s);
            }
            else {
                String s = ResourceUtils.getString("(Upgrading)");
                updateUpgradeProgress(percent, s);
            }
        }

        @Override
        public void onPercentFailed() {
            Logger2.e("MUZO-UI", "update nocmd onPercentFailed");
            setLoadingVisible(false);
            String s = ResourceUtils.getString("upgrade failure...");
            showMessageDialog(s);
        }
    };

    /**
     * Polls every 5 s for the upgraded device, refreshes its status over DLNA, and decides success
     * by upgradeType.
     */
    class PollThread extends Thread {

        /**
         * Volatile because the UI thread and timer callbacks clear it while this thread reads it.
         */
        volatile boolean running = true;

        @Override
        public void run() {
            super.run();
            // The flag is checked once per pass, so a stop takes effect after the current sleep.
            while (running) {
                // Nothing is queried until UpnpDeviceManager lists the uuid again, which is
                // expected to happen only after the device comes back from reboot.
                final DeviceItem deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceUuid);
                if( deviceItem != null ){
                    Logger2.e("FIRMWARE-UPDATE", "isSearching ... deviceItem != null");
                    Device device = DeviceManager.getInstance().findDevice(deviceItem.uuid);
                    if( device != null ){
                        // The request is asynchronous; the loop sleeps and continues without
                        // waiting for its result, and failures are ignored so the next pass just
                        // retries.
                        DeviceService.getControlDeviceInfo(device, new ResultCallback<Map>() {
                            @Override
                            public void onSuccess(Map extractMap) {
                                Logger2.e("FIRMWARE-UPDATE", "isSearching  makeDlnaGetControlDeviceInfo  onSuccess");
                                if (extractMap.containsKey("Status")) {
                                    if (deviceItem != null) {
                                        // Merges the JSON under "Status" into the cached
                                        // DeviceProperty and stores the result back on the item,
                                        // so the checks below see fresh values.
                                        DeviceProperty deviceProperty = DeviceProperty.withJsonConvert(deviceItem.devStatus, extractMap.get("Status").toString());
                                        deviceItem.devStatus = deviceProperty;
                                    }
                                    Logger2.e("FIRMWARE-UPDATE", "TimerThread    " + upgradeType + "     " + deviceItem.ssidName + "     " + deviceItem.devStatus.VersionUpdate + "     " + deviceItem.devStatus.build + "         " + deviceItem.devStatus.mcu_ver + "          " + mcuVersion + "          " + deviceItem.devStatus.firmware.toLowerCase().replace("wiimu.", "") + "          " + newFirmwareVersion);
                                    boolean success = false;
                                    // Type 1 needs only the firmware, normalised as in initViews,
                                    // to match; type 2 needs the MCU version, type 3 both, and
                                    // type 4 needs the build to change to "release".
                                    if (upgradeType == 1 && deviceItem.devStatus.firmware.toLowerCase().replace("wiimu.", "").equals(newFirmwareVersion)) {
                                        success = true;
                                    }
                                    if (upgradeType == 2 && deviceItem.devStatus.mcu_ver.equals(mcuVersion)) {
                                        success = true;
                                    }
                                    if (upgradeType == 3 && deviceItem.devStatus.mcu_ver.equals(mcuVersion) && deviceItem.devStatus.firmware.toLowerCase().replace("wiimu.", "").equals(newFirmwareVersion)) {
                                        success = true;
                                    }
                                    if (upgradeType == 4 && deviceItem.devStatus.build.equals("release")) {
                                        success = true;
                                    }
                                    // On success it refreshes the right fragment, shows the
                                    // success message, then freezes the reboot row, stops polling
                                    // and cancels the timer so no timeout message follows.
                                    if (success) {
                                        Logger2.e("FIRMWARE-UPDATE", "device got: " + success);
                                        RightFragObservable.getInstance().refresh();
                                        String s = ResourceUtils.getString("devicelist_Update_successful");
                                        showMessageDialog(s);
                                        PollThread.this.getOuterActivity().rebootFinished = true;
                                        PollThread.this.running = false;
                                        PollThread.this.getOuterActivity().countDownTimer.cancel();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {

                            }
                        });
                    }
                }
                try {
                    // Sets the 5 s poll interval; an interrupt is only printed and the loop goes
                    // on.
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Gives the anonymous callback a way to reach the activity's fields through the thread.
         */
        DeviceNewUpgradeActivity getOuterActivity() {
            return DeviceNewUpgradeActivity.this;
        }
    }
}
