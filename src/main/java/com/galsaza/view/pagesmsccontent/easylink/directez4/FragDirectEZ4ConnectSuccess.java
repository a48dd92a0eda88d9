/*
 * Shows the step of a device-add flow where a device has just joined the network: it shows the
 * device's Wi-Fi strength as text, a picture bar and a weak-signal tip, then moves the user on
 * when Next is pressed. onCreateView builds and themes the views, and each onResume asks the
 * device for its properties to refresh the strength. Next either switches the phone's network,
 * opens the alias page (sometimes after asking the device whether its name may change), or goes
 * straight to voice-service selection. The alias page's result returns through onActivityResult,
 * which picks an Alexa, TVS or EvnoNex page or ends the flow. Voice-service logins answer through
 * callbacks that hide the loading view and post page changes through mainHandler.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez4;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.DeviceSessionManager;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragEvnonexReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;

import app.evnonex.EvnonexAccount;

import alexa.AlexaAccountCallback;
import alexa.AlexaAccountService;

import app.activity.ActivityHooks;

import logging.Logger2;

import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

import config.AppConfig;
import config.ThemeColors;

import veltefen.DeviceSourceLabels;

/**
 * Hosted by LinkDeviceAddActivity: every navigation casts getActivity() to that type and swaps
 * pages into R.id.vlink_add_frame with replaceFragment(..., false).
 */
public class FragDirectEZ4ConnectSuccess extends FragDirectLinkBase {

    /**
     * Kept across view re-creation; onCreateView inflates only while this is null, so the same
     * tree is reused and initView rebinds each child field every time.
     */
    View rootView;
    private ImageView successImage;
    private TextView connectedText;
    private TextView wifiStrengthTip;
    private TextView weakWifiTip;
    private Button nextButton;
    SeekBar strengthBar;
    /**
     * Bound to the main looper; the login callbacks post their page changes through it so fragment
     * transactions run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds the Alexa splash page with the fetched profile, targeting the same frame as the other
     * voice pages.
     */
    private void openAlexaSplash(DeviceItem deviceItem, AlexaProfileInfo profile) {
        FragAlexaSplash details = new FragAlexaSplash();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        details.setDataInfo(dataInfo);
        details.setAlexaProfileInfo(profile);
        details.setFromEzlink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(details, false);
    }

    /**
     * Shows the loading view and asks the account service for the user's Alexa state. Each of the
     * four outcomes hides the loading view first, then opens one page: failure or not logged in
     * opens the ready page as logged out, logged in opens it as logged in, and a profile opens the
     * splash page.
     */
    private void startAmazonLogin(DeviceItem deviceItem) {
        showLoadingView();
        AlexaAccountService.getUserInfo(deviceItem, new AlexaAccountCallback() {
            @Override
            public void onFailure(Exception exception) {
                Logger2.error("AMAZON-ALEXA", getClassName() + " clickAmazonWithAccount " +
                        "getUserInfo failed: " + exception);
                dismissLoadingView();
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("adddevice_Fail"));
                // After the failure tip the flow still goes on, to the ready page marked as not
                // logged in.
                mainHandler.post(() -> showAfterFailure(deviceItem));
            }

            @Override
            public void onLoggedIn() {
                dismissLoadingView();
                mainHandler.post(() -> showLoggedIn(deviceItem));
            }

            @Override
            public void onNotLoggedIn() {
                dismissLoadingView();
                mainHandler.post(() -> showNotLoggedIn(deviceItem));
            }

            @Override
            public void onProfile(AlexaProfileInfo profile) {
                dismissLoadingView();
                // A null profile only hides the loading view; no page opens and the user stays on
                // this step.
                if (profile == null) return;
                mainHandler.post(() -> showSplashPage(deviceItem, profile));
            }

            private void showSplashPage(DeviceItem deviceItem, AlexaProfileInfo profile) {
                openAlexaSplash(deviceItem, profile);
            }

            private void showNotLoggedIn(DeviceItem deviceItem) {
                openAlexaReady(deviceItem, false);
            }

            private void showAfterFailure(DeviceItem deviceItem) {
                openAlexaReady(deviceItem, false);
            }

            private void showLoggedIn(DeviceItem deviceItem) {
                openAlexaReady(deviceItem, true);
            }
        });
    }


    /**
     * Same shape as startAmazonLogin but for EvnoNex: success opens the EvnoNex ready page, and
     * failure only hides the loading view and shows a tip.
     */
    private void startEvnonexLogin(DeviceItem deviceItem) {
        showLoadingView();
        EvnonexAccount.getUserInfo(deviceItem, "ALEXA", new EvnonexAccount.LoginCallback() {
            @Override
            public void onLoginFailed(int i, Exception e) {
                if (e != null)
                    Logger2.error("AMAZON-ALEXA", getClassName() + " clickEvnonex " +
                            "getUserInfo failed: " + e.getLocalizedMessage());

                // A EvnoNex failure only shows a tip. No page is opened, so the user can press Next
                // again.
                dismissLoadingView();
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("adddevice_Fail"));
            }

            @Override
            public void onLoginSuccess(EvnonexLoginInfo evnonexLoginInfo) {
                dismissLoadingView();
                if (mainHandler == null) return;
                mainHandler.post(() -> showReadyPage(deviceItem, evnonexLoginInfo));
            }

            private void showReadyPage(DeviceItem deviceItem, EvnonexLoginInfo evnonexLoginInfo) {
                // Counts as logged in only when msg is exactly "login" (case-sensitive); any other
                // text opens the page as logged out.
                openEvnonexReady(deviceItem, evnonexLoginInfo.msg.equals("login"));
            }
        });
    }

    /**
     * Asks the device whether its name may be changed before opening the alias page. A request
     * failure, a reply that is not an ApiResponse, or a body that is empty, "ok" or "unknown
     * command" (any case) opens the alias page. "operation not allowed" skips the alias page and
     * goes to voice-service selection. Any other text does nothing.
     */
    private void checkDeviceThenAlias(DeviceItem deviceItem) {
        DeviceSettingAction.getDeviceNameChangeable(deviceItem, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                openAliasSetting(deviceItem);
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (o != null && o instanceof ApiResponse) {
                    String content = ((ApiResponse) o).body;
                    // Lower-casing first means "OK" or "Unknown Command" also fall through to the
                    // alias page below.
                    if (!TextUtils.isEmpty(content) && !TextUtils.equals("ok", content.toLowerCase()) && !TextUtils.equals("unknown command", content.toLowerCase())) {
                        if (TextUtils.equals(content.toLowerCase(), "operation not allowed")) {
                            selectVoiceService();
                        }
                        // Reached for every other non-empty reply, so the user stays here and can
                        // press Next again.
                        return;
                    }
                    openAliasSetting(deviceItem);
                } else {
                    openAliasSetting(deviceItem);
                }
            }
        });
    }

    /**
     * The page is built before the activity check; if the fragment is detached by the time a
     * callback posts this, nothing is shown.
     */
    private void openAlexaReady(DeviceItem deviceItem, boolean isLoginIn) {
        FragAmazonAlexaReadyInfo fragmentAlexaUserInfo = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        fragmentAlexaUserInfo.setDataInfo(dataInfo);
        fragmentAlexaUserInfo.setLoginIn(isLoginIn);
        fragmentAlexaUserInfo.setFromEzlink(true);
        if (getActivity() == null) {
            return;
        }
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragmentAlexaUserInfo, false);
    }

    /**
     * Mirrors openAlexaReady for EvnoNex, passing the login flag through setLoginStatus.
     */
    private void openEvnonexReady(DeviceItem deviceItem, boolean isLoginIn) {
        FragEvnonexReadyInfo fragmentEvnonexUserInfo = new FragEvnonexReadyInfo();
        EvnonexDataInfo dataInfo = new EvnonexDataInfo(1);
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        fragmentEvnonexUserInfo.setDataInfo(dataInfo);
        fragmentEvnonexUserInfo.setLoginStatus(isLoginIn);
        if (getActivity() == null) {
            return;
        }
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragmentEvnonexUserInfo, false);
    }

    private void onNextClicked(View v) {
        onClickNext();
    }

    /**
     * Must run after initView, which is where nextButton is looked up; onCreateView keeps that
     * order.
     */
    public void bindSlots() {
        nextButton.setOnClickListener(this::onNextClicked);
    }

    /**
     * Also depends on initView having bound nextButton, both tip views and rootView.
     */
    public void initUtils() {
        applyNextButtonFont();
        updateTheme();
    }

    /**
     * Binds views and sets their first text. The strength line starts as the template filled with
     * the loading string until requestSignalStrength replaces it.
     */
    public void initView() {
        strengthBar = rootView.findViewById(R.id.vseek_strength);
        connectedText = rootView.findViewById(R.id.tv_connect_network);
        wifiStrengthTip = rootView.findViewById(R.id.wifi_strength_tip);
        weakWifiTip = rootView.findViewById(R.id.wifi_strength_tip_wifiweak);
        successImage = rootView.findViewById(R.id.vezlink_success_imga);
        // Joins the warning and its two suggestions with newlines into one block.
        String s = ResourceUtils.getString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_") + "\n" + ResourceUtils.getString("adddevice_1_Please_move_the_device_closer_to_the_router") + "\n" + ResourceUtils.getString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");
        ViewUtils.setText(weakWifiTip, s, -1);
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so showing it later for
        // a weak signal does not shift the other views.
        weakWifiTip.setVisibility(View.INVISIBLE);
        nextButton = rootView.findViewById(R.id.btn_connect_success_next);
        String strengthTips = ResourceUtils.getString("adddevice_Current_Wi_Fi_strength_of_device___");
        ViewUtils.setText(wifiStrengthTip, String.format(strengthTips, ResourceUtils.getString("adddevice_Loading____")), Typeface.NORMAL);
        connectedText.setText(ResourceUtils.getString("adddevice_Connected_to_Network"));
        nextButton.setText(ResourceUtils.getString("adddevice_Next"));
        showHeaderTitleView(rootView, true);
        // Shows the header title but hides the header's own next and previous controls; this page
        // moves on through nextButton only.
        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, false);
        setHeaderTitle(rootView, DeviceSourceLabels.normalizeSourceName("adddevice_Connected"));
    }

    private void applyThemeExtras() {
    }

    /**
     * The regular custom font is applied only when customFontEnabled; otherwise the button keeps
     * its default typeface.
     */
    private void applyNextButtonFont() {
        if (AppConfig.customFontEnabled) {
            FontManager.getInstance().applyFont(nextButton,
                    FontConfig.getInstance().getRegularFont());
        }
    }

    /**
     * Routes the user after a started activity returns. Only request 1 with result 2 (the alias
     * page opened by openAliasSetting) reaches the voice-service routing; every other result falls
     * to the end and either switches the phone's network or finishes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (getActivity() == null) {
            return;
        }
        LinkDeviceAddActivity parentAct = (LinkDeviceAddActivity) getActivity();
        // Only the alias page's result (1, 2) routes to a voice service page. The extras are
        // tested in a fixed order: "Alexa", then "tvs", then "EVNONEX". The first one present wins.
        if (requestCode == 1 && resultCode == 2) {
            // With no selected device this returns without navigating, leaving the user on this
            // page.
            DeviceItem deviceItem = parentAct.getSelectedDevice();
            if (deviceItem == null) return;
            if (intent.hasExtra("Alexa")) {
                boolean isLoginIn = intent.getBooleanExtra("Alexa", false);
                // With the splash enabled, a logged-in user opens the ready page, and a logged-out
                // user opens the splash page when a profile came back in "AlexaSplash", or the
                // logged-out ready page otherwise. With it disabled the flag goes straight to the
                // ready page.
                if (AppConfig.alexaSplashEnabled) {
                    if (isLoginIn) {
                        openAlexaReady(deviceItem, true);
                    } else {
                        if (intent.hasExtra("AlexaSplash")) {
                            // The profile arrives as a Serializable extra and is cast back to
                            // AlexaProfileInfo.
                            AlexaProfileInfo profile = (AlexaProfileInfo) intent.getSerializableExtra("AlexaSplash");
                            openAlexaSplash(deviceItem, profile);
                        } else
                            openAlexaReady(deviceItem, false);
                    }
                } else {
                    openAlexaReady(deviceItem, isLoginIn);
                }
            } else if (intent.hasExtra("tvs")) {
                ActivityHooks.getInstance().showDevice(getActivity(), deviceItem);
            } else if (intent.hasExtra("EVNONEX")) {
                boolean isLoginIn = intent.getBooleanExtra("EVNONEX", false);
                openEvnonexReady(deviceItem, isLoginIn);
            } else {
                // No voice extra came back, so the same fallback as for other results applies.
                if (AppConfig.changePhoneWiFiEnabled && WiFiUtils.needChangePhoneWiFi()) {
                    parentAct.replaceFragment(new FragDirectSwitchNetwork_Android_O(), false);
                } else {
                    getActivity().finish();
                }
            }
            return;
        }
        // Fallback for any other request or result code: switch the phone's network when enabled
        // and needed, else close the add flow.
        if (AppConfig.changePhoneWiFiEnabled && WiFiUtils.needChangePhoneWiFi()) {
            parentAct.replaceFragment(new FragDirectSwitchNetwork_Android_O(), false);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Decides where Next leads. The checks run in order: a detached fragment or no selected device
     * stops here, then a needed phone Wi-Fi switch wins. In this method needChangePhoneWiFi
     * decides on its own, without the changePhoneWiFiEnabled flag that other routes here also
     * check.
     */
    @Override
    public void onClickNext() {
        super.onClickNext();
        if (getActivity() == null) {
            return;
        }
        LinkDeviceAddActivity parentAct = (LinkDeviceAddActivity) getActivity();
        DeviceItem deviceItem = parentAct.getSelectedDevice();
        if (deviceItem == null) {
            return;
        }
        if (WiFiUtils.needChangePhoneWiFi()) {
            parentAct.replaceFragment(new FragDirectSwitchNetwork_Android_O(), false);
            return;
        }
        // A name counts as already set when it is not blank after trimming and differs from the
        // SSID name, so the alias step is skipped. For example, a Name of "  " or one equal to
        // ssidName goes to the alias path.
        if (deviceItem.Name.trim().length() != 0 && !deviceItem.Name.equals(deviceItem.ssidName)) {
            selectVoiceService();
        } else {
            // checkNameChangeable decides whether the device is asked first or the alias page
            // opens at once.
            if (AppConfig.checkNameChangeable) {
                checkDeviceThenAlias(deviceItem);
            } else {
                openAliasSetting(deviceItem);
            }
        }
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
    }

    /**
     * When selectDeviceOnCreate is set, the activity's selected device is passed to
     * DeviceSessionManager as soon as the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConfig.selectDeviceOnCreate) {
            DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
            DeviceSessionManager.INSTANCE.selectDevice(deviceItem);
        }
    }

    /**
     * Chooses the voice-service page for WAApplication.instance.selectedDevice, which is not the
     * activity's selected device that the other methods here use. With no such device it returns
     * without navigating.
     */
    private void selectVoiceService() {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) {
            return;
        }

        Logger2.error("AMAZON-ALEXA", getClassName() + "deviceItem.Name: " +
                deviceItem.Name + "   " + deviceItem.devStatus.alexa_ver);

        // Voice services are tried in a fixed priority: Alexa, then TVS when enabled, then EvnoNex
        // when enabled. If none apply, the flow either switches phone Wi-Fi or finishes the
        // activity.
        if (WAApplication.instance.selectedDevice.devStatus.isSupportAmazonAlexa()) {
            startAmazonLogin(deviceItem);
        } else if (!StringUtils.isBlank(WAApplication.instance.selectedDevice.devStatus.tvs_ver) && AppConfig.tvsEnabled) {
            ActivityHooks.getInstance().showDevice(getActivity(), deviceItem);
        } else if (!StringUtils.isBlank(WAApplication.instance.selectedDevice.devStatus.evnonex_ver) && AppConfig.evnonexEnabled) {
            // 百度语音
            startEvnonexLogin(deviceItem);
        } else {
            // Last resort: switch the phone's network only when enabled and needed, else finish
            // the activity if it is still attached.
            if (AppConfig.changePhoneWiFiEnabled && WiFiUtils.needChangePhoneWiFi()) {
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(new FragDirectSwitchNetwork_Android_O(), false);
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Inflating with a null parent builds the tree without attaching it to container. The three
     * init calls must keep this order because the later two use views found by initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez3_success, null);
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    /**
     * Asks for the signal strength again on every resume, so the text, tip and bar follow the
     * device's current signal.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestSignalStrength();
        onPrepareView();
    }

    /**
     * Colours the tip texts and the Next button from ThemeColors. The button background is the
     * shared btn_background drawable, wrapped and tinted with a colour state list built from
     * progressColor and seekBarColor.
     */
    private void updateTheme() {
        wifiStrengthTip.setTextColor(ThemeColors.subtextColor);
        weakWifiTip.setTextColor(ThemeColors.subtextColor);
        applyStepTheme(rootView);
        nextButton.setTextColor(ThemeColors.menuTextColor);
        Drawable drawableConnect = ResourceUtils.setTintList(ResourceUtils.wrapDrawable(WAApplication
                        .instance.getResources().getDrawable(R.drawable.btn_background)),
                ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));
        nextButton.setBackground(drawableConnect);
        applyThemeExtras();
    }

    /**
     * Stores the device in AliasSettingActivity's static currentDevice before the activity check,
     * so the static field is set even when nothing is started. Request code 1 is the one
     * onActivityResult routes on.
     */
    private void openAliasSetting(DeviceItem deviceItem) {
        AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", deviceItem);
        if (getActivity() == null) {
            return;
        }
        Intent aliasIntent = new Intent(getActivity(), AliasSettingActivity.class);
        aliasIntent.putExtra("fromWPS", "fromWPS");
        startActivityForResult(aliasIntent, 1);
    }

    /**
     * Fetches the selected device's properties and shows its signal strength. A failure is only
     * logged, so the loading text and the old bar stay as they were.
     */
    private void requestSignalStrength() {

        if (getActivity() == null) {
            return;
        }

        DeviceItem selectedDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (selectedDevice == null) {
            return;
        }

        DeviceSettingAction.refreshDeviceProperty(selectedDevice, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onFailure(Throwable e) {
                Logger2.warn("DirectConnect", "FragDirectEZ4ConnectSuccess:requestDeviceStatus:onFailed: " + e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(String ip, DeviceProperty respParsed) {
                // The device's RSSI is converted to a percentage, and that one number drives the
                // text, the weak tip and the bar.
                int progress = NetworkUtils3.rssiToPercent(respParsed.rssi);

                Logger2.info("DirectConnect", "FragDirectEZ4ConnectSuccess:requestDeviceStatus:onSuccess: " + progress);
                String progressString = String.valueOf(progress) + "%";
                String strengthTips = ResourceUtils.getString("adddevice_Current_Wi_Fi_strength_of_device___");
                if (AppConfig.customFontEnabled) {
                    FontManager.getInstance().applyFont(wifiStrengthTip,
                            FontConfig.getInstance().getBoldFont());
                    wifiStrengthTip.setText(String.format(strengthTips, progressString));
                } else {
                    ViewUtils.setText(wifiStrengthTip, String.format(strengthTips, progressString), Typeface.NORMAL);
                }

                // At 50 or below the weak-signal tip appears, so 50 shows it and 51 hides it.
                if (progress <= 50) {
                    weakWifiTip.setVisibility(View.VISIBLE);
                } else {
                    weakWifiTip.setVisibility(View.INVISIBLE);
                }
                updateStrengthBar(progress);
            }
        });
    }

    /**
     * Rebuilds the bar's progress drawable with a picture picked by strength. Up to 33 uses
     * picture 003, 34 to 66 uses 004, 67 to 99 uses 005_1, and 100 or more uses 005. Only the two
     * highest are tinted, and only when tintStrengthIcon is set. For example, 45 picks 004.
     */
    private void updateStrengthBar(int progress) {
        Drawable ld = strengthBar.getProgressDrawable();
        Rect bounds = ld.getBounds();

        ColorDrawable transparentBG = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable backColor = new ColorDrawable(Color.TRANSPARENT);
        final ScaleDrawable scaleDrawable;
        Drawable d;
        if (progress <= 33) {
            d = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_003_default_an");
        } else if (progress <= 66) {
            d = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_004_default_an");
        } else if (progress < 100) {
            d = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_005_1_default_an");
            if (AppConfig.tintStrengthIcon)
                d = ResourceUtils.tintDrawable(d, ThemeColors.highlightColor);
        } else {
            d = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_005_default_an");
            if (AppConfig.tintStrengthIcon)
                d = ResourceUtils.tintDrawable(d, ThemeColors.highlightColor);
        }

        // A scaleWidth of 1.0 makes the drawn width follow the drawable's level, which the bar
        // sets from progress, so 45 shows the left 45% of the picture. A scaleHeight of -1 leaves
        // the height unscaled, and Gravity.LEFT anchors the picture at the left edge.
        scaleDrawable = new ScaleDrawable(d, Gravity.LEFT, 1.0f, -1.0f);
        // Two transparent layers fill the background and secondary-progress slots so only the
        // picture draws. The ids let the SeekBar find the layer it should scale as progress.
        Drawable layerDrawable = new LayerDrawable(new Drawable[]{backColor, transparentBG, scaleDrawable});
        ((LayerDrawable) layerDrawable).setId(0, android.R.id.background);
        ((LayerDrawable) layerDrawable).setId(1, android.R.id.secondaryProgress);
        ((LayerDrawable) layerDrawable).setId(2, android.R.id.progress);

        strengthBar.setVisibility(View.VISIBLE);
        strengthBar.setProgress(progress);
        strengthBar.setProgressDrawable(layerDrawable);
        // The old drawable's bounds are copied onto the new layers so they draw in the same area
        // the bar already had.
        strengthBar.getProgressDrawable().setBounds(bounds);
    }
}
