/*
 * Guides the user to join the speaker's own Wi-Fi from the system settings and then waits for the
 * speaker to appear on the network. The settings button opens the system Wi-Fi screen. When the
 * user comes back, onResume checks whether the phone is on the device access point. If it is,
 * onResume records a new selected device with the gateway IP and the current SSID and calls
 * onClickNext. onClickNext starts a ConnectWaitThread that polls the UpnpDeviceManager device list
 * for a device whose SSID matches the saved one, then moves the parent activity to the
 * network-setup step or shows a timeout dialog. The view is built by initView, bindSlots and
 * initUtils in that order, so the theme is applied last, over the texts and images set earlier.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.ThemeColors;

import app.resources3.ResourceUtils;

import logging.Logger2;

import java.util.List;

public class FragEasyLinkNewDeviceWiFiSetting extends FragEasyLinkBackBase {
    private View rootView = null;
    private Button settingsButton = null;
    int[] extraIntValues = null;
    String[] extraLabels = null;
    String[] extraNames = null;
    String[] extraValues = null;
    TextView firstTipText;
    private TextView secondTipText;
    private ImageView topIconImage;
    private ImageView bottomIconImage;
    private TextView cancelAllText;
    private RelativeLayout contentLayout;
    private ImageView networkStatusImage;
    /**
     * Holds the current poller so onClickNext can tell whether one is still running.
     */
    private ConnectWaitThread connectWaitThread = null;

    public void bindSlots() {
        // Opening the system Wi-Fi screen leaves this app; coming back to it triggers onResume,
        // which performs the access-point check.
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_WIFI_SETTINGS);
                 startActivity(intent);
            }
        });
        // The cancel view is found only when initView got past its SSID check, hence the null
        // guard.
        if(cancelAllText != null)
            cancelAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBackStep();
                }
            });
    }

    private void updateTheme() {
        applyStepTheme(rootView);
        // Looked up here rather than read from firstTipText, so theming still works when initView
        // returned early and left that field null.
        TextView firstTip = rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        if (firstTip != null) {
            firstTip.setTextColor(ThemeColors.cardBackgroundColor);
            String ssidPrefix = ResourceUtils.getString("Device_name_header");
            String template = ResourceUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");
            // The template's format specifier receives the SSID prefix text, and the result is
            // parsed as HTML.
            String message = String.format(template, ssidPrefix);
            firstTip.setText(Html.fromHtml(message));
        }
        if (secondTipText != null)
            secondTipText.setTextColor(ThemeColors.cardBackgroundColor);
        // The base button drawable is wrapped and tinted with a two-colour state list; the tinted
        // copy is applied only when the original drawable was found.
        Drawable btnBackground = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable complexDrawable = ResourceUtils.wrapDrawable(btnBackground);
        ColorStateList colorStateList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (colorStateList != null)
            complexDrawable = ResourceUtils.applyTintList(complexDrawable, colorStateList);
        if (btnBackground != null && settingsButton != null) {
            settingsButton.setBackground(complexDrawable);
            settingsButton.setTextColor(ThemeColors.menuTextColor);
        }
        // This runs after initView, so when the named drawable exists the tinted icon replaces
        // whatever image the layout or initView put in this view.
        Drawable topIcon = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "devicemanage_devicerename_002_selected");
        if (topIconImage != null && topIcon != null)
            topIconImage.setImageDrawable(ResourceUtils.applyTint(WAApplication.instance, topIcon, ThemeColors.accentTintColor));

        // The same tinted icon replaces the image that initView sets on img2 at its end.
        Drawable bottomIcon = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "devicemanage_devicerename_002_selected");
        if (bottomIconImage != null && bottomIcon != null)
            bottomIconImage.setImageDrawable(ResourceUtils.applyTint(WAApplication.instance, bottomIcon, ThemeColors.accentTintColor));

        if (cancelAllText != null)
            cancelAllText.setTextColor(ThemeColors.highlightColor);
        if (firstTip != null) {
            // The plain full text replaces the formatted one set above
            firstTip.setText(ResourceUtils.getString("Go_to_your_Phone__s_WiFi_settings_and_select_your_new_Audio_Pro_speaker"));
        }
    }

    @Override
    protected boolean isTranslateHeaderMenuEnabled() {
        return false;
    }

    public void initUtils() {
        updateTheme();
    }

    /**
     * Looks up the settings button, then returns before any other view lookup when there is no
     * Wi-Fi info or SSID, so the other view fields are assigned only when an SSID is present.
     */
    public void initView() {
        settingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        String ssid = null;
        WifiInfo info = NetworkUtils3.getWifiInfo();
        if (null == info) {
            return;
        } else {
            ssid = info.getSSID();
            if (null == ssid) {
                return;
            }
        }
        // The SSID with its quotes removed becomes the application-wide device id.
        String deviceId = NetworkUtils3.stripQuotes(ssid);
        if (null != deviceId) {
            WAApplication.instance.deviceId = deviceId;
        }
        topIconImage = (ImageView) rootView.findViewById(R.id.img1);
        bottomIconImage = (ImageView) rootView.findViewById(R.id.img2);
        secondTipText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_2);
        contentLayout = (RelativeLayout) rootView.findViewById(com.zentalia.lpmsdbkit.R.id.content);

        cancelAllText = (TextView) rootView.findViewById(R.id.cancel_all);
        networkStatusImage = (ImageView) rootView.findViewById(R.id.img_network_status);
        networkStatusImage.setImageResource(R.drawable.deviceaddflow_directlyconnecttips_002_an);
        firstTipText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);

        if (null != cancelAllText) {
            cancelAllText.setText(ResourceUtils.getString("adddevice_Cancel_setup"));
        }
        settingsButton.setText(ResourceUtils.getString("adddevice_Settings"));
        if (null != secondTipText) {
            secondTipText.setText(ResourceUtils.getString("adddevice_Then__come_back_to_this_App_"));
        }
        // Same template and prefix as in updateTheme; updateTheme later replaces this text with
        // its plain string.
        String template = ResourceUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");
        String ssidPrefix = ResourceUtils.getString("Device_name_header");
        String message = String.format(template, ssidPrefix);
        firstTipText.setText(Html.fromHtml(message));

        // The header title is set twice; the later call, without upper-casing, is the one that
        // stays.
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Alternate_Way_to_Setup").toUpperCase());

        showNextViewInVisible(rootView, false);

        setPrevTitle(rootView, ResourceUtils.getString("adddevice_BACK"));
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Alternate_Way_to_Setup"));
        // Replaces the button text set a few lines above.
        settingsButton.setText(ResourceUtils.getString("deviceaddflow_search_002_audiopro"));
        // Same view id as bottomIconImage.
        ImageView iv2 = (ImageView) rootView.findViewById(R.id.img2);
        iv2.setImageResource(R.drawable.deviceaddflow_directlyconnecttips_003_audiopro);
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
        // A new poller starts only when none is running. onResume calls this on each resume while
        // on the device network.
        if (connectWaitThread != null && connectWaitThread.isAlive())
            return;
        connectWaitThread = new ConnectWaitThread();
        connectWaitThread.start();
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        // This flag decides whether Back pops the fragment stack or sends the flow to the failed
        // step.
        if (AppConfig.backStackNavigation) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            LinkDeviceAddActivity parentAct = (LinkDeviceAddActivity) getActivity();
            parentAct.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_FAILED);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater infalter, ViewGroup viewgroup, Bundle bundle) {

        // The inflated view is kept across view recreations, but initView, bindSlots and initUtils
        // run again on each call to rebind it.
        if (null == rootView) {
            rootView = infalter.inflate(R.layout.frag_link_dev_wifi_setting_new, null);
        }
        initView();
        bindSlots();
        initUtils();

        // Hiding, binding and then showing the prev view leaves it visible once the step handlers
        // are attached.
        showPrevViewInVisible(rootView, false);
        bindSlots4StepPrevNext(rootView);
        showPrevViewInVisible(rootView, true);

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, including on return from the system Wi-Fi settings.
        if (NetworkUtils3.isConnectedToDeviceAp()) {
            Logger2.e("EZLINK", "FragEasyLinkNewDeviceWiFiSetting Device WiFi Setting");
            // A fresh device item replaces any earlier selection, with the gateway address as its
            // IP.
            WAApplication.instance.selectedDevice = new DeviceItem();
            String ip = NetworkUtils2.getGatewayIp(getActivity());
            WAApplication.instance.selectedDevice.IP = ip;
            String wifi = NetworkUtils3.getWifiInfo().getSSID();
            String currSSID = WAApplication.stripQuotes(wifi);
            WAApplication.instance.selectedDevice.ssidName = currSSID;

            WAApplication.instance.selectedDevice.Name = currSSID;
            // Both static fields get the current SSID; the poller compares device SSIDs with
            // savedPassword.
            LinkDeviceAddActivity.savedPassword = currSSID;
            LinkDeviceAddActivity.savedSsid = currSSID;
            Logger2.e("MUZO-UI", "FragEasyLinkNewDeviceWiFiSetting direct curr wifi " + currSSID);

            onClickNext();
        } else {
            // Off the device network the next control stays hidden and the settings button is
            // shown so the user can try again.
            showNextViewInVisible(rootView, false);
            settingsButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Polls for the speaker on a worker thread. With outTime 30000 and sampleStep 2000, the budget
     * drops by 2000 after each sleep. That gives 14 polls (at 28000 down to 2000 left), and the
     * 15th wake, at zero, takes the timeout branch about 30 seconds after start.
     */
    class ConnectWaitThread extends Thread {
        boolean finished = false;
        int outTime = 30 * 1000;
        int sampleStep = 2 * 1000;

        @Override
        public void run() {
            super.run();
            showLoadingView();
            // finished is set only by this thread, on a match or on timeout.
            while (!finished) {
                try {
                    Thread.sleep(sampleStep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                outTime = outTime - sampleStep;
                if (outTime > 0) {
                    // The list is fetched afresh on each poll, and devices whose unquoted SSID
                    // differs from savedPassword are skipped.
                    List<DeviceItem> defaultDeviceList = UpnpDeviceManager.getInstance().getDeviceItems();
                    for (DeviceItem device : defaultDeviceList) {
                        String savedSsid = LinkDeviceAddActivity.savedPassword;
                        String sssid = WAApplication.stripQuotes(device.ssidName);
                        if (sssid.equals(savedSsid)) {
                            WAApplication.instance.selectedDevice = device;
                        } else {
                            continue;
                        }

                        // If the fragment is detached, the thread stops without changing the step.
                        if (getActivity() == null)
                            return;
                        // Gives this worker thread a message queue for the UI calls below; prepare
                        // may run only once per thread, which holds because the loop ends right
                        // after.
                        Looper.prepare();
                        dismissLoadingView();
                        LinkDeviceAddActivity parentAct = (LinkDeviceAddActivity) getActivity();
                        parentAct.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK);

                        // Calling quitSafely before loop makes loop handle only the messages
                        // already due on this thread's queue and then return, so the thread can
                        // finish.
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                        finished = true;
                        break;
                    }
                } else {
                    Logger2.e("MUZO-UI", "FragEasyLinkNewDeviceWiFiSetting direct 设备连接失败");
                    finished = true;
                    // On timeout the loading view is dismissed and a dialog with the timeout text
                    // is shown on the current activity.
                    dismissLoadingView();
                    String tips = ResourceUtils.getString("adddevice_Wi_Fi_Setup_Timeout");
                    WAApplication.instance.showDialogTip(getActivity(), true, tips);
                    break;
                }

            }
        }

    }
}
