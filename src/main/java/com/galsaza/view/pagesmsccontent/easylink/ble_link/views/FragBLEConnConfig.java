/*
 * Drives the Bluetooth LE stage of adding a speaker. On resume it sends the phone's current Wi-Fi
 * name and saved password to the BLE device, then waits for the speaker to appear on the network.
 * Two java.util.Timer tasks each bound a wait to 90 s: the link timer runs until the device
 * reports its IP and UUID, then the check timer polls the UPnP and slave device lists for that
 * UUID. The outcomes handled here are posted to resultHandler, where message 2 opens
 * FragBLEConnSuccess and message 3 opens FragBLEConnFailed with the errorCode and errorMessage set
 * by setErrorMessage. The infoSent, checkIp and checkUuid fields let a resumed fragment go
 * straight back to the device check.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.lp.ble.entity.BleDevice2;
import com.lp.ble.manager.BLEConnectApResult;
import com.lp.ble.manager.ConnectCallback;
import com.lp.ble.manager.LpBleServiceManager;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.custom_view.RaceLamp;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import ble.event.ReportPayloads;

import config.AppConfig;
import config.ThemeColors;

import app.resources3.ResourceUtils;

import logging.Logger2;

import storage.PasswordStore;

@TargetApi(21)
public class FragBLEConnConfig extends FragEasyLinkBackBase {
    private final String logTag = "FragBLEConnConfig ";
    /**
     * Set through setBleDevice before the page is shown. connectWifi does nothing while it is
     * null, and it is passed on to the failure page so a retry can reuse it.
     */
    private BleDevice2 bleDevice;
    private View rootView;
    private ImageView tipImage;
    private TextView connectingText;
    private TextView warningText;
    Button cancelButton;
    private TextView hintText;
    private Handler mainHandler = new Handler();
    /**
     * Set on the first call to connectWifi and not cleared anywhere in this class, so one fragment
     * instance sends at most one connectWifi request, even though startConnect runs on every
     * resume.
     */
    private boolean connectRequested = false;
    private Timer linkTimer;
    /**
     * Taken around writes of infoSent, and around the writes of checkIp and checkUuid in
     * onInfoSent, so that repeated success results start only one device check.
     */
    private ReentrantLock stateLock = new ReentrantLock();
    /**
     * Source of saved Wi-Fi passwords. It is created in initView, so connectWifi relies on
     * onCreateView having run before onResume.
     */
    private PasswordStore progressDialog = null;
    /**
     * Stops startConnect from entering connectWifi twice; onInfoSent and onConnectError clear it
     * again.
     */
    private boolean connectInProgress = false;
    /**
     * True once the device has reported its IP and UUID. From then on onResume restarts the device
     * check instead of the link timer.
     */
    private boolean infoSent;
    /**
     * Filled by setErrorMessage and handed to FragBLEConnFailed. It stays empty for codes that
     * have no mapped text, such as 0.
     */
    private String errorMessage = "";
    private int errorCode = 0;
    private String checkIp;
    private String checkUuid;
    /**
     * Built without a Looper argument, so it handles messages on the looper of the thread that
     * created the fragment. Only what 2 (success) and 3 (failure) do anything. Both check
     * getActivity() and isAdded() first, because timer threads can post after the fragment has
     * been detached, when getActivity() would be null.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what != 2) {
                if (what == 3 && getActivity() != null && isAdded()) {
                    FragBLEConnFailed fragBleConnFailed = new FragBLEConnFailed();
                    fragBleConnFailed.setBleDevice(bleDevice);
                    fragBleConnFailed.setErrorMessage(errorMessage);
                    fragBleConnFailed.setErrorCode(errorCode);
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragBleConnFailed, true);
                    return;
                }
                return;
            } else if (getActivity() == null || !isAdded()) {
                return;
            } else {
                // Closes the BLE connection before showing the success page; the failure branch
                // above does not disconnect.
                LpBleServiceManager.getInstance().disconnect();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(new FragBLEConnSuccess(), true);
                return;
            }
        }
    };
    private Timer checkTimer;

    int pendingState = 0;

    /**
     * Cancelling and then nulling the field lets a later start create a new Timer, because a
     * cancelled java.util.Timer cannot schedule tasks again.
     */
    private void stopCheckTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    private void stopLinkTimer() {
        if (linkTimer != null) {
            linkTimer.cancel();
            linkTimer = null;
        }
    }

    /**
     * Resets app services, blocks the calling thread for 3 s and broadcasts the uuid and ip. It
     * then polls every 1 s, starting after 500 ms, until the uuid shows up in UpnpDeviceManager
     * or, failing that, in WASlaveListDeviceManager, or until 90 s have passed. onResume runs it
     * on its own Thread.
     */
    private void startDeviceCheck(String ip, final String uuid) {
        Logger2.info("BLE-SETUP", logTag + "check the device after BLE, MAX time is 90s");
        Logger2.info("BLE-SETUP", logTag + "BLE-setup check ip " + ip + ", uuid " + uuid);
        WAApplication.resetAllServices();
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

		// Announce the new device's uuid and ip
		Intent intent = new Intent("LOCAL_ONLINE_NOTIFY_DEVICE");
		intent.putExtra("uuid", uuid);
		intent.putExtra("ip", ip);
		if (getActivity() != null)
			getActivity().sendBroadcast(intent);

        // Cancels any earlier polling task before the field is replaced, so only one check runs at
        // a time.
        if (null != checkTimer) {
            checkTimer.cancel();
        }
        final long start = System.currentTimeMillis();
        checkTimer = new Timer();
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Example: with start at t, runs happen at about t+0.5 s and then once a second.
                // The run near t+90.5 s sees more than 90 000 ms elapsed and reports that the
                // device was not found.
                if (now - start > 90 * 1000) {
                    Logger2.info("BLE-SETUP", logTag + "BLE-setup check timeout");
                    onDeviceNotFound();
                    if (AppConfig.statisticsEnabled) {
                        StatisticManager.getInstance().ReportRecord_now("ERROR", "WiFiTimeout", null);
                    }
                } else {
                    // A hit in either list selects the device on LinkDeviceAddActivity and calls
                    // onConnectSuccess, which cancels this timer so that success is reported once.
                    DeviceItem device = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
                    if (device != null) {
                        Logger2.info("BLE-SETUP", logTag + "BLE-setup is successful");
                        if (getActivity() == null) {
                            return;
                        }
                        ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(device);
                        if (AppConfig.statisticsEnabled) {
                            StatisticManager.getInstance().ReportRecord_now("ERROR", "WiFiConnected", null);
                        }
                        onConnectSuccess();
                    } else {
                        DeviceItem slave = WASlaveListDeviceManager.getInstance().getDeviceByUuid(uuid);
                        if (null != slave) {
                            if (getActivity() == null) {
                                return;
                            }
                            ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(slave);
                            if (AppConfig.statisticsEnabled) {
                                StatisticManager.getInstance().ReportRecord_now("ERROR", "WiFiConnected", null);
                            }
                            onConnectSuccess();
                        }
                    }
                }
            }
        }, 500, 1000);
    }

    /**
     * Stops polling and posts message 3. errorCode and errorMessage keep their current values,
     * which are 0 and empty unless an error was set earlier, so the failure page takes the non-BLE
     * retry route.
     */
    private void onDeviceNotFound() {
        Logger2.warn("BLE-SETUP", logTag + "cannot found the speaker");
        if (getActivity() == null) {
            return;

        }
        stopCheckTimer();
        resultHandler.sendEmptyMessage(3);
    }

    /**
     * Records the success time when statistics are enabled and stops polling. It posts message 2
     * only after a 3 s delay.
     */
    private void onConnectSuccess() {
        if (AppConfig.statisticsEnabled) {
            BLEConnectModel model = new BLEConnectModel();
            model.setModule("connectWiFiSuccess");
            model.setLevel("INFO");
            model.setPayload(ReportPayloads.buildTimestampJson(System.currentTimeMillis()));
            StatisticManager.getInstance().AddModule(model);
        }
        Logger2.info("BLE-SETUP", logTag + "goto the page of success ");
        stopCheckTimer();
        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultHandler.sendEmptyMessage(2);
            }
        }, 3 * 1000);
    }

    /**
     * Used by every BLE failure result. It clears the in-progress and infoSent flags, records the
     * message for the code, stops the link timer and posts message 3. Example: a password error
     * arrives as code 4, so the failure page gets errorCode 4 and its retry button leads back to
     * password entry.
     */
    private void onConnectError(final int code) {
        Logger2.warn("BLE-SETUP", logTag + "connectBLEDevice:connectError code: " + code);
        connectInProgress = false;
        stateLock.lock();
        infoSent = false;
        stateLock.unlock();
        setErrorMessage(code);
        stopLinkTimer();
        resultHandler.sendEmptyMessage(3);
    }

    /**
     * Called from the BLE success result. infoSent is checked and set under stateLock, so a
     * duplicate success result returns early and does not start a second device check.
     */
    private void onInfoSent(final String ip, final String uuid) {
        if (AppConfig.statisticsEnabled) {
            StatisticManager.getInstance().SetNowOptionDevice(uuid);
        }
        Logger2.info("BLE-SETUP", logTag + "BLE Service send info successfully");
        connectInProgress = false;
        stateLock.lock();
        if (infoSent) {
            stateLock.unlock();
            return;
        }
        infoSent = true;
        checkIp = ip;
        checkUuid = uuid;
        stateLock.unlock();
        stopLinkTimer();
        startDeviceCheck(ip, uuid);
    }

    /**
     * Negative codes leave both fields untouched. Codes 1 to 7 set errorCode and a localized
     * message. A code of 0 or above 7 sets errorCode only, so errorMessage keeps its previous
     * text, which starts out empty.
     */
    private void setErrorMessage(int code) {
        if (code < 0) {
            return;
        }
        this.errorCode = code;
        switch (code) {
            case 1:
                errorMessage = ResourceUtils.getString("BLE_Have_not_scanned__the_specified_SSID");
                break;
            case 2:
                errorMessage = ResourceUtils.getString("BLE_WIFI_connection_timeout");
                break;
            case 3:
                errorMessage = ResourceUtils.getString("BLE_DHCP_timeout");
                break;
            case 4:
                errorMessage = ResourceUtils.getString("BLE_The_password_you_entered_is_incorrect");
                break;
            case 5:
                errorMessage = ResourceUtils.getString("BLE_Unsupported_router_encryption_protocol");
                break;
            case 6:
                errorMessage = ResourceUtils.getString("BLE_Parameter_error");
                break;
            case 7:
                errorMessage = ResourceUtils.getString("BLE_Other_errors");
                break;
            default:
                break;
        }
    }

    /**
     * Runs at once and then every 2 s. The first run more than 90 s after the start cancels the
     * timer and posts message 3. It only detects the timeout; actual results come through the
     * connectWifi callback, which stops this timer.
     */
    private void startLinkTimer() {
        if (null != linkTimer) {
            linkTimer.cancel();
        }
        final long start = System.currentTimeMillis();
        linkTimer = new Timer();
        linkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                if (now - start > 90 * 1000) {
                    Logger2.warn("BLE-SETUP", logTag + "link speaker timeout!");
                    linkTimer.cancel();
                    resultHandler.sendEmptyMessage(3);
                    if (AppConfig.statisticsEnabled) {
                        StatisticManager.getInstance().ReportRecord_now("ERROR", "WiFiTimeout", null);
                    }
                }
            }
        }, 0, 2 * 1000);
    }

    /**
     * Sends the SSID and password over BLE through LpBleServiceManager and maps the callback.
     * Success with JSON code "0" and a non-empty IP and UUID goes to onInfoSent. A non-zero code
     * or OTHER_ERROR becomes code 7, PASSWORD_ERROR becomes code 4, and an exception becomes code
     * 0.
     */
    private void connectWifi() {
        if (bleDevice != null && !connectRequested) {
            connectRequested = true;
            WifiInfo connectionInfo = NetworkUtils3.getWifiInfo();
            // WifiInfo.getSSID may return the name wrapped in double quotes. The device is sent
            // the stripped name, while the password lookup below uses the raw value.
            String ssid = NetworkUtils3.stripQuotes(connectionInfo.getSSID());
            String pwd = progressDialog.getPassword(connectionInfo.getSSID());
            Logger2.info("BLE-SETUP", "ConnectWLAN Name: " + ssid);

            LpBleServiceManager.getInstance().connectWifi(ssid, pwd, "", "", new ConnectCallback() {
                @Override
                public void onFailure(Exception e) {
                    Logger2.info("BLE-SETUP", "ble conn config failed:" + e.getLocalizedMessage());
                    onConnectError(0);
                }

                @Override
                public void onResult(final BLEConnectApResult result, final String msg) {
                    Logger2.info("BLE-SETUP", "LPConnectResult: " + result.name());
                    if (result == BLEConnectApResult.LP_CONNECT_AP_SUCCESS) {
                        try {
                            final JSONObject json = new JSONObject(msg);
                            String code = "";
                            if (json.has("code")) {
                                code = json.getString("code");
                            }
                            if (code.equals("0")) {
                                String ip = "";
                                String uuid = "";

                                if (json.has("IP")) {
                                    ip = json.getString("IP");
                                }
                                if (json.has("UUID")) {
                                    uuid = json.getString("UUID");
                                }
                                // If IP or UUID is missing, or the JSON cannot be parsed, nothing
                                // is reported, and the link timer ends the wait after 90 s.
                                if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(uuid)) {
                                    onInfoSent(ip, uuid);
                                }
                            } else {
                                onConnectError(7);
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    } else if (result == BLEConnectApResult.LP_CONNECT_AP_OTHER_ERROR) {
                        onConnectError(7);
                    } else if (result == BLEConnectApResult.LP_CONNECT_AP_PASSWORD_ERROR) {
                        onConnectError(4);
                    }
                }
            });
        }
    }

    private void startConnect() {
        if (connectInProgress) {
            return;
        }
        connectInProgress = true;
        connectWifi();
    }

    /**
     * Must run after initView, because it uses tipImage and connectingText. It looks up tip4 and
     * btn_cancel again from rootView.
     */
    private void applyTheme() {
        Drawable d = ResourceUtils.getDrawable("deviceaddflow_connectprocess_001_an");
        if (d != null) {
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            tipImage.setImageDrawable(d);
        }

        connectingText.setTextColor(ThemeColors.highlightColor);

        RaceLamp txtTip4 = (RaceLamp) rootView.findViewById(R.id.tip4);
        txtTip4.setColor(ThemeColors.highlightColor);
        Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        btnCancel.setBackground(ResourceUtils.applyTint(ResourceUtils.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2)), ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)));
        btnCancel.setTextColor(ThemeColors.progressColor);
    }

    public void bindSlots() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPrev();
            }
        });
    }

    public void initUtils() {
        initPageView(rootView);
        applyTheme();
    }

    /**
     * Binds the views and their localized texts, creates the PasswordStore that connectWifi reads,
     * shows the header title and hides the next button.
     */
    public void initView() {
        tipImage = (ImageView) rootView.findViewById(R.id.tip1);
        connectingText = (TextView) rootView.findViewById(R.id.tip2);
        warningText = (TextView) rootView.findViewById(R.id.tip3);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        if (null != cancelButton) {
            cancelButton.setText(ResourceUtils.getString("adddevice_Cancel"));
        }
        hintText = (TextView) rootView.findViewById(R.id.tip5);
        if (null != hintText) {
            hintText.setText(ResourceUtils.getString("adddevice_If_you_hear_the_voice_prompt_you_for_an_error__please_go_back_and_retry_"));
        }
        if (null != connectingText) {
            connectingText.setText(ResourceUtils.getString("adddevice_Wait_for_device_to_be_connected_to_Wi_Fi____"));
        }
        if (null != warningText) {
            warningText.setText(ResourceUtils.getString("adddevice_Don_t_operate_the_device_during_the_Wi_Fi_setup__Please_wait_for_the_completion_of_the_set"));
        }
        progressDialog = new PasswordStore(getActivity());
        this.setHeaderTitle(rootView, ResourceUtils.getString("BLE_Please_wait").toUpperCase());
        this.showNextViewInVisible(rootView, false);
        this.showHeaderTitleView(rootView, true);
    }

    public void setBleDevice(BleDevice2 bleDevice) {
        this.bleDevice = bleDevice;
    }

    /**
     * Both the cancel button and the back action end here. Both timers stop, the BLE connection is
     * closed, and the whole activity finishes, not just this page.
     */
    @Override
    public void onClickPrev() {
        super.onClickPrev();
        stopLinkTimer();
        stopCheckTimer();
        Logger2.info("BLE-SETUP", "ClickPrev bleDisconnected");
        LpBleServiceManager.getInstance().disconnect();
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initView assigns the fields that bindSlots and applyTheme (called
        // through initUtils) dereference.
        rootView = inflater.inflate(R.layout.frag_ble_conn_config, null);
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts the 90 s link timeout from zero until the info has been sent;
        // after that the device check is restarted instead.
        startConnect();
        if (infoSent) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startDeviceCheck(checkIp, checkUuid);
                }
            }).start();
        } else {
            startLinkTimer();
        }
    }

    /**
     * The device check stopped here is restarted on resume once the info has been sent.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopLinkTimer();
        stopCheckTimer();
    }
}
