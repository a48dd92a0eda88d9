/*
 * Drives the direct-link setup step, in which the speaker is told over its own hotspot to join a
 * chosen router and the phone then follows it onto that router. When the view is created it sends
 * one connect-to-router request. On success, ConnectApSuccessTask calls connectWifiAfterScan,
 * which either hands the phone's join to WifiConnector2 or falls back to a WifiScanTimerTask
 * polling every 3 s on a Timer thread. A separate loop, deviceCheckTask, asks the device over its
 * hotspot for its connect state and status, retrying once a second within two counters, and moves
 * to the next fragment when it is done. The main-looper handler, scanTimer, connectPending and
 * isPageActive are shared by these paths.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.utils.NetworkUtils3;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.ApConnectAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiConfigApplier;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiConnector2;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.FragEasyLinkNewPhoneConnectRouterZolo;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;

import config.AppConfig;
import config.ThemeColors;

import java.util.Timer;

import logging.Logger2;

import app.resources3.ResourceUtils;

public class FragEasyLinkNetWorkConfig extends FragEasyLinkBackBase {
    private View rootView = null;
    /**
     * Main-thread handler shared by the callbacks and tasks. Timer-thread code posts UI work
     * through it, and both the cancel click and connectToSelectedDevice clear everything queued on
     * it.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private TextView connectTipView;
    private TextView cancelView;
    private TextView backButton;
    /**
     * Replaced with a new Timer on each startWifiScanTimer call. It is cancelled from onDestroy,
     * from the cancel click, and by WifiScanTimerTask itself when it succeeds or times out.
     */
    Timer scanTimer;
    /**
     * Created in initView, so it is null until onCreateView has run; connectWifiAfterScan,
     * connectToSelectedDevice and both scan tasks rely on it.
     */
    WifiConnector wifiConnector;
    /**
     * Captured in onCreateView; ConnectApCallback and connectToSelectedDevice use it to reach the
     * UI thread.
     */
    Activity activity;
    /**
     * One-shot gate for connectAp. It must be set to true through setConnectPending before the
     * view is created, and connectAp clears it so a repeated onCreateView does not resend the
     * request.
     */
    private boolean connectPending;
    /**
     * True from the connect request until navigateToNextStep; deviceCheckTask stops rescheduling
     * itself once it is false.
     */
    private boolean isPageActive;

    /**
     * Used by connectToSelectedDevice. Each of the three outcomes clears linkInProgress and, if
     * the fragment is still attached, sends the flow to the direct-failed step.
     */
    private WifiConnector.ConnectCallback connectCallback = new WifiConnector.ConnectCallback() {
        @Override
        public void onDisconnected(DeviceItem device) {

            LinkDeviceAddActivity.linkInProgress = false;
            Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink setupIsFailed ---disconnected");
            // The flag is cleared before this check, so it is reset even when the fragment has
            // already left its activity.
            if (FragEasyLinkNetWorkConfig.this.getActivity() == null) {
                return;
            }

            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);

        }

        @Override
        public void onConnected(DeviceItem device) {
            Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink connectSelfHandler  connected: " + device.ssidName);

            LinkDeviceAddActivity.linkInProgress = false;

            if (FragEasyLinkNetWorkConfig.this.getActivity() == null) {
                return;
            }

            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);

        }

        @Override
        public void onConnectRejected(DeviceItem device) {
            Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink setupIsFailed ---connectRejected");
            LinkDeviceAddActivity.linkInProgress = false;

            if (FragEasyLinkNetWorkConfig.this.getActivity() == null) {
                return;
            }

            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread so WifiScanTimerTask does not keep running against a destroyed
        // fragment.
        if (scanTimer != null) {
            scanTimer.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused if the view is created again; the setup
        // calls below still run every time.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_link_network_config, null);
        activity = FragEasyLinkNetWorkConfig.this.getActivity();
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Please_wait").toUpperCase());
        initView();
        bindSlots();
        // initUtils themes the views that initView found and starts connectAp, so it has to come
        // after initView.
        initUtils();

        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, false);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    public void initView() {
        connectTipView = (TextView) rootView.findViewById(R.id.connect_tip);
        cancelView = (TextView) rootView.findViewById(R.id.cancel);
        wifiConnector = new WifiConnector(getActivity());

        // The tip is filled only when a scan item was chosen. Its SSID is stored hex-encoded and
        // is decoded for display, then formatted together with the activity's wifiPasswordText.
        if (LinkDeviceAddActivity.selectedApScanItem != null) {
            String tip = ResourceUtils.getString("adddevice_The_speaker____is_trying_to_connect_to____network_");
            tip = String.format(tip, ((LinkDeviceAddActivity) getActivity()).wifiPasswordText, ByteStringUtils.decodeHexString(LinkDeviceAddActivity.selectedApScanItem.SSID));
            connectTipView.setText(tip);
        }
        cancelView.setText(ResourceUtils.getString("adddevice_Cancel"));
    }

    public void bindSlots() {

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops every queued poll, retry and delayed step on the handler and stops the
                // scan Timer before leaving, so none of them fire after the step is abandoned.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                if (scanTimer != null) {
                    scanTimer.cancel();
                }

                if (getActivity() != null) {
                    // Two pops remove two back-stack entries, not just this fragment's.
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        if (backButton != null) {

            if(scanTimer != null){
                scanTimer.cancel();
            }

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FragEasyLinkNetWorkConfig.this.getActivity() != null) {
                        FragEasyLinkNetWorkConfig.this.getActivity().finish();
                    }
                }
            });
        }
    }


    private void connectAp(ApScanItem selectedApScanItem, String password) {
        // Returns unless setConnectPending(true) was called. Clearing the flag sends the request
        // at most once per arming, and raising isPageActive lets the device-check loop run.
        if (!connectPending) {
            return;
        }
        connectPending = false;
        isPageActive = true;

        Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig connectAp 直连通知设备连接路由器");
        setConnectingState(true);
        // The callback keeps the scan item and password so its success path can pass them on to
        // connectWifiAfterScan.
        ApConnectAction.connectDeviceToRouter(WAApplication.instance.selectedDevice, selectedApScanItem, password, new ConnectApCallback(this, selectedApScanItem, password));
    }

    final void connectToSelectedDevice() {
        // May be called from handler callbacks and delayed tasks, so the work is moved to the UI
        // thread and skipped if the fragment has been detached.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (getActivity() == null || !isAdded()) {
                    return;
                }

                DeviceItem device = WAApplication.instance.selectedDevice;
                ResourceUtils.getString("wifi_switch_to_start");
                String deviceName = device.Name;
                ResourceUtils.getString("adddevice_Please_wait");
                wifiConnector.setPromptForPassword(false);
                wifiConnector.setCallback(connectCallback);
                // The connector is set up with no password prompt and with connectCallback before
                // connect, so the result comes back through that callback.
                wifiConnector.connect(device);

                // Once the reconnect has started, every pending handler task is removed, including
                // queued deviceCheckTask polls and delayed retries.
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    public void setConnectPending(boolean connectPending) {
        this.connectPending = connectPending;
    }

    final void setConnectingState(boolean connecting) {
    }

    /**
     * Acts on the device's connect-state text. PAIRFAIL ends the flow at the direct-failed step,
     * OK moves on to queryDeviceStatus for the assigned IP, and any other value schedules
     * deviceCheckTask again in 1 s.
     */
    private void handleConnectState(String result) {

        if (getActivity() == null) {
            return;
        }

        //连接过程失败就退出这个flow进入到失败页面，不需要再去查询设备的IP
        if (result.equals("PAIRFAIL")) {
            Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig getConnectState为PAIRFAIL, 密码错误");
            LinkDeviceAddActivity.linkInProgress = false;
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
            return;
        } else if (result.equals("OK")) {
            Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig getConnectState为OK, 设备已连上wifi，准备从getStatusEx获取分配到的IP");
            queryDeviceStatus();
        } else {
            Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig getConnectState还没有最终结果，继续查");
            handler.postDelayed(deviceCheckTask, 1000);
        }
    }

    /**
     * Counters for deviceCheckTask, both starting at 1 and never reset. connectStateChecks counts
     * queries made over the hotspot; noDeviceCount counts passes that find the phone off it.
     */
    private int connectStateChecks = 1;
    private int noDeviceCount = 1;

    /**
     * One pass of the device-check loop. It is rescheduled by itself and by every retry path of
     * queryConnectState and queryDeviceStatus, so the two counters bound the whole loop.
     */
    Runnable deviceCheckTask = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once the fragment is detached or navigateToNextStep has run.
            if (getActivity() == null || !isPageActive) {
                return;
            }

            Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig 判断是否还是设备热点");

            if (!WifiConnector.isConnectedToSsid(WAApplication.instance, LinkDeviceAddActivity.savedPassword)) {
                Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig 已不再连接设备热点,noDevSearchTimes:" + noDeviceCount);
                // Trace: noDeviceCount goes 1, 2, ... 9 with a 1 s retry each time, and the pass
                // that finds it at 10 moves on, so there are nine retries before giving up.
                if (noDeviceCount < 10) {
                    noDeviceCount = noDeviceCount + 1;
                    handler.postDelayed(deviceCheckTask, 1000);
                } else {
                    navigateToNextStep();
                    return;
                }
            } else {
                Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig 仍然连接设备热点");
                // connectStateChecks is raised before each query, so queries run for values 1 to
                // 10 and the eleventh on-hotspot pass moves on instead.
                if (connectStateChecks > 10) {
                    Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点查询getConnectStatus以及getStatusEx已经超过10次，直接跳转到下一页");
                    navigateToNextStep();
                    return;
                } else {
                    Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState获取设备连接状态");
                    connectStateChecks = connectStateChecks + 1;
                    queryConnectState();
                }
            }
        }
    };

    private void queryConnectState() {
        // Both a failed request and an empty reply go back through deviceCheckTask after 1 s
        // rather than retrying directly, so each retry is counted.
        ApConnectAction.getConnectState(NetworkUtils3.deviceApIp(), new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);

                Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState失败，重新查: " + e.getMessage());
                handler.postDelayed(deviceCheckTask, 1000);
            }

            @Override
            public void onSuccess(Object model) {
                super.onSuccess(model);
                if (model == null) {
                    // A null reply is routed through onFailure so it gets the same 1 s retry.
                    this.onFailure(new Exception("error"));
                    return;
                }
                String responseString = ((ApiResponse) model).body;
                if (StringUtils.isBlank(responseString)) {
                    Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState responseItem.body为空，重新查");
                    handler.postDelayed(deviceCheckTask, 1000);
                } else {
                    Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState成功,状态为：" + responseString);
                    handleConnectState(responseString);
                }
            }
        });
    }

    /**
     * A 20 s countdown whose ticks do nothing; when it finishes while the fragment is attached, it
     * goes straight to the next step.
     */
    private CountDownTimer timeoutTimer = new CountDownTimer(20000, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {

            if (getActivity() == null) {
                return;
            }

            Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig wlanConnectApEx超时");
            navigateToNextStep();
        }
    };

    private void queryDeviceStatus() {

        DeviceSettingAction.fetchDeviceProperty(NetworkUtils3.deviceApIp(),false, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onFailure(Throwable error) {
                Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig getStatusEx失败:" + error.getMessage());
                handler.postDelayed(deviceCheckTask, 1000);
            }

            @Override
            public void onSuccess(String responseString, DeviceProperty property) {
                if (getActivity() == null) {
                    return;
                }
                if (property == null || StringUtils.isBlank(property.apcli0) || StringUtils.isBlank(property.ssid) || StringUtils.isBlank(property.upnp_uuid)) {
                    handler.postDelayed(deviceCheckTask, 1000);
                } else {
                    Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig getStatusEx成功, IP:" + property.apcli0 + ", ssid:" + property.ssid + ", upnpuuid:" + property.upnp_uuid);
                    if (property.apcli0.equals("0.0.0.0")) {
                        //可能要多几次这里？
                        handler.postDelayed(deviceCheckTask, 1000);
                    } else {
                        // The uuid is saved on the activity class for later steps before moving
                        // on.
                        LinkDeviceAddActivity.lastUpnpUuid = property.upnp_uuid;
                        navigateToNextStep();
                    }
                }
            }
        });
    }

    private void navigateToNextStep() {
        // Clearing isPageActive first makes any deviceCheckTask still queued return at once. The
        // next fragment gets the stored device name and scan item.
        isPageActive = false;
        FragEasyLinkNewPhoneConnectRouterZolo nextFrag = new FragEasyLinkNewPhoneConnectRouterZolo();
        nextFrag.setDeviceName(LinkDeviceAddActivity.lastDeviceName);
        nextFrag.setSelectedApScanItem(LinkDeviceAddActivity.selectedApScanItem);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(nextFrag, true);
    }

    /**
     * The task's first run comes 3 s after startTime is taken and then every 3 s, and startTime
     * anchors its 45 s limit.
     */
    private void startWifiScanTimer(String uuid, final ApScanItem selectScan, final String wifiPassword) {
        final String wifiSsid = ByteStringUtils.decodeHexString(selectScan.SSID);
        final WifiConfigApplier wifiConfigApplier = new WifiConfigApplier(WAApplication.instance);
        long startTime = System.currentTimeMillis();

        scanTimer = new Timer();
        scanTimer.schedule(new WifiScanTimerTask(this, startTime, wifiSsid, wifiConfigApplier, wifiPassword, uuid), 3000, 3000);

    }

    /**
     * If the router SSID is not in the current scan results, polling through startWifiScanTimer
     * takes over. Otherwise WifiConnector2 is started with the uuid, SSID and password and reports
     * through the listener below.
     */
    final void connectWifiAfterScan(String uuid, final ApScanItem selectedScanItem, final String password) {
        final String wifiSsid = ByteStringUtils.decodeHexString(selectedScanItem.SSID);
        ScanResult wifiScanResult = wifiConnector.findScanResult(wifiSsid);

        if (wifiScanResult == null || wifiScanResult.SSID == null) {
            Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig wifiScanResult is null");
            startWifiScanTimer(uuid, selectedScanItem, password);
            return;
        } else {
            WifiConnector2.ConnectionListener l = new WifiConnector2.ConnectionListener() {
                @Override
                public void onDeviceOnline(final DeviceItem device) {
                    // The step change is delayed 1 s on the main handler and happens only while
                    // attached to a LinkDeviceAddActivity. The device is stored on the activity
                    // and linkInProgress is set before going to the direct-success step.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink FragEasyLinkNetWorkConfigdevice = " + device.ssidName);
                            if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                                ((LinkDeviceAddActivity) getActivity()).setCurrentSsid(password);
                                ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(device);

                                LinkDeviceAddActivity.linkInProgress = true;

                                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SUCCESS);

                                handler.removeCallbacks(this);
                            }
                        }
                    }, 1000);
                }

                @Override
                public void onTimeout() {
                    // In the new setup flow it retries through connectToSelectedDevice after 10 s;
                    // otherwise it goes to the device-settings step if the fragment is still
                    // attached.
                    if (AppConfig.isNewSetupFlow) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectToSelectedDevice();
                            }
                        }, 10000);
                    } else if (getActivity() != null) {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
                    }

                }
            };

            WifiConnector2 task = new WifiConnector2(
                    WAApplication.instance, uuid, wifiSsid, password, l);
            task.start();

        }
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();

        // Pops the same two entries as the cancel button, but leaves the handler queue and the
        // scan Timer as they are.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }


    public void initUtils() {
        // The connect request goes out here only if connectPending was armed; theming follows
        // regardless.
        connectAp(LinkDeviceAddActivity.selectedApScanItem, ((LinkDeviceAddActivity) getActivity()).wifiName);
        updateTheme();
    }

    private void updateTheme() {
        applyStepTheme(rootView);
        if (connectTipView != null) {
            connectTipView.setTextColor(ThemeColors.cardBackgroundColor);
        }
        TextView retryButton = (TextView) rootView.findViewById(R.id.cancel);
        // The cancel button's background is wrapped and tinted with a state list built from the
        // progress and seekBar theme colors, and it is applied only when both the drawable and the
        // view exist.
        Drawable d1 = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2));
        ColorStateList colorStateList1 = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (colorStateList1 != null) {
            d1 = ResourceUtils.tintDrawable(d1, colorStateList1);
        }
        if (d1 != null && retryButton != null) {
            retryButton.setBackground(d1);
            retryButton.setTextColor(ThemeColors.highlightColor);
        }
    }

}
