package com.galsaza.view.pagesmsccontent.easylink;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.lp.ble.manager.ApItem;

import animation.AnimationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of the add-device wizard. Every setup step is a fragment under easylink/; a step asks for
 * the next one with goToStep, and the wizard state the steps share (chosen AP, SSID, password,
 * speaker mode) is kept here.
 */
public class LinkDeviceAddActivity extends FragmentActivity {

    private static final String PKG = "com.galsaza.view.pagesmsccontent.easylink.";
    private static final String MZ = PKG + "mz_easylink.";
    private static final String NEWUI = MZ + "newui.";
    private static final String DIRECT = PKG + "direct_ez_android_o.";

    /** The wizard steps, each with the fragment that shows it (null: the wizard ends there). */
    public enum STEPLINK {
        LINK_DEVICES_SEARCH(MZ + "FragEasyLinkSearchDevices"),
        LINK_INPUT_PWD(MZ + "FragEasyLinkInputPwd"),
        LINK_STEP_WPS(MZ + "FragEasyLinkWPS"),
        LINK_STEP_DEVICE_CONFIG(MZ + "FragEasyLinkConfig"),
        LINK_SUCCESS(MZ + "FragEasyLinkSuccess"),
        LINK_FAILED(MZ + "FragEasyLinkFailed"),
        LINK_RETRY(MZ + "FragEasyLinkFailed"),
        LINK_GET_CTRL_FAIL_TIPS(MZ + "FragEasyLinkFailed"),
        LINK_DEVICES_SETTING(MZ + "FragEasyLinkDeviceWiFiSetting"),
        LINK_SET_CONNECT_NETWORK(MZ + "FragEasyLinkConnectNetwork"),
        LINK_SPEAKER_COMPATIBLE(MZ + "FragEasySelectSpeaker"),
        LINK_NETWORK_CONFIG(NEWUI + "FragEasyLinkNetWorkConfig"),
        LINK_NOWIFI(NEWUI + "FragEasyLinkNoWifi"),
        LINK_HELP(NEWUI + "FragEasyLinkHelp"),
        LINK_DEVICES_HELP(NEWUI + "FragEasyLinkHelp"),
        LINK_USER_CANCEL(NEWUI + "FragEasyLinkCancel"),
        LINK_2P4G(NEWUI + "FragEasyLink2P4G"),
        LINK_DEVICE_MODE(NEWUI + "FragEasyLinkNewDeviceMode"),
        LINK_NEW_DEVICES_SEARCH(NEWUI + "FragEasyLinkNewSearchDevices"),
        LINK_NEW_STEP_PWD(NEWUI + "FragEasyLinkNewInputPwd"),
        LINK_NEW_STEP_WPS(NEWUI + "FragEasyLinkNewWPS"),
        LINK_NEW_STEP_DEVICE_CONFIG(NEWUI + "FragEasyLinkNewConfig"),
        LINK_NEW_SUCCESS(NEWUI + "FragEasyLinkNewSuccess"),
        LINK_NEW_RETRY(NEWUI + "FragEasyLinkNewFailed"),
        LINK_NEW_DEVICES_SETTING(NEWUI + "FragEasyLinkNewDeviceWiFiSetting"),
        LINK_NEW_SET_CONNECT_NETWORK(NEWUI + "FragEasyLinkNewConnectNetwork"),
        LINK_DIRECT_FAILED(NEWUI + "FragDirectLinkFailed"),
        LINK_BT_SMART_HUB_TIPS(NEWUI + "BTSmartHubTips"),
        LINK_DIRECT_SELECT_DEVICE(DIRECT + "FragDirectSelectDevice_Android_O"),
        LINK_DIRECT_DEVICE_LIST(DIRECT + "FragDirectDeviceList"),
        LINK_DIRECT_CHOOSE_NETWORK(DIRECT + "FragDirectChooseNewwork"),
        LINK_DIRECT_CONNECT_FAILED(DIRECT + "FragDirectConnectFailed_Android_O"),
        LINK_DIRECT_CONNECT_SUCCESS(DIRECT + "FragDirectConnectSuccess"),
        LINK_DIRECT_SUCCESS(DIRECT + "FragDirectConnectSuccess"),
        LINK_DIRECT_ALMOST_DONE(DIRECT + "FragDirectAlmostDone_Android_O"),
        LINK_DIRECT_RESEARCH(DIRECT + "fabriq.FragFabriqDirectResearch"),
        LINK_DIRECTEZ3_CHOOSE_APLIST(PKG + "directez3.FragDirectEZ3SelectIntentWiFi"),
        LINK_DIRECTEZ3_INPUT_WIFI_PASSWORD(PKG + "directez3.FragDirectEZ3IntentWiFiPassword"),
        LINK_DIRECTEZ3_CONNECTING(PKG + "directez3.FragDirectEZ3Connecting"),
        LINK_DIRECTEZ3_CONNECT_FAILED(PKG + "directez3.FragDirectEZ3ConnectFailed"),
        LINK_DIRECTEZ3_SUCCESS(DIRECT + "FragDirectConnectSuccess"),
        LINK_DIRECTEZ4_CHOOSE_APLIST(PKG + "directez4.FragDirectEZ4WiFiList"),
        LINK_DIRECTEZ4_INPUT_WIFI_PASSWORD(PKG + "directez4.FragDirectEZ4EnterPassword"),
        LINK_DIRECTEZ4_CONNECTING(PKG + "directez4.FragDirectEZ4Connecting"),
        LINK_DIRECTEZ4_CONNECT_FAILED(PKG + "directez3.FragDirectEZ3ConnectFailed"),
        LINK_DIRECTEZ4_SUCCESS(PKG + "directez4.FragDirectEZ4ConnectSuccess"),
        LINK_BLE3_SEARCH(PKG + "ble_link_3.FragPridaLix3SearchBLE"),
        LINK_BLE3_POWERON(PKG + "ble_link_3.FraghomewerksPoweron"),
        LINK_BLE3_WPS(PKG + "ble_link.views.FragBLEWPS"),
        LINK_BLE_WPS(PKG + "ble_link.views.FragBLEWPS"),
        LINK_DEVICES_ADD_STEP1(MZ + "fabriq.FragFabriqEasyLinkAddStep1"),
        LINK_DEVICES_ADD_STEP2(MZ + "fabriq.FragFabriqEasyLinkAddStep2"),
        LINK_DEVICES_ADD_STEP3(MZ + "fabriq.FragFabriqEasyLinkAddStep3"),
        LINK_DEVICES_ADDED(MZ + "fabriq.FragFabriqEasyLinkAddDev"),
        LINK_ALEXA_1(null);

        final String fragmentClass;

        STEPLINK(String fragmentClass) {
            this.fragmentClass = fragmentClass;
        }
    }

    // Wizard state shared by the steps.
    public static ApScanItem selectedApScanItem;
    public static ApScanItem selectedAp;
    public static ApScanItem apScanItem;
    public static SpeakerSelectModeItem selectedSpeakerMode;
    public static String savedSsid = "";
    public static String savedPassword = "";
    public static String deviceApSsid = "";
    public static String deviceCategory = "";
    public static String lastDeviceName = "";
    public static String lastUpnpUuid = "";
    public static WifiInfo lastWifiInfo;
    public static int lastStepCode = -1;
    public static int pageIndex = -1;
    public static boolean fromLinkLoader;
    public static boolean linkInProgress;
    public static boolean wifiSetupDone;
    public static boolean firstRunEnabled;
    public static boolean isDirectLink;
    public static boolean hasWifiConnected;
    public static boolean skipWifiCheck;
    public static boolean needBleCheck;
    /** True while the device Wi-Fi settings step is shown; the main screen clears it on resume. */
    public static boolean isStepSettingPage;

    public String wifiName = "";
    public String wifiPasswordText = "";
    public String deviceName = "";

    private DeviceItem selectedDevice;
    private ApItem apItem;

    /** The header is drawn under a translucent status bar from KitKat on. */
    public static boolean isTranslucentEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Moves a step page's content below the translucent status bar. */
    public static void translateHeaderMenu(View rootView) {
        if (rootView == null) {
            return;
        }
        int id = rootView.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = id > 0 ? rootView.getResources().getDimensionPixelSize(id) : 0;
        rootView.setPadding(rootView.getPaddingLeft(), statusBarHeight,
                rootView.getPaddingRight(), rootView.getPaddingBottom());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_link_device_add);

        String loader = getIntent().getStringExtra("LinkLoader");
        fromLinkLoader = "home oncreated".equals(loader) || "no wifi".equals(loader);
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().hasExtra("ALEXA_ACCOUNT_STATUS")) {
            showAlexaPage();
        } else if ("no wifi".equals(loader)) {
            goToStep(STEPLINK.LINK_NOWIFI);
        } else if ("oobe_almost_done".equals(loader)) {
            goToStep(STEPLINK.LINK_DIRECT_ALMOST_DONE);
        } else {
            goToStep(STEPLINK.LINK_DEVICES_SEARCH);
        }
    }

    /**
     * Opened from a speaker's Alexa option: the sign-in splash with the speaker's profile ("ALEXA_SPLASH", "data"),
     * else the Alexa page for its account state ("ALEXA_ACCOUNT_STATUS": signed in), as the set-up's last steps show them.
     */
    private void showAlexaPage() {
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = WAApplication.instance.selectedDevice;
        dataInfo.frameId = R.id.vlink_add_frame;
        if (getIntent().getBooleanExtra("ALEXA_SPLASH", false)) {
            FragAlexaSplash splash = new FragAlexaSplash();
            splash.setDataInfo(dataInfo);
            splash.setProfileInfo((AlexaProfileInfo) getIntent().getSerializableExtra("data"));
            replaceFragment(splash, false);
        } else {
            FragAmazonAlexaReadyInfo ready = new FragAmazonAlexaReadyInfo();
            ready.setDataInfo(dataInfo);
            ready.setLoginIn(getIntent().getBooleanExtra("ALEXA_ACCOUNT_STATUS", false));
            replaceFragment(ready, false);
        }
    }

    public void goToStep(STEPLINK step) {
        goToStepWithBackstack(step, false);
    }

    /** Shows the fragment of the step; with addToBackStack, Back returns to the current step. */
    public void goToStepWithBackstack(STEPLINK step, boolean addToBackStack) {
        isStepSettingPage = step == STEPLINK.LINK_DEVICES_SETTING || step == STEPLINK.LINK_NEW_DEVICES_SETTING;
        if (step.fragmentClass == null) {
            openMusicContent();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.getFragmentFactory().instantiate(getClassLoader(), step.fragmentClass);
        replaceFragment(fragment, addToBackStack);
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        if (isFinishing()) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.vlink_add_frame, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    /** Marks the setup as a direct (soft-AP) one; the network step calls it as it opens. */
    public void prepareDirectLinkStep() {
        isDirectLink = true;
    }

    /** Ends the wizard and returns to the main screen. */
    public void openMusicContent() {
        linkInProgress = false;
        Intent intent = new Intent();
        intent.setClassName(this, "com.galsaza.view.pagesmsccontent.MusicContentPagersActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /** Whether the product brings its own WPS animation for the WPS step. */
    public boolean isCustomWpsDevice() {
        return AnimationHelper.getCustomAnimation() != null;
    }

    /** With AppConfig.feedbackOnNext, Next on a step page opens the feedback page instead. */
    public void showFeedbackDialog(FragmentActivity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.galsaza.view.pagesmsccontent.FeedbackActivity");
        activity.startActivity(intent);
    }

    public DeviceItem getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(DeviceItem device) {
        selectedDevice = device;
    }

    /** The network chosen in a BLE setup, for the password step. */
    public ApItem getApItem() {
        return apItem;
    }

    public void setApItem(ApItem item) {
        apItem = item;
    }

    /** Direct setup saves the speaker's log and firmware files: asks for storage access once. */
    public void requestStoragePermissions() {
        requestMissing(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** On the first setup run: the phone's Wi-Fi name can only be read with location access. */
    public void checkFirstRunPermissions() {
        requestMissing(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void requestMissing(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
    }

    /** The password the user typed for the chosen network; later steps read it as wifiName. */
    public String getCurrentSsid() {
        return wifiName;
    }

    public void setCurrentSsid(String value) {
        wifiName = value;
    }
}
