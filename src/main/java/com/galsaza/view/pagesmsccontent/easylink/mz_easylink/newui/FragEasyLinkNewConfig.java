/*
 * Runs the Wi-Fi provisioning step of the device-add flow. It reads the current SSID and its
 * stored password, sends the password through a SmartLinkManager on a background thread while an
 * SSDP easylink search runs, and waits for UpnpManager to report a device online. startConnect,
 * called from the connect view or from onResume when Wi-Fi info is hidden, launches
 * connectRunnable, whose 1-second ssdpTimer stops the search on pause or after
 * EzLinkTimeouts.maxDurationMs. The first DEVICE_ON_LINE notification stops the search and either
 * hands the IP and uuid to FragEasyLinkStatusOrSuccess or polls UpnpDeviceManager every 2 seconds,
 * then moves the host activity to LINK_SUCCESS or LINK_RETRY. The static easyLinkClient, the
 * deviceFound flag and the timers are shared by the UI thread, the timer threads and the connect
 * thread.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.InputType;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidwiimusdk.library.smartlinkver2.NotifyType;
import com.androidwiimusdk.library.smartlinkver2.SmartLinkManager;
import com.androidwiimusdk.library.smartlinkver2.DeviceFoundCallback;
import com.androidwiimusdk.library.smartlinkver2.ConnectCallback;
import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.ScreenUtils;
import com.galsaza.view.custom_view.RaceLamp;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkStatusOrSuccess;

import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import app.resources3.ResourceUtils;
import nc.SpeakerConfigurator;
import ezlink.EzLinkTimeouts;
import storage.PasswordStore;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.UpnpManager;
import org.teleal.cling.model.message.header.EASYLINKHeader;

/**
 * Observes UpnpManager from onResume until onPause (through stopSearch), cancelSetup or onDestroy
 * removes it. update receives the device notifications that end the search.
 */
public class FragEasyLinkNewConfig
        extends FragEasyLinkBackBase
        implements Observer {

    /**
     * Tag passed to every Logger2 call in this class.
     */
    private static final String LOG_PREFIX = "EZLINK";

    /**
     * This is static and shared by every instance. initView stops and replaces any earlier client,
     * and stopSearch, cancelSetup and onDestroy clear it.
     */
    public static SmartLinkManager easyLinkClient;

    /**
     * Inflated once and kept, so a later onCreateView reruns initView and the binders on the same
     * view tree instead of a fresh one.
     */
    private View rootView = null;
    /**
     * Created in onCreate. It is keyed by the SSID exactly as WifiInfo returns it, quotes
     * included, both when saving in startConnect and when prefilling.
     */
    private PasswordStore passwordStore = null;

    TextView tip2View, tip3View, tip5View, tip3GgmmView;
    Button cancelButton;
    private TextView connectView;

    /**
     * Kept in raw getSSID form for PasswordStore lookups; quotes are stripped only for the
     * displayed name. If no WifiInfo is available, the previous value stays.
     */
    private String ssid = null;
    private ImageView statusImage;
    private ImageView wifiIconView = null;
    private TextView wifiNameView = null;
    private TextView warningHintView = null;

    private EditText passwordEdit = null;
    private ToggleButton pwdShowerToggle = null;

    private ProgressBar progressBar;
    private TextView progressTextView;

    /**
     * Set by cancelSetup and reset by initView. pollDeviceOnline, onDeviceConnected and
     * notifyRetry return early when it is set, so no navigation happens after a cancel.
     */
    private boolean cancelled = false;
    /**
     * Set in onPause and cleared in startConnect. While it is true, each ssdpTimer tick calls
     * stopSearch.
     */
    private boolean paused = false;
    private AnimationDrawable connectingAnimation = null;

    private float progressRatio = 0.0F;
    Handler mainHandler = new Handler();

    /**
     * Set to true by resultHandler message 1 and to false by message 0.
     */
    private boolean connectSucceeded = true;
    /**
     * 1-second timer created by connectRunnable. It is cancelled by stopSearch, by update when a
     * device is found, and by the next connectRunnable run before it is replaced.
     */
    Timer ssdpTimer;

    /**
     * 2-second poll created by pollDeviceOnline. It is cancelled when the device matches, on
     * timeout, and in onDestroy.
     */
    private Timer statusTimer = null;

    private IntentFilter wifiStateFilter;
    /**
     * Cleared at each connectRunnable start and set by update on the first DEVICE_ON_LINE
     * notification, so later notifications are ignored until the next connect attempt.
     */
    private AtomicBoolean deviceFound = new AtomicBoolean(false);
    private TextView retryHintView;
    /**
     * Cancelled by cancelStatusTimer and by onDestroy.
     */
    private Timer uiTimer;
    private TextView wpsView;
    /**
     * Built in the constructor. Message 1 shows the success state and message 0 the failure state.
     */
    private Handler resultHandler;

    /**
     * Registered in onResume and unregistered in onPause. It keeps the connect view's enabled
     * state in step with the Wi-Fi radio and refreshes the SSID and password once Wi-Fi is back.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ((intent == null) || (context == null)) { return; }
            // The extra matches WifiManager's state codes: 1 is WIFI_STATE_DISABLED and 3 is
            // WIFI_STATE_ENABLED. A missing extra yields 0, which matches neither case and changes
            // nothing.
            switch (intent.getIntExtra("wifi_state", 0)) {
                case 1:
                    if (connectView.isEnabled()) {
                        connectView.setEnabled(false);
                    }
                    break;
                case 3:
                    if (!connectView.isEnabled()) {
                        connectView.setEnabled(true);
                    }
                    WifiInfo info = null;

                    info = NetworkUtils3.getWifiInfo();
                    // With no WifiInfo or SSID yet, the connect view stays enabled but the name
                    // and password fields keep their old values.
                    if (info == null) { return; }
                    FragEasyLinkNewConfig.this.ssid = info.getSSID();
                    if (FragEasyLinkNewConfig.this.ssid == null) { return; }
                    // Prefills the password last saved for this raw SSID, so switching networks
                    // swaps in that network's stored password.
                    String key = FragEasyLinkNewConfig.this.passwordStore.getPassword(FragEasyLinkNewConfig.this.ssid);
                    FragEasyLinkNewConfig.this.passwordEdit.setText(key);

                    String pureSSID = NetworkUtils3.stripQuotes(FragEasyLinkNewConfig.this.ssid);
                    FragEasyLinkNewConfig.this.wifiNameView.setText(pureSSID);
            }
        }
    };

    private Handler progressHandler;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once and reused by every onResume registration.
        this.wifiStateFilter = new IntentFilter();
        this.wifiStateFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        this.passwordStore = new PasswordStore(getActivity());
    }

    /**
     * The order matters. initView must find the views before bindSlots attaches listeners to
     * connectView and pwdShowerToggle, and before initUtils recolors wifiNameView and
     * warningHintView.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            // Inflated without a parent, so the container's layout params are not applied. Because
            // of the null check, the view is inflated only on the first call.
            this.rootView = inflater.inflate(R.layout.frag_link_config_new, null);
        }
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(this.rootView);
        return this.rootView;
    }

    /**
     * Wires the connect view to startConnect and the toggle to password visibility. The WPS
     * shortcut is wired only when wpsView is set.
     */
    public void bindSlots() {
        this.connectView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FragEasyLinkNewConfig.this.startConnect();
            }
        });
        this.pwdShowerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                FragEasyLinkNewConfig.this.hideKeyboard();
                if (isChecked) {
                    // Checked shows the password as plain text; unchecked masks it again.
                    FragEasyLinkNewConfig.this.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    FragEasyLinkNewConfig.this.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                FragEasyLinkNewConfig.this.passwordEdit.requestFocus();
                // Moves the caret to the end of the text after the input type is swapped, so
                // typing continues after the existing password.
                FragEasyLinkNewConfig.this.passwordEdit.setSelection(FragEasyLinkNewConfig.this.passwordEdit.getText().toString().length());
            }
        });
        if (wpsView != null) {
            wpsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);

                }
            });
        }
    }

    /**
     * resetTextColors runs first and updateTheme second, so the theme colors are the ones left on
     * screen.
     */
    public void initUtils() {
        resetTextColors();
        updateTheme();
    }

    /**
     * Resets the cancelled flag, fills the tip texts, replaces any static SmartLinkManager left by
     * an earlier instance with a new one, and prefills the SSID and password. Several texts and
     * colors are set more than once, and the last assignment is the one shown.
     */
    public void initView() {
        this.cancelled = false;
        tip2View = ((TextView) this.rootView.findViewById(R.id.tip2));
        tip3View = ((TextView) this.rootView.findViewById(R.id.tip3));
        tip5View = ((TextView) this.rootView.findViewById(R.id.tip5));
        this.pwdShowerToggle = ((ToggleButton) this.rootView.findViewById(R.id.pwd_shower));
        this.wifiIconView = ((ImageView) this.rootView.findViewById(R.id.vimg_wifi_icon));
        this.wifiNameView = ((TextView) this.rootView.findViewById(R.id.vtxt_wifi_name));
        this.warningHintView = ((TextView) this.rootView.findViewById(R.id.vwarningHint));
        // Optional in the layout, so every use below is null-checked.
        cancelButton = this.rootView.findViewById(R.id.cancel);
        if (cancelButton != null) {
            cancelButton.setText(ResourceUtils.getString("adddevice_Cancel"));
        }
        tip3GgmmView = this.rootView.findViewById(R.id.tip3_ggmm);
        if (tip3GgmmView != null) {
            tip3GgmmView.setText(ResourceUtils.getString("adddevice_Don_t_operate_the_device_during_the_Wi_Fi_setup__Please_wait_for_the_completion_of_the_set"));
        }
        if (tip2View != null) {
            tip2View.setText(ResourceUtils.getString("adddevice_Wait_for_device_to_be_connected_to_Wi_Fi____"));
        }
        if (tip3View != null) {
            tip3View.setText(ResourceUtils.getString("adddevice_Don_t_operate_the_device_during_the_Wi_Fi_setup__Please_wait_for_the_completion_of_the_set"));
        }
        if (tip5View != null) {
            tip5View.setText(ResourceUtils.getString("adddevice_If_you_hear_the_voice_prompt_you_for_an_error__please_go_back_and_retry_"));
        }
        this.connectView = ((TextView) this.rootView.findViewById(R.id.vtxt_connect));
        if (this.connectView != null) {
            // Hidden here. When Wi-Fi info is not shown, provisioning starts from onResume instead
            // of a click.
            connectView.setVisibility(View.GONE);
        }
        this.passwordEdit = ((EditText) this.rootView.findViewById(R.id.edit_router_pwd));

        String hintText = ResourceUtils.getString("adddevice_Please_enter_Wi_Fi_password");
        SpannableString ss = new SpannableString(hintText);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
        // 33 is the value of Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. The span sets the hint to 13dp over
        // its whole length; wrapping it in SpannedString keeps that size on the hint only, not on
        // typed text.
        ss.setSpan(ass, 0, ss.length(), 33);
        this.passwordEdit.setHint(new SpannedString(ss));
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // With cancelLinkSetup set, the flow tears down and jumps to LINK_USER_CANCEL.
                    // Otherwise onClickPrev runs, which also calls cancelSetup and then goes to
                    // the WPS step.
                    if (AppConfig.cancelLinkSetup) {
                        FragEasyLinkNewConfig.this.cancelSetup();
                        ((LinkDeviceAddActivity) FragEasyLinkNewConfig.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_USER_CANCEL);
                    } else {
                        FragEasyLinkNewConfig.this.onClickPrev();
                    }
                }
            });
        }

        // When Wi-Fi info is hidden, the user never edits the password, and onResume starts
        // provisioning with whatever PasswordStore prefilled.
        if (!AppConfig.showWifiInfo) {
            this.rootView.findViewById(R.id.vpwd_layout).setVisibility(View.GONE);
        }

        // setHeaderTitle is called again later with the setup-Wi-Fi text, and that is the title
        // left showing.
        setHeaderTitle(this.rootView, ResourceUtils.getString("adddevice_Please_wait").toUpperCase());

        if (AppConfig.showWifiInfo) {
            setHeaderTitle(this.rootView, ResourceUtils.getString("adddevice_Wi_Fi_Info"));
        }

        showNextViewInVisible(this.rootView, false);
        showHeaderTitleView(this.rootView, true);
        // The client is static, so one left by another instance is stopped and dropped before a
        // fresh one is created for this activity.
        if (easyLinkClient != null) {
            easyLinkClient.stop();
            easyLinkClient = null;
        }

        if (AppConfig.showWifiInfo) {
            this.rootView.findViewById(R.id.rl_hint).setVisibility(View.VISIBLE);
        }
        easyLinkClient = new SmartLinkManager(getActivity());

        // If no WifiInfo is returned, ssid keeps its earlier value, possibly null, and the fields
        // are not prefilled.
        WifiInfo info = NetworkUtils3.getWifiInfo();
        if (info != null) {
            this.ssid = info.getSSID();
        }
        if (this.ssid != null) {
            String str = this.passwordStore.getPassword(this.ssid);
            this.passwordEdit.setText(str);

            // Quotes are stripped for display only; ssid keeps the raw form used as the
            // PasswordStore key.
            String pureSSID = WAApplication.stripQuotes(this.ssid);
            this.wifiNameView.setText(pureSSID);
        }

        setPrevTitle(this.rootView, ResourceUtils.getString("adddevice_BACK"));
        setHeaderTitle(this.rootView, ResourceUtils.getString("adddevice_SETUP_WIFI"));
        TextView tv_title = this.rootView.findViewById(R.id.vtxt_title);
        tv_title.setTextColor(Color.WHITE);

        View tip1 = this.rootView.findViewById(R.id.tip1);
        tip1.setVisibility(View.GONE);
        // This local looks up the same R.id.tip2 view as the field, so both refer to one view.
        TextView tip2View = this.rootView.findViewById(R.id.tip2);
        tip2View.setText(ResourceUtils.getString("adddevice_Wait_for_device_to_be_connected_to_Wi_Fi____"));
        tip2View.setTextColor(Color.WHITE);
        RaceLamp tip4 = this.rootView.findViewById(R.id.tip4);
        tip4.setColor(Color.BLUE);
        if (this.tip3View != null) {
            this.tip3View.setGravity(Gravity.CENTER_HORIZONTAL);
            this.tip3View.setTextColor(getResources().getColor(R.color.ezlinkcolor1));
            String tip3Text = ResourceUtils.getLocalizedString(WAApplication.instance, 0, "adddevice_Don_t_operate_the_device_during_the_Wi_Fi_setup__Please_wait_for_the_completion_of_the_set");
            this.tip3View.setText(tip3Text);
        }
        if (this.tip5View != null) {
            String tip5ViewText = ResourceUtils.getLocalizedString(WAApplication.instance, 0, "adddevice_If_you_hear_the_voice_prompt_you_for_an_error__please_go_back_and_retry_");
            this.tip5View.setText(tip5ViewText);
        }
        if (this.cancelButton != null) {
            this.cancelButton.setTextColor(getResources().getColor(R.color.cancel_8b8b8b));
        }
        // Hands the root view and connectView to ScreenUtils.adjustScrollForKeyboard.
        ScreenUtils.adjustScrollForKeyboard(this.rootView, this.connectView);
    }


    /**
     * Needs initView to have found both views first, which the order in onCreateView guarantees.
     */
    private void resetTextColors() {
        this.wifiNameView.setTextColor(Color.BLACK);
        this.warningHintView.setTextColor(Color.BLACK);
    }

    /**
     * Holds the uuid normalized by pollDeviceOnline, always with a "uuid:" prefix, for
     * UpnpDeviceManager lookups.
     */
    String deviceUuid = "";

    /**
     * Polls until the device with the given uuid shows up with the given IP, or retries after a timeout.
     */
    private void pollDeviceOnline(String uuid, String ip) {
        Logger2.info(LOG_PREFIX, "FragEasyLinkNewConfig ezlink 收到设备的IP后，切换为 ssdp:wiimudevice   " + uuid);
        // This is the same search call that onDestroy uses to go back to ssdp:wiimudevice, so the
        // device can be rediscovered under the regular target.
        WAApplication.instance.upnpManager.executeUpnpSearch();

        if (this.cancelled) { return; }
        // Adds the prefix only when "uuid:" appears nowhere in the string. For example, "1234"
        // becomes "uuid:1234", while "uuid:1234" is kept as is.
        if (!uuid.contains("uuid:")) {
            this.deviceUuid = ("uuid:" + uuid);
        } else {
            this.deviceUuid = uuid;
        }
        long startMillis = System.currentTimeMillis();
        Timer timer = new Timer();
        this.statusTimer = timer;
        // Copies startMillis into a local so the anonymous TimerTask can read it.
        long pollStart = startMillis;
        // Starts immediately and repeats every 2000 ms. A device-status timeout of T ms therefore
        // allows about T/2000 lookups before notifyRetry sends the flow to LINK_RETRY.
        this.statusTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                if (System.currentTimeMillis() - pollStart > EzLinkTimeouts.deviceStatusTimeoutMs) {
                    Logger2.debug(LOG_PREFIX, "FragEasyLinkNewConfig ezlink get speaker status timeout");
                    if (statusTimer != null) { statusTimer.cancel(); }
                    notifyRetry();
                } else {

                    DeviceItem deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceUuid);
                    // The device must match both the normalized uuid and the IP reported in the
                    // online notification. A matching uuid with a different IP keeps the poll
                    // going.
                    if ((deviceItem != null) && (deviceItem.IP.equals(ip))) {
                        Logger2.debug(LOG_PREFIX, "FragEasyLinkNewConfig ezlink device online connected  " + deviceItem.ssidName);
                        if (statusTimer != null) { statusTimer.cancel(); }
                        onDeviceConnected(deviceItem);
                    }
                    // Runs on every tick that has not timed out, including the tick that just
                    // found the device.
                    WAApplication.instance.upnpManager.executeUpnpSearch();
                }

            }
        }, 0L, 2000L);
    }

    /**
     * Sends one M-SEARCH with the easylink header through the cling control point. Nothing is sent
     * if the UPnP service is not bound yet.
     */
    private void sendEasyLinkSearch() {
        AndroidUpnpService upnpService = WAApplication.instance.upnpService;
        if (upnpService != null) {
            upnpService.getControlPoint().search(new EASYLINKHeader());
        }
    }

    /**
     * 获取密码与SSID，存储密码，发送 ssdp:serch easyLink等操作
     */
    private void startConnect() {
        // Cleared first so the new ssdpTimer's first tick does not immediately stop the search.
        this.paused = false;

        final String tmpPasswordStr = this.passwordEdit.getText().toString();
        if (this.ssid != null) {
            // The password is stored under the raw SSID before sending, so the next visit prefills
            // it. Without an SSID, nothing is saved.
            this.passwordStore.savePassword(ssid, tmpPasswordStr);
        }
        hideKeyboard();
        // stopSearch and cancelSetup null the static client, so a retry after either needs a new
        // one.
        if (easyLinkClient == null) {
            easyLinkClient = new SmartLinkManager(getActivity());
        }
        this.startConnectThread();
        // Animates only when the icon's background is an AnimationDrawable; it loops because
        // one-shot is turned off.
        if ((this.wifiIconView.getBackground() instanceof AnimationDrawable)) {
            AnimationDrawable background = ((AnimationDrawable) this.wifiIconView.getBackground());
            background.setOneShot(false);
            background.start();
        }
        this.connectView.setText(ResourceUtils.getString("Connecting"));
        this.connectView.setEnabled(false);
        this.connectView.setClickable(false);
        // Locks the password field while connecting. resultHandler's failure case makes it
        // focusable again.
        if (this.passwordEdit.isFocusable()) {
            this.passwordEdit.setFocusable(false);
        }
    }

    /**
     * 新建线程，发送easylink广播
     */
    private void startConnectThread() {
        // Runs connectRunnable on a new thread, off the main thread.
        new Thread(connectRunnable).start();
    }

    /**
     * 取消各项功能，清空放缓存中SmartLinkManager对象，关闭搜索等
     */
    private void cancelSetup() {
        // cancelled is set before stopSearch, so timer ticks still in flight return early instead
        // of navigating.
        UpnpManager.getInstance().deleteObserver(this);
        this.cancelled = true;
        stopSearch();
        hideKeyboard();
        if (easyLinkClient != null) {
            easyLinkClient.stop();
            easyLinkClient = null;
        }
    }

    /**
     * Cancels only uiTimer; statusTimer is cancelled in pollDeviceOnline and onDestroy.
     */
    private void cancelStatusTimer() {
        if (uiTimer != null) {
            uiTimer.cancel();
        }
    }

    /***
     * 停止发送M-SEARCH，并停止SmartLinkManager
     */
    private void stopSearch() {
        // This stops and releases the client and clears the static reference, so startConnect
        // creates a new one.
        UpnpManager.getInstance().deleteObserver(this);
        // When called from an ssdpTimer tick, this cancels that timer, but the current tick still
        // finishes, so checkMaxDuration still runs once more.
        if (ssdpTimer != null) {
            ssdpTimer.cancel();
        }
        if (easyLinkClient != null) {
            // Stops, halts sending and receiving, and releases the client, then drops the static
            // reference so startConnect builds a new one.
            easyLinkClient.stop();
            easyLinkClient.stopSending();
            easyLinkClient.stopReceiving();
            easyLinkClient.release();
            easyLinkClient = null;
        }
    }

    /**
     * Called on the statusTimer thread. The selected device is set right away, and the step change
     * to LINK_SUCCESS is posted to mainHandler.
     */
    private void onDeviceConnected(DeviceItem deviceItem) {
        if (this.cancelled) { return; }
        ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(deviceItem);
        if (this.mainHandler == null) { return; }
        this.mainHandler.post(new Runnable() {
            public void run() {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS);
            }
        });
    }

    /***
     * Starts polling for the device on the main thread.
     */
    private void postDeviceIp(final String ip, final String uuid) {
        // Runs the poll setup on mainHandler. Any exception it throws falls back to the activity's
        // openMusicContent, provided the fragment is still attached.
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    pollDeviceOnline(uuid, ip);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (getActivity() != null) {
                        ((LinkDeviceAddActivity) getActivity()).openMusicContent();
                    }
                }

            }
        };
        this.mainHandler.post(runnable);
    }

    /**
     * Called from the statusTimer thread on timeout, so navigation to LINK_RETRY is posted to
     * mainHandler. Nothing happens after a cancel.
     */
    private void notifyRetry() {
        if (this.cancelled) { return; }
        if (this.mainHandler == null) { return; }
        this.mainHandler.post(new Runnable() {
            public void run() {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
            }
        });
    }

    /**
     * Reached from checkMaxDuration on the ssdpTimer thread. It does nothing once the fragment is
     * detached and navigates only when the host is a LinkDeviceAddActivity.
     */
    private void onTimeoutRetry() {
        if (getActivity() == null) { return; }

        hideKeyboard();
        if ((getActivity() instanceof LinkDeviceAddActivity)) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
        }
    }

    /**
     * synchronized so two notifications cannot both pass the deviceFound check. Only the first
     * DEVICE_ON_LINE after a connect start is acted on.
     */
    @Override
    public synchronized void update(Observable observable, Object data) {

        if ((data instanceof UpnpManager.DeviceNotification)) {
            UpnpManager.DeviceNotification subData = (UpnpManager.DeviceNotification) data;
            NotifyType notifyType = subData.getType();
            boolean deviceFoundFlag = this.deviceFound.get();
            if ((notifyType == NotifyType.DEVICE_ON_LINE) && (!deviceFoundFlag)) {
                Map<String, String> map = subData.getDeviceInfo();
                // The notification's map supplies the keys UUID, IP and SECURITY_MODE. The
                // security mode is saved against the IP before navigation.
                final String uuid = map.get("UUID");
                Logger2.info(LOG_PREFIX, "FragEasyLinkNewConfig bigmo_uuid: " + uuid);
                final String ip = map.get("IP");

                this.deviceFound.set(true);
                // Stops sending easylink data and removes this observer before the hand-off, so no
                // further notifications arrive.
                stopSearch();
                SpeakerConfigurator.saveSecurityMode(ip, map.get("SECURITY_MODE").toString());

                Logger2.debug(LOG_PREFIX, "FragEasyLinkNewConfig 收到设备IP，关闭  uitimer");
                if (ssdpTimer != null) {
                    ssdpTimer.cancel();
                    ssdpTimer = null;
                }

                // With the status page enabled, the IP and uuid go to FragEasyLinkStatusOrSuccess
                // on the main thread. Otherwise this fragment polls for the device itself through
                // postDeviceIp.
                if (AppConfig.statusPageEnabled) {
                    this.cancelStatusTimer();
                    this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.debug(LOG_PREFIX, "FragEasyLinkNewConfig ezlink link status or success");
                            FragEasyLinkStatusOrSuccess statusOrSuccessFragment = new FragEasyLinkStatusOrSuccess();
                            statusOrSuccessFragment.setIpAddress(ip);
                            statusOrSuccessFragment.setDeviceUuid(uuid);
                            ((LinkDeviceAddActivity) getActivity()).replaceFragment(statusOrSuccessFragment, true);
                        }
                    });

                } else {
                    this.postDeviceIp(ip, uuid);
                }
            }
        }
    }

    /**
     * Adds nothing to the base behavior.
     */
    @Override
    public void onClickNext() {
        super.onClickNext();
    }

    /**
     * Tears down provisioning, then goes to the WPS step.
     */
    @Override
    public void onClickPrev() {
        super.onClickPrev();
        cancelSetup();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);

    }

    /**
     * Removes the observer, cancels both timers and stops the static client, then calls
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        UpnpManager.getInstance().deleteObserver(this);
        if (uiTimer != null) {
            uiTimer.cancel();
            uiTimer = null;
        }
        if (statusTimer != null) {
            statusTimer.cancel();
        }

        if (easyLinkClient != null) {
            easyLinkClient.stop();
            easyLinkClient = null;
        }

        super.onDestroy();

        // switch the SSDP search back to ssdp:wiimudevice
        WAApplication.instance.upnpManager.executeUpnpSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, so each pause and resume pair registers the
        // receiver exactly once.
        getActivity().unregisterReceiver(this.wifiStateReceiver);
        this.paused = true;
        // Stops the search and client. onResume restarts provisioning only when Wi-Fi info is
        // hidden; otherwise the user must tap connect again.
        stopSearch();
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // From Android 14, a receiver registered at runtime needs an explicit export flag; older
        // versions use the two-argument overload.
        if (AndroidVersion.instance.isAndroid14OrLater()) {
            getActivity().registerReceiver(this.wifiStateReceiver, this.wifiStateFilter, Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(this.wifiStateReceiver, this.wifiStateFilter);
        }
        UpnpManager upnpNotifier = UpnpManager.getInstance();
        upnpNotifier.addObserver(this);

        // Auto-starts when the password form is hidden. Because onPause stopped everything, each
        // resume starts a fresh attempt.
        if (!AppConfig.showWifiInfo) {
            startConnect();
        }
    }

    /**
     * Set by connectRunnable right after the first easylink search is sent.
     */
    long startTime;

    /***
     * 超时后停止发送 M-SEARCH：ssdp:easylink
     */
    private void checkMaxDuration() {
        // Checked once per 1-second ssdpTimer tick, so the stop can land up to about a second
        // after the limit passes.
        if (System.currentTimeMillis() - this.startTime > EzLinkTimeouts.maxDurationMs) {
            Logger2.info(LOG_PREFIX, "FragEasyLinkNewConfig MAX_DURATION 超时 " +
                    "停止发  ssdp:easylink  ，恢复 ssdp:wiimudevice");
            //需要重置成原来的设置
            WAApplication.instance.upnpManager.executeUpnpSearch();
            stopSearch();
            onTimeoutRetry();
        }
    }

    /**
     * Uses passwordEdit's window token, so it needs the view to be bound and the fragment
     * attached.
     */
    protected void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager!=null & inputMethodManager.isActive()){
            inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The steps run in order: cancel any old ssdpTimer, send the easylink search, record
     * startTime, start a new 1-second timer, clear deviceFound, then configure the client and call
     * startLink with the typed password.
     */
    final Runnable connectRunnable = new Runnable() {
        public void run() {
            if (FragEasyLinkNewConfig.this.ssdpTimer != null) {
                FragEasyLinkNewConfig.this.ssdpTimer.cancel();
            }
            Logger2.debug(LOG_PREFIX, "FragEasyLinkNewConfig start ssdp:easylink");
            FragEasyLinkNewConfig.this.sendEasyLinkSearch();
            FragEasyLinkNewConfig.this.startTime = System.currentTimeMillis();
            FragEasyLinkNewConfig.this.ssdpTimer = new Timer();
            FragEasyLinkNewConfig.this.ssdpTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    // A pause stops the search on the next tick, and checkMaxDuration still runs
                    // afterwards.
                    if (FragEasyLinkNewConfig.this.paused) {
                        FragEasyLinkNewConfig.this.stopSearch();
                    }
                    FragEasyLinkNewConfig.this.checkMaxDuration();
                }
            }, 0L, 1000L);
            FragEasyLinkNewConfig.this.deviceFound.set(false);

            final String tmpPasswordStr = passwordEdit.getText().toString();
            // Takes the static client once, because stopSearch on another thread may null the
            // field. If it is already null, no link is started.
            final SmartLinkManager client = easyLinkClient;
            if (client == null) { return; }
            // Both product types forward the found map to the same
            // UpnpManager.getInstance().reportDeviceOnline(map) call. They differ only in the
            // product type and the callback interface used.
            if (AppConfig.alibabaMode) {
                client.setProductType(ProductType.ALIBABA);
                client.setConnectCallback(new ConnectCallback() {
                    @Override
                    public void onMessage(String message) {
                    }

                    @Override
                    public void onDeviceFound(Map map) {
                        UpnpManager.getInstance().reportDeviceOnline(map);
                    }
                });
            } else {
                client.setProductType(ProductType.MAINMUZO);
                client.setDeviceFoundCallback(new DeviceFoundCallback() {
                    @Override
                    public void onDeviceFound(Map map) {
                        UpnpManager.getInstance().reportDeviceOnline(map);
                    }
                });
            }

            Logger2.info(LOG_PREFIX, "FragEasyLinkNewConfig start connection");
            // Starts the link with the password read from the field at this moment.
            client.startLink(tmpPasswordStr);
        }
    };

    private final float progressMax = 60.0F;

    /**
     * Each no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    public FragEasyLinkNewConfig() {
        resultHandler = new Handler() {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 1:
                        if (connectingAnimation != null) {
                            connectingAnimation.stop();
                        }
                        connectSucceeded = true;
                        statusImage.setBackgroundResource(R.drawable.deviceaddflow_addsucess_001);
                        connectView.setText(ResourceUtils.getString("Connect"));
                        DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
                        String name = "";
                        if (deviceItem != null) {
                            name = deviceItem.Name;
                            // Falls back to ssidName when Name is blank. For example, a Name of "
                            // " shows the SSID name instead.
                            if ((name.trim().length() == 0) || (deviceItem.Name.equals(deviceItem.ssidName))) {
                                name = deviceItem.ssidName;
                            }

                        }
                        String connectedHint = ResourceUtils.getString("deviceflow_passwordinput_008");
                        warningHintView.setText(connectedHint + name);
                        if (name.length() > 0) {
                            try {
                                SpannableStringBuilder ssb = new SpannableStringBuilder(warningHintView.getText().toString());
                                // Colors only the device name after the hint. For example, a
                                // 10-character hint and the name "Speaker" give a span over
                                // characters 10 to 17.
                                ssb.setSpan(new ForegroundColorSpan(WAApplication.instance.getResources().getColor(R.color.song_title_fg)), connectedHint.length(), connectedHint.length() + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                warningHintView.setText(ssb);
                            } catch (Exception ignored) {
                            }
                        }

                        // Shows the Next button and its title one second after the success state
                        // appears.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                showNextViewInVisible(rootView, true);
                                setNextTitle(rootView, ResourceUtils.getString("adddevice_Next"));
                            }
                        }, 1000L);
                        break;
                    // Failure state: it re-enables the connect view and password field and shows
                    // the WPS link and retry hint.
                    case 0:
                        if (FragEasyLinkNewConfig.this.connectingAnimation != null) {
                            FragEasyLinkNewConfig.this.connectingAnimation.stop();
                        }
                        FragEasyLinkNewConfig.this.connectSucceeded = false;
                        FragEasyLinkNewConfig.this.statusImage.setBackgroundResource(R.drawable.deviceaddflow_addfail_001);
                        FragEasyLinkNewConfig.this.connectView.setText(ResourceUtils.getString("Connect"));
                        FragEasyLinkNewConfig.this.connectView.setEnabled(true);
                        FragEasyLinkNewConfig.this.connectView.setFocusable(true);
                        FragEasyLinkNewConfig.this.passwordEdit.setFocusable(true);

                        wpsView.setVisibility(View.VISIBLE);
                        retryHintView.setVisibility(View.VISIBLE);

                        warningHintView.setText(ResourceUtils.getString("sourcemanage_bigmo_008") + "\n" + ResourceUtils.getString("sourcemanage_bigmo_009"));
                        break;
                }
            }
        };
        progressHandler = new Handler() {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Skips the update once the fragment is detached or when the progress views were
                // never set.
                if ((getActivity() == null) || (progressBar == null) || (progressTextView == null)) { return; }
                progressBar.setProgress(message.arg1);
                // arg1 is used as a percentage: 42 sets the bar to 42 and the text to "42%" in the
                // CONNECTING format.
                progressTextView.setText(String.format(ResourceUtils.getString("CONNECTING %s"), message.arg1 + "%"));
            }
        };
    }

    /**
     * Does nothing before the view is inflated. The last assignments win: tip2View ends with
     * cardBackgroundColor, and cancelButton ends with the plain btn_background2 and subtextColor.
     */
    public void updateTheme() {
        if (rootView == null) { return; }
        applyStepTheme(rootView);
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2);
        Drawable tintedDrawable = ResourceUtils.wrapDrawable(drawable);
        ColorStateList colorStateList_Progress_Indicator = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (colorStateList_Progress_Indicator != null) {
            tintedDrawable = ResourceUtils.tintDrawable(tintedDrawable, colorStateList_Progress_Indicator);
        }

        if ((drawable != null)) {
            if (cancelButton != null) {
                cancelButton.setBackground(tintedDrawable);
                cancelButton.setTextColor(ThemeColors.highlightColor);
                cancelButton.setText(ResourceUtils.getString("adddevice_Cancel"));
            }
        }
        if (tip2View != null) {
            tip2View.setTextColor(ThemeColors.accentTintColor);
        }

        RaceLamp tip4 = this.rootView.findViewById(R.id.tip4);
        if (tip4 != null) {
            tip4.setColor(ThemeColors.highlightColor);
        }

        tip2View.setTextColor(ThemeColors.cardBackgroundColor);
        tip3View.setTextColor(ThemeColors.cardBackgroundColor);

        if ((cancelButton != null)) {
            cancelButton.setBackground(getResources().getDrawable(R.drawable.btn_background2));
            cancelButton.setTextColor(ThemeColors.subtextColor);
        }
    }


}
