/*
 * Runs one step of a speaker Wi-Fi setup flow: it shows the phone's current Wi-Fi name and the
 * password saved for it, and then sends that password to a speaker that is waiting to join.
 * Pressing Connect (or resuming, when password input is turned off) saves the password and starts
 * a background task. That task sends an EASYLINK SSDP search, starts the shared SmartLinkManager
 * and runs a one-second timer that enforces the overall time limit. As an observer of UpnpManager,
 * the fragment takes the first DEVICE_ON_LINE report, stops linking and hands over to a status
 * page, or polls every two seconds until the device appears with the reported IP. The flags
 * paused, cancelled and deviceFound are shared between UI callbacks and timer threads, and they
 * decide which of those paths may still act.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidwiimusdk.library.smartlinkver2.AlibabaLinkListener;
import com.androidwiimusdk.library.smartlinkver2.DeviceReportListener;
import com.androidwiimusdk.library.smartlinkver2.NotifyType;
import com.androidwiimusdk.library.smartlinkver2.SmartLinkManager;
import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.ScreenUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import logging.Logger2;
import nc.SpeakerConfigurator;
import ezlink.EzLinkTimeouts;
import app.resources3.ResourceUtils;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.UpnpManager;
import org.teleal.cling.model.message.header.EASYLINKHeader;

import storage.PasswordStore;

/**
 * Registered with UpnpManager as an Observer only between onResume and the first stopEasyLink,
 * onClickPrev or onDestroy, whichever comes first.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class FragEasyLinkConfig extends FragEasyLinkBackBase implements Observer {
    private static final String TAG = "EZLINK";
    // Static, so it outlives one fragment instance; initView stops any previous manager before
    // creating a new one, and onClickPrev and onDestroy stop it and set it to null.
    public static SmartLinkManager smartLink = null;
    private final float timeoutSeconds = 60;
    AnimationDrawable inputAnimation;
    private View rootView = null;
    private ImageView wifiIconView = null;
    private TextView wifiNameView = null;
    private TextView messageView = null;
    private TextView connectButton = null;
    private ImageView statusImage = null;
    private EditText passwordInput = null;
    private AnimationDrawable loadingAnimation = null;
    private ToggleButton passwordToggle = null;
    private TextView wpsLink = null;
    private TextView retryHint = null;
    private float progressValue = 0;
    // Set by onPause; the once-a-second SSDP task checks it on each tick and stops the link while
    // the fragment is not in front.
    private boolean paused = false;
    private String wifiSsid = null;
    private PasswordStore passwordStore = null;
    // Set by onClickPrev and cleared by initView; while it is true, notifyLinkSuccess,
    // requestRetry and waitForDevice return without acting, so late timer callbacks cannot move
    // the flow.
    private boolean cancelled = false;
    Handler mainHandler = new Handler();
    // Written by resultHandler: false after a failure message, true after a success message.
    private boolean resultSuccess = true;
    private Timer timer;
    private Timer checkTimer = null;
    // Keeps the Connect button and the shown network in step with Wi-Fi being turned on or off;
    // onResume registers it and onPause unregisters it.
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null)
                return;

            // A missing extra yields 0, the disabling state, which matches neither case, so
            // nothing changes.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    if (!connectButton.isEnabled()) {
                        connectButton.setEnabled(true);
                    }
                    // When Wi-Fi comes on, the network name and saved password are read again. The
                    // raw SSID, which may still carry quotes, is the key into the password store,
                    // the same key startConfig saves under; only the shown text is stripped of
                    // quotes.
                    WifiInfo info = NetworkUtils3.getWifiInfo();
                    if (info == null) return;
                    wifiSsid = info.getSSID();
                    if (wifiSsid == null) return;
                    String password = passwordStore.getPassword(wifiSsid);
                    passwordInput.setText(password);

                    String ssid = NetworkUtils3.stripQuotes(wifiSsid);
                    wifiNameView.setText(ssid);
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    if (connectButton.isEnabled()) {
                        connectButton.setEnabled(false);
                    }
                    break;
            }
        }
    };
    private IntentFilter wifiStateFilter = null;
    // Lets update act on only the first online report per attempt; the link task resets it to
    // false each time it starts.
    private AtomicBoolean deviceFound = new AtomicBoolean(false);
    Timer ssdpTimer = null;
    // Start of the current attempt, written by the link task and read by checkTimeout on every
    // tick.
    long startTime = 0;
    // Runs on a new thread for each startConfig call. It cancels any earlier SSDP timer first, so
    // pressing Connect again does not leave two timers running.
    final Runnable startEasyLinkTask = new Runnable() {
        @Override
        public void run() {
            if (ssdpTimer != null) {
                ssdpTimer.cancel();
            }
            Logger2.log(TAG, "开始发 ssdp:easylink");
            sendEasyLinkHeader();
            ssdpTimer = new Timer();
            // Ticks every 1000 ms starting at once; after onPause it stops the link, and on every
            // tick it tests the overall time limit.
            TimerTask timerTask = new TimerTask() {
                public void run() {
                    if (paused) {
                        stopEasyLink();
                    }
                    checkTimeout();
                }
            };
            // Set before scheduling because the first tick runs with no delay and reads it right
            // away.
            startTime = System.currentTimeMillis();
            ssdpTimer.scheduleAtFixedRate(timerTask, 0, 1000);
            deviceFound.set(false);
            // The password is read from the field when the task starts, so edits made after
            // Connect do not reach the device.
            final String routerPass = passwordInput.getText().toString();
            // Without a manager, the SSDP search and the timeout timer still run, but no password
            // is sent.
            if (smartLink == null)
                return;
            // Each branch sets a product type and a report listener, and both forward every device
            // report map to UpnpManager. That map comes back to update as a DEVICE_ON_LINE
            // notification.
            if (AppConfig.alibabaLink) {
                smartLink.setProductType(ProductType.ALIBABA);
                smartLink.setAlibabaLinkListener(new AlibabaLinkListener() {
                    @Override
                    public void onMessage(String device) {

                    }

                    @Override
                    public void onDeviceReport(Map map) {
                        // 处理每台设备的上报信息
                        UpnpManager.getInstance().reportDeviceOnline(map);
                    }
                });
            } else {
                smartLink.setProductType(ProductType.MAINMUZO);
                smartLink.setDeviceReportListener(new DeviceReportListener() {
                    @Override
                    public void onDeviceReport(Map map) {
                        // 处理每台设备的上报信息
                        UpnpManager.getInstance().reportDeviceOnline(map);
                    }
                });
            }
            Logger2.log(TAG, "开始发密码");
            smartLink.startLink(routerPass);
        }
    };
    // Updates the UI for a result message: what 0 is the failure case and what 1 is the success
    // case; other values are ignored.
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            // process incoming messages here
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (loadingAnimation != null)
                        loadingAnimation.stop();
                    resultSuccess = false;
                    // On failure it shows the fail image, enables Connect and the password field
                    // again, and shows the WPS link and the retry hint so the user can try again
                    // or choose another method.
                    statusImage.setBackgroundResource(R.drawable.deviceaddflow_addfail_001);
                    connectButton.setText(ResourceUtils.getString("adddevice_Connect"));
                    connectButton.setEnabled(true);
                    connectButton.setFocusable(true);
                    passwordInput.setFocusable(true);
                    wpsLink.setVisibility(View.VISIBLE);
                    retryHint.setVisibility(View.VISIBLE);
                    messageView.setText(ResourceUtils.getString("There seems to be a problem configuring your speaker to the Wi-Fi network.") + "\n" + ResourceUtils.getString("If you have given a wrong password, you can TRY AGAIN, otherwise presee NEXT to try a different approach."));
                    break;
                case 1:
                    if (loadingAnimation != null)
                        loadingAnimation.stop();
                    resultSuccess = true;
                    statusImage.setBackgroundResource(R.drawable.deviceaddflow_addsucess_001);
                    connectButton.setText(ResourceUtils.getString("adddevice_Connect"));
                    // The success branch needs the hosting activity to read the chosen device, so
                    // it stops here if the fragment is detached.
                    if (getActivity() == null)
                        return;
                    DeviceItem connectedDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
                    // Shows Name unless it is blank or equal to ssidName, in which case ssidName
                    // is shown. For example, a Name of two spaces with ssidName "Kitchen" shows
                    // "Kitchen"; with no device the name stays empty and no span is added.
                    String deviceSsidName = "";
                    if (connectedDevice != null) {
                        deviceSsidName = connectedDevice.Name;
                        if (deviceSsidName.trim().length() == 0 || connectedDevice.Name.equals(connectedDevice.ssidName))
                            deviceSsidName = connectedDevice.ssidName;
                    }
                    String hint = ResourceUtils.getString("SUCCESS\n\nYou've connected to speaker:\n");
                    messageView.setText(hint + deviceSsidName);

                    if (deviceSsidName.length() > 0) {
                        try {
                            Spannable wordToSpan = new SpannableStringBuilder(messageView.getText().toString());
                            // Colors only the device name that follows the hint: with a
                            // 40-character hint and "Kitchen", the span covers 40 to 47. Any error
                            // leaves the plain uncolored text.
                            wordToSpan.setSpan(new ForegroundColorSpan(WAApplication.instance.getResources().getColor(R.color.song_title_fg)), hint.length(), hint.length() + deviceSsidName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            messageView.setText(wordToSpan);
                        } catch (Exception e) {
                        }
                    }
                    // Shows the Next control one second after the success text appears.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNextViewInVisible(rootView, true);
                        }
                    }, 1000);
                    break;
                default:
                    break;
            }
        }
    };
    // UUID of the device being waited for, always stored with the "uuid:" prefix and read by the
    // polling timer.
    String deviceUuid = "";

    private void resetTextColors() {
        wifiNameView.setTextColor(0xff000000);
        messageView.setTextColor(0xff000000);
    }

    // Sends an SSDP search with the EASYLINK header through the UPnP control point; it does
    // nothing while the UPnP service is not bound.
    private void sendEasyLinkHeader() {
        AndroidUpnpService service = WAApplication.instance.upnpService;
        if (service == null)
            return;
        service.getControlPoint().search(new EASYLINKHeader());
    }

    // Saves the typed password under the current raw SSID (only when an SSID is known), hides the
    // keyboard and starts the link thread. It then loops the Wi-Fi icon animation and locks
    // Connect and the password field until a result is shown.
    private void startConfig() {
        paused = false;
        String password = passwordInput.getText().toString();
        if (wifiSsid != null)
            passwordStore.savePassword(wifiSsid, password);
        hideKeyboard();
        startConfigThread();
        inputAnimation.setOneShot(false);
        inputAnimation.start();
        connectButton.setText(ResourceUtils.getString("adddevice_Connecting___"));
        connectButton.setEnabled(false);
        connectButton.setClickable(false);
        if (passwordInput.isFocusable())
            passwordInput.setFocusable(false);
    }

    private void startConfigThread() {
        new Thread(startEasyLinkTask).start();
    }

    // Ends the sending phase: it leaves the UpnpManager observers, cancels the SSDP timer and
    // stops the SmartLinkManager's sending and receiving. The manager itself is kept, and update
    // receives nothing more until onResume adds the observer again.
    private void stopEasyLink() {
        UpnpManager.getInstance().deleteObserver(this);
        if (ssdpTimer != null) {
            ssdpTimer.cancel();
        }
        if (smartLink != null) {
            smartLink.stop();
            smartLink.stopSending();
            smartLink.stopReceiving();
            smartLink.releaseListeners();
        }
    }

    // Called from the polling timer thread. It stores the device both app-wide and on the activity
    // right away, then posts the step change to the main thread.
    private void notifyLinkSuccess(final DeviceItem di) {
        if (cancelled)
            return;
        WAApplication.instance.selectedDevice = di; // the naming page after success reads it
        ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(di);
        if (mainHandler == null)
            return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS);
            }
        });
    }

    // Posts to the main thread: it swaps in the device status page for this IP and UUID, then
    // starts polling for the device. Any exception along the way sends the flow to the retry step.
    private void showDeviceStatus(final String ip, final String uuid, String securityMode) {
        Runnable updateResultRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FragEasyLinkDeviceStatus frag = new FragEasyLinkDeviceStatus();
                    frag.setIp(ip);
                    frag.setUuid(uuid);
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, true);
                    waitForDevice(uuid, ip);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
                    }
                }
            }
        };

        mainHandler.post(updateResultRunnable);
    }

    // Called from the polling timer thread when time runs out, so the step change is posted to the
    // main thread.
    private void requestRetry() {
        if (cancelled)
            return;
        if (mainHandler == null)
            return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
            }
        });
    }

    // Runs on the main thread; it does nothing if the fragment is detached or hosted by another
    // activity type.
    private void goToRetryStep() {
        if (getActivity() == null)
            return;
        hideKeyboard();

        if (getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
        }
    }

    // Runs on the SSDP timer thread. Once the time since startTime passes
    // EzLinkTimeouts.MAX_DURATION, it brings back the normal UPnP search and stops the link, which
    // cancels this timer so it fires only once. It then posts a timeout dialog and the retry step.
    private void checkTimeout() {
        long currentTime = System.currentTimeMillis();

        if (currentTime - startTime > EzLinkTimeouts.MAX_DURATION) {
            Logger2.log(TAG, "MAX_DURATION 超时 停止发  ssdp:easylink  ，恢复 ssdp:wiimudevice");
            WAApplication.instance.upnpManager.executeUpnpSearch();
            stopEasyLink();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        String str = ResourceUtils.getString("adddevice_Wi_Fi_Setup_Timeout");
                        WAApplication.instance.showDialogTip(getActivity(), true, str);
                    }
                    goToRetryStep();
                }
            });
        }
    }

    // Builds a frame animation from drawables looked up by name and skips names that do not
    // resolve, so the result can have fewer frames or none. Four frames at 600 ms make a
    // 2.4-second loop.
    private AnimationDrawable buildAnimation(String[] names, int frameInterval) {
        AnimationDrawable animation = new AnimationDrawable();
        for (String name : names) {
            Drawable d = ResourceUtils.getDrawable(WAApplication.instance, 0, name);
            if (d != null)
                animation.addFrame(d, frameInterval);
        }
        return animation;
    }

    // Brings back the normal UPnP search and prefixes the UUID when needed ("abc" becomes
    // "uuid:abc"). It then checks every 2000 ms whether the device list holds that UUID with the
    // same IP, and starts a fresh search on each tick. The timeout test is strictly more than
    // 40000 ms, so ticks near 0 to 40 s make roughly 21 lookups before requestRetry.
    private void waitForDevice(final String uuid, final String ip) {
        if (cancelled)
            return;
        Logger2.log(TAG, "收到设备的IP后，切换为 ssdp:wiimudevice   " + uuid);
        WAApplication.instance.upnpManager.executeUpnpSearch();

        if (uuid.contains("uuid:") == false) {
            deviceUuid = "uuid:" + uuid;
        } else {
            deviceUuid = uuid;
        }
        final long startMillis = System.currentTimeMillis();
        checkTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                long currentMillis = System.currentTimeMillis();
                long currentDuration = currentMillis - startMillis;
                if (currentDuration > 40000) {
                    Logger2.log(TAG, "MAX_CHECKING_DURATION  超时");
                    if (checkTimer != null) {
                        checkTimer.cancel();
                    }
                    requestRetry();
                } else {
                    DeviceItem di = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceUuid);
                    // A matching UUID is not enough: the IP must also equal the one reported
                    // during linking before the device counts as online.
                    if (di != null && di.IP.equals(ip)) {
                        Logger2.log(TAG, "设备上线了 connected  " + di.ssidName);
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                        notifyLinkSuccess(di);
                    }

                    WAApplication.instance.upnpManager.executeUpnpSearch();
                }
            }
        };
        checkTimer.scheduleAtFixedRate(timerTask, 0, 2000);
    }

    // Must run after initView, because it uses the views that initView looks up.
    public void bindSlots() {
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConfig();
            }
        });
        passwordToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                hideKeyboard();
                // Switches between visible and hidden password input, then puts focus and the
                // cursor back at the end of the text.
                if (checked)
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                else
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.requestFocus();
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });
        if (wpsLink != null) {
            wpsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
                }
            });
        }
    }

    public void initUtils() {
        resetTextColors();
        updateTheme();
    }

    // Resets cancelled for a new attempt, looks up the views and sets the texts. It replaces any
    // earlier static SmartLinkManager with a new one, then fills in the SSID and saved password
    // for the current Wi-Fi.
    public void initView() {
        cancelled = false;
        passwordToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        wifiIconView = (ImageView) rootView.findViewById(R.id.vimg_wifi_icon);
        wifiNameView = (TextView) rootView.findViewById(R.id.vtxt_wifi_name);
        messageView = (TextView) rootView.findViewById(R.id.vwarningHint);
        messageView.setText(ResourceUtils.getString("adddevice_Please_connect_your_cellphone_with_2_4GHz_Wi_Fi_network__if_a_dual_mode_router_used_please_connect_c"));
        String[] inputFrameList = new String[]{"deviceaddflow_passwordinput_001", "deviceaddflow_passwordinput_004", "deviceaddflow_passwordinput_003", "deviceaddflow_passwordinput_old_002"};
        inputAnimation = buildAnimation(inputFrameList, 600);
        wifiIconView.setImageDrawable(inputAnimation);
        connectButton = (TextView) rootView.findViewById(R.id.vtxt_connect);
        connectButton.setVisibility(View.VISIBLE);
        connectButton.setText(ResourceUtils.getString("adddevice_Connect"));
        passwordInput = (EditText) rootView.findViewById(R.id.edit_router_pwd);
        final String passwordHint = ResourceUtils.getString("adddevice_Please_enter_Wi_Fi_password");
        final SpannableString ss = new SpannableString(passwordHint);
        // The hint text is drawn at 13 dp; the true argument makes the size density-independent.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordInput.setHint(new SpannedString(ss));

        if (!AppConfig.passwordInputEnabled) {
            rootView.findViewById(R.id.vpwd_layout).setVisibility(View.GONE);
        }

        setPrevTitle(rootView, ResourceUtils.getString("adddevice_Cancel"));
        setNextTitle(rootView, ResourceUtils.getString("adddevice_Next"));
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Please_wait"));

        // With password input enabled, the header shows the enter-password title in capitals
        // instead of the please-wait title set just above.
        if (AppConfig.passwordInputEnabled) {
            setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Enter_Password").toUpperCase());
        }

        showNextViewInVisible(rootView, false);
        showHeaderTitleView(rootView, true);

        if (smartLink != null) {
            smartLink.stop();
            smartLink = null;
        }

        if (AppConfig.passwordInputEnabled) {
            rootView.findViewById(R.id.rl_hint).setVisibility(View.VISIBLE);
        }
        smartLink = new SmartLinkManager(getActivity());
        WifiInfo info = NetworkUtils3.getWifiInfo();
        if (info != null)
            wifiSsid = info.getSSID();
        if (wifiSsid != null) {
            String password = passwordStore.getPassword(wifiSsid);
            passwordInput.setText(password);

            String ssid = WAApplication.stripQuotes(wifiSsid);
            wifiNameView.setText(ssid);
        }
        // Adjusts scrolling so the Connect button can stay in view while the keyboard is up.
        ScreenUtils.adjustScrollForKeyboard(rootView, connectButton);
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
    }

    // Sets cancelled before stopping, so polling callbacks that are still pending cannot move to
    // success or retry. It then drops the manager and goes to the WPS step.
    @Override
    public void onClickPrev() {
        super.onClickPrev();
        UpnpManager.getInstance().deleteObserver(this);
        cancelled = true;
        stopEasyLink();
        hideKeyboard();
        if (smartLink != null) {
            smartLink.stop();
            smartLink = null;
        }
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
    }

    // The Wi-Fi filter and the password store are made once per instance, before onResume and
    // initView use them.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        passwordStore = new PasswordStore(getActivity());
    }

    // The layout is inflated only once and kept; the views are set up again each time. The order
    // matters: initView finds the views, bindSlots wires them, and initUtils applies colors and
    // theme.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_link_config, null);
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }


    // Stops the observer, the timers and the shared manager, then brings back the normal UPnP
    // device search.
    @Override
    public void onDestroy() {
        UpnpManager.getInstance().deleteObserver(this);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (smartLink != null) {
            smartLink.stop();
            smartLink = null;
        }
        if (checkTimer != null) {
            checkTimer.cancel();
        }
        WAApplication.instance.upnpManager.executeUpnpSearch();
        super.onDestroy();
    }

    // Unregisters the receiver added in onResume and marks the fragment paused before stopping the
    // link.
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(wifiStateReceiver);
        paused = true;
        stopEasyLink();
        hideKeyboard();
    }

    // On Android 14 and later, the receiver is registered with an explicit exported flag. When
    // password input is turned off, setup starts here with the saved password.
    @Override
    public void onResume() {
        super.onResume();
        if (AndroidVersion.instance.isAndroid14OrLater()) {
            getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter, Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
        }
        UpnpManager.getInstance().addObserver(this);
        if (!AppConfig.passwordInputEnabled)
            startConfig();
    }

    // Synchronized because UpnpManager may notify from other threads. Only the first
    // DEVICE_ON_LINE report is handled, because deviceFound is set before any later report can
    // pass the check.
    @Override
    public synchronized void update(Observable observable, Object data) {
        if (data instanceof UpnpManager.DeviceNotification) {

            final UpnpManager.DeviceNotification m = (UpnpManager.DeviceNotification) data;
            NotifyType notifyType = m.getType();
            boolean found = deviceFound.get();
            if (notifyType == NotifyType.DEVICE_ON_LINE && !found) {

                final Map deviceInfo = m.getDeviceInfo();
                final String uuid = (String) deviceInfo.get("UUID");
                final String ip = (String) deviceInfo.get("IP");
                // Expects UUID, IP and SECURITY_MODE entries in the report map; the security mode
                // is saved per IP before the next page opens.
                final String securityMode = ((String) deviceInfo.get("SECURITY_MODE")).toString();

                deviceFound.set(true);
                stopEasyLink();
                Logger2.log(TAG, "收到设备IP，关闭  uitimer");
                // stopEasyLink has already cancelled this timer; setting it to null here makes a
                // later link task start from no timer.
                if (ssdpTimer != null) {
                    ssdpTimer.cancel();
                    ssdpTimer = null;
                }
                SpeakerConfigurator.saveSecurityMode(ip, securityMode);

                // Either the combined status or success page takes over the waiting, or
                // showDeviceStatus opens its page and starts this fragment's polling loop.
                if (AppConfig.useStatusOrSuccessPage) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            FragEasyLinkStatusOrSuccess frag = new FragEasyLinkStatusOrSuccess();
                            frag.setIpAddress(ip);
                            frag.setDeviceUuid(uuid);
                            ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, true);
                        }
                    });
                } else {
                    showDeviceStatus(ip, uuid, securityMode);
                }
            }
        }
    }

    // Uses a themed background drawable found by name, or plain white when there is none; it does
    // nothing before the layout exists.
    public void updateTheme() {
        if (rootView == null) return;
        Drawable background = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_inputpwd_bg");
        if (background == null) {
            rootView.setBackgroundColor(0xffffffff);
        } else {
            rootView.setBackgroundDrawable(background);
        }
    }

    // Hides the soft keyboard using the password field's window token.
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null & imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
