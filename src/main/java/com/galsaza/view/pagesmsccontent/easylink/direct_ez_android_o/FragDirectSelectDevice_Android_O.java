/*
 * Guides the user to join a speaker's own Wi-Fi network from the phone settings, then detects that
 * connection and moves the add-device flow on. onCreateView inflates the layout once and caches
 * it, then runs initView, bindSlots, the step-button binding and initUtils in that order. Each
 * onResume uses updateGpsState to choose between the GPS layout and the selection layout, then
 * checks which network the phone is on. If the phone is on the speaker's network,
 * selectConnectedSpeaker records a DeviceItem in the shared WAApplication.instance.selectedDevice
 * and calls onClickNext, which starts SsidMatchThread. That thread polls the UPnP device list for
 * a matching device before going to the choose-network step. SpeakerScanThread polls the
 * connection after the user returns to the app; state is shared through static fields of
 * LinkDeviceAddActivity and through WAApplication.instance.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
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
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.DeviceTypeChecker;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

import logging.Logger2;

import app.resources3.ResourceUtils;

public class FragDirectSelectDevice_Android_O extends FragDirectLinkBase {
    /**
     * Cached across onCreateView calls: once it is inflated, later calls return the same hierarchy
     * and skip initView and bindSlots.
     */
    private View rootView = null;
    View stepOneView, stepTwoView;
    TextView label1, label2;
    ImageView ssidHintImage;
    private TextView helpText;

    private Button wifiSettingsButton = null;
    private Button cancelButton;
    private View selectLayout;
    private View gpsLayout;
    private Button gpsButton = null;
    private TextView gpsHintText = null;
    Button connHelpButton = null;

    private Resources resources;

    /**
     * Set in onPause and cleared in onDestroyView, so onResume can tell a return to the app (for
     * example from system settings) from the first resume; only the former starts
     * SpeakerScanThread.
     */
    boolean isPaused = false;
    /**
     * Makes showConnectPrompt ignore its first call; only the second and later calls show the
     * dialog.
     */
    private boolean isFirstTime = true;

    /**
     * Builds a new DeviceItem from the current Wi-Fi connection: the gateway IP becomes its IP,
     * and the SSID returned by WAApplication.stripQuotes becomes both its name and its ssidName.
     * It then starts the matching thread through onClickNext and shows a "connected to" tip.
     */
    private void selectConnectedSpeaker() {
        Logger2.e("DIRECT-LINK", getClassName() + " is direct speaker");
        String ssid = WAApplication.stripQuotes(NetworkUtils3.getWifiInfo().getSSID());
        WAApplication.instance.selectedDevice = new DeviceItem();
        WAApplication.instance.selectedDevice.IP = NetworkUtils2.getGatewayIp(getActivity());
        WAApplication.instance.selectedDevice.ssidName = ssid;
        WAApplication.instance.selectedDevice.Name = ssid;
        // SsidMatchThread compares each UPnP device's ssidName against savedPassword, so storing
        // the joined SSID here is what that thread later matches on.
        LinkDeviceAddActivity.savedPassword = ssid;
        LinkDeviceAddActivity.savedSsid = ssid;
        onClickNext();
        String txt = ResourceUtils.getString("devicelist_Connected_to") + " " + ssid;
        WAApplication.instance.showDialogTip(getActivity(), true, txt);
        // Clearing the flag means the firmware log line is written only the first time this path
        // runs while the flag is set.
        if (LinkDeviceAddActivity.isDirectLink) {
            Logger2.e("Device-Setting", " FragDirectSelectDevice_Android_O get firmware log start.");
            LinkDeviceAddActivity.isDirectLink = false;
        }

    }

    /**
     * Shared by initView and updateGpsState, so the header shows the same setup title whenever the
     * selection layout is visible.
     */
    private String getSetupTitle() {
        return ResourceUtils.getTitleString("adddevice_setup");
    }

    /**
     * 更新gps状态
     *
     * @return 是否打开状态
     */
    private boolean updateGpsState() {
        // A true result shows the selection layout with the setup title; false shows the GPS
        // layout with the "turn on GPS" title. INVISIBLE keeps each hidden layout's space, so the
        // two layouts swap without moving the page. onResume uses the return value to decide
        // whether to look for the speaker at all.
        boolean isOpened = checkInstallPermission(getActivity());
        if (isOpened) {
            gpsLayout.setVisibility(View.INVISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
            setHeaderTitle(rootView, getSetupTitle());
        } else {
            gpsLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.INVISIBLE);
            setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Turn_on_GPS"));
        }
        return isOpened;
    }

    private void applyDefaultSsidHint() {
        // A drawable named by directConnectHint replaces the built-in image outright, and then the
        // SSID overlay text is not positioned or filled in.
        if (ResourceUtils.hasDrawable(directConnectHint)) {
            ssidHintImage.setImageDrawable(ResourceUtils.loadDrawable(WAApplication.instance, 0, directConnectHint));
        } else {
            ssidHintImage.setImageResource(R.drawable.deviceaddflow_directlyconnecthint);
            // Sizes read before layout are zero, so the overlay is placed from a global layout
            // callback; the callback removes itself at the end, so the placement runs once.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int ivH = ssidHintImage.getHeight();
                    int ivW = ssidHintImage.getWidth();
                    Drawable img = ssidHintImage.getDrawable();
                    int imgH = img.getIntrinsicHeight();
                    int imgw = img.getIntrinsicWidth();
                    // The offsets are fractions of the image's intrinsic size. Example: imgH 400
                    // in a 500 px tall view gives _top 97.3, plus (500 - 400) / 2 = 50 for the
                    // vertical centring, so topMargin is 147. When the view is not taller than the
                    // image, no centring term is added. The difference is halved in integer
                    // arithmetic, so an odd difference loses half a pixel.
                    float offsetTop = 0.24324f;
                    float offsetRight = 0.06690f;
                    float offsetBottom = 0.11824f;
                    float _top = imgH * offsetTop;
                    offsetTop = (ivH > imgH) ? (_top + (ivH - imgH) / 2) : _top;
                    float _right = imgw * offsetRight;
                    offsetRight = (ivW > imgw) ? (_right + (ivW - imgw) / 2) : _right;
                    // The overlay height is also a fraction of the intrinsic height: with imgH
                    // 400, 400 × 0.11824 = 47.3, truncated to 47 px.
                    offsetBottom = imgH * offsetBottom;
                    TextView txt = (TextView) rootView.findViewById(R.id.tvt_ssid_hint);
                    // The cast requires the overlay TextView's parent in the layout to be a
                    // RelativeLayout; any other parent throws ClassCastException here.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txt.getLayoutParams();
                    params.width = resources.getDimensionPixelSize(R.dimen.width_80);
                    params.height = (int) offsetBottom;
                    params.topMargin = (int) offsetTop;
                    params.rightMargin = (int) offsetRight;
                    txt.setLayoutParams(params);
                    // deviceHeader is inherited, not set here; the suffix marks the variable part
                    // of the speaker's network name.
                    txt.setText(deviceHeader + "_XXXX");
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Used when wifiSetupDone is true. The geometry matches applyDefaultSsidHint, but this method
     * always uses the built-in image and has no drawable override.
     */
    private void applyDeviceNameHint() {
        ssidHintImage.setImageResource(R.drawable.deviceaddflow_directlyconnecthint);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int ivH = ssidHintImage.getHeight();
                int ivW = ssidHintImage.getWidth();
                Drawable img = ssidHintImage.getDrawable();
                int imgH = img.getIntrinsicHeight();
                int imgw = img.getIntrinsicWidth();
                float offsetTop = 0.24324f;
                float offsetRight = 0.06690f;
                float offsetBottom = 0.11824f;
                float _top = imgH * offsetTop;
                offsetTop = (ivH > imgH) ? (_top + (ivH - imgH) / 2) : _top;
                float _right = imgw * offsetRight;
                offsetRight = (ivW > imgw) ? (_right + (ivW - imgw) / 2) : _right;
                offsetBottom = imgH * offsetBottom;
                TextView txt = (TextView) rootView.findViewById(R.id.tvt_ssid_hint);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txt.getLayoutParams();
                params.width = resources.getDimensionPixelSize(R.dimen.width_80);
                params.height = (int) offsetBottom;
                params.topMargin = (int) offsetTop;
                params.rightMargin = (int) offsetRight;
                txt.setLayoutParams(params);
                // A non-blank strContext from the chosen speaker mode names the network; a null
                // mode or blank text falls back to the generic device-name header string.
                if (LinkDeviceAddActivity.selectedSpeakerMode != null && !StringUtils.isBlank(LinkDeviceAddActivity.selectedSpeakerMode.strContext)) {
                    txt.setText(LinkDeviceAddActivity.selectedSpeakerMode.strContext + "_XXXX");
                } else {
                    txt.setText(ResourceUtils.getString("Device_name_header") + "_XXXX");
                }

                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 显示链接音响的提示框
     */
    private void showConnectPrompt() {
        // The first call only clears the flag, so one time-out or early exit passes without a
        // dialog before later calls prompt the user.
        if (isFirstTime) {
            isFirstTime = false;
        } else {
            String txt = ResourceUtils.getString("adddevice_Please_connect_your_new_") + deviceTitle;
            WAApplication.instance.showDialogTip(getActivity(), true, txt);
        }
    }

    /**
     * Overrides the base-class hook so that it returns false for this page.
     */
    @Override
    protected boolean isTranslateHeaderMenuEnabled() {
        return false;
    }

    private void applyFonts() {
        // Skipped entirely unless AppConfig.customFontEnabled is set. Labels and help texts get
        // the bold font and the Wi-Fi button the regular one; each view is null-checked because
        // findViewById returns null when the layout lacks that id.
        if (!AppConfig.customFontEnabled) return;
        if (label1 != null) {
            FontManager.getInstance().applyFont(label1, FontConfig.getInstance().getBoldFont());
        }
        if (label2 != null) {
            FontManager.getInstance().applyFont(label2, FontConfig.getInstance().getBoldFont());
        }

        if (gpsHintText != null) {
            FontManager.getInstance().applyFont(gpsHintText, FontConfig.getInstance().getBoldFont());
        }
        if (helpText != null) {
            FontManager.getInstance().applyFont(helpText, FontConfig.getInstance().getBoldFont());
        }
        if (wifiSettingsButton != null) {
            FontManager.getInstance().applyFont(wifiSettingsButton, FontConfig.getInstance().getRegularFont());
        }
    }

    private void updateTheme() {
        // Runs after initView. stepOneView and stepTwoView are used without a null check, so the
        // layout must contain both step views. Both buttons get their own wrapped copy of
        // btn_background, tinted with a state list built from progressColor and seekBarColor.
        setStepBottomBackground(rootView, new ColorDrawable(ThemeColors.toolbarColor));
        if (null != label1) {
            label1.setTextColor(ThemeColors.cardBackgroundColor);
        }

        if (null != label2) {
            label2.setTextColor(ThemeColors.cardBackgroundColor);
        }

        if (null != gpsHintText) {
            gpsHintText.setTextColor(ThemeColors.cardBackgroundColor);
        }

        stepOneView.setBackgroundColor(ThemeColors.highlightColor);
        stepTwoView.setBackgroundColor(ThemeColors.highlightColor);

        applyStepTheme(rootView);
        if (wifiSettingsButton != null) {
            wifiSettingsButton.setTextColor(ThemeColors.menuTextColor);
            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
            drawable = ResourceUtils.wrapDrawable(drawable);
            drawable = ResourceUtils.tintDrawable(drawable, ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));
            wifiSettingsButton.setBackground(drawable);
        }

        if (gpsButton != null) {
            gpsButton.setTextColor(ThemeColors.menuTextColor);
            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
            drawable = ResourceUtils.wrapDrawable(drawable);
            drawable = ResourceUtils.tintDrawable(drawable, ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));
            gpsButton.setBackground(drawable);
        }
    }

    @Override
    public void onClickNext() {
        // 走真正的下一步
        super.onClickNext();
        new SsidMatchThread().start();
    }

    @Override
    public void onClickPrev() {
        // Exits in one of three ways. After Wi-Fi setup the fragment is popped. With the direct
        // device list enabled and this fragment hosted by LinkDeviceAddActivity, the alternate UI
        // finishes the activity, while the standard UI returns to the device-list step. Otherwise,
        // a flow started from the link loader pops back and any other flow finishes the activity.
        super.onClickPrev();
        if (LinkDeviceAddActivity.wifiSetupDone) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (AppConfig.directDeviceListEnabled) {
            if ((getActivity() != null) && (getActivity() instanceof LinkDeviceAddActivity)) {
                if (AppConfig.altDirectLinkUi) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    LinkDeviceAddActivity thisContext = (LinkDeviceAddActivity) getActivity();
                    thisContext.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
                }


            }
        } else {
            if (LinkDeviceAddActivity.fromLinkLoader) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset to false for this page's lifetime and set back to true in onDestroy.
        DeviceTypeChecker.dialogShown = false;
        // Storage permissions are only requested when the host is LinkDeviceAddActivity; any other
        // host skips the request.
        if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).requestStoragePermissions();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed on every call; the layout callbacks registered by initView read it later, when
        // they place the overlay.
        resources = WAApplication.instance.getResources();
        if (rootView == null) {
            // With a null parent, LayoutInflater ignores the root element's layout_ attributes.
            rootView = inflater.inflate(R.layout.frag_direct_select_device_android_o, null);

            initView();
            bindSlots();
            bindSlots4StepPrevNext(rootView);
            // Fonts and theme are applied last, after initView has looked up every view they
            // touch.
            initUtils();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set to true when this fragment is destroyed, undoing the reset in onCreate.
        DeviceTypeChecker.dialogShown = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag makes the next resume after the view is rebuilt behave like a first
        // resume, with no scan thread.
        isPaused = false;
    }

    public void initUtils() {
        applyFonts();
        updateTheme();
    }

    /**
     * wifiSettingsButton is bound without a null check, so the layout must contain it; the other
     * views are optional. The cancel handler casts the host to LinkDeviceAddActivity.
     */
    public void bindSlots() {
        if (null != connHelpButton) {
            connHelpButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragWiFiConnectHelperH5 frag = new FragWiFiConnectHelperH5();
                    FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, frag, true);

                }
            });
        }

        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving for system Wi-Fi settings pauses this fragment; coming back runs
                // onResume with isPaused set, and that resume checks the new connection.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        if (gpsButton != null) {
            gpsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // After the user returns from location settings, onResume calls updateGpsState
                    // again and swaps the layouts if the state has changed.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (LinkDeviceAddActivity.wifiSetupDone) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_USER_CANCEL);
                    }
                }
            });
        }

        if (helpText != null) {
            helpText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragDirectSetup_Android_O frag = new FragDirectSetup_Android_O();
                    FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, frag, true);
                }
            });
        }
    }

    /**
     * Must run after rootView is inflated. helpText, label1, label2 and wifiSettingsButton are
     * used without null checks, so the layout must contain them.
     */
    public void initView() {
        stepOneView = rootView.findViewById(R.id.txt_num1);
        stepTwoView = rootView.findViewById(R.id.txt_num2);
        label1 = (TextView) rootView.findViewById(R.id.txt_lable1);
        label2 = (TextView) rootView.findViewById(R.id.txt_lable2);
        ssidHintImage = (ImageView) rootView.findViewById(R.id.vimg_ssid_hint);

        wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_setup);
        helpText = (TextView) rootView.findViewById(R.id.txt_help);
        selectLayout = rootView.findViewById(R.id.ll_select);
        gpsLayout = rootView.findViewById(R.id.rl_gps);

        gpsButton = (Button) rootView.findViewById(R.id.btn_gps);
        gpsHintText = (TextView) rootView.findViewById(R.id.tv_gps_hint);

        connHelpButton = (Button) rootView.findViewById(R.id.btn_conn_help);
        if (null != connHelpButton) {
            connHelpButton.setVisibility(View.VISIBLE);
            Drawable drawable = ResourceUtils.getDrawableByName("deviceaddflow_directlyconnecttips_help_02");
            if (null != drawable) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                connHelpButton.setCompoundDrawables(null, null, drawable, null);
            }
        }

        String _helpText = ResourceUtils.getString("adddevice_Could_not_find_Zentalia_XXXX_");
        if (LinkDeviceAddActivity.wifiSetupDone) {
            helpText.setVisibility(View.INVISIBLE);
        } else {
            helpText.setVisibility(View.VISIBLE);
            // deviceHeader is used as a regex replacement string, so a '$' or '\' in it would be
            // read as a group reference or an escape.
            _helpText = _helpText.replaceAll("(?i)Linkplay", deviceHeader); // 忽略大小写替换字符串
            helpText.setText(_helpText);
        }
        // The colour is set even when the help text is hidden, so it is already right if the view
        // is shown later.
        helpText.setTextColor(ThemeColors.highlightColor);

        wifiSettingsButton.setText(ResourceUtils.getString("adddevice_Settings"));
        if (cancelButton!=null)
            cancelButton.setText(ResourceUtils.getString("adddevice_Cancel_setup"));
        if (null != gpsButton) {
            gpsButton.setText(ResourceUtils.getString("adddevice_Settings"));
        }
        if (null != gpsHintText) {
            gpsHintText.setText(ResourceUtils.getString("adddevice_Please_turn_on_GPS_in_your_phone_settings_first__then_return_to_this_app_"));
        }

        // goToWifiHint is an inherited format string filled with the device header, or after Wi-Fi
        // setup with the speaker mode's text or the generic header.
        String txt1 = String.format(goToWifiHint, deviceHeader);
        if (LinkDeviceAddActivity.wifiSetupDone) {
            if (LinkDeviceAddActivity.selectedSpeakerMode != null && !StringUtils.isBlank(LinkDeviceAddActivity.selectedSpeakerMode.strContext)) {
                String doubleText = String.format(goToWifiHint, LinkDeviceAddActivity.selectedSpeakerMode.strContext);
                label1.setText(doubleText);
            } else {
                String doubleText = String.format(goToWifiHint, ResourceUtils.getString("Device_name_header"));
                label1.setText(doubleText);
            }
        } else {
            label1.setText(txt1);
        }
        // String.replace is literal and changes every occurrence. Example: "(Speaker)_XXXX"
        // becomes "(Speaker_XXXX)", so the suffix moves inside the parentheses.
        if (AppConfig.altDirectLinkUi) {
            String curText = label1.getText().toString();
            if (curText.contains(")_XXXX")) {
                curText = curText.replace(")_XXXX", "_XXXX)");
            }
            label1.setText(curText);

            curText = helpText.getText().toString();
            if (curText.contains(")_XXXX")) {
                curText = curText.replace(")_XXXX", "_XXXX)");
            }
            helpText.setText(curText);
        }


        label2.setText(ResourceUtils.getString("adddevice_Then__come_back_to_this_App_"));
        if (LinkDeviceAddActivity.wifiSetupDone) {
            applyDeviceNameHint();
        } else {
            applyDefaultSsidHint();
        }

        setHeaderTitle(rootView, getSetupTitle());
        // The next button is hidden on this page; the speaker is selected automatically instead.
        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, false);

        // The prev-button call with false is repeated with true in every case except one: the
        // direct device list is disabled and the flow came from the link loader.
        if (AppConfig.directDeviceListEnabled) {
            showPrevViewInVisible(rootView, true);
        } else if (LinkDeviceAddActivity.fromLinkLoader) {
            showPrevViewInVisible(rootView, false);
        } else {
            showPrevViewInVisible(rootView, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the user left the page, for example for settings, so the next onResume may
        // start a scan.
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The non-short-circuit & always evaluates both checks; the result is only logged.
        boolean isDataConnectedFinal = NetworkUtils3.isAnyNetworkConnected() & NetworkUtils3.isMobileDataConnected();
        Logger2.e("DIRECT-LINK", "移动网络状态:" + (isDataConnectedFinal ? "连接" : "未连接"));
        // Runs before any connection check, so the correct layout is showing whichever branch
        // follows.
        boolean gpsEnabledAndroidO = updateGpsState();
        Logger2.e("DIRECT-LINK", " FragDirectSelectDevice_Android_O "
                + " direct link started"
                + ", currNetwork: " + WAApplication.stripQuotes(NetworkUtils3.getWifiInfo().getSSID())
                + " API level: " + Build.VERSION.SDK_INT
                + " gpsEnable: " + gpsEnabledAndroidO);
        // Being on the device access point wins over everything else, even when GPS is off.
        boolean isDirectDevice = NetworkUtils3.isConnectedToDeviceAp();
        if (isDirectDevice) {
            Logger2.e("DIRECT-LINK", " FragDirectSelectDevice_Android_O " + " is direct speaker");
            selectConnectedSpeaker();
            return;
        }
        // With GPS on, a return from a pause selects the speaker if the phone is on the device
        // SSID and otherwise starts a scan. A first resume only selects the speaker if already
        // connected and never scans. With GPS off, the GPS layout stays and nothing else happens.
        if (gpsEnabledAndroidO) {
            if (isPaused) {
                if (NetworkUtils3.isConnectedToDeviceSsid()) {
                    selectConnectedSpeaker();
                } else {
                    new SpeakerScanThread().start();
                }
            } else {
                if (NetworkUtils3.isConnectedToDeviceSsid()) {
                    selectConnectedSpeaker();
                }
            }
        } else {
            Logger2.e("DIRECT-LINK", " FragDirectSelectDevice_Android_O " + " GPS location is off");
        }
    }

    /**
     * 轮询当前连接的音箱，15秒后超时
     */
    class SpeakerScanThread extends Thread {

        boolean finished = false;
        /**
         * Counts down by intervalMs after each sleep. A check follows each 2000 ms sleep while the
         * budget stays positive: after seven sleeps 1000 ms remain and the loop goes on, and the
         * eighth sleep takes it to -1000. So a scan lasts at most about 16 s.
         */
        int timeoutMs = 15000;
        int intervalMs = 2000;

        @Override
        public void run() {
            super.run();
            showLoadingView();

            while (!finished) {
                List<DeviceItem> deviceItems = UpnpDeviceManager.getInstance().getDeviceItems();

                // Polling continues only while at most one UPnP device is known and the phone is
                // not yet on the device access point. Any other state shows the connect prompt at
                // once.
                if ((deviceItems == null || deviceItems.size() <= 1) && !NetworkUtils3.isConnectedToDeviceAp()) {

                    // A device-SSID connection found during polling ends the scan at once: the
                    // loading view is removed first, then the speaker is selected.
                    if (NetworkUtils3.isConnectedToDeviceSsid()) {
                        dismissLoadingView();
                        selectConnectedSpeaker();
                        finished = true;
                        break;
                    }

                    SystemClock.sleep(intervalMs);
                    timeoutMs -= intervalMs;
                    // On time-out the prompt shows only if showConnectPrompt has already been
                    // called once before.
                    if (timeoutMs <= 0) {
                        dismissLoadingView();
                        showConnectPrompt();
                        finished = true;
                        break;
                    }
                } else {
                    // Here the prompt is requested before the loading view is dismissed, the
                    // reverse of the time-out order.
                    showConnectPrompt();
                    dismissLoadingView();
                    finished = true;
                    break;
                }
            }
        }
    }

    /**
     * Runs off the main thread after onClickNext. Each pass sleeps first and then spends the time,
     * so with 30000 ms and 2000 ms steps there are 14 checks, and the 15th sleep reaches zero and
     * fails. An interrupt is only printed: the time is still subtracted and the loop goes on.
     */
    class SsidMatchThread extends Thread {
        boolean finished = false;
        int remainingMs = 30000;
        int pollIntervalMs = 2000;

        @Override
        public void run() {
            super.run();
            showLoadingView();
            while (!finished) {
                try {
                    Thread.sleep(pollIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                remainingMs -= pollIntervalMs;

                if (remainingMs > 0) {
                    Logger2.e("DIRECT-LINK", "Current Connect ssidName= " + LinkDeviceAddActivity.savedPassword);
                    List<DeviceItem> myDatas = UpnpDeviceManager.getInstance().getDeviceItems();
                    // Each known device's stripped ssidName is compared with savedPassword, which
                    // selectConnectedSpeaker set to the joined SSID. The first match becomes the
                    // selected device.
                    for (DeviceItem deviceItem : myDatas) {
                        Logger2.e("DIRECT-LINK", "manager deviceItem ssidName= " + deviceItem.ssidName);
                        if (WAApplication.stripQuotes(deviceItem.ssidName).equals(LinkDeviceAddActivity.savedPassword)) {
                            WAApplication.instance.selectedDevice = deviceItem;
                            // If the fragment has been detached, the thread ends here without
                            // dismissing the loading view or navigating, but selectedDevice has
                            // already been replaced.
                            if (getActivity() == null) {
                                return;
                            }
                            Looper.prepare();
                            dismissLoadingView();
                            LinkDeviceAddActivity thisContext = (LinkDeviceAddActivity) getActivity();
                            thisContext.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                            // The break leaves the device loop, and finished stops the polling
                            // loop.
                            finished = true;
                            break;
                        }
                    }
                } else {
                    // When the time runs out, the loading view is removed and a failure tip is
                    // shown; finished ends the loop after this pass.
                    finished = true;
                    dismissLoadingView();
                    String sfail = ResourceUtils.getString("adddevice_Fail");
                    WAApplication.instance.showDialogTip(getActivity(), true, sfail);
                    Logger2.e("DIRECT-LINK", " FragDirectSelectDevice_Android_O " + " speaker is not online");
                }
            }

        }
    }
}
