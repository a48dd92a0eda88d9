/*
 * Shows the last screen of a direct Wi-Fi setup, reports the new device's signal strength and
 * decides where the flow goes when Next is tapped. onCreateView inflates the layout once and reads
 * the selected device from the host LinkDeviceAddActivity. It then runs initView, bindSlots and
 * initUtils. onResume either leaves the flow, when the activity's lastStepCode is 1, or asks the
 * device for its properties and redraws the strength text, warning and bar. Next leads to an
 * upgrade check, to the alias screen (whose result comes back through onActivityResult) or to an
 * assistant login chain whose screens get R.id.vlink_add_frame as their frame.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentalia.ota.view.DeviceUpgradeActivity;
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
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragEvnonexReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.views.FragBLECheckUpgradeStatus;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import app.activity.ActivityHooks;
import alexa.AlexaAccountCallback;
import alexa.AlexaAccountService;
import config.AppConfig;
import config.ThemeColors;
import app.evnonex.EvnonexAccount;
import logging.Logger2;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;
import app.upgrade.SilenceUpgradeUtil;

public class FragDirectConnectSuccess extends FragEasyLinkBackBase {
    /**
     * Kept across onCreateView calls, so the layout is inflated only once per fragment instance
     * and later calls reuse it.
     */
    View rootView;

    private Button nextButton;
    Resources resources = WAApplication.instance.getResources();

    private ImageView successImage;
    /**
     * Shared with the AlexaLoginCallback runnables and the EVNONEX callback, which post their
     * screen swaps through it. It is bound to the looper of the thread that constructs the
     * fragment.
     */
    Handler handler = new Handler();

    /**
     * Set in onCreateView from the activity's selected device; while it is null,
     * refreshSignalStrength does nothing.
     */
    DeviceItem device = null;

    SeekBar strengthBar;

    private TextView wifiStrengthTip, wifiWeakTip;

    /**
     * Called from ShowAlexaSplashRunnable and from onActivityResult. The host must be a
     * LinkDeviceAddActivity, as the cast requires. The splash gets the device, the shared frame id
     * and the profile, and is flagged as reached from the easy-link flow.
     */
    final void showAlexaSplash(final DeviceItem deviceItem, AlexaProfileInfo item) {
        FragAlexaSplash fragAlexaSplash = new FragAlexaSplash();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        fragAlexaSplash.setDataInfo(dataInfo);
        fragAlexaSplash.setProfileInfo(item);
        fragAlexaSplash.setFromEzlink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragAlexaSplash, false);
    }

    /**
     * The loading view shown here is dismissed by whichever AlexaLoginCallback method fires; that
     * callback then posts the next screen through handler.
     */
    private void startAlexaLogin(final DeviceItem deviceItem) {
        showLoadingView();
        AlexaAccountCallback callback = new AlexaLoginCallback(this, deviceItem);
        AlexaAccountService.checkLoginStatus(deviceItem, callback);
    }

    private void startEvnonexLogin(final DeviceItem deviceItem) {
        showLoadingView();
        // On success the result is posted to handler, so the screen swap runs on the handler's
        // thread. On failure only a tip is shown and this screen stays.
        EvnonexAccount.getUserInfo(deviceItem, "ALEXA", new EvnonexAccount.LoginCallback() {
            @Override
            public void onLoginSuccess(EvnonexLoginInfo info) {
                dismissLoadingView();
                if (handler == null) return;
                handler.post(() -> {
                    handleLoginResult(deviceItem, info);
                });
            }

            @Override
            public void onLoginFailed(int errorCode, Exception e) {
                dismissLoadingView();
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("adddevice_Fail"));
            }

            private void handleLoginResult(DeviceItem deviceItem, EvnonexLoginInfo info) {
                // A msg of exactly "login" makes the ready screen offer login; any other msg
                // passes false.
                boolean needLogin = info.msg.equals("login");
                showEvnonexReady(deviceItem, needLogin);
            }
        });
    }

    /**
     * loginIn tells the ready screen whether Alexa is already signed in. It is true from the
     * logged-in callback or a positive Alexa extra, and false from the not-logged-in, error and
     * no-splash paths.
     */
    final void showAlexaReady(DeviceItem deviceItem, boolean loginIn) {
        FragAmazonAlexaReadyInfo fragAmazonAlexaReadyInfo = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        fragAmazonAlexaReadyInfo.setDataInfo(dataInfo);
        fragAmazonAlexaReadyInfo.setLoginIn(loginIn);
        fragAmazonAlexaReadyInfo.setFromEzlink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragAmazonAlexaReadyInfo, false);
    }

    private void showEvnonexReady(DeviceItem deviceItem, boolean needLogin) {
        // The screen is prepared first; if the activity is already gone, it is dropped without
        // being shown.
        EvnonexDataInfo dataInfo = new EvnonexDataInfo(1);
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        FragEvnonexReadyInfo fragment = new FragEvnonexReadyInfo();
        fragment.setDataInfo(dataInfo);
        fragment.setLoginStatus(needLogin);
        if (getActivity() == null) {
            return;
        }
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
    }

    /**
     * Starts the OTA activity in check-for-update mode, flagged as coming from setup, only when
     * the activity still has a selected device. The setup activity is finished either way, so this
     * path always leaves the flow.
     */
    private void openDeviceUpgrade() {
        if (getActivity() == null) {
            return;
        }
        if (((LinkDeviceAddActivity) getActivity()).getSelectedDevice() != null) {
            Intent intent = new Intent(getActivity(), DeviceUpgradeActivity.class);
            intent.putExtra("ZENTALIA_OTA_VIEW", "ZENTALIA_CHECK_FOR_UPDATE");
            intent.putExtra("ZENTALIA_OTA_FROM_SETUP", true);
            startActivity(intent);
        }
        getActivity().finish();
    }

    private void refreshSignalStrength() {
        if (device == null) {
            return;
        }
        // On failure the message is only logged, and the tip keeps the Loading text that initView
        // gave it.
        DeviceSettingAction.refreshDeviceProperty(device, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onFailure(Throwable error) {
                if (error != null)
                    Logger2.e("DIRECT-LINK", "FragDirectConnectSuccess requestDeviceProperty failed: " + error.getLocalizedMessage());
            }

            @Override
            public void onSuccess(String deviceUdn, DeviceProperty property) {
                Logger2.e("DIRECT-LINK", "FragDirectConnectSuccess requestDeviceProperty success: " + deviceUdn);
                // The RSSI is turned into a percentage and formatted into the template; for
                // example, 42 becomes "42%" in the template's format slot.
                int strength = NetworkUtils3.rssiToPercent(property.rssi);
                String strengthStr = strength + "%";
                String staticStr = ResourceUtils.getString("adddevice_Current_Wi_Fi_strength_of_device___");
                // With custom fonts on, the bold font is applied before the text is set; otherwise
                // ViewUtils sets the text with a normal typeface.
                if (AppConfig.useCustomFont) {
                    FontManager.getInstance().applyFont(wifiStrengthTip, FontConfig.getInstance().getBoldFont());
                    wifiStrengthTip.setText(String.format(staticStr, strengthStr));
                }else {
                    ViewUtils.setText(wifiStrengthTip, String.format(staticStr, strengthStr), Typeface.NORMAL);
                }

                // The warning shows at 50% or below; INVISIBLE rather than GONE keeps the layout
                // from shifting when it hides.
                if (strength <= 50) {
                    wifiWeakTip.setVisibility(View.VISIBLE);
                } else {
                    wifiWeakTip.setVisibility(View.INVISIBLE);
                }

                updateStrengthBar(strength);
            }
        });
    }

    // Rebuilds the seek bar's progress drawable with an image matching the signal level
    private void updateStrengthBar(int strength) {
        // The bounds are saved first because the new LayerDrawable starts without any. They are
        // put back after setProgressDrawable so the bar keeps its size.
        Rect seekbarRect = strengthBar.getProgressDrawable().getBounds();
        ColorDrawable colorBackground = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable colorSecondary = new ColorDrawable(Color.TRANSPARENT);
        Drawable drawableProgress;
        // Image bands are 0–33, 34–66, 67–99, and 100 or more. For example, 70 picks the 005_1
        // image and 100 picks the 005 image.
        if (strength <= 33) {
            drawableProgress = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_003_default_an");
        } else if (strength <= 66) {
            drawableProgress = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_004_default_an");
        } else if (strength < 100) {
            drawableProgress = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_005_1_default_an");
        } else {
            drawableProgress = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_005_default_an");
        }
        // Horizontal scale 1 with Gravity.LEFT makes the image's width shrink with the progress
        // level from a left anchor; -1 leaves the height unscaled.
        ScaleDrawable scaleDrawable = new ScaleDrawable(drawableProgress, Gravity.LEFT, 1, -1);
        // The transparent background and secondary layers leave only the progress image visible.
        // The three ids let the SeekBar find each layer by its role.
        LayerDrawable progressLayer = new LayerDrawable(new Drawable[]{colorBackground, colorSecondary, scaleDrawable});
        progressLayer.setId(0, android.R.id.background);
        progressLayer.setId(1, android.R.id.secondaryProgress);
        progressLayer.setId(2, android.R.id.progress);
        strengthBar.setVisibility(View.VISIBLE);
        strengthBar.setProgress(strength);
        strengthBar.setProgressDrawable(progressLayer);
        strengthBar.getProgressDrawable().setBounds(seekbarRect);
    }

    private void onThemeApplied() {

    }

    /**
     * Only the Next button gets the regular custom font here; the strength tip gets its bold font
     * when the strength arrives.
     */
    private void applyFont() {
        if (AppConfig.useCustomFont) {
            FontConfig fontConfig = FontConfig.getInstance();
            FontManager fontManager = FontManager.getInstance();
            fontManager.applyFont(nextButton, fontConfig.getRegularFont());
        }
    }

    /**
     * Needs initView to have run, since it uses both tip views and nextButton. The button
     * background is wrapped, then tinted with a color state list built from the theme's progress
     * and seek bar colors.
     */
    private void updateTheme() {
        wifiStrengthTip.setTextColor(ThemeColors.subtextColor);
        wifiWeakTip.setTextColor(ThemeColors.subtextColor);
        applyStepTheme(rootView);
        nextButton.setTextColor(ThemeColors.menuTextColor);
        Drawable d = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
        Drawable d1 = ResourceUtils.tintDrawable(d, ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));
        nextButton.setBackground(d1);
        onThemeApplied();
    }

    public void bindSlots() {

        // With checkUpgradeAfterSetup on, Next goes straight to the OTA check and skips the alias
        // and assistant routing in onClickNext.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.checkUpgradeAfterSetup) {
                    openDeviceUpgrade();
                } else {
                    onClickNext();
                }
            }
        });
    }

    /**
     * Applies the font before the theme; both use views that initView assigns.
     */
    public void initUtils() {
        applyFont();
        updateTheme();
    }

    /**
     * Looks up the views, fills the weak-signal warning with three strings joined by newlines and
     * hides it. It also puts the Loading text into the strength template until
     * refreshSignalStrength replaces it, then sets up the header with the Connected title.
     */
    public void initView() {
        strengthBar = (SeekBar) rootView.findViewById(R.id.vseek_strength);
        wifiStrengthTip = (TextView) rootView.findViewById(R.id.wifi_strength_tip);
        wifiWeakTip = (TextView) rootView.findViewById(R.id.wifi_strength_tip_wifiweak);
        successImage = (ImageView) rootView.findViewById(R.id.vezlink_success_imga);
        String textContent = ResourceUtils.getString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_") + "\n" +
                ResourceUtils.getString("adddevice_1_Please_move_the_device_closer_to_the_router") + "\n" +
                ResourceUtils.getString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");
        ViewUtils.setText(wifiWeakTip, textContent, -1);
        wifiWeakTip.setVisibility(View.INVISIBLE);
        nextButton = (Button) rootView.findViewById(R.id.btn_connect_success_next);
        String staticStr = ResourceUtils.getString("adddevice_Current_Wi_Fi_strength_of_device___");
        String ing = ResourceUtils.getString("adddevice_Loading____");
        ViewUtils.setText(wifiStrengthTip, String.format(staticStr, ing), Typeface.NORMAL);
        nextButton.setText(ResourceUtils.getString("adddevice_Next"));

        showHeaderTitleView(rootView, true);
        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Connected"));
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; a kept rootView is reused, but the device and
        // views are read again on every call.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_direct_connect_success, null);
        device = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        // When the silent-upgrade flag is on, the upgrade window is applied to the device on each
        // view creation, before the views are set up.
        if (AppConfig.silenceUpgradeEnabled) {
            SilenceUpgradeUtil.applyUpgradeWindow(device, "2:0", "5:0", null);
        }
        // Order matters: bindSlots and initUtils use nextButton and the tip views that initView
        // assigns.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When lastStepCode is 1 the strength is not refreshed: the activity finishes if UPnP
        // devices are known, or goes back to device search. onClickNext sets -1 before the BLE
        // check, so coming back here refreshes instead.
        if (LinkDeviceAddActivity.lastStepCode == 1) {
            if (getActivity() == null) {
                return;
            }
            if (UpnpDeviceManager.getInstance().hasDevices()) {
                getActivity().finish();
            } else {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
            }
        } else {
            refreshSignalStrength();
        }
        // Runs after either branch, except when the step-1 branch returned early because the
        // activity was missing.
        onPrepareView();
    }

    /**
     * Request 1 is the alias screen started from onClickNext. With result 2, data must be
     * non-null. The extras are checked in this order: Alexa, tvs, EVNONEX, network switch, finish.
     * Any other result skips the assistants.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2) {
            DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
            if (deviceItem == null) {
                return;
            }

            // With the splash flag on, logged in gives ready(true). Not logged in gives the splash
            // when an AlexaSplash profile extra is present, and ready(false) otherwise. With the
            // flag off, the extra's boolean goes straight to the ready screen.
            if (data.hasExtra("Alexa")) {
                boolean isLoginAlexa = data.getBooleanExtra("Alexa", false);
                if (AppConfig.alexaSplashEnabled) {
                    if (isLoginAlexa) {
                        showAlexaReady(deviceItem, true);
                    } else {
                        if (data.hasExtra("AlexaSplash")) {
                            AlexaProfileInfo profileInfo = (AlexaProfileInfo) data.getSerializableExtra("AlexaSplash");
                            showAlexaSplash(deviceItem, profileInfo);
                        } else {
                            showAlexaReady(deviceItem, false);
                        }
                    }
                } else {
                    showAlexaReady(deviceItem, isLoginAlexa);
                }
            } else if (data.hasExtra("tvs")) {
                ActivityHooks.getInstance().showDevice(getActivity(), deviceItem);
            } else if (data.hasExtra("EVNONEX")) {
                boolean isLoginEvnonex = data.getBooleanExtra("EVNONEX", false);
                showEvnonexReady(deviceItem, isLoginEvnonex);
            } else if (AppConfig.switchNetworkAfterDirectLink && NetworkUtils3.isConnectedToDeviceAp()) {
                FragDirectSwitchNetwork_Android_O fragDirectSwitchNetworkEasyLink = new FragDirectSwitchNetwork_Android_O();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragDirectSwitchNetworkEasyLink, false);
            } else {
                getActivity().finish();
            }
        } else {
            // Any other request or result code skips the assistants but still switches network or
            // finishes, like the last two branches above.
            if (AppConfig.switchNetworkAfterDirectLink && NetworkUtils3.isConnectedToDeviceAp()) {
                FragDirectSwitchNetwork_Android_O fragDirectSwitchNetworkEasyLink = new FragDirectSwitchNetwork_Android_O();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragDirectSwitchNetworkEasyLink, false);
            } else {
                getActivity().finish();
            }
        }
    }

    @Override public void onClickNext() {
        super.onClickNext();
        DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (deviceItem == null) {
            return;
        }
        // The BLE upgrade check replaces this screen and skips all the routing below.
        if (AppConfig.bleUpgradeCheckEnabled) {
            LinkDeviceAddActivity.lastStepCode = -1;
            FragBLECheckUpgradeStatus fragBLECheckUpgradeStatus = new FragBLECheckUpgradeStatus();
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragBLECheckUpgradeStatus, false);
            return;
        }
        // A non-blank name that differs from ssidName runs the assistant chain. A blank name, or
        // one equal to ssidName, opens the alias screen; for example, Name equal to ssidName goes
        // to the alias screen.
        if (deviceItem.Name.trim().length() != 0 && !deviceItem.Name.equals(deviceItem.ssidName)) {
            // The chain reads the application's selectedDevice, not the activity's, and stops
            // quietly if it is null or the activity is detached.
            DeviceItem deviceItemFinal = WAApplication.instance.selectedDevice;
            if (deviceItemFinal == null) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            Logger2.e("EZLINK", "FragDirectConnectSuccess login alexa|tvs|evnonex|switch network.");
            // Only the first match runs, in the order Alexa, tvs, EvnoNex, network switch, finish.
            if (WAApplication.instance.selectedDevice.devStatus.isSupportAmazonAlexa()) {
                Logger2.e("EZLINK", "FragDirectConnectSuccess invoke amazon login request, " + deviceItemFinal.devStatus.alexa_ver);
                startAlexaLogin(deviceItemFinal);
            } else if (!StringUtils.isBlank(WAApplication.instance.selectedDevice.devStatus.tvs_ver) && AppConfig.tvsEnabled) {
                Logger2.e("EZLINK", "FragDirectConnectSuccess invoke tvs login request, " + deviceItemFinal.devStatus.tvs_ver);
                ActivityHooks.getInstance().showDevice(getActivity(), deviceItemFinal);
            } else if (!StringUtils.isBlank(WAApplication.instance.selectedDevice.devStatus.evnonex_ver) && AppConfig.evnonexEnabled) {
                Logger2.e("EZLINK", "FragDirectConnectSuccess invoke evnonex_ver login request, " + deviceItemFinal.devStatus.evnonex_ver);
                startEvnonexLogin(deviceItemFinal);
            } else if (AppConfig.switchNetworkAfterDirectLink && NetworkUtils3.isConnectedToDeviceAp()) {
                Logger2.e("EZLINK", "FragDirectConnectSuccess Switch network");

                FragDirectSwitchNetwork_Android_O fragDirectSwitchNetworkEasyLink = new FragDirectSwitchNetwork_Android_O();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragDirectSwitchNetworkEasyLink, false);
            } else {
                Logger2.e("EZLINK", "FragDirectConnectSuccess direct network ended.");
                getActivity().finish();
            }
        } else {
            Logger2.e("DIRECT-LINK", "FragDirectConnectSuccess  invoke AliasSetting Activity");
            // The static currentDevice is set before the activity starts, wrapping the device
            // under the "upnp" type. Request code 1 is what onActivityResult matches on.
            AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", deviceItem);
            Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
            intent.putExtra("fromWPS", "fromWPS");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
    }
}
