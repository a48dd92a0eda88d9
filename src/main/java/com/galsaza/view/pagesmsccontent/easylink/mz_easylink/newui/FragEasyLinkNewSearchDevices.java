/*
 * Drives the device-search screen of the add-speaker flow. A background DeviceScanThread polls
 * every 500 ms while the phone has a network and counts the master devices known to
 * UpnpDeviceManager. It posts each count to uiHandler, where onDeviceCountChanged updates the
 * radar, hint texts and buttons. Positive ticks with the device on Wi-Fi restore the last selected
 * device and finish the activity. Repeated empty ticks with no SSDP media renderer schedule
 * onSearchTimeout on the static mainHandler, which moves the host activity to a failure-tips step.
 * The scan thread runs from onResume to onPause, and a Wi-Fi state receiver lives from onCreate to
 * onDestroy.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galsaza.AudioPro.R;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.LocalSharedPreferenceUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.DeviceSessionManager;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.utils.device.RouterInfo;
import com.galsaza.view.custom_view.Radar;
import com.galsaza.view.pagesdevcenter.local.FAQFragment;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import app.resources3.ResourceUtils;
import statusbar.StatusBarHelper;
import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.teleal.cling.protocol.SsdpDeviceInfo;

/**
 * Most navigation here casts getActivity() to LinkDeviceAddActivity without a type check, so the
 * fragment must be hosted by that activity.
 */
public class FragEasyLinkNewSearchDevices extends FragDirectLinkBase {

    /**
     * Kept across onCreateView calls, so the layout is inflated once per fragment instance while
     * initView and bindSlots run on every view creation.
     */
    private View rootView = null;

    private TextView txtSearchHint = null;
    private TextView txtDevStatusHint = null;
    private Button btnAddDevice = null;

    private TextView tvFaq = null;
    private TextView txtNoInternet = null;

    private Button btnWifiSetting = null;
    private TextView txtSearchResults = null;
    private TextView tvWifiHint = null;

    /**
     * Set when a found device is judged not to be on Wi-Fi. It switches the Add button to the
     * AP-list step and is cleared once the empty-scan retry limit is passed.
     */
    private boolean deviceNotOnWifi = false;

    private Radar radar;
    private DeviceScanThread scanThread;
    /**
     * Message 0 restores the saved device and closes the activity. Message 1 shows a count taken
     * from arg1, refreshes the radar and then queues message 0.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // The saved key is only applied when UpnpDeviceManager still knows that uuid
                    // and the device is not in backup-build state. Otherwise currentDevice is left
                    // unchanged.
                    String sLastDeviceKey = LocalSharedPreferenceUtil.getSelectedDeviceKey();
                    if (!TextUtils.isEmpty(sLastDeviceKey)) {
                        DeviceItem device = UpnpDeviceManager.getInstance().getDeviceItemByUuid(sLastDeviceKey);
                        if (device != null && !device.devStatus.isBuildBackup()) {
                            WAApplication.instance.currentDevice = device;
                        }
                    }

                    // Finishing the host activity ends the whole add-device flow, not just this
                    // fragment.
                    FragmentActivity activity = getActivity();
                    if (null != activity) {
                        activity.finish();
                    }

                    break;

                case 1:
                    // Device counts from the scan thread do not arrive here; they are posted as
                    // runnables through postDeviceCount.
                    showFoundDevices(msg.arg1);
                    if (radar != null) {
                        radar.setCountOfDevices(UpnpDeviceManager.getInstance().getMasterDeviceItems());
                    }
                    sendEmptyMessage(0);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Static, so it is shared by every instance of this fragment. removeCallbacksAndMessages(null)
     * on it clears the pending timeout of all instances.
     */
    private static final Handler mainHandler = new Handler();
    /**
     * Guards the delayed onSearchTimeout post. Nothing shown resets it, so the timeout is
     * scheduled at most once per fragment instance.
     */
    private boolean retryScheduled = false;

    /**
     * Returns quietly when detached, because the step change needs the host activity.
     */
    private void showGetCtrlFailTips() {
        if (getActivity() == null) {
            return;
        }

        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_GET_CTRL_FAIL_TIPS);
    }

    /**
     * The mirror image of showSearchingState. It hides the Wi-Fi settings button and shows Add,
     * the power-up hint and the feedback link. It also clears any not-on-Wi-Fi warning.
     */
    private void showDevicesFoundState() {
        btnWifiSetting.setVisibility(View.INVISIBLE);
        btnAddDevice.setVisibility(View.VISIBLE);
        txtDevStatusHint.setVisibility(View.VISIBLE);

        txtSearchResults.setText("");
        tvWifiHint.setVisibility(View.VISIBLE);
        if (txtNoInternet != null) {
            txtNoInternet.setText("");
            txtNoInternet.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Used when the phone has no network at resume time, so only the Wi-Fi settings button is
     * offered.
     */
    private void showSearchingState() {
        btnWifiSetting.setVisibility(View.VISIBLE);
        btnAddDevice.setVisibility(View.INVISIBLE);
        txtDevStatusHint.setVisibility(View.INVISIBLE);

        txtSearchResults.setText("");
        tvWifiHint.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs on the scan thread. Posting moves the UI work and the counter updates in
     * onDeviceCountChanged onto uiHandler's thread.
     */
    private void postDeviceCount(final int deviceCount, final boolean scanTimeout) {
        uiHandler.post(() -> onDeviceCountChanged(deviceCount));
    }

    /**
     * Hides every action control. onDeviceCountChanged re-shows the Add button only when the
     * device is off Wi-Fi.
     */
    private void showFoundDevices(int nDevices) {
        btnWifiSetting.setVisibility(View.INVISIBLE);
        btnAddDevice.setVisibility(View.INVISIBLE);
        txtDevStatusHint.setVisibility(View.INVISIBLE);
        tvWifiHint.setVisibility(View.INVISIBLE);

        // This plural template is only formatted in the else branch; a count of 1 replaces it with
        // the singular template.
        String sDevice = ResourceUtils.getString("adddevice_Found____devices");
        // The singular form also names the phone's current network SSID when Wi-Fi info is
        // available. The plural form only inserts the count.
        if (nDevices == 1) {
            sDevice = String.format(ResourceUtils.getString("adddevice_Found____device"), nDevices);
            WifiInfo wifiInfo = NetworkUtils3.getWifiInfo();
            if (wifiInfo != null) {
                sDevice += String.format(ResourceUtils.getString("in_network"), WAApplication.stripQuotes(wifiInfo.getSSID()));
            }
        } else {
            sDevice = String.format(sDevice, nDevices);
        }
        txtSearchResults.setText(sDevice);
    }

    /**
     * One thread per resume cycle. onPause drops it and onResume makes a new one, so both counters
     * start again from zero after every pause.
     */
    class DeviceScanThread extends Thread {
        private boolean running = true;
        private long lastConnectedTime = 0;
        /**
         * With this initial value the elapsed time cannot reach the limit in practice, so the loop
         * ends through stopScan rather than the timeout branch.
         */
        private long timeoutMillis = Long.MAX_VALUE;
        private long now = 0;

        /**
         * Counts positive ticks for shouldRefresh. retryCounter counts zero-device ticks for
         * reachedRetryLimit and the timeout check.
         */
        private AtomicInteger refreshCounter = new AtomicInteger(0);
        private AtomicInteger retryCounter = new AtomicInteger(0);

        private void scanLoop() {
            // The timeout window is measured from the last moment the network was seen down, not
            // from thread start.
            lastConnectedTime = System.currentTimeMillis();
            do {
                try {
                    // The 500 ms sleep sets the tick rate. An interrupt only cuts one sleep short
                    // and the loop carries on.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                boolean connected = !NetworkUtils3.isNetworkDisconnected();
                if (connected) {
                    now = System.currentTimeMillis();
                    // Once the connected time reaches timeoutMillis, a final count is posted and
                    // the thread ends on its own.
                    if (now - lastConnectedTime >= timeoutMillis) {
                        int deviceCount = getDeviceCount();
                        postDeviceCount(deviceCount, true);
                        running = false;
                        return;
                    }

                    int deviceCount = getDeviceCount();
                    postDeviceCount(deviceCount, false);
                } else {
                    // While disconnected, no counts are posted and the timeout clock keeps
                    // restarting.
                    lastConnectedTime = System.currentTimeMillis();
                }

            } while (running);
        }

        /**
         * getAndAdd returns the old value. Calls see 0, 1, 2…, so the first two return false and
         * every call from the third returns true.
         */
        public boolean shouldRefresh() {
            return refreshCounter.getAndAdd(1) >= 2;
        }

        /**
         * Same pattern with threshold 5: the sixth and later calls return true. Each call also
         * advances the count that getRetryCount reports.
         */
        public boolean reachedRetryLimit() {
            return retryCounter.getAndAdd(1) >= 5;
        }

        public int getRetryCount() {
            return retryCounter.get();
        }

        /**
         * The loop only checks the flag after its current sleep and post, so one more count may
         * still be posted.
         */
        public void stopScan() {
            running = false;
        }

        @Override
        public void run() {
            super.run();
            scanLoop();
        }
    }

    private void openFeedback() {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }

        // The null check above only returns early; the intent itself is built from a second
        // getActivity() call.
        Intent intent = new Intent(getActivity(), com.galsaza.view.pagesmsccontent.FeedbackActivity.class);
        getActivity()
                .startActivity(intent);
    }

    private void openFaq(View v) {
        // Opens the bundled local FAQ page inside the add-device frame, and only when the host is
        // LinkDeviceAddActivity and the fragment is attached.
        if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity && isAdded()) {
            FAQFragment mFAQFragment = new FAQFragment();
            mFAQFragment.setTitle(ResourceUtils.getString("setting_FAQ"));
            mFAQFragment.setDisplayFlags(true, true);
            mFAQFragment.setPageUrl("file:///android_asset/audio_pro_local_faq.html");
            FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, mFAQFragment, true);
        }
    }

    private void showDirectDeviceList() {
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
    }

    /**
     * Records source "3" with the session manager before choosing a step.
     */
    private void onAddDeviceClick(View v) {
        DeviceSessionManager.INSTANCE.setSource("3");

        if (deviceNotOnWifi) {
            /* 设备未连接wifi，前往wifi列表、输入密码联网 */
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_CHOOSE_APLIST);
            return;
        }

        // When direct link is enabled but neither list flag is set, the click records the source
        // and does nothing else.
        if (AppConfig.directLinkEnabled) {
            if (AppConfig.directListEnabled || AppConfig.directListAltEnabled) {
                // The step change waits 200 ms, while the first-connect flag and the permission
                // check run at once. Clearing uiHandler in onDestroyView cancels a still-pending
                // step change.
                uiHandler.postDelayed(() -> showDirectDeviceList(), 200);
                AppFirstTimeSessions.setConnectDevice(true);
                ((LinkDeviceAddActivity) getActivity()).checkFirstRunPermissions();
            }
        } else {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
        }
    }

    private void openWifiSettings(View v) {
        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Runs 1200 ms after being scheduled. If devices appeared meanwhile, it just clears the shared
     * handler and no tips are shown.
     */
    private void onSearchTimeout() {
        if (getDeviceCount() > 0) {
            mainHandler.removeCallbacksAndMessages(null);
            return;
        }

        if (RouterInfo.INSTANCE.isBTHubRouter()) {
            showBtHubTips();
        } else {
            showGetCtrlFailTips();
        }
    }

    /**
     * Called on every scan tick. A positive count updates the Wi-Fi status and may close the flow;
     * a zero count advances the retry counter and may schedule the timeout.
     */
    private void onDeviceCountChanged(int deviceCount) {
        if (deviceCount > 0) {
            showFoundDevices(deviceCount);
            // checkDeviceConnection comes from the base class. With exactly one device, the check
            // below can still set the flag to true.
            boolean deviceOnWifi = checkDeviceConnection();
            if (deviceCount == 1) {
                String deviceEth2 = UpnpDeviceManager.getInstance().getMasterDeviceItems().get(0).devStatus.eth2;
                if (!TextUtils.equals(deviceEth2, "0.0.0.0") && !TextUtils.isEmpty(deviceEth2)) {
                    deviceOnWifi = true;
                }
            }

            if (!deviceOnWifi) {
                deviceNotOnWifi = true;
                if (btnAddDevice != null) {
                    btnAddDevice.setVisibility(View.VISIBLE);
                }
                if (txtNoInternet != null) {
                    txtNoInternet.setText(ResourceUtils.getString("adddevice_The_device_is_not_connected_to_the_Wi_Fi_network_yet__Click____Connect____to_connect_it_to_network_"));
                    txtNoInternet.setTextColor(ThemeColors.subtextColor);
                    btnAddDevice.setText(ResourceUtils.getString("adddevice_Connect"));
                    txtNoInternet.setVisibility(View.VISIBLE);
                }
            } else {
                if (txtNoInternet != null) {
                    txtNoInternet.setText("");
                    txtNoInternet.setVisibility(View.INVISIBLE);
                }
            }

            // Scan ticks only arrive while a thread exists, but the check keeps a late post after
            // onPause from touching the counters.
            if (scanThread != null) {
                if (this.radar != null) {
                    this.radar.setCountOfDevices(UpnpDeviceManager.getInstance().getMasterDeviceItems());
                }

                // With ticks every 500 ms, the third positive tick comes about 1.5 s into the
                // scan. The activity is only closed then if the device is on Wi-Fi.
                if (scanThread.shouldRefresh()) {
                    FragmentActivity activity = getActivity();
                    if (null == activity) {
                        return;
                    }

                    if (deviceOnWifi) {
                        uiHandler.sendEmptyMessage(0);
                    }
                }
            }

            // Any device found cancels a pending onSearchTimeout.
            mainHandler.removeCallbacksAndMessages(null);
        } else {
            // A late post after onPause finds scanThread null and is ignored.
            if (null == scanThread) {
                return;
            }

            // From the sixth zero tick onward, the screen falls back to the found-state controls
            // so the user can start a manual add.
            if (scanThread.reachedRetryLimit()) {
                deviceNotOnWifi = false;
                showDevicesFoundState();
            }

            if (retryScheduled) {
                return;
            }

            // After the fourth zero tick the count is 4. If SSDP has seen no media renderer, the
            // timeout fires about 2 s + 1.2 s after the scan began.
            if (scanThread.getRetryCount() >= 4
                    && !SsdpDeviceInfo.getInstance().hasMediaRenderer()) {
                retryScheduled = true;
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(() -> onSearchTimeout(), 1200L);
            }
        }
    }

    /**
     * The SSID has its quotes stripped and falls back to "" when Wi-Fi info or the SSID is null.
     * The two sentences are joined before formatting, so the SSID fills the placeholder in the
     * second one.
     */
    private String buildPowerUpHint() {
        WifiInfo wifiInfo = NetworkUtils3.getWifiInfo();
        String str = wifiInfo != null ? wifiInfo.getSSID() : "";

        if (str == null) {
            str = "";
        } else {
            str = WAApplication.stripQuotes(str);
        }

        String pleasePowerUp = ResourceUtils.getString("adddevice_Please_make_sure_your_device_is_powered_up") + ".";
        String phoneIsConnected = ResourceUtils.getString("adddevice_Your_phone_is_connected_to_____please_make_sure_your_device_is_connected_to_the_same_netwo");
        String hintText = String.format(pleasePowerUp + phoneIsConnected, str);
        hintText += "\n\n\n";
        hintText += ResourceUtils.getString("adddevice_If_not__push_the__ADD_SPEAKER__button_to_configure_your_speaker_");
        return hintText;
    }

    private void showBtHubTips() {
        if (getActivity() == null) {
            return;
        }

        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BT_SMART_HUB_TIPS);
    }

    private boolean receiverRegistered = false;
    /**
     * Only WIFI_STATE_CHANGED is acted on, although the filter lists more actions.
     */
    BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra defaults to 0, which is WIFI_STATE_DISABLING, so it does not
                // count as disabled.
                int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        0);
                if (wifi_state == WifiManager.WIFI_STATE_DISABLED) {
                    /* wifi disabled, go to the no-wifi step */
                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                    // Skips the step change when the connect-network fragment already fills the
                    // frame, since that screen handles Wi-Fi itself.
                    Fragment cFrag = fragManager.findFragmentById(R.id.vlink_add_frame);
                    if (cFrag instanceof FragEasyLinkNewConnectNetwork) {
                        return;
                    }
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NOWIFI);
                }
            }
        }
    };

    /**
     * The flag stops a second registration if this runs more than once.
     */
    private void registerWifiReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // On Android 14 a context-registered receiver must declare an export flag, so that
            // branch passes RECEIVER_EXPORTED.
            if(AndroidVersion.instance.isAndroid14()) {
                getActivity().registerReceiver(wifiStateReceiver, filter, Context.RECEIVER_EXPORTED);
            }else {
                getActivity().registerReceiver(wifiStateReceiver, filter);
            }
            receiverRegistered = true;
        }
    }

    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(wifiStateReceiver);
        }
    }

    /**
     * A null list and an empty list both give 0.
     */
    private int getDeviceCount() {
        List<DeviceItem> masterDeviceItems = UpnpDeviceManager.getInstance().getMasterDeviceItems();
        return masterDeviceItems == null || masterDeviceItems.size() == 0 ? 0 : masterDeviceItems.size();
    }

    /**
     * The link text is the trailing feedback phrase. The separating space is left out when the
     * phone language is Chinese.
     */
    private void setupFeedbackLink() {
        if (tvWifiHint != null) {
            tvWifiHint.setText(ResourceUtils.getString("adddevice_Any_Problems_") + (UserPhoneInfo.isLanguageZH() ? "" : " ") + ResourceUtils.getString("adddevice_Give_Us_Feedback"));
            // indexOf finds the first occurrence of the feedback phrase in the just-built text.
            // The span then runs from there to the end.
            int linkStartIndex = tvWifiHint.getText().toString().indexOf(ResourceUtils.getString("adddevice_Give_Us_Feedback"));
            SpannableString spannableString = new SpannableString(tvWifiHint.getText().toString());
            ClickableSpan action = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    openFeedback();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.highlightColor);
                    ds.setUnderlineText(false);
                }
            };

            // EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at its edges.
            spannableString.setSpan(action, linkStartIndex, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvWifiHint.setText(spannableString);
            tvWifiHint.setHighlightColor(Color.TRANSPARENT);
            // Without LinkMovementMethod the ClickableSpan would not receive taps. The transparent
            // highlight hides the tap flash.
            tvWifiHint.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Step prev/next wiring comes from the base class. The FAQ view is optional in the layout,
     * while the two buttons are expected to exist.
     */
    public void bindSlots() {
        bindSlots4StepPrevNext(rootView);
        // FAQ slot
        if (this.tvFaq != null) {
            this.tvFaq.setOnClickListener(v -> openFaq(v));
        }
        // Add Device
        btnAddDevice.setOnClickListener(v -> onAddDeviceClick(v));
        // Wifi Setting
        btnWifiSetting.setOnClickListener(v -> openWifiSettings(v));
    }

    public void initUtils() {
        updateTheme();
    }

    /**
     * Has to run before bindSlots and updateTheme, because they use the views looked up here.
     */
    public void initView() {
        radar = rootView.findViewById(R.id.radar);

        this.txtSearchHint = rootView.findViewById(R.id.txt_search_hint);
        this.txtDevStatusHint = rootView.findViewById(R.id.txt_hint_dev_status);
        this.btnAddDevice = rootView.findViewById(R.id.btn_dev_add);

        this.btnWifiSetting = rootView.findViewById(R.id.btn_dev_wifi_setting);
        this.txtSearchResults = rootView.findViewById(R.id.txt_search_results);
        this.tvWifiHint = rootView.findViewById(R.id.tv_varo_wifi_hint);

        this.btnWifiSetting.setText(ResourceUtils.getString("adddevice_Settings"));
        this.btnAddDevice.setText(ResourceUtils.getString("adddevice_Add_Device"));
        this.txtSearchHint.setText(ResourceUtils.getString("adddevice_Connecting___"));
        this.tvFaq = rootView.findViewById(R.id.tv_faq);
        this.txtNoInternet = rootView.findViewById(R.id.txt_hint_dev_no_internet);
        if (this.tvFaq != null) {
            this.tvFaq.setVisibility(View.VISIBLE);
            this.tvFaq.setText(ResourceUtils.getString("setting_FAQ"));
        }
        txtDevStatusHint.setText(buildPowerUpHint());
        setupFeedbackLink();
        // The radar is resumed whenever the view is built, independent of the fragment's own
        // onResume.
        radar.onResume();
        View splashLogo = rootView.findViewById(R.id.vsplash_logo);
        if (splashLogo != null) {
            StatusBarHelper sb = new StatusBarHelper((Activity) rootView.getContext());
            StatusBarHelper.StatusBarInfo sbInfo = sb.getInfo();
            if (sbInfo != null) {
                // Offsets the splash logo by the gap between window and content height. For
                // example, 2400 and 2300 give a bottom margin of 100, and a negative gap of -50
                // gives a top margin of 50.
                int offset = sbInfo.getWindowHeight() - sbInfo.getContentHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) splashLogo.getLayoutParams();
                if (offset > 0) {
                    layoutParams.bottomMargin = offset;
                } else if (offset < 0) {
                    layoutParams.topMargin = 0 - offset;
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerWifiReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_add_new_audiopro, null);
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending count posts, messages and the delayed direct-list step so they cannot
        // touch a destroyed view.
        if (null != uiHandler) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nulling the field lets onResume start a fresh thread and guards onDeviceCountChanged
        // against late posts.
        if (scanThread != null) {
            scanThread.stopScan();
            scanThread = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scanThread == null) {
            scanThread = new DeviceScanThread();
            scanThread.start();
        }

        // Only the disconnected case changes the controls here; otherwise the next scan tick
        // decides the layout.
        if (NetworkUtils3.isNetworkDisconnected()) {
            showSearchingState();
        }
    }

    /**
     * Hides the feedback link until a found state shows it again.
     */
    public void updateTheme() {
        if (rootView == null) {
            return;
        }
        tvWifiHint.setVisibility(View.INVISIBLE);
        if (txtSearchResults != null) {
            txtSearchResults.setTextColor(ThemeColors.accentTintColor);
        }
    }
}
