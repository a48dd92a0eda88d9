/*
 * Shows the selected speaker's information and settings as a list and carries out the edits
 * offered there. Each resume queries the device's properties through PropertyLoadCallback,
 * PropertyLoadedRunnable and, optionally, SilenceTimeCallback. Every path ends in buildInfoList,
 * which turns a DeviceProperty into typed DeviceListItem rows, labels them from labelMap and
 * orders them with sortItems. Row taps and adapter switches dispatch on the row type to dialogs
 * and DeviceSettingAction requests for passwords, hotspot, language, restore, upgrades, beta and
 * silent upgrade. Reboot and restore end in RebootPollTimer, which refreshes the device and then
 * closes the screen, and the global WAApplication.instance.selectedDevice is read, and sometimes
 * replaced, throughout.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.GsonUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.rxjava.rxlife.RxLife;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.DevicePrefs;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.DeviceAboutAdapter;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.model.DeviceListItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.changelog.RootResultItem;
import com.galsaza.model.menubar.MenuBarCapability;
import com.galsaza.model.menubar.MenuBarUtils;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.ActivityVolumeHelper;
import com.galsaza.utils.NameValidator;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.ProjectConfigReader;
import com.galsaza.utils.WifiConfigApplier;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareConfig;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDeviceHelper;
import com.galsaza.utils.cloudRequest.model.CheckFWResp;
import com.galsaza.utils.cloudRequest.rxhttp.ApiRequest;
import com.galsaza.utils.device.IPCacheUtil;
import com.galsaza.view.LoadingActivity;
import com.galsaza.view.dlg.EnterNameDialog;
import com.galsaza.view.dlg.LoadingDialog4;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.MessageDialogManager;
import com.galsaza.view.dlg.PasswordDialog2;
import com.galsaza.view.dlg.RebootDialog;
import com.galsaza.view.dlg.UpgradeDialog;
import com.galsaza.view.dlg.WifiPasswordDialog;
import com.galsaza.view.dlg.dlg_options.SettingOptionEventMessageItem;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDeviceModel;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import app.bluetooth.BTTransmitterModelImpl;
import firmware.FirmwareCheckCallback;
import firmware.FirmwareCheckUtils;
import firmware.FirmwareNameHelper;
import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import app.thread.MainHandler;
import app.upgrade.SilenceUpgradeScheduler;
import app.upgrade.SilenceUpgradeStore;
import app.upgrade.SilenceUpgradeUtil;
import storage.PasswordStore;

import config.AppConfig;
import config.ThemeColors;

import logging.Logger2;


import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper classes in this package call showLoading, hideLoading, buildInfoList, openUpdateCheck and
 * onDeviceRestarted, and set propertyLoaded and deviceProperty, so these members must stay at
 * least package-visible.
 */
public class AboutDeviceActivity extends LoadingActivity {
    Button backButton = null;
    TextView titleView = null;
    ListView listView = null;
    Button moreButton;
    ImageView logoView;
    RelativeLayout contentLayout;
    View headerView;
    /**
     * Created in initViewReferences before bindListeners attaches its listeners. It is nulled in
     * onDestroy, so the later callbacks that touch it check for null first.
     */
    DeviceAboutAdapter adapter = null;
    public Activity hostActivity;
    public Context hostContext;
    /**
     * Created while the activity is constructed on the main thread, so its posts run there.
     * onDestroy drops whatever is still queued, such as the 3 s finish after removing a password.
     */
    Handler handler = new Handler();
    private int pendingCount = 0;
    private boolean pendingFlag = false;
    /**
     * Gates row taps. PropertyLoadedRunnable sets it true after a successful query, while the
     * failure path and the cached-slave path set it false, so the list then ignores taps.
     */
    boolean propertyLoaded = false;
    DeviceProperty deviceProperty;
    /**
     * Raw HashMap from boxed Byte row type to label text, filled once in initViewReferences and
     * nulled in onDestroy. Every lookup casts the type to byte, because an int key would box to
     * Integer and never equal a Byte key.
     */
    HashMap labelMap = new HashMap();
    UpgradeDialog upgradeDialog;
    private Resources resources = null;
    LoadingDialog4 loadingDialog;
    EnterNameDialog messageDialog;
    private WifiPasswordDialog passwordDialog;
    /**
     * Rows last built by buildInfoList, already sorted. notifyBetaItem edits this same list in
     * place and hands it back to the adapter.
     */
    private List infoItems;
    /**
     * Local-time bounds of the silent-upgrade window from the last buildInfoList. When the switch
     * is turned off, onSilenceUpgradeToggled stores them as "start-end" so startSilenceUpgrade can
     * apply the same range again.
     */
    private String silenceStartTime = "";
    private String silenceEndTime = "";
    private String zipCode = "";
    /**
     * If either hideMode or hideModeAlt is true, buildInfoList leaves out the Wi-Fi header and its
     * IP, MAC and SSID rows, and hideMode alone also suppresses the hide-SSID and add-password
     * rows. resetBetaFlags sets both to false.
     */
    private boolean hideMode = false;
    private boolean hideModeAlt = false;
    /**
     * Set by parseBetaResult when the cloud lists the running firmware as a beta build. A later
     * tap on the firmware row then offers to leave the group in betaProjectGroupId instead of
     * checking for upgrades.
     */
    private boolean betaAvailable = false;
    private String betaProjectGroupId = "";
    private boolean isMuzoProject = false;
    private boolean silenceUpgradeOn;
    PasswordStore devicePasswordHelper;
    /**
     * A 30 s watchdog started when a new Wi-Fi password is submitted; the 1 s ticks do nothing. If
     * nothing has stopped it, onFinish hides loading, dismisses the password dialog and closes the
     * screen.
     */
    private CountDownTimer passwordTimer = new CountDownTimer(30 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Logger2.log("MUZO-UI", "---AboutDeviceActivity doSetDevicePassword timeout");
            hideLoading();
            passwordDialog.dismiss();
            finishWithAnimation();
        }
    };
    private Button joinButton;


    WifiConfigApplier deviceHelper = null;
    /**
     * Holds the last dialog built by showCommonDialog, so the restore-confirm callbacks can
     * dismiss it through this field.
     */
    MessageDialog commonDialog = null;

    /**
     * Empty EventBus message posted by postRefreshEvent when the reboot or restore poll ends.
     */
    public static class RefreshEvent {
    }

    // 监听更新
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is registered in onCreate. Refreshes triggered here run without the
            // loading view, unlike the one in onResume.
            if (action.equals("UPDATE_DEVICE_PROPERTIES")) {
                if (listView != null) {
                    refreshDeviceProperties(false);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostContext = this;
        hostActivity = this;

        DeviceItem dItem = WAApplication.instance.selectedDevice;

        // The order of the next calls matters: initViewReferences looks up views from this layout
        // and creates the adapter, bindListeners attaches listeners to that adapter, and initData
        // styles the views through setupViews.
        setContentView(R.layout.act_about_device);
        StatusBarUtils.setupStatusBar(this);
        initViewReferences();
        bindListeners();
        initData();

        // Registered in ActivityStack so finishWithAnimation can later remove it with
        // finishActivity.
        ActivityStack.getInstance().pushActivity(this);

        // 注册监听更新
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("UPDATE_DEVICE_PROPERTIES"));
    }

    @Override
    protected View getContentView() {
        return contentLayout;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger2.log("MUZO-UI", "Device Info destroy");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (labelMap != null) {
            labelMap.clear();
            labelMap = null;
        }

        if (adapter != null) {
            adapter.clearListeners();
            adapter = null;
        }

        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }

        // Drops queued work such as the delayed finish from onRemovePassword and the adapter
        // refresh posted after a password change.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        if (devicePasswordHelper != null)
            devicePasswordHelper = null;

        // Cancels the password watchdog and drops its reference, so onFinish cannot run for a
        // destroyed screen. Later calls to controlPasswordTimer then return at once.
        controlPasswordTimer(false);

        // 取消注册监听
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Balances the registerReceiver call in onCreate.
        if (mLocalBroadcastManager != null && updateReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(updateReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainHandler.INSTANCE.log("Device Info");
        // Re-queries the device on every resume with the loading view shown, so the rows are
        // rebuilt after returning from pages opened from this list.
        refreshDeviceProperties(true);
        DeviceItem dItem = WAApplication.instance.selectedDevice;
        // When the device reports getVerUpdateFlag() == 1, the beta check is skipped.
        // betaAvailable is then not set on this resume, and a firmware tap takes the upgrade path.
        if (dItem != null && dItem.devInfoExt.getVerUpdateFlag() != 1) {
            checkDeviceInBeta();
        }
    }

    /**
     * Runs last in onCreate. It creates the PasswordStore that the Wi-Fi password dialog writes
     * to, calls ActivityVolumeHelper.setVolumeControl and styles the views through setupViews.
     */
    public void initData() {
        devicePasswordHelper = new PasswordStore(this);
        ActivityVolumeHelper.setVolumeControl(this);
        setupViews();
    }

    /**
     * Must run right after setContentView. It finds the views, creates the adapter, the loading
     * dialog (which back or an outside touch cannot cancel) and the reusable EnterNameDialog, and
     * fills labelMap.
     */
    public void initViewReferences() {
        resources = WAApplication.instance.getResources();
        messageDialog = new EnterNameDialog(this);
        contentLayout = (RelativeLayout) findViewById(R.id.vcontent);
        headerView = findViewById(R.id.vheader);
        backButton = (Button) findViewById(R.id.vback);
        moreButton = (Button) findViewById(R.id.vmore);
        titleView = (TextView) findViewById(R.id.vtitle);
        listView = (ListView) findViewById(R.id.vlist);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        joinButton = (Button) findViewById(R.id.btn_join);

        moreButton.setVisibility(View.INVISIBLE);
        if (AppConfig.showBetaJoinButton) joinButton.setVisibility(View.VISIBLE);
        initExtras();
        // setupViews later sets the title again, upper-cased, so the text and formatting applied
        // here are replaced.
        titleView.setText(ResourceUtils.getString("devicelist_Speaker_Info"));
        if (AppConfig.formatTitleText) {
            String title = titleView.getText().toString();
            titleView.setText(ResourceUtils.formatText(title));
        }

        adapter = new DeviceAboutAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        loadingDialog = new LoadingDialog4(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        // labelMap must be filled before any buildInfoList call; the first one comes from
        // onResume, after onCreate has finished.
        resetBetaFlags();
        fillLabels(labelMap);
    }

    /**
     * Rebuilds every row from dp and the selected device: section headers (type -1) and rows whose
     * type selects both their label and their tap handling in bindListeners. Each row is added
     * only when its source field is present and the mode flags allow it, and sortItems then fixes
     * the order. A null dp returns at once. Any exception inside, such as a null field on dItem,
     * is caught and printed, which leaves the adapter showing its previous rows.
     */
    final void buildInfoList(DeviceProperty dp) {
        if (dp == null) return;
        try {
            String labelNetwork = ResourceUtils.getString("devicelist_Wi_Fi_Status");
            String labelHotspot = ResourceUtils.getString("devicelist_Hotspot_Status");
            String labelAdvanced = ResourceUtils.getString("devicelist_Other_Information");

            infoItems = new ArrayList<>();
            DeviceItem dItem = WAApplication.instance.selectedDevice;
            // Automatic-upgrade rows are built only with silenceUpgradeEnabled and when pendSlave
            // is not exactly "slave". They are a header, a switch (type 19) whose value is "1"
            // when dp.silenceUpgradeTime is non-blank, and the window row (type 20) only while the
            // switch is on.
            if (AppConfig.silenceUpgradeEnabled && !dItem.pendSlave.equals("slave")) {
                if (!StringUtils.isBlank(dp.silenceUpgradeTime)) {
                    silenceUpgradeOn = true;
                } else {
                    silenceUpgradeOn = false;
                }
                String labelAutoUpgrade = ResourceUtils.getString("devicelist_Upgrade");
                DeviceListItem item = new DeviceListItem();
                item.type = -1;
                item.title = labelAutoUpgrade;
                item.enabled = true;
                item.visible = true;
                infoItems.add(item);

                item = new DeviceListItem();
                item.type = 19;
                item.indicator = 0;
                item.enabled = true;
                if (silenceUpgradeOn) {
                    item.value = "1";
                } else {
                    item.value = "0";
                }
                item.title = (String) labelMap.get((byte) item.type);
                infoItems.add(item);

                if (silenceUpgradeOn) {
                    // silenceUpgradeTime holds "start-end", and each half goes through
                    // SilenceUpgradeUtil.utcToLocalTime. A value without "-" gives a one-element
                    // array, so only the start is shown and silenceEndTime keeps its earlier
                    // value.
                    String[] time = dp.silenceUpgradeTime.split("-");
                    silenceStartTime = SilenceUpgradeUtil.utcToLocalTime(time[0]);
                    if (time.length > 1) {
                        silenceEndTime = SilenceUpgradeUtil.utcToLocalTime(time[1]);
                        // An end that converts to "00:00" is shown as "24:00", so a window from
                        // 22:00 to midnight reads "22:00-24:00".
                        if (silenceEndTime.equals("00:00")) {
                            silenceEndTime = "24:00";
                        }
                    }

                    item = new DeviceListItem();
                    item.type = 20;
                    if (time.length > 1)
                        item.value = silenceStartTime + "-" + silenceEndTime;
                    else {
                        item.value = silenceStartTime;
                    }
                    item.title = (String) labelMap.get((byte) item.type);
                    item.visible = true;
                    item.enabled = true;
                    item.indicator = 1;
                    infoItems.add(item);
                }
            }

            // Wi-Fi status
            DeviceListItem item = new DeviceListItem();
            item.type = -1;
            item.title = labelNetwork;
            item.enabled = true;
            item.visible = true;

            // The header and the Wi-Fi, IP and MAC rows below all use the same test on the two
            // hide flags.
            if (!hideMode && !hideModeAlt)
                infoItems.add(item);

            if (dp.essid != null) {
                item = new DeviceListItem();
                item.type = 8;
                // essid arrives hex-encoded, as the other pages that show it decode it
                item.value = ByteStringUtils.decodeHexString(dp.essid);
                item.title = (String) labelMap.get((byte) item.type);
                item.visible = true;
                item.enabled = true;
                if (!hideMode && !hideModeAlt)
                    infoItems.add(item);
            }

            if (dp.rssi != null && !StringUtils.isBlank(dp.rssi)) {
                item = new DeviceListItem();
                item.type = 13;
                item.title = (String) labelMap.get((byte) item.type);
                item.visible = true;
                item.enabled = false;
                item.value = NetworkUtils3.rssiToPercent(dp.rssi) + "%";
            }

            item = new DeviceListItem();
            item.type = 5;
            // The IP is read from the DeviceItem, not from dp; null shows as an empty string.
            item.value = dItem.IP == null ? "" : dItem.IP;
            item.title = (String) labelMap.get((byte) item.type);
            item.visible = true;
            item.enabled = true;
            if (!hideMode && !hideModeAlt)
                infoItems.add(item);

            item = new DeviceListItem();
            item.type = 12;
            item.value = dp.mac == null ? "" : dp.mac;
            item.title = (String) labelMap.get((byte) item.type);
            item.visible = true;
            item.enabled = true;
            if (!hideMode && !hideModeAlt)
                infoItems.add(item);

            // The DNS row (type 24) appears whenever the device reports any non-empty
            // set_dns_enable value, and tapping it opens the config_dns page.
            if (!TextUtils.isEmpty(dp.set_dns_enable)) {
                item = new DeviceListItem();
                item.type = 24;
                item.value = "";
                item.indicator = 1;
                item.title = (String) labelMap.get((byte) item.type);
                item.visible = true;
                item.enabled = true;
                infoItems.add(item);
            }


            // hotspot
            item = new DeviceListItem();
            item.type = -1;
            item.title = labelHotspot;
            item.enabled = true;
            item.visible = true;
            // The hotspot header, SSID, personal-hotspot, hide-SSID and password rows share this
            // rule: hidden with AppConfig.hideHotspotSection or when dp.bHasgc4aVer is set.
            if (AppConfig.hideHotspotSection || dp.bHasgc4aVer) {
            } else {
                infoItems.add(item);
            }

            if (dp.ssid != null) {
                item = new DeviceListItem();
                item.visible = true;

                // Here a slave is any pendSlave ending in "slave", while the other checks use
                // equals. A slave gets a disabled row with indicator 0, and other devices get
                // indicator 1 only with AppConfig.ssidEditable.
                if (dItem.pendSlave.endsWith("slave")) {
                    item.indicator = 0;
                    item.enabled = false;
                } else {
                    if (AppConfig.ssidEditable) {
                        item.indicator = 1;
                    } else {
                        item.indicator = 0;
                    }
                    item.enabled = true;
                }

                item.type = 1;
                item.value = dp.ssid;
                item.title = (String) labelMap.get((byte) item.type);
                if (AppConfig.hideHotspotSection || dp.bHasgc4aVer) {
                } else {
                    infoItems.add(item);
                }
            }

            // With wifiMode "1", neither the personal-hotspot nor the hide-SSID row is built.
            // Otherwise a non-empty SSIDStrategy gives the hotspot switch (type 15), and only when
            // it is empty can hideSSID give the hide-SSID switch (type 14). For slaves the item is
            // prepared but never added.
            if (!TextUtils.equals(dp.wifiMode, "1")) {
                if (!TextUtils.isEmpty(dp.SSIDStrategy)) {
                    item = new DeviceListItem();
                    item.visible = true;
                    if (AppConfig.hideHotspotSection || dp.bHasgc4aVer) {

                    } else {
                        if (dItem.pendSlave.endsWith("slave")) {
                            item.indicator = 0;
                            item.enabled = false;
                        } else {
                            item.value = dp.SSIDStrategy;
                            item.indicator = 0;
                            item.enabled = true;
                            item.type = 15;
                            item.title = (String) labelMap.get((byte) item.type);
                            infoItems.add(item);
                        }
                    }
                } else if (!TextUtils.isEmpty(dp.hideSSID) && !hideMode) {
                    item = new DeviceListItem();
                    item.visible = true;
                    if (AppConfig.hideHotspotSection || dp.bHasgc4aVer) {

                    } else {
                        if (dItem.pendSlave.endsWith("slave")) {
                            item.indicator = 0;
                            item.enabled = false;
                        } else {
                            if (WAApplication.instance.selectedDevice != null)
                                item.value = dp.hideSSID;
                            item.indicator = 0;
                            item.enabled = true;
                            item.type = 14;
                            item.title = (String) labelMap.get((byte) item.type);
                            infoItems.add(item);
                        }
                    }
                }
            }

            // For non-slaves with a securemode, a set SSIDStrategy gives the Wi-Fi password row
            // (type 10), filled from the selected device's psk, ssid and SSIDStrategy. Otherwise,
            // under the same conditions as the hide-SSID row, the add-password switch (type 21)
            // carries securemode as its value.
            if (!dItem.pendSlave.equals("slave")) {
                if (dp.securemode != null) {
                    if (!TextUtils.isEmpty(dp.SSIDStrategy)) {
                        String pSecurityMode = dp.securemode.trim();
                        item = new DeviceListItem();
                        item.secureMode = pSecurityMode;
                        if (pSecurityMode.equals("0")) {

                        }
                        item.title = (String) labelMap.get((byte) 10);
                        item.value = WAApplication.instance.selectedDevice.devStatus.psk;
                        item.indicator = 1;
                        item.type = 10;
                        item.ssid = WAApplication.instance.selectedDevice.devStatus.ssid;
                        item.ssidStrategy = WAApplication.instance.selectedDevice.devStatus.SSIDStrategy;
                        item.visible = true;
                        item.enabled = true;
                        if (AppConfig.hideHotspotSection || dp.bHasgc4aVer) {
                        } else {
                            infoItems.add(item);
                        }
                    } else if (!TextUtils.equals(dp.wifiMode, "1") && !AppConfig.hideHotspotSection && !dp.bHasgc4aVer && !TextUtils.isEmpty(dp.hideSSID) && !hideMode) {
                        item = new DeviceListItem();
                        item.title = (String) labelMap.get((byte) 21);
                        item.type = 21;
                        item.value = dp.securemode;
                        item.enabled = true;

                        infoItems.add(item);
                    }
                }
            }

            // advanced
            item = new DeviceListItem();
            item.type = -1;
            item.title = labelAdvanced;
            item.enabled = true;
            item.visible = true;
            infoItems.add(item);

            item = new DeviceListItem();
            item.type = 0;
            item.title = (String) labelMap.get((byte) item.type);
            item.visible = true;
            item.enabled = true;
            // A name that is blank after trimming falls back to the hotspot SSID from dp.
            // dItem.Name must not be null, or the whole build stops in the catch.
            if (dItem.Name.trim().length() == 0) {
                item.value = dp.ssid;
            } else {
                item.value = dItem.Name;
            }
            infoItems.add(item);

            // The row shows the formatted firmware, plus "." and mcu_ver unless mcu_ver is blank
            // or "0". For example, mcu_ver "12" gives "<firmware>.12" and mcu_ver "0" gives just
            // the firmware.
            if (dp.firmware != null) {
                String ver = FirmwareNameHelper.formatVersion(dp.firmware);
                String betaVer = dp.mcu_ver;
                item = new DeviceListItem();
                // Indicator 2 marks a master device that has an update pending or reports a build
                // backup. Every other case, slaves included, gets 0.
                if (dItem.devInfoExt.getVerUpdateFlag() == 1 || dItem.devStatus.isBuildBackup()) {
                    if ("master".equals(dItem.pendSlave))
                        item.indicator = 2;
                    else {
                        item.indicator = 0;
                    }

                } else {
                    item.indicator = 0;
                }
                item.type = 3;
                if (hideMode) {
                    item.value = ver + (StringUtils.isBlank(betaVer) || TextUtils.equals(betaVer, "0") ? "" : ("." + betaVer));
                } else {
                    item.value = ver + (StringUtils.isBlank(betaVer) || TextUtils.equals("0", betaVer) ? "" : ("." + betaVer));
                }

                item.title = (String) labelMap.get((byte) item.type);
                item.visible = true;
                item.enabled = true;
                infoItems.add(item);
            }

            // The build-date row (type 7) appears only when getRelease() is non-null.
            if (dp.getRelease() != null) {
                item = new DeviceListItem();
                item.type = 7;
                item.value = dp.getRelease();
                item.title = (String) labelMap.get((byte) item.type);
                item.visible = true;
                item.enabled = true;
                infoItems.add(item);
            }

            item = new DeviceListItem();
            item.type = 12;
            item.value = dp.mac == null ? "" : dp.mac;
            item.title = (String) labelMap.get((byte) item.type);
            item.visible = true;
            item.enabled = true;
            if (hideMode) {
                infoItems.add(item);
            }

            if (dp.uuid != null) {
                item = new DeviceListItem();
                item.type = 4;
                item.value = dp.uuid;
                item.title = (String) labelMap.get((byte) item.type);
                item.visible = true;
                item.enabled = true;
                infoItems.add(item);
            }


            // The serial number comes from the DeviceItem and is shown disabled.
            if (!TextUtils.isEmpty(dItem.serialNum)) {
                item = new DeviceListItem();
                item.type = 23;
                item.value = dItem.serialNum;
                item.title = (String) labelMap.get((byte) item.type);
                item.visible = true;
                item.enabled = false;
                infoItems.add(item);
            }

            if (!dItem.pendSlave.equals("slave")) {
                if (dp.language != null) {
                    item = new DeviceListItem();
                    item.type = 9;

                    // If languages is 0 or has a single bit set (see hasLanguageBit), the label
                    // comes from getLanguageLabel, and a mask with several bits shows dp.language
                    // upper-cased. For example, languages 4 uses getLanguageLabel and 6 does not.
                    if (hasLanguageBit(dItem.devStatus.languages))
                        item.value = getLanguageLabel(dItem);
                    else {
                        item.value = dp.language.toUpperCase();
                    }
                    Logger2.log("Device-Setting", "当前音箱语言：" + item.value);

                    onItemPrepared(item);
                    item.title = (String) labelMap.get((byte) item.type);
                    item.indicator = 1;
                    // With lockSingleLanguage, a single-language device gets indicator 0 instead
                    // of 1. hideLanguageItem leaves the row out entirely.
                    if (AppConfig.lockSingleLanguage) {
                        if (hasLanguageBit(dItem.devStatus.languages))
                            item.indicator = 0;
                    }
                    if (AppConfig.hideLanguageItem) {
                        item.visible = false;
                    } else {
                        item.visible = true;
                    }
                    if (item.visible) {
                        item.enabled = true;
                        infoItems.add(item);
                    }
                }


            }

            if (!dItem.pendSlave.equals("slave")) {
                if (dp.zipcode != null) {
                    item = new DeviceListItem();
                    item.type = 17;

                    item.value = zipCode;
                    item.title = (String) labelMap.get((byte) item.type);
                    item.visible = true;
                    item.enabled = true;
                    item.indicator = 1;
                }
            }

            // The restore row (type 11) has an empty value and appears for non-slaves whenever
            // securemode is present.
            if (!dItem.pendSlave.equals("slave")) {
                if (dp.securemode != null) {
                    item = new DeviceListItem();
                    item.type = 11;

                    item.value = "";
                    item.indicator = 1;
                    item.title = (String) labelMap.get((byte) item.type);
                    item.visible = true;
                    item.enabled = true;
                    infoItems.add(item);

                }
            }

            // The adapter receives the sorted list, which is null when no rows were added.
            infoItems = sortItems(infoItems);
            adapter.setItems(infoItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Puts the items into a fixed display order by type; types without a slot are dropped
    private List sortItems(List items) {
        // Null or empty input returns null, not an empty list.
        if (items == null || items.size() == 0)
            return null;
        // There are 14 slots, one for each placed type. Types -1, 12, 13, 17, 19, 20 and 23 have
        // no slot, and if two rows share a type the later one overwrites the earlier. Example:
        // input types [-1, 8, 5, 0] fill slots 0, 3 and 1, and once the empty slots are removed
        // the result is [8, 0, 5].
        int size = 14;
        List newItmes = new ArrayList<DeviceListItem>();
        Collections.addAll(newItmes, new DeviceListItem[size]);
        for (int i = 0; i < items.size(); i++) {
            DeviceListItem item = (DeviceListItem) items.get(i);
            if (item.type == 8) {
                newItmes.set(0, item);
            } else if (item.type == 0) {
                newItmes.set(1, item);
            } else if (item.type == 1) {
                newItmes.set(2, item);
            } else if (item.type == 5) {
                newItmes.set(3, item);
            } else if (item.type == 3) {
                newItmes.set(4, item);
            } else if (item.type == 7) {
                newItmes.set(5, item);
            } else if (item.type == 14) {
                newItmes.set(6, item);
            } else if (item.type == 15) {
                newItmes.set(7, item);
            } else if (item.type == 21) {
                newItmes.set(8, item);
            } else if (item.type == 10) {
                newItmes.set(9, item);
            } else if (item.type == 11) {
                newItmes.set(10, item);
            } else if (item.type == 9) {
                newItmes.set(11, item);
            } else if (item.type == 4) {
                newItmes.set(12, item);
            } else if (item.type == 24) {
                newItmes.set(13, item);
            }
        }
        // 去除空行
        for (int i = newItmes.size() - 1; i >= 0; i--) {
            if (newItmes.get(i) == null) {
                newItmes.remove(i);
            }
        }
        return newItmes;
    }

    /**
     * Builds a MenuBarCapability from the selected device's capability and cap1 fields and asks
     * MenuBarUtils for capability 17. restoreFactorySettings uses the answer to decide whether to
     * stop the BT server first.
     */
    private boolean isHotspotSupported() {
        DeviceProperty dp = WAApplication.instance.selectedDevice.devStatus;
        MenuBarCapability capability = new MenuBarCapability(dp.capability, dp.cap1);
        return MenuBarUtils.hasCapability(capability, 17);
    }

    /**
     * Posted from the last tick of RebootPollTimer, so subscribers in EventBus's default posting
     * mode receive it on the Timer's thread.
     */
    private void postRefreshEvent() {
        EventBus.getDefault().post(new RefreshEvent());
    }

    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                AboutDeviceActivity.this.overridePendingTransition(0, R.anim.push_right_out);
            }

        });
        // On the Wi-Fi password row (type 10), any toggle opens the set-password dialog. On the
        // add-password row (type 21), switching on asks for a password and switching off removes
        // it at once, and other row types are ignored.
        adapter.setToggleListener((v, isChecked, data) -> {
            switch (data.type) {
                case 10:
                    showSetPasswordDialog(data.value, data.secureMode);
                    break;
                case 21:
                    if (isChecked) {
                        showAddPasswordDialog(data);
                    } else {
                        disablePasswordProtection();
                    }
                    break;
            }
        });
        // The hotspot (type 15) and hide-SSID (type 14) switches send their toggled value through
        // onHideSsidToggled.
        adapter.setSwitchListener((v1, isChecked, data) -> onHideSsidToggled(v1, isChecked, data));
        // The adapter's click listener reports the silent-upgrade switch, and its checked state
        // chooses between enabling and disabling.
        adapter.setClickListener((v1, isChecked, data) -> onSilenceUpgradeToggled(isChecked, v1));
        // Sends the LED switch as "1" or "0" with no callback and no row update. A missing
        // selected device is ignored.
        adapter.setCheckedChangeListener((buttonView, isChecked) -> {
            DeviceItem item = WAApplication.instance.selectedDevice;
            if (item == null) return;
            DeviceSettingAction.setLedSwitch(item, isChecked ? "1" : "0", null);
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Taps are ignored until PropertyLoadedRunnable has stored a fresh property. position
            // indexes the adapter's sorted rows.
            if (!propertyLoaded) return;
            DeviceListItem item = (DeviceListItem) adapter.getItems().get(position);
            switch (item.type) {
                case 0:
                    onNameItemClick();
                    break;
                case 1:
                    onSwitchItemClick(item);
                    break;
                case 9:
                    onLanguageClick(item.value.toString());
                    break;
                case 11:
                    onRestoreClick();
                    break;
                case 17:
                    onZipCodeClick();
                    break;
                // For the firmware row, a device known to be on beta is offered the switch back to
                // stable. Otherwise the device is re-read from UpnpDeviceManager by uuid: a
                // build-backup device gets the error prompt and stops here, and the rest go
                // through checkUpgrade.
                case 3:
                    if (betaAvailable) {
                        showBetaSwitchDialog(betaProjectGroupId);
                    } else {
                        DeviceItem dItem = WAApplication.instance.selectedDevice;
                        DeviceItem deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(dItem.uuid);
                        if (showFirmwareErrorDialog(deviceItem)) {
                            return;
                        }
                        checkUpgrade(dItem);
                    }
                    break;
                case 20:
                    openSilenceUpgradePage();
                    break;
                case 24:
                    openDnsConfig();
                    break;
                case 25:
                    openUpdateCheck();
                    break;
                case 26:
                    showRebootDialog();
                    break;
            }
        });

        // joinButton is made visible only with AppConfig.showBetaJoinButton, and it opens the beta
        // firmware selection page.
        if (joinButton != null) {
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBetaFirmwareSelect();
                }
            });
        }
    }

    /**
     * Returns true and shows a prompt only when the device reports a build backup; a null
     * deviceItem returns false. Confirm probes port 80 through FirmwareCheckUtils. If it answers,
     * FirmwareConfig is enabled, the device goes to FirmwareDeviceHelper and DeviceUpgradeActivity
     * opens; otherwise DeviceConnectAPActivity opens with CLEAR_TOP. Both branches make this
     * device the selected one.
     */
    public boolean showFirmwareErrorDialog(DeviceItem deviceItem) {
        if (deviceItem != null && deviceItem.devStatus.isBuildBackup()) {
            Resources resource = getResources();
            EnterNameDialog firmwareErrorDialog = new EnterNameDialog(this);
            pendingCount = 0;
            firmwareErrorDialog.setAliasText(ResourceUtils.getString("devicelist_Firmware_occurs_error__please_upgrade"));
            firmwareErrorDialog.setCancelVisible(true);
            firmwareErrorDialog.setConfirmVisible(true);
            firmwareErrorDialog.setOnButtonClickListener(new EnterNameDialog.EnterNameListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                    FirmwareCheckUtils.checkDevicePort(AboutDeviceActivity.this, deviceItem, new FirmwareCheckCallback() {
                        @Override
                        public void onResult(boolean hasPort80) {
                            if (deviceItem == null) {
                                return;
                            }
                            if (hasPort80) {
                                WAApplication.instance.selectedDevice = deviceItem;
                                FirmwareConfig.enabled = true;
                                FirmwareDeviceHelper.handleDevice(deviceItem);
                                Intent intent = new Intent(AboutDeviceActivity.this, DeviceUpgradeActivity.class);
                                startActivity(intent);
                            } else {
                                WAApplication.instance.selectedDevice = deviceItem;
                                Intent intent = new Intent(AboutDeviceActivity.this, DeviceConnectAPActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    });
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

            });
            firmwareErrorDialog.show();
            return true;
        }
        return false;
    }

    /**
     * The selected device and its uuid are captured now, and RebootConfirmListener keeps using
     * them even if the selection changes while the dialog is open.
     */
    private void showRebootDialog() {
        RebootDialog dlg = new RebootDialog(AboutDeviceActivity.this);
        DeviceItem item = WAApplication.instance.selectedDevice;
        String uuid = item.uuid;
        dlg.setListener(new RebootConfirmListener(this, item, uuid));
        dlg.show();
    }

    final void onDeviceRestarted() {
    }

    /**
     * ContainerActivity picks its fragment from the FRAGMENT_TAG extra, so each tag string in
     * these helpers must match its fragment's tag exactly. RemoveBetaTimerTask also calls this
     * method after leaving beta.
     */
    final void openUpdateCheck() {
        Intent intent = new Intent(hostContext, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "Check fo Update");
        startActivity(intent);
    }

    private void openSilenceUpgradePage() {
        Intent intent = new Intent(hostContext, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "silence_upgrade_fragment");
        startActivity(intent);
    }

    private void openDnsConfig() {
        Intent intent = new Intent(hostContext, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "config_dns");
        startActivity(intent);
    }

    private void openBetaFirmwareSelect() {
        Intent intent = new Intent(hostContext, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "Select Beta Firmware");
        startActivity(intent);
    }

    void onSwitchItemClick(DeviceListItem item) {
    }

    private void onNameItemClick() {
    }

    private void onItemPrepared(DeviceListItem item) {
    }

    private void onHideSsidToggled(Switch switchBtn, boolean isChecked, DeviceListItem data) {
        DeviceItem item = WAApplication.instance.selectedDevice;
        if (data.type == 14) {
            item.devStatus.hideSSID.equals("0");
        } else if (data.type == 15) {
            item.devStatus.SSIDStrategy.equals("0");
        } else {
            String status = item.devStatus.hideSSID;
        }
        // The value to send flips hideSSID: "0" gives "1" and anything else gives "0", whichever
        // row was toggled. With a non-blank psk it is sent at once. Without one, the hide-SSID row
        // (type 14) sends nothing, and the hotspot row (type 15) asks for a password first when
        // the new value would be "0" and otherwise sends it. Example: hideSSID "1", psk "" and
        // type 15 give "0", which opens the password dialog.
        String hotspotUnSupportHideSSID = item.devStatus.hideSSID.equals("0") ? "1" : "0";
        if (!StringUtils.isBlank(WAApplication.instance.selectedDevice.devStatus.psk)) {
            setHotspotEnabled(hotspotUnSupportHideSSID, false);
        } else if (data.type != 14) {
            if (data.type == 15 && hotspotUnSupportHideSSID.equalsIgnoreCase("0") && item.devStatus.psk.isEmpty()) {
                showSetPasswordDialog(data.value, data.secureMode);
            } else {
                setHotspotEnabled(hotspotUnSupportHideSSID, false);
            }
        }
    }

    /**
     * The SSID name used as the PasswordStore key is read from the selected device when the dialog
     * opens.
     */
    void showSetPasswordDialog(String pSecurityMode, String pWifiSSID) {
        String ssidName = WAApplication.instance.selectedDevice.ssidName;
        passwordDialog = new WifiPasswordDialog(this);
        passwordDialog.setListener(new WifiPasswordDialog.Callback() {
            @Override
            public void onSubmit(Dialog v, String password) {
                Logger2.log("MUZO-UI", "---AboutDeviceActivity doSetDevicePassword onSubmitWPAPSK");
                // An invalid password shows a tip and leaves the dialog open for another try.
                if (NameValidator.isValidPassword(password)) {
                    showLoading(ResourceUtils.getString("devicelist_Setting____"));
                    // The password is saved locally before the device answers, and the 30 s
                    // watchdog is started, or restarted from full.
                    devicePasswordHelper.save(ssidName, password);
                    controlPasswordTimer(true);
                    DeviceSettingAction.setInputMode(WAApplication.instance.selectedDevice, password, new ResponseCallback() {
                        private void notifyAdapter() {
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            Logger2.log("MUZO-UI", "---AboutDeviceActivity doSetDevicePassword onFailure:" + e.toString());
                            hideLoading();
                            v.dismiss();
                            finishWithAnimation();
                        }

                        @Override
                        public void onSuccess(Object result) {
                            super.onSuccess(result);
                            Logger2.log("MUZO-UI", "---AboutDeviceActivity doSetDevicePassword onSuccess");
                            hideLoading();
                            v.dismiss();
                            if (handler != null && adapter != null) {
                                handler.post(() -> notifyAdapter());
                            }
                            onDeviceRestarted();
                            // Once the password is accepted, the hotspot command is sent with "1"
                            // when SSIDStrategy is "0" and "0" otherwise. The screen then closes
                            // without waiting for that reply.
                            boolean isHideSSIDOpen = WAApplication.instance.selectedDevice.devStatus.SSIDStrategy.equals("0");
                            String hotspotStatus = WAApplication.instance.selectedDevice.devStatus.SSIDStrategy.equals("0") ? "1" : "0";
                            setHotspotEnabled(hotspotStatus, false);
                            finishWithAnimation();
                        }
                    });
                } else {
                    WAApplication.instance.showDialogTip(AboutDeviceActivity.this, true, ResourceUtils.getString("devicelist_Password_length_needs_to_be_at_least_8"));

                }
            }

            @Override
            public void onRemovePassword(Dialog v) {
                showLoading(ResourceUtils.getString("devicelist_Setting____"));
                // Clears the stored password for this SSID and sends an empty one to the device
                // with no callback.
                devicePasswordHelper.save(ssidName, "");
                DeviceSettingAction.setInputMode(WAApplication.instance.selectedDevice, "", null);
                // Nothing confirms the removal, so the loading view stays for 3 s before the
                // screen closes. The handler cleanup in onDestroy drops this post if the screen is
                // already gone.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        finishWithAnimation();
                    }
                }, 3000);

                v.dismiss();
            }

            @Override
            public void onCancel(Dialog v) {
                // Redrawing makes the switch that opened the dialog show its unchanged row data
                // again.
                v.dismiss();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });

        passwordDialog.show();

        // set dialog size
        Display disp = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = passwordDialog.getWindow().getAttributes();
        params.width = disp.getWidth();
        params.height = disp.getHeight();
        passwordDialog.getWindow().setAttributes(params);
    }

    /**
     * The shared exit for the password, timeout and reboot/restore flows: it stops the watchdog,
     * hides loading, removes the activity from ActivityStack and finishes. The transition set
     * after finish() replaces the right slide-out that the overridden finish() sets, so these
     * exits slide left.
     */
    private void finishWithAnimation() {
        controlPasswordTimer(false);
        hideLoading();
        ActivityStack.getInstance().finishActivity(this);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    void onLanguageClick(String language) {
        // The language page reads the speaker's languages from its static currentDevice.
        com.galsaza.view.pagesdevcenter.ChooseLanguageActivity.currentDevice = WAApplication.instance.selectedDevice.devStatus;
        startActivity(new Intent(hostContext, com.galsaza.view.pagesdevcenter.ChooseLanguageActivity.class));
    }

    void onRestoreClick() {
        showRestoreConfirm();
    }

    private void showRestoreConfirm() {
        showCommonDialog(this, "", ResourceUtils.getString("devicelist_Restore_Factory_Settings"), ResourceUtils.getString("devicelist_Cancel"), ResourceUtils.getString("devicelist_Confirm"), new MessageDialog.MessageDialogCallback() {
            @Override
            public void onOptionClick() {
                if (commonDialog != null && commonDialog.isShowing()) {
                    commonDialog.dismiss();
                }
                SettingOptionEventMessageItem item = new SettingOptionEventMessageItem();
                // A SettingOptionEventMessageItem is posted on the default EventBus before the
                // restore request starts.
                EventBus.getDefault().post(item);
                restoreFactorySettings();
            }

            @Override
            public void onCancelClick() {
                if (commonDialog != null && commonDialog.isShowing()) {
                    commonDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sends an empty password with no callback and reports it closed straight away.
     */
    private void disablePasswordProtection() {
        DeviceSettingAction.setInputMode(WAApplication.instance.selectedDevice, "", null);
        WAApplication.instance.showDialogTip(AboutDeviceActivity.this, true, ResourceUtils.getString("devicelist_The_password_has_closed"));
    }

    private void showAddPasswordDialog(DeviceListItem data) {
        // The switch row is marked on before the dialog appears. Cancel or an invalid password set
        // it back to "0" and redraw, so the row stays on only after a valid password is sent.
        data.value = "1";

        PasswordDialog2 dlg = new PasswordDialog2(AboutDeviceActivity.this, R.style.CustomDialog);
        dlg.show();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);

        dlg.setTitleText(ResourceUtils.getString("devicelist_Add_Password_Protection"));
        dlg.setCancelText(ResourceUtils.formatText(ResourceUtils.getString("devicelist_Cancel")));
        dlg.setConfirmText(ResourceUtils.formatText(ResourceUtils.getString("devicelist_Confirm")));

        dlg.setListener(new PasswordDialog2.PasswordListener() {
            @Override
            public void onCancel() {
                data.value = "0";
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onConfirm(String password) {
                // A valid password is sent without waiting for the reply and is reported as set at
                // once.
                if (NameValidator.isValidPassword(password)) {
                    DeviceSettingAction.setInputMode(WAApplication.instance.selectedDevice, password, null);
                    WAApplication.instance.showDialogTip(AboutDeviceActivity.this, true, ResourceUtils.getString("devicelist_The_password_has_reset"));
                } else {
                    data.value = "0";
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        dlg.showPasswordToggle.setVisibility(View.GONE);
        dlg.confirmButton.getPaint().setFakeBoldText(false);

        dlg.cancelButton.setTextColor(ThemeColors.accentColor);
        dlg.confirmButton.setTextColor(ThemeColors.accentColor);
    }

    /**
     * Sends the request through DeviceSettingAction.getOutputConfig with the restoring loading
     * view shown. If isHotspotSupported, BT discovery results are cleared and the BT server is
     * stopped first, without waiting for either reply. Success forgets the cached IP and starts a
     * RebootPollTimer on the uuid captured here, which closes the screen after about 6 s. Failure
     * only hides loading and keeps the screen open.
     */
    private void restoreFactorySettings() {

        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) return;
        String uuid = deviceItem.uuid;
        if (isHotspotSupported()) {
            BTDeviceModel mBTMode = new BTTransmitterModelImpl();
            BTStatus mBTAdvStatus = new BTStatus();
            mBTAdvStatus.mServer = 8;
            mBTMode.clear_bt_discovery_result(deviceItem, null, null);
            mBTMode.stop_bt_server(deviceItem, mBTAdvStatus, null);
        }
        showLoading(ResourceUtils.getString("devicesetting_restoring___"));
        DeviceSettingAction.getOutputConfig(deviceItem, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                hideLoading();
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                if (deviceItem != null) {
                    IPCacheUtil.INSTANCE.remove(deviceItem.uuid);
                }
                onDeviceRestarted();
                new RebootPollTimer(uuid).start();
            }
        });
    }

    /**
     * Every finish() from this screen, including the one in RemoveBetaTimerTask, slides out to the
     * right unless the caller sets another transition afterwards.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_right_out);
    }

    /**
     * Sends status as a raw command for the selected device and re-queries the properties with
     * loading shown, on success and on failure, so the switch rows show what the device reports.
     * finishOnSuccess closes the screen after a success, and each call in this file passes false.
     */
    void setHotspotEnabled(String status, boolean finishOnSuccess) {
        Logger2.log("MUZO-UI", "设置热点：" + status);
        DeviceSettingAction.sendCommandRaw(WAApplication.instance.selectedDevice, status, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                refreshDeviceProperties(true);
            }

            @Override
            public void onSuccess(Object result) {
                refreshDeviceProperties(true);
                if (finishOnSuccess) {
                    finishWithAnimation();
                }
            }
        });
    }

    /**
     * Expects {"result":[...]}, where each entry has include, versionNumber and projectGroupId.
     * The first entry with include 1 whose formatted versionNumber equals the device's formatted
     * firmware marks the device as on beta, keeps its group id and tags the firmware row, and
     * later entries are skipped. A missing "result" key changes nothing. Malformed JSON or a
     * missing field is logged, and no further entries are checked.
     */
    private void parseBetaResult(DeviceItem dItem, String resultStr) {
        Logger2.debug("Device-Setting", "checkDeviceinBeta success");
        try {
            JSONObject object = new JSONObject(resultStr);
            if (object.has("result")) {
                JSONArray resultArray = object.getJSONArray("result");
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject obj = resultArray.getJSONObject(i);
                    int key = obj.getInt("include");
                    String cloudVersion = FirmwareNameHelper.formatVersion(obj.getString("versionNumber"));
                    String fwVersion = FirmwareNameHelper.formatVersion(dItem.devStatus.firmware);
                    Logger2.debug("Device-Setting", "checkDeviceinBeta cloudVersion:" + cloudVersion + " fwVersion:" + fwVersion);
                    if (key == 1 && TextUtils.equals(cloudVersion, fwVersion)) {
                        betaAvailable = true;
                        betaProjectGroupId = obj.getString("projectGroupId");
                        notifyBetaItem();
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            Logger2.debug("Device-Setting", "checkDeviceinBeta error:" + e);
        }
    }

    private static void logBetaCheckError(Throwable throwable) {
        Logger2.debug("Device-Setting", "checkDeviceinBeta error:" + throwable);
    }

    /**
     * Appends "(beta)" to the first firmware row (type 3) in infoItems, so the tag appears once
     * per list build.
     */
    private void notifyBetaItem() {
        for (DeviceListItem item : (List<DeviceListItem>) infoItems) {
            if (item.type == 3) {
                item.value = item.value + "(beta)";
                break;
            }
        }
        // Only setItems is posted to the UI thread; the row edit above runs on the caller's
        // thread. The null checks skip the update after onDestroy or when the sorted list was
        // null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && infoItems != null) {
                    adapter.setItems(infoItems);
                }
            }
        });
    }

    /**
     * An empty group id shows nothing. The EnterNameDialog created in initViewReferences is
     * reused, and RemoveBetaListener gets the group id to leave beta on confirm.
     */
    void showBetaSwitchDialog(String groupId) {
        if (TextUtils.isEmpty(groupId)) return;
        messageDialog.setAliasText(ResourceUtils.getString("NewDeviceList_Your_device_is_currently_running_on_the_beta_firmware__Would_you_like_to_switch_to_the_stable_produc"));
        messageDialog.setButtonTexts(ResourceUtils.getString("NewDeviceList_No__stay_on_beta"), ResourceUtils.getString("NewDeviceList_Yes__switch"));
        messageDialog.setOnButtonClickListener(new RemoveBetaListener(this, groupId));
        messageDialog.show();
    }

    /**
     * Returns true when languageInt is 0 or has exactly one bit set among bits 0 to 14, and also
     * whenever both languageOverride and englishPromptOnly are on. Examples: 0 and 8 (1<<3) give
     * true, 6 (two bits) gives false, and 32768 (bit 15) gives false.
     */
    private boolean hasLanguageBit(int languageInt) {
        if (AppConfig.languageOverride && AppConfig.englishPromptOnly)
            return true;

        if (languageInt == 0)
            return true;

        for (int i = 0; i < 15; ++i) {
            if (languageInt == 1 << i) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a new two-button MessageDialog each time and stores it in commonDialog so the
     * callbacks can dismiss it. Clicks are forwarded to callback, which may be null. The dialog is
     * shown before its texts and colors are set, and an outside touch does not cancel it.
     */
    private void showCommonDialog(Context context, String title, String message,
                                  String btnCancelText, String btnConfirmText, MessageDialog.MessageDialogCallback callback) {
        commonDialog = new MessageDialog(context, R.style.CustomDialog);
        commonDialog.show();
        commonDialog.setTitleText(title);
        commonDialog.setMessageText(message);
        commonDialog.setCancelButtonText(btnCancelText);
        commonDialog.setOptionText(btnConfirmText);
        commonDialog.setTwoButtonMode(true);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setCallback(new MessageDialog.MessageDialogCallback() {
            @Override
            public void onOptionClick() {
                if (callback != null) callback.onOptionClick();
            }

            @Override
            public void onCancelClick() {
                if (callback != null) callback.onCancelClick();
            }
        });
        commonDialog.cancelButton.setTextColor(ThemeColors.accentColor);
        commonDialog.optionButton.setTextColor(ThemeColors.accentColor);
    }

    /**
     * true cancels and restarts the 30 s countdown from full, so a second submit gets a fresh 30
     * s. false cancels it and drops the reference, after which both true and false return at once
     * for the rest of this activity's life.
     */
    private void controlPasswordTimer(boolean isStart) {
        if (passwordTimer == null) {
            return;
        }
        if (isStart) {
            passwordTimer.cancel();
            passwordTimer.start();
        } else {
            passwordTimer.cancel();
            passwordTimer = null;
        }
    }

    /**
     * Runs on c's UI thread, so c must be an Activity; callers pass hostContext. Nothing shows
     * unless checkFirmwareUpdate created upgradeDialog, it is not already showing and newVersion
     * is non-empty. Both buttons null the field, so the next check builds a new dialog, and both
     * save saveAutoShowUpgradeDlg(false). Confirm re-reads the device by uuid and goes on only if
     * it still reports getVerUpdateFlag() == 1, then selects it, sets isMulticastBlocked, opens
     * the upgrade activity and saves newVersion for the uuid.
     */
    private void showUpgradeDialog(Context c, final DeviceItem deviceItem, String newVersion, String remark) {
        ((Activity) c).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (upgradeDialog != null && !upgradeDialog.isShowing() && !TextUtils.isEmpty(newVersion)) {
                    upgradeDialog.setCallback(new UpgradeDialog.UpgradeDialogCallback() {
                        @Override
                        public void onConfirm() {
                            upgradeDialog = null;
                            DeviceItem dev = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceItem.uuid);
                            if (dev == null) return;
                            if (dev.devInfoExt.getVerUpdateFlag() != 1) return;
                            WAApplication.instance.selectedDevice = dev;
                            Logger2.log("FIRMWARE-UPDATE", "showUpgradeCustomDlg confirm");
                            dev.devStatus.setCancelClick(true);
                            FirmwareDeviceHelper.handleDevice(dev);
                            WAApplication.isMulticastBlocked = true;
                            Intent it0 = new Intent(c, com.zentalia.ota.view.DeviceUpgradeActivity.class);
                            c.startActivity(it0);
                            AppFirstTimeSessions.saveAutoShowUpgradeDlg(false);
                            DevicePrefs.Companion.saveVersion(dev.uuid, newVersion);
                        }

                        @Override
                        public void onCancel() {
                            upgradeDialog = null;
                            Logger2.log("FIRMWARE-UPDATE", "showUpgradeCustomDlg cancel");
                            AppFirstTimeSessions.saveAutoShowUpgradeDlg(false);
                        }
                    });
                    upgradeDialog.setContent(newVersion, remark, deviceItem.devStatus.project);
                    upgradeDialog.show();
                }
            }
        });
    }

    private void onZipCodeClick() {

    }

    /**
     * Switching off saves the current window as "start-end" for the device's uuid before
     * disabling, so switching on later can restore it. Both replies re-query the properties so the
     * switch reflects the device. Switching on goes to startSilenceUpgrade.
     */
    private void onSilenceUpgradeToggled(boolean isChecked, Switch switchBtn) {
        if (!isChecked) {
            SilenceUpgradeStore.getInstance().saveLastUpgradeTime(silenceStartTime + "-" + silenceEndTime, WAApplication.instance.selectedDevice.uuid);
            SilenceUpgradeScheduler.disableSilenceUpgrade(WAApplication.instance.selectedDevice, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {
                    refreshDeviceProperties(true);
                    Logger2.log("MUZO-UI", "cancel silence upgrade failde");
                }

                @Override
                public void onSuccess(Object result) {
                    refreshDeviceProperties(true);
                    Logger2.log("MUZO-UI", "cancel silence upgrade successful");
                }
            });
        } else {
            startSilenceUpgrade();
        }
    }

    private void initExtras() {

    }

    /**
     * Colors the header, title and status bar from ThemeColors. customHeaderTheme uses the toolbar
     * color and a window background, either a solid color or the launch image; otherwise dialog
     * colors are used with an overlay behind the content. Status bar padding is applied to the
     * content view in both branches.
     */
    private void applyTheme() {
        if (AppConfig.customHeaderTheme) {
            if (headerView != null)
                headerView.setBackgroundColor(ThemeColors.toolbarColor);
            if (titleView != null)
                titleView.setTextColor(ThemeColors.surfaceColor);
            StatusBarUtils.setStatusBarPadding(getWindow().getDecorView().findViewById(android.R.id.content), true);
            StatusBarUtils.setStatusBarColor(this, true, ThemeColors.toolbarColor);
            Drawable def;
            if (AppConfig.solidBackground) {
                def = new ColorDrawable(ThemeColors.backgroundColor);
            } else {
                def = WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an);
            }
            if (def != null)
                getWindow().setBackgroundDrawable(def);
        } else {
            if (headerView != null)
                headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);
            if (titleView != null)
                titleView.setTextColor(ThemeColors.dialogTextColor);
            StatusBarUtils.setStatusBarPadding(getWindow().getDecorView().findViewById(android.R.id.content), true);
            StatusBarUtils.setStatusBarColor(this, true, ThemeColors.dialogBackgroundColor);
            if (contentLayout != null)
                contentLayout.setBackgroundColor(ThemeColors.overlayColor);
        }
        DeviceItem d = WAApplication.instance.selectedDevice;
        listView.setDivider(new ColorDrawable(WAApplication.appResources.getColor(R.color.color_9B9B9B)));
        listView.setDividerHeight(1);
        Drawable img = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        img = ResourceUtils.wrapDrawable(img);
        // The back icon is wrapped and then tinted with a color state list built from
        // listTextColor and listDividerColor.
        img = ResourceUtils.tintDrawable(img, ResourceUtils.createColorStateList(ThemeColors.listTextColor, ThemeColors.listDividerColor));
        if (img != null && backButton != null)
            backButton.setBackground(img);
        // compactHeader re-lays out the back area at the left edge with the width_5 margin and the
        // title to its right with the width_10 margin, both vertically centered.
        if (AppConfig.compactHeader) {
            View backView = headerView.findViewById(R.id.rl_back);
            if (backView != null) {
                RelativeLayout.LayoutParams mPIconLy = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mPIconLy.addRule(RelativeLayout.CENTER_VERTICAL);
                mPIconLy.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mPIconLy.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_5);
                backView.setLayoutParams(mPIconLy);
            }
            View v2 = headerView.findViewById(R.id.vtitle);
            if (v2 != null) {
                RelativeLayout.LayoutParams mPIconLy2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mPIconLy2.addRule(RelativeLayout.CENTER_VERTICAL);
                mPIconLy2.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
                mPIconLy2.addRule(RelativeLayout.RIGHT_OF, R.id.rl_back);
                v2.setLayoutParams(mPIconLy2);
            }
        }
    }

    /**
     * Runs after applyTheme, so the divider (color_3f3f3f, height 2) below replaces the one
     * applyTheme set, as does the global background with the custom header theme. The title is
     * upper-cased.
     */
    private void setupViews() {
        applyTheme();
        String title = ResourceUtils.getString("devicelist_Speaker_Info");
        titleView.setText(title.toUpperCase());
        if (contentLayout != null && AppConfig.customHeaderTheme)
            contentLayout.setBackgroundDrawable(ResourceUtils.getDrawableByName(WAApplication.instance, 0, "global_backgound"));
        listView.setDivider(new ColorDrawable(resources.getColor(R.color.color_3f3f3f)));
        listView.setDividerHeight(2);
    }

    /**
     * Keys are (byte) row types, read back in buildInfoList with the same cast. Several labels are
     * fixed text (IP, SSID, UUID, MAC, Serial Number) rather than resource strings.
     */
    private void fillLabels(Map map) {
        String auto_upgrade = ResourceUtils.getString("devicelist_Automatic_Upgrade");
        String upgrade_time_selection = ResourceUtils.getString("devicelist_Upgrade_Time_Selection");
        String speaker_name = ResourceUtils.getString("devicelist_Speaker_Name");
        String wifi_firmware = ResourceUtils.getString("devicelist_Firmware_Version");
        String wifi_hardware = ResourceUtils.getString("devicelist_Hardware_Version");
        String wifi_ip = ResourceUtils.getString("devicelist_Ethernet_IP");
        String language = ResourceUtils.getString("devicelist_Audio_Prompts_Language");
        String password = ResourceUtils.getString("devicelist_Wi_Fi_password");
        String set_password = ResourceUtils.getString("devicelist_Add_Password_Protection");
        String restore = ResourceUtils.getString("devicelist_Restore_Factory_Settings");
        String labelSpeaker = ResourceUtils.getString("devicelist_Wi_Fi_Status");
        String personal_hotspot = ResourceUtils.getString("devicelist_Personal_Hotspot");
        String need_hide_ssid = ResourceUtils.getString("devicelist_Need_Hide_SSID");
        ResourceUtils.getString("devicelist_ZipCode");
        String build_timestamp = ResourceUtils.getString("devicelist_Build_Date");
        String wifi_signal = ResourceUtils.getString("devicelist_Wi_Fi_Strength");
        String network_autoplay = ResourceUtils.getString("devicelist_Networked_automatic_playback");
        String versionName = ResourceUtils.getString("setting_Ver");
        String config_dns = ResourceUtils.getString("Configure DNS");
        String check_updates = ResourceUtils.getString("devicesetting_check_for_updates");
        String reboot = ResourceUtils.getString("NewDeviceList_Reboot");

        map.put((byte) 0, speaker_name);
        map.put((byte) 13, wifi_signal);
        map.put((byte) 3, wifi_firmware);
        map.put((byte) 2, wifi_hardware);
        map.put((byte) 6, wifi_ip);
        map.put((byte) 9, language);
        map.put((byte) 5, "IP");
        map.put((byte) 10, password);
        map.put((byte) 21, set_password);
        map.put((byte) 11, restore);
        map.put((byte) 8, labelSpeaker);
        map.put((byte) 1, "SSID");
        map.put((byte) 15, personal_hotspot);
        map.put((byte) 14, need_hide_ssid);
        map.put((byte) 4, "UUID");
        map.put((byte) 23, "Serial Number");
        map.put((byte) 7, build_timestamp);
        map.put((byte) 12, "MAC");
        map.put((byte) 18, network_autoplay);
        map.put((byte) 22, versionName);
        map.put((byte) 24, config_dns);
        map.put((byte) 25, check_updates);
        map.put((byte) 26, reboot);
        // Labels 19 and 20 are added under the same flag that makes buildInfoList build those
        // rows.
        if (AppConfig.silenceUpgradeEnabled) {
            // Automatic upgrade labels
            map.put((byte) 19, auto_upgrade);
            map.put((byte) 20, upgrade_time_selection);
        }
    }

    /**
     * Check to see if the device is in BETA program
     */
    private void checkDeviceInBeta() {
        // The device is read once, so the reply is matched against this device's firmware even if
        // the selection changes before it arrives. Errors are only logged.
        final DeviceItem dItem = WAApplication.instance.selectedDevice;
        ApiRequest.INSTANCE.checkBetaList(dItem).subscribe(v -> {
            parseBetaResult(dItem, v);
        }, v1 -> {
            logBetaCheckError(v1);
        });
    }

    /**
     * A null device gives null. A mask that fails hasLanguageBit returns devStatus.language
     * unchanged, and with both override flags set the result is "EN_US". Otherwise the language is
     * upper-cased when MenuBarUtils.hasLanguage finds any of languages 1, 2, 3, 5, 6, 7 or 8 in
     * the mask, and it is returned as stored when none match.
     */
    private String getLanguageLabel(DeviceItem dItem) {
        if (dItem == null) {
            return null;
        }

        DeviceProperty ds = dItem.devStatus;
        String language = ds.language;

        {
            if (!hasLanguageBit(ds.languages)) {
                return language;
            }

            if (AppConfig.languageOverride && AppConfig.englishPromptOnly) {
                language = "en_us";
                language = language.toUpperCase();
                return language;
            }

            MenuBarCapability cap = new MenuBarCapability(dItem.devStatus.languages);
            if (MenuBarUtils.hasLanguage(cap, 1)) {
                language = language.toUpperCase();
            } else if (MenuBarUtils.hasLanguage(cap, 2)) {
                language = language.toUpperCase();
            } else if (MenuBarUtils.hasLanguage(cap, 3)) {
                language = language.toUpperCase();
            } else if (MenuBarUtils.hasLanguage(cap, 5)) {
                language = language.toUpperCase();
            } else if (MenuBarUtils.hasLanguage(cap, 6)) {
                language = language.toUpperCase();
            } else if (MenuBarUtils.hasLanguage(cap, 7)) {
                language = language.toUpperCase();
            } else if (MenuBarUtils.hasLanguage(cap, 8)) {
                language = language.toUpperCase();
            }

            return language;
        }

    }

    /**
     * Reset the flags that hide the Wi-Fi status rows
     */
    private void resetBetaFlags() {
        hideMode = false;
        hideModeAlt = false;
    }

    /**
     * Refresh device property
     *
     * @param showLoading show loading animation when first load device property
     */
    private void refreshDeviceProperties(boolean showLoading) {
        DeviceItem item = WAApplication.instance.selectedDevice;
        if (item == null)
            return;

        if (showLoading) {
            showLoading(30000);
        }

        // isMuzoProject is recomputed on each refresh from the device's project.
        isMuzoProject = DeviceProperty.isMUZOHomeProject(item.project);
        if (!StringUtils.isBlank(item.pendSlave) && item.pendSlave.equals("slave")) {
            // A slave with no wmrm_version and an IP in 10.10.10.x is queried through its router's
            // DeviceItem (looked up by item.Router), with the slave passed as originItem. Other
            // slaves show their cached devStatus without a query, and taps stay disabled.
            if (TextUtils.isEmpty(item.devStatus.wmrm_version) && item.IP.startsWith("10.10.10."))
                queryDeviceProperty(UpnpDeviceManager.getInstance().getDeviceItemByUuid(item.Router), item);
            else {
                propertyLoaded = false;
                hideLoading();
                buildInfoList(item.devStatus);
            }
        } else {
            // Non-slaves, including devices with a blank pendSlave, are queried directly.
            queryDeviceProperty(item, null);
        }
    }

    /**
     * Applies the last saved window for this device again. If none is saved, or applying it fails,
     * the silent-upgrade page opens so a time can be chosen. Success re-queries the properties
     * with loading shown.
     */
    private void startSilenceUpgrade() {
        DeviceItem dItem = WAApplication.instance.selectedDevice;
        String silenceTime = SilenceUpgradeStore.getInstance().getLastUpgradeTime(dItem.uuid);
        if (StringUtils.isBlank(silenceTime)) {
            openSilenceUpgradePage();
            return;
        }

        SilenceUpgradeScheduler.applyUpgradeRange(dItem, silenceTime, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                Logger2.log("MUZO-UI", "silence upgrade failed");
                openSilenceUpgradePage();
            }

            @Override
            public void onSuccess(Object result) {
                Logger2.log("MUZO-UI", "silence upgrade successful");
                refreshDeviceProperties(true);
            }
        });
    }

    /**
     * Only a master device with getVerUpdateFlag() == 1 gets the in-app upgrade prompt. With
     * useOtaChangelog, the URL template comes from the project config key check_ota_url, and an
     * empty value ends here with nothing shown; otherwise checkFirmwareUpdate runs. Every other
     * device is sent DeviceSettingAction.startCheckUpdate.
     */
    void checkUpgrade(DeviceItem dItem) {
        if (dItem.devInfoExt.getVerUpdateFlag() == 1 && "master".equals(dItem.pendSlave)) {
            if (AppConfig.useOtaChangelog) {
                String url = new ProjectConfigReader().getString("check_ota_url");
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                showFirmwareChangelog(WAApplication.instance.selectedDevice, url);
            } else {
                checkFirmwareUpdate(dItem);
            }
        } else {
            DeviceSettingAction.startCheckUpdate(WAApplication.instance.selectedDevice);
        }
    }

    /**
     * The target version comes from NewVer, falling back to the current firmware when NewVer
     * formats to empty or "0". mcu_ver_new is added after a dot unless it is empty or "0", so "7"
     * gives "<version>.7" and "0" gives just the version. The URL template takes the version and
     * then the beta part as its two format arguments. Every outcome ends in showUpgradeMessage,
     * and failures or unparsable replies pass an empty what's-new text.
     */
    private void showFirmwareChangelog(final DeviceItem device, String url) {
        String ver_new_new = FirmwareNameHelper.formatVersion(device.devStatus.NewVer);
        String betaVer = device.devStatus.mcu_ver_new;
        if (TextUtils.isEmpty(ver_new_new) || ver_new_new.equals("0")) {
            ver_new_new = FirmwareNameHelper.formatVersion(device.devStatus.firmware);
        }
        betaVer = TextUtils.isEmpty(betaVer) || betaVer.equals("0") ? "" : betaVer;
        String url2 = String.format(url, ver_new_new, betaVer);
        Logger2.log("MUZO-UI", "AboutDeviceActivity getFWUpdateChangeLog url: " + url2);
        final String final_ver_new_new = ver_new_new;
        final String final_betaVer = betaVer;
        final String firmware = final_ver_new_new + (StringUtils.isBlank(final_betaVer) ? "" : ("." + final_betaVer));
        DeviceSettingAction.sendUrl(device, url2, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                Logger2.log("MUZO-UI", "AboutDeviceActivity getFWUpdateChangeLog request failed: " + e.getLocalizedMessage());
                showUpgradeMessage(device, firmware, "");
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                if (result != null && result instanceof ApiResponse) {
                    ApiResponse apiResult = (ApiResponse) result;
                    Logger2.log("MUZO-UI", "AboutDeviceActivity getFWUpdateChangeLog success: " + apiResult.body);

                    RootResultItem resultItem = GsonUtil.parseJsonToBean2(apiResult.body, RootResultItem.class);
                    if (resultItem == null) {
                        Logger2.log("MUZO-UI", "AboutDeviceActivity getFWUpdateChangeLog failed: resultItem== null");
                        showUpgradeMessage(device, firmware, "");
                        return;
                    }
                    String currentCountry = Locale.getDefault().getCountry();
                    String currentLanguage = Locale.getDefault().getLanguage();
                    Logger2.log("MUZO-UI", "AboutDeviceActivity current Country:" + currentCountry + ", language: " + currentLanguage);
                    // Changelog and note maps are keyed by language-country from the default
                    // locale, for example "en-US". Only the first map of each list is consulted.
                    String key = currentLanguage + "-" + currentCountry;
                    List<Map<String, String>> changelog = resultItem.getChangelog();
                    String changelogString = "";
                    if (changelog != null && changelog.size() > 0) {
                        changelogString = changelog.get(0).get(key);
                    }
                    List<Map<String, String>> note = resultItem.getNote();
                    String noteString = "";
                    if (note != null && note.size() > 0) {
                        noteString = note.get(0).get(key);
                    }
                    // The changelog and the note are joined with a blank line between them.
                    String buffer = changelogString + "\r\n\r\n" + noteString;
                    showUpgradeMessage(device, firmware, buffer);

                } else {
                    Logger2.log("MUZO-UI", "AboutDeviceActivity getFWUpdateChangeLog result other failed");
                    showUpgradeMessage(device, firmware, "");
                }
            }
        });
    }

    /**
     * DeviceUpgradeActivity here resolves to this package's class. showUpgradeDialog names the
     * com.zentalia.ota one explicitly. Confirm also closes this screen.
     */
    private void showUpgradeMessage(final DeviceItem device, String version, String whatsNew) {
        MessageDlgItem msgItem = new MessageDlgItem();
        msgItem.activity = hostActivity;
        msgItem.title = ResourceUtils.getString("devicelist_Find_new_version") + "\n" + version;
        msgItem.message = whatsNew;
        msgItem.btnConfimText = ResourceUtils.getString("devicelist_Upgrade");
        msgItem.btnConfimColor = ThemeColors.selectedTextColor;
        msgItem.message_gravity = Gravity.LEFT;
        msgItem.btnCancelColor = msgItem.btnConfimColor;
        msgItem.btnCancelText = ResourceUtils.getString("devicelist_Not_now");

        // MessageDialogManager shows the dialog, and both buttons close it with dismissCurrent.
        // Confirm sets setCancelClick(true) on the device and passes the device to
        // FirmwareDeviceHelper before opening the upgrade page.
        MessageDialogManager.showMessageDialog(msgItem, new MessageDialog.MessageDialogCallback() {
            @Override
            public void onOptionClick() {
                Logger2.log("MUZO-UI", "AboutDeviceActivity showUpgradeCustomDlg confirm");
                MessageDialogManager.dismissCurrent();
                device.devStatus.setCancelClick(true);
                FirmwareDeviceHelper.handleDevice(device);
                startActivity(new Intent(AboutDeviceActivity.this, DeviceUpgradeActivity.class));
                finish();
                overridePendingTransition(0, R.anim.push_right_out);
            }

            @Override
            public void onCancelClick() {
                Logger2.log("MUZO-UI", "AboutDeviceActivity showUpgradeCustomDlg cancel");
                MessageDialogManager.dismissCurrent();
            }
        });
    }

    /**
     * Creates upgradeDialog on first use, since showUpgradeDialog shows nothing without it; newFw
     * is the target version the device reports. For projects that DeviceProperty.isMUZOHomeProject
     * accepts, the cloud is asked first by current version so its release notes can be shown.
     * Other projects get the dialog at once with empty notes.
     */
    private void checkFirmwareUpdate(DeviceItem deviceItem) {
        if (upgradeDialog == null)
            upgradeDialog = new UpgradeDialog(hostContext);
        String currentFw = FirmwareNameHelper.formatVersion(deviceItem.devStatus.firmware);
        String newFw = FirmwareNameHelper.getNewVersion(deviceItem);
        if (DeviceProperty.isMUZOHomeProject(deviceItem.project)) {
            ApiRequest.INSTANCE.checkFwVersionByVersion(deviceItem, currentFw).as(RxLife.as(listView)).subscribe((v) -> {
                onFwVersionChecked(deviceItem, newFw, v);
            }, (v1 -> {
                onFwVersionCheckError(deviceItem, newFw, v1);
            }));
        } else {
            showUpgradeDialog(hostContext, deviceItem, newFw, "");
        }
    }

    private void onFwVersionChecked(DeviceItem dev, String newFw, String result) {
        Logger2.debug("FIRMWARE-UPDATE", "checkFwVersion:respJson=" + result);
        CheckFWResp resp = GsonUtils.fromJson(result, CheckFWResp.class);
        Logger2.debug("FIRMWARE-UPDATE", "checkFwVersion:resp=" + resp);
        // Any unusable answer falls back to the device's newFw with no notes: a null response, a
        // non-zero code, an empty result list, a null or non-zero first result, newOta "no", or a
        // cloud version that does not contain newFw. Example: newFw "1.2" passes with cloud
        // version "v1.2.3" but not with "v1.3.0".
        if (resp == null || resp.getCode() != 0 || resp.getResult() == null || resp.getResult().isEmpty()) {
            showUpgradeDialog(hostContext, dev, newFw, "");
            return;
        }
        CheckFWResp.Result r = resp.getResult().get(0);
        if (r == null || r.getCode() != 0) {
            showUpgradeDialog(hostContext, dev, newFw, "");
            return;
        }
        if (TextUtils.equals(r.getNewOta(), "no") || !r.getVersion().contains(newFw)) {
            showUpgradeDialog(hostContext, dev, newFw, "");
            return;
        }
        Logger2.log("FIRMWARE-UPDATE", "云端校验完成提示whatsnew");
        showUpgradeDialog(hostContext, dev, FirmwareNameHelper.formatVersion(r.getVersion()), r.getReleaseNotes());
    }

    /**
     * A failed cloud request still offers the upgrade, using the device-reported version with no
     * notes.
     */
    private void onFwVersionCheckError(DeviceItem dev, String newFw, Throwable err) {
        Logger2.log("FIRMWARE-UPDATE", "checkFwVersion error: " + err.getLocalizedMessage());
        showUpgradeDialog(hostContext, dev, newFw, "");
    }

    /**
     * Started by the success handlers of restore and reboot, one instance each time. As a
     * java.util.Timer, it runs its task on the Timer's own thread, not the UI thread.
     */
    final class RebootPollTimer extends Timer {
        AtomicInteger attemptCount = new AtomicInteger(0);
        String uuid;
        final int maxAttempts = 3;

        public RebootPollTimer(String uuid) {
            super();
            this.uuid = uuid;
        }

        public void start() {
            // Fires at once and then every 3000 ms. Ticks 1 and 2 read the device (by uuid) again.
            // Tick 3, about 6 s after start, hides the loading view, posts RefreshEvent and
            // finishes the screen.
            scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    final int v = attemptCount.addAndGet(1);
                    if (v >= maxAttempts) {
                        // Inside the TimerTask this resolves to TimerTask.cancel(), which stops
                        // the task; the Timer itself is cancelled on the next line.
                        cancel();
                        RebootPollTimer.this.cancel();
                        hideLoading();
                        postRefreshEvent();
                        finishWithAnimation();
                    } else {
                        // Asks the device manager to re-read the device by uuid; the tick does not
                        // wait for the result.
                        WAApplication.deviceManager.refreshDevice(uuid);
                    }
                }
            }, 0, 3000);
        }
    }

    /**
     * originItem is non-null only for the router-proxied slave query. The callback keeps
     * deviceItem, whose cached devStatus is shown if the query fails. A null deviceItem returns
     * without any callback.
     */
    private void queryDeviceProperty(DeviceItem deviceItem, DeviceItem originItem) {
        if (deviceItem == null) return;

        DeviceSettingAction.refreshProperty(deviceItem, originItem, new PropertyLoadCallback(this, deviceItem));
    }
}
