/*
 * Guides the user through joining the phone to a speaker's temporary Wi-Fi network, then moves the
 * device-add flow on once that link is seen. onResume checks the connection each time the screen
 * comes back. A device AP or device SSID leads to onDirectSpeakerConnected, which fills the shared
 * selectedDevice from the gateway IP and SSID and starts SpeakerMatchThread through onClickNext.
 * That thread polls UpnpDeviceManager until a device's SSID matches the stored one, then either
 * goes to the network-choice step or, in the OOBE flow, scans the speaker's AP list and lets
 * deviceListCallback pick the password or AP-list step. When the GPS check fails, a GPS panel
 * replaces the instructions. Flow state is shared through static fields of LinkDeviceAddActivity
 * and the WAApplication instance.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSetup_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragWiFiConnectHelperH5;

import java.util.List;

import logging.Logger2;

import app.resources3.ResourceUtils;

import config.AppConfig;

import config.ThemeColors;

public class FragDirectEZ3SelectDevice extends FragDirectLinkBase {
    private View rootView = null;
    TextView label1, label2, label3, label4;
    ImageView ssidHintImage;
    private Button wifiSettingsButton = null;
    private Button gpsButton = null;
    private TextView gpsHintText = null;
    private View selectLayout;
    private View gpsLayout;
    private Button cancelButton;
    private TextView helpText;
    Button connHelpButton = null;
    /**
     * Set in onPause and cleared in onDestroyView, so onResume can tell a return from another
     * screen from the first resume after the view is built.
     */
    boolean paused = false;
    /**
     * Starts true, so the first showConnectNewSpeakerHint call only clears it and shows nothing;
     * nothing in this class sets it back to true.
     */
    private boolean skipNextHint = true;
    /**
     * Written by SpeakerMatchThread after Looper.prepare and cleared by quitSpeakerMatchLooper,
     * which the scan callback calls; volatile so a write on one thread is seen by a read on
     * another.
     */
    private volatile Looper speakerMatchLooper = null;

    /**
     * Receives the result of requestApList, which runs only in the OOBE flow; both outcomes end
     * the matching thread's loop and then choose the next step of LinkDeviceAddActivity.
     */
    DeviceSettingAction.ApScanCallback deviceListCallback = new DeviceSettingAction.ApScanCallback() {
        @Override
        public void onFailure(Throwable error) {
            // The looper is quit before the activity check, so SpeakerMatchThread's Looper.loop
            // still returns when the fragment is already detached.
            quitSpeakerMatchLooper();
            if (getActivity() == null) {
                return;
            }
            dismissLoadingView();
            Logger2.error("DIRECT-LINK", getClassName() + " requestDeviceAplist onFailed > 3 " + error.getLocalizedMessage());
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CHOOSE_APLIST);
        }

        @Override
        public void onSuccess(String devIp, List aplist) {
            // A null list is logged as size 0, and hasLastConnectedAp treats it as having no
            // match.
            Logger2.error("DIRECT-LINK", getClassName() + " requestDeviceAplist onSuccess aplist size = " + ((aplist == null) ? 0 : aplist.size()));
            quitSpeakerMatchLooper();
            if (getActivity() == null) {
                return;
            }

            // check if direct connected speaker has last connect wifi
            boolean hasLastWifi = hasLastConnectedAp(aplist);

            // The loading view started by requestApList is dismissed only after the list has been
            // searched, just before the step change.
            dismissLoadingView();

            if (hasLastWifi) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_INPUT_WIFI_PASSWORD);
            } else {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CHOOSE_APLIST);
            }
        }
    };

    /**
     * Ends the message loop SpeakerMatchThread runs in the OOBE flow, so that thread can set done
     * and exit.
     */
    private void quitSpeakerMatchLooper() {
        // The field is copied to a local and nulled before quitting, so a second call finds null
        // and does nothing.
        Looper looper = speakerMatchLooper;
        speakerMatchLooper = null;
        if (looper != null) {
            looper.quitSafely();
        }
    }

    /**
     * Marks the speaker whose network the phone has joined as the selected device, then starts the
     * matching phase.
     */
    private void onDirectSpeakerConnected() {
        Logger2.error("DIRECT-LINK", getClassName() + " is direct speaker");

        // A new DeviceItem replaces any earlier selection; only IP, ssidName and Name are filled
        // here.
        WAApplication.instance.selectedDevice = new DeviceItem();
        // The gateway address of the phone's current network is used as the speaker's IP.
        String devIp = NetworkUtils2.getGatewayIp(getActivity());
        WAApplication.instance.selectedDevice.IP = devIp;

        String currNetwork = WAApplication.stripQuotes(NetworkUtils3.getWifiInfo().getSSID());
        WAApplication.instance.selectedDevice.ssidName = currNetwork;
        WAApplication.instance.selectedDevice.Name = currNetwork;

        // savedPassword receives the SSID here, and SpeakerMatchThread compares each UPnP device's
        // unquoted ssidName against it, so this value decides which device is matched.
        LinkDeviceAddActivity.savedPassword = currNetwork;
        LinkDeviceAddActivity.savedSsid = currNetwork;

        // onClickNext starts a SpeakerMatchThread, so the "connected to" tip below is shown while
        // that thread polls.
        onClickNext();

        currNetwork = ResourceUtils.getString("devicelist_Connected_to") + " " + currNetwork;
        WAApplication.instance.showDialogTip(getActivity(), true, currNetwork);

        // The flag is cleared after one log line, so the log runs at most once until something
        // sets the flag again.
        if (LinkDeviceAddActivity.isDirectLink) {
            Logger2.error("Device-Setting", getClassName() + "get firmware log start.");
            LinkDeviceAddActivity.isDirectLink = false;
        }
    }

    /**
     * Returns true on the first AP whose decoded, unquoted SSID equals the decoded
     * last-connected SSID, and stores that AP in selectedApScanItem. Returns false for a null or
     * empty list. lastWifiInfo is set only in onCreate under isOobeFlow, which is also the only
     * flow that calls requestApList().
     */
    private boolean hasLastConnectedAp(List aplist) {
        if (aplist != null && aplist.size() != 0) {
            for (Object item : aplist) {
                // Every item is cast to ApScanItem, so a list holding any other type throws
                // ClassCastException here.
                ApScanItem apItem = (ApScanItem) item;
                String apSsid = ByteStringUtils.decodeHexString(apItem.SSID);
                String lastApSsid = ByteStringUtils.decodeHexString(LinkDeviceAddActivity.lastWifiInfo.getSSID());
                if (WAApplication.stripQuotes(lastApSsid).equals(WAApplication.stripQuotes(apSsid))) {
                    LinkDeviceAddActivity.selectedApScanItem = apItem;
                    Logger2.error("DIRECT-LINK", getClassName() + " getAplist has last connect WiFi: " + lastApSsid);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The result of checkInstallPermission decides which panel shows: true shows the instructions
     * and the setup title, false shows the GPS panel and its title. The same value is returned to
     * onResume.
     */
    private boolean updateGpsState() {
        boolean gpsEnable = checkInstallPermission(getActivity());
        if (gpsEnable) {
            gpsLayout.setVisibility(View.INVISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
            String title = ResourceUtils.getString("adddevice_setup").toUpperCase();
            setHeaderTitle(rootView, title);
        } else {
            gpsLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.INVISIBLE);
            setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Turn_on_GPS"));
        }
        return gpsEnable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The phone's Wi-Fi is captured when the fragment is created, so hasLastConnectedAp later
        // compares the speaker's scan with the network the phone was on at that time.
        if (AppConfig.isOobeFlow) {
            WifiInfo wifiInfo = NetworkUtils3.getWifiInfo();
            LinkDeviceAddActivity.lastWifiInfo = wifiInfo;
            String lastConnectedNetwork = WAApplication.stripQuotes(wifiInfo.getSSID());
            Logger2.error("DIRECT-LINK", getClassName() + "last connect WiFi is: " + lastConnectedNetwork);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once per fragment instance; when the fragment's view
        // is created again, the cached rootView is returned without running initView or bindSlots
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez3_select_device, null);
            initView();
            bindSlots();
            bindSlots4StepPrevNext(rootView);
            initUtils();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the flag makes the next view's first onResume act as a fresh start, with no
        // waiting thread.
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // updateGpsState runs on every resume, so the GPS panel hides as soon as the check passes
        // after the user comes back from settings.
        boolean gpsEnable = updateGpsState();
        boolean hasNetwork = NetworkUtils3.isAnyNetworkConnected();
        boolean isMobileData = NetworkUtils3.isMobileDataConnected();
        // The logged label marks the mobile network as connected only when hasNetwork and
        // isMobileData are both true.
        String strNetWork = (hasNetwork && isMobileData) ? "连接" : "未连接";
        Logger2.error("DIRECT-LINK", "移动网络状态:" + strNetWork);
        String currNetwork = WAApplication.stripQuotes(NetworkUtils3.getWifiInfo().getSSID());
        Logger2.error("DIRECT-LINK", getClassName() + " direct link started, currNetwork: " + currNetwork + " API level: " + android.os.Build.VERSION.SDK_INT + " gpsEnable: " + gpsEnable);

        // A Zentalia AP connection is handled first, before GPS and speaker mode are checked.
        if (NetworkUtils3.isConnectedToDeviceAp()) {
            onDirectSpeakerConnected();
        } else if (gpsEnable) {
            // With GPS on, the direct-speaker modes search for the speaker network, and any other
            // mode only shows the hint.
            if (AppConfig.isDirectSpeakerA || AppConfig.isDirectSpeakerB) {
                // After a pause, which is usually a visit to Wi-Fi settings, a phone not yet on
                // the device SSID gets a polling thread, because the network may still be joining.
                if (paused) {
                    if (NetworkUtils3.isConnectedToDeviceSsid()) {
                        onDirectSpeakerConnected();
                    } else {
                        new DirectConnectWaitThread().start();
                    }
                } else {
                    // On a resume with no earlier pause, only an immediate check is made, with no
                    // waiting thread.
                    if (NetworkUtils3.isConnectedToDeviceSsid()) {
                        onDirectSpeakerConnected();
                    }
                }
            } else {
                Logger2.error("DIRECT-LINK", getClassName() + " is not direct speaker");
                showConnectNewSpeakerHint();
            }
        } else {
            Logger2.error("DIRECT-LINK", getClassName() + " GPS location is off");
        }
    }

    /**
     * Polls for up to about 16 seconds for the phone to reach the device SSID, and stops early if
     * more than one UPnP device is known.
     */
    class DirectConnectWaitThread extends Thread {
        boolean done = false;
        /**
         * Counts down by pollInterval after each sleep: 15000 goes to 13000, 11000 and so on down
         * to 1000 over seven checks, and the eighth sleep brings it to -1000, which ends the wait
         * with the hint.
         */
        int timeWaiting = 15000; // in millisec
        int pollInterval = 2000; // in millisec

        @Override
        public void run() {
            super.run();

            showLoadingView();

            while (!done) {
                try {
                    // An interrupt is only printed; the countdown still advances, so the loop ends
                    // on schedule either way.
                    sleep(pollInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                timeWaiting -= pollInterval;
                if (timeWaiting <= 0) {
                    dismissLoadingView();
                    showConnectNewSpeakerHint();
                    done = true;
                    break;
                }

                List list = UpnpDeviceManager.getInstance().getDeviceItems();
                // More than one known UPnP device stops the wait and shows the hint instead of
                // selecting a speaker.
                if (list != null && list.size() > 1) { // some other speaker are online
                    showConnectNewSpeakerHint();
                    dismissLoadingView();
                    done = true;
                    break;
                } else if (NetworkUtils3.isConnectedToDeviceSsid()) {
                    dismissLoadingView();
                    onDirectSpeakerConnected();
                    done = true;
                    break;
                }
            }
        }
    }

    /**
     * The first call after the fragment is created is swallowed through skipNextHint; every later
     * call shows a dialog naming deviceTitle.
     */
    private void showConnectNewSpeakerHint() {
        if (skipNextHint) {
            skipNextHint = false;
        } else {
            String hint = ResourceUtils.getString("adddevice_Please_connect_your_new_") + deviceTitle;
            WAApplication.instance.showDialogTip(getActivity(), true, hint);
        }
    }

    /**
     * Polls UpnpDeviceManager for up to 30 seconds for the device whose ssidName matches the
     * stored SSID, then advances the flow from this worker thread.
     */
    class SpeakerMatchThread extends Thread {
        boolean done = false;
        /**
         * With 2000 ms steps, 30000 allows 14 polling rounds; the fifteenth sleep brings it to 0,
         * and the failure tip is shown.
         */
        int timeWaiting = 30000; // in millisec
        int pollInterval = 2000; // in millisec

        @Override
        public void run() {
            super.run();

            showLoadingView();

            while (!done) {
                try {
                    sleep(pollInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                timeWaiting -= pollInterval;
                if (timeWaiting <= 0) {
                    done = true;
                    dismissLoadingView();
                    String info = ResourceUtils.getString("adddevice_Fail");
                    WAApplication.instance.showDialogTip(getActivity(), true, info);
                    Logger2.error("DIRECT-LINK", getClassName() + " speaker is not online");
                    break;
                }

                Logger2.error("DIRECT-LINK", getClassName() + "Current Connect ssidName= " + LinkDeviceAddActivity.savedPassword);

                // The first device in the list whose unquoted ssidName equals savedPassword is
                // taken, and the loop stops there.
                for (DeviceItem curDev : UpnpDeviceManager.getInstance().getDeviceItems()) {
                    Logger2.error("DIRECT-LINK", getClassName() + "manager deviceItem ssidName= " + curDev.ssidName);
                    // Only the device's name has its quotes stripped; savedPassword is compared as
                    // stored by onDirectSpeakerConnected.
                    if (WAApplication.stripQuotes(curDev.ssidName).equals(LinkDeviceAddActivity.savedPassword)) {
                        WAApplication.instance.selectedDevice = curDev;
                        if (getActivity() == null) {
                            return;
                        }
                        // Looper.prepare gives this worker thread a message queue; it runs at most
                        // once per thread, because the thread leaves the loop right after
                        // Looper.loop.
                        Looper.prepare();
                        dismissLoadingView();

                        // In the OOBE flow the looper is stored before the scan starts, so
                        // deviceListCallback can quit it; Looper.loop below then blocks until that
                        // happens.
                        if (AppConfig.isOobeFlow) {
                            speakerMatchLooper = Looper.myLooper();
                            requestApList();
                        } else {
                            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                            // Outside OOBE the loop is quit before it starts, so Looper.loop below
                            // returns once pending messages are handled and the thread finishes.
                            Looper.myLooper().quitSafely();
                        }

                        // Blocks until the looper is quit, either just above or by
                        // quitSpeakerMatchLooper from the scan callback.
                        Looper.loop();
                        done = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Starts the speaker's Wi-Fi scan on selectedDevice; deviceListCallback dismisses the loading
     * view and picks the next step.
     */
    private void requestApList() {
        showLoadingView(ResourceUtils.getString("adddevice_Loading____"));
        DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, deviceListCallback);
    }

    @Override
    protected boolean isTranslateHeaderMenuEnabled() {
        return false;
    }

    private void setupSsidHint() {
        ssidHintImage.setImageResource(R.drawable.deviceaddflow_setup_001_legend);

        // The image's laid-out size is known only after layout, so the SSID label is placed from a
        // one-time global layout listener.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = ssidHintImage.getHeight();
                int width = ssidHintImage.getWidth();

                Drawable drawable = ssidHintImage.getDrawable();
                int dHeight = drawable.getIntrinsicHeight();
                int dWidth = drawable.getIntrinsicWidth();

                // place the SSID label relative to the legend image's intrinsic size
                float topMargin = 0.2439f * dHeight;

                // Extra height in the view is split evenly above and below the drawable. With
                // dHeight 400 and height 500, topMargin is 97.56 plus 50, which is stored as 147;
                // (height - dHeight) / 2 is integer division.
                if (height > dHeight) {
                    topMargin += (height - dHeight) / 2;
                }

                // With dWidth 600 and width 700, rightMargin is 63.9 plus 50, which is stored as
                // 113.
                float rightMargin = dWidth * 0.1065f;

                if (width > dWidth) {
                    rightMargin += (width - dWidth) / 2;
                }

                // The label's height follows the drawable, not the view: with dHeight 400 this is
                // 195.12, stored as 195.
                float height4 = dHeight * 0.4878f;

                TextView deleteSsid = (TextView) rootView.findViewById(R.id.tvt_ssid_hint);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deleteSsid.getLayoutParams();
                params.width = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_100);
                params.height = (int) height4;
                params.topMargin = (int) topMargin;
                params.rightMargin = (int) rightMargin;
                deleteSsid.setLayoutParams(params);

                // The label shows deviceHeader followed by a literal _XXXX placeholder.
                deleteSsid.setText(deviceHeader + "_XXXX");

                // The listener removes itself, so later layouts do not move the label again.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void initView() {
        label1 = (TextView) rootView.findViewById(R.id.tv_label1);
        label2 = (TextView) rootView.findViewById(R.id.tv_label2);
        label3 = (TextView) rootView.findViewById(R.id.tv_label3);
        label4 = (TextView) rootView.findViewById(R.id.tv_label4);
        ssidHintImage = (ImageView) rootView.findViewById(R.id.vimg_ssid_hint);
        wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_setup);
        helpText = (TextView) rootView.findViewById(R.id.txt_help);
        selectLayout = rootView.findViewById(R.id.ll_select);
        gpsLayout = rootView.findViewById(R.id.rl_gps);
        gpsButton = (Button) rootView.findViewById(R.id.btn_gps);
        gpsHintText = (TextView) rootView.findViewById(R.id.tv_gps_hint);
        connHelpButton = (Button) rootView.findViewById(R.id.btn_conn_help_h5);
        // The help button is optional in the layout; when present it is made visible, and the icon
        // is attached at its minimum size only if the resource resolves.
        if (connHelpButton != null) {
            connHelpButton.setVisibility(View.VISIBLE);
            Drawable icon = ResourceUtils.getDrawable("deviceaddflow_directlyconnecttips_help_02");
            if (icon != null) {
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                connHelpButton.setCompoundDrawables(null, null, icon, null);
            }
        }

        String helpString = ResourceUtils.getString("adddevice_Could_not_find_Zentalia_XXXX_");
        // Once Wi-Fi setup is done, the "could not find" help is hidden; otherwise every
        // case-insensitive match of the pattern in the text is replaced with deviceHeader.
        if (LinkDeviceAddActivity.wifiSetupDone) {
            helpText.setVisibility(View.INVISIBLE);
        } else {
            helpText.setVisibility(View.VISIBLE);
            helpString = helpString.replaceAll("(?i)Linkplay", deviceHeader);
            helpText.setText(helpString);

        }
        helpText.setTextColor(ThemeColors.highlightColor);

        wifiSettingsButton.setText(ResourceUtils.getString("adddevice_Settings"));

        if (cancelButton != null) {
            cancelButton.setText(ResourceUtils.getString("adddevice_Cancel_setup"));
        }

        if (gpsButton != null) {
            gpsButton.setText(ResourceUtils.getString("adddevice_Settings"));
        }

        if (gpsHintText != null) {
            gpsHintText.setText(ResourceUtils.getString("adddevice_Please_turn_on_GPS_in_your_phone_settings_first__then_return_to_this_app_"));
        }

        final String label1Str = ResourceUtils.getString("adddevice_Now_connect_this_mobile_device_to_a_temporary_wireless_network_created_by_the_speaker");
        label1.setText(label1Str);
        final String label2Str = "1. " + ResourceUtils.getString("adddevice_1__Open_your_phone_settings_and_tap_on_Wi_Fi");
        label2.setText(label2Str);

        String label3Str = "2. " + ResourceUtils.getString("adddevice_2__Tap_on_______XXX____in_the_list_of_networks");
        // The SSID shown in step 2 is the selected speaker mode's strContext only when setup is
        // done and that text is not blank; otherwise it is the Device_name_header resource.
        String ssidStr = LinkDeviceAddActivity.wifiSetupDone && LinkDeviceAddActivity.selectedSpeakerMode != null && !StringUtils.isBlank(LinkDeviceAddActivity.selectedSpeakerMode.strContext) ?
                LinkDeviceAddActivity.selectedSpeakerMode.strContext : ResourceUtils.getString("Device_name_header");
        // Before Wi-Fi setup is done, deviceHeader always wins over the choice just made.
        if (!LinkDeviceAddActivity.wifiSetupDone) {
            ssidStr = deviceHeader;
        }
        // The resource text must contain one format placeholder for ssidStr; indexOf then finds
        // where the substituted SSID landed.
        label3Str = String.format(label3Str, ssidStr);
        int ssidOffset = label3Str.indexOf(ssidStr);
        SpannableString spanStr = new SpannableString(label3Str);

        // The colour span is applied only when the SSID is found after the first character; an
        // offset of 0 or -1 leaves the text plain.
        if(ssidOffset > 0) {
            ClickableSpan click = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.highlightColor);// 设置下标颜色
                    ds.setUnderlineText(false); // 去掉下划线
                }
                @Override
                public void onClick(View widget) {
                }
            };
            spanStr.setSpan(click, ssidOffset, ssidOffset + ssidStr.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        label3.setText(spanStr);
        // LinkMovementMethod lets the ClickableSpan take touches, and a transparent highlight
        // hides the press colour.
        label3.setHighlightColor(Color.TRANSPARENT);
        label3.setMovementMethod(LinkMovementMethod.getInstance());

        final String label4Str = "3. " + ResourceUtils.getString("adddevice_3__Return_to_this_App");
        label4.setText(label4Str);

        setupSsidHint();
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_setup"));

        // The Next control is hidden because moving on happens automatically once the speaker
        // network is detected.
        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, true);
    }

    public void bindSlots() {
        // The help buttons open their screens with FragmentNavigator in the vlink_add_frame
        // container and pass true for its last argument.
        if (connHelpButton != null) {
            connHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragWiFiConnectHelperH5 fragment = new FragWiFiConnectHelperH5();
                    FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, fragment, true);
                }
            });
        }

        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(settingsIntent);
            }
        });

        if (gpsButton != null) {
            gpsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cancel button follows the same rule as onClickPrev for finished setup:
                    // it pops the back stack; otherwise it goes to the previous step of the flow.
                    if (LinkDeviceAddActivity.wifiSetupDone) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        navigateBackStep();
                    }
                }
            });
        }

        if (helpText != null) {
            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragDirectSetup_Android_O fragment = new FragDirectSetup_Android_O();
                    FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, fragment, true);
                }
            });
        }
    }

    public void initUtils() {
        // Fonts are applied before the theme colours; both steps skip any view the layout does not
        // provide.
        applyFonts();
        updateTheme();
    }

    private void applyFonts() {
        // When skin fonts are enabled, the text labels get the bold font, and the settings button
        // gets the regular font.
        if(AppConfig.useSkinFonts) {
            if (label1 != null)
                FontManager.getInstance().applyFont(label1, FontConfig.getInstance().getBoldFont());
            if (label2 != null)
                FontManager.getInstance().applyFont(label2, FontConfig.getInstance().getBoldFont());
            if (label3 != null)
                FontManager.getInstance().applyFont(label3, FontConfig.getInstance().getBoldFont());
            if (label4 != null)
                FontManager.getInstance().applyFont(label4, FontConfig.getInstance().getBoldFont());
            if (gpsHintText != null)
                FontManager.getInstance().applyFont(gpsHintText, FontConfig.getInstance().getBoldFont());
            if (helpText != null)
                FontManager.getInstance().applyFont(helpText, FontConfig.getInstance().getBoldFont());
            if (wifiSettingsButton != null)
                FontManager.getInstance().applyFont(wifiSettingsButton, FontConfig.getInstance().getRegularFont());
        }
    }

    private void updateTheme() {
        // The bottom step bar takes the toolbar colour before applyStepTheme styles the rest of
        // the step.
        setStepBottomBackground(rootView, new ColorDrawable(ThemeColors.toolbarColor));
        if (label1 != null) {
            label1.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (label2 != null) {
            label2.setTextColor(ThemeColors.subtextColor);
        }
        if (label3 != null) {
            label3.setTextColor(ThemeColors.subtextColor);
        }
        if (label4 != null) {
            label4.setTextColor(ThemeColors.subtextColor);
        }
        if (gpsHintText != null) {
            gpsHintText.setTextColor(ThemeColors.cardBackgroundColor);
        }
        applyStepTheme(rootView);
        if (wifiSettingsButton != null) {
            wifiSettingsButton.setTextColor(ThemeColors.menuTextColor);
            // Each button's background is fetched, passed through mutateDrawable and tinted with a
            // state list built from progressColor and seekBarColor.
            Drawable db = ResourceUtils.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
            ColorStateList csl = ResourceUtils.createStateColorList(ThemeColors.progressColor, ThemeColors.seekBarColor);
            db = ResourceUtils.tintDrawable(db, csl);
            wifiSettingsButton.setBackground(db);
        }
        if (gpsButton != null) {
            gpsButton.setTextColor(ThemeColors.menuTextColor);
            Drawable db = ResourceUtils.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
            ColorStateList csl = ResourceUtils.createStateColorList(ThemeColors.progressColor, ThemeColors.seekBarColor);
            db = ResourceUtils.tintDrawable(db, csl);
            gpsButton.setBackground(db);
        }
    }

    @Override
    public void onClickNext() {
        // Each call starts a new SpeakerMatchThread, so every call, including each one from
        // onDirectSpeakerConnected, adds another polling thread.
        super.onClickNext();
        new SpeakerMatchThread().start();
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();

        if (getActivity() == null) {
            return;
        }

        // In the OOBE flow, going back returns to the device search, unless the user did not come
        // from the link loader and devices are already known; then the activity closes.
        if (AppConfig.isOobeFlow) {
            if (LinkDeviceAddActivity.fromLinkLoader) {
                ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
            } else {
                boolean hasDevices = UpnpDeviceManager.getInstance().hasDevices();
                if (hasDevices) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
                }
            }
        } else {
            // Outside OOBE, finished setup pops the back stack, the direct device-list flow
            // returns to its list step, and any other case closes the activity unless the user
            // came from the link loader.
            if (LinkDeviceAddActivity.wifiSetupDone) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else if (AppConfig.isDirectDeviceListFlow) {
                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
                }
            } else if (!LinkDeviceAddActivity.fromLinkLoader){
                // When the user came from the link loader, the non-OOBE branch does nothing beyond
                // super.onClickPrev.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }
}
