/*
 * Hosts one fragment container and chooses its first page from the launching intent. A
 * "FRAGMENT_TAG" string is matched against a fixed chain of tags, a "TAG_NEW_FRAGMENT" class is
 * instantiated by reflection, or, when the intent carries neither extra, the fragment that
 * startFragment parked in the static pendingFragment is shown. Later pages are stacked through
 * navigate, which writes a "key_fragment_need_back" argument that goBack reads to decide between
 * popping the fragment and finishing the activity. onKeyDown lets the fragment currently in the
 * container intercept keys before the default back handling. Locale wrapping happens at attach
 * time and a portrait lock is applied on each resume.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zentalia.baseui.RootFragment;
import com.zentalia.mrm.newgroup.Group;
import com.zentalia.mrm.newgroup.LPDeviceNewGroupManager;
import com.zentalia.ota.view.CheckForUpdateFragment;
import com.zentalia.ota.view.FragSelectBetaFW;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.lan.LocaleLanConfigUtil;
import com.galsaza.app.FragGuide;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DataFragInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.ScreenBrightnessInfo;
import com.galsaza.model.group.GROUP_TYPE;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.ProjectConfigReader;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.pagesdevcenter.FragGroupAudioDelay;
import com.galsaza.view.pagesdevcenter.FragOvrriedVolumeButton;
import com.galsaza.view.pagesdevcenter.FragTestUPNP;
import com.galsaza.view.pagesdevcenter.FragWiFiStatus;
import com.galsaza.view.pagesdevcenter.FragWifiRoaming;
import com.galsaza.view.pagesdevcenter.audioOutput.FragAudioSetting;
import com.galsaza.view.pagesdevcenter.audioOutput.ui.AudioOutputFragment;
import com.galsaza.view.pagesdevcenter.audioOutput.FragSPDIF;
import com.galsaza.view.pagesdevcenter.audioinput.FragAudioInput;
import com.galsaza.view.pagesdevcenter.device_unity_test.FragDevOnOffUnitTest;
import com.galsaza.view.pagesdevcenter.device_unity_test.FragDevRebootUnitTest;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragEQPlaceMent;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerEQ;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerEQMuzoTest;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerPlaceMent;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view.FragIOT4NormalLightSetting;
import com.galsaza.view.pagesdevcenter.local.AppearanceFragment;
import com.galsaza.view.pagesdevcenter.local.ChinaMusicEditFragment;
import com.galsaza.view.pagesdevcenter.local.FAQFragment;
import com.galsaza.view.pagesdevcenter.local.FragFreshdeskFragment;
import com.galsaza.view.pagesdevcenter.local.FragSendDebugLogH5;
import com.galsaza.view.pagesdevcenter.local.HelpCenterFragment;
import com.galsaza.view.pagesdevcenter.local.LogoFragment;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment;
import com.galsaza.view.pagesdevcenter.roomcorrection.FragRCIntroduction;
import com.galsaza.view.pagesdevcenter.roomcorrection.FragRCStepMeasureStereo;
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState;
import com.galsaza.view.pagesdevcenter.screenSettings.FragScreenSettings;
import com.galsaza.view.pagesdevcenter.subwoofer.FragMeasurement;
import com.galsaza.view.pagesdevcenter.subwoofer.FragSubwoofer;
import com.galsaza.view.pagesdevconfig.FragSilenceUpgrade;
import com.galsaza.view.pagesmsccontent.calibration.FragCalibrationDesc;
import com.galsaza.view.pagesmsccontent.chromecast.FragChromecastBase;
import com.galsaza.view.pagesmsccontent.chromecast.FragChromecastEnableService;
import com.galsaza.view.pagesmsccontent.chromecast.FragChromecastManager;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragPridaLix3Product;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.Fraghomewerkstep1;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.FragFirstGuide;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.FragZoloLicense;
import com.galsaza.view.pagesmsccontent.menu_settings.lan.FragSettingAppLanguage;
import com.galsaza.view.pagesmsccontent.newgroup.FragGroupSetting;
import com.galsaza.view.pagesmsccontent.newgroup.FragMRMGroup;
import com.galsaza.view.pagesmsccontent.remote.FragRemoteBase;
import com.galsaza.view.pagesmsccontent.remote.FragRemoteCantFind;
import com.galsaza.view.pagesmsccontent.remote.FragRemoteSwitch;
import com.galsaza.view.pagesmsccontent.remote.RemoteBleHIDStatus;
import com.galsaza.view.pagesmsccontent.remote.RemoteConstants;
import com.galsaza.view.pagesmsccontent.remote.RemoteDevicePairing;
import com.galsaza.view.pagesmsccontent.spotify.FragSpotifyInstructions;
import com.galsaza.view.pagesmsccontent.thirdpartystreaming.FragThirdPartyStreamingPortal;

import config.AppConfig;
import app.equalizer.EqUtils;
import logging.Logger2;
import app.statusbar.StatusBarUtils;
import app.resources3.ResourceUtils;

public class ContainerActivity extends FragmentActivity {
    private long lastBackPressTime = 0;
    /**
     * Hands a fragment from startFragment to the onCreate of the activity it launches. Being
     * static, it is shared by every instance. It is read only when the launch intent has neither
     * "FRAGMENT_TAG" nor "TAG_NEW_FRAGMENT", and it is cleared once used.
     */
    private static Fragment pendingFragment;

    /**
     * Inside this activity, the fragment is pushed onto the existing container with needBack true,
     * so goBack later pops it. From any other activity, a new instance is launched and picks the
     * fragment up in onCreate.
     */
    public static void startFragment(Activity activity, Fragment fragment) {
        if (activity instanceof ContainerActivity) {
            ((ContainerActivity) activity).navigate(fragment, true);
        } else {
            // This must be assigned before startActivity, because the new instance reads it during
            // onCreate. A second call made before that onCreate runs replaces the first fragment.
            pendingFragment = fragment;
            Intent intent = new Intent(activity, ContainerActivity.class);
            activity.startActivity(intent);
            // Applies the slide-in-from-right transition to the launch just requested.
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    /**
     * Reads the flag that navigate stored, defaulting to false. A fragment that is opened from
     * within the container (needBack true) is popped. A first page shown from pendingFragment
     * (navigate with false) or from a tag (no flag at all) closes the whole activity instead.
     */
    public static void goBack(Fragment fragment) {
        Boolean needBack = (Boolean)FragmentNavigator.getArgument(fragment, "key_fragment_need_back", false);
        if (needBack) {
            FragmentNavigator.popFragment(fragment);
        } else {
            // A fragment that is no longer attached has no activity, so there is nothing to
            // finish.
            if (fragment.getActivity() != null) {
                fragment.getActivity().finish();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // A null base context is passed through unchanged, without the language step.
        if (newBase == null) {
            super.attachBaseContext(newBase);
        } else {
            // When app-language support is on, the base context is swapped for one carrying the
            // chosen app language. The same context is also stored in
            // WAApplication.instance.appContext, so lookups made through the application use that
            // locale too.
            if (AppConfig.supportAppLanguage) {
                Context context =
                        LocaleLanConfigUtil.INSTANCE.changeAppLan(newBase);
                WAApplication.instance.appContext = context;
                super.attachBaseContext(context);
            } else {
                super.attachBaseContext(newBase);
            }
        }
    }


    @Override
    public void finish() {
        // The exit transition is set after super.finish(), so it applies to this closing activity.
        super.finish();
        Intent intent = getIntent();
        // The tag comes from the original launch intent, because onNewIntent never replaces it.
        // Only the "mrm group v2" page leaves with the slide-down animation; every other page
        // slides out to the right.
        if (intent != null && intent.hasExtra("FRAGMENT_TAG") && intent.getStringExtra("FRAGMENT_TAG").equals("mrm group v2")) {
            // From Android 14, overrideActivityTransition with OVERRIDE_TRANSITION_CLOSE takes the
            // place of the deprecated overridePendingTransition.
            if (AndroidVersion.instance.isAndroid14()) {
                overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, R.anim.act_down_out);
            } else {
                overridePendingTransition(0, R.anim.act_down_out);
            }
        } else {
            overridePendingTransition(0, R.anim.push_right_out);
        }
    }

    /**
     * The needBack flag is written into the fragment's arguments before the fragment is added, so
     * goBack can read it later. The same flag is also passed to addFragmentWithAnim.
     */
    public void navigate(Fragment fragment, boolean needBack) {
        FragmentNavigator.setArgument(fragment, "key_fragment_need_back", needBack);
        FragmentNavigator.addFragmentWithAnim(this, getContainerId(), fragment, needBack, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to exist before any branch below adds a fragment into
        // R.id.activity_container.
        setContentView(R.layout.layout_activity_container);
        StatusBarUtils.setupStatusBar(this);

        Intent intent = getIntent();
        // The three sources are checked in order, and only the first one present is used.
        // Fragments added from tags get no "key_fragment_need_back" argument, so goBack finishes
        // the activity for them. Some branches replace the container content and others add to it,
        // with or without animation.
        if (intent.hasExtra("FRAGMENT_TAG")) {
            String tag = intent.getStringExtra("FRAGMENT_TAG");
            if (tag.equals("orbitsoud_edit_china_music")) {
                Fragment frag = new ChinaMusicEditFragment();
                FragmentNavigator.replaceFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("silence_upgrade_fragment")) {
                Fragment frag = new FragSilenceUpgrade();
                FragmentNavigator.replaceFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("first_guide_zolo")) {
                Fragment frag = new FragFirstGuide();
                FragmentNavigator.replaceFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("privacy_license_zolo")) {
                FragZoloLicense frag = new FragZoloLicense();
                // The "TYPE_HINT" bundle becomes the fragment's arguments as it is; this may be
                // null if the caller left it out.
                Bundle bundle = intent.getBundleExtra("TYPE_HINT");
                frag.setArguments(bundle);
                FragmentNavigator.replaceFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("spotify_instructions")) {
                Fragment frag = new FragSpotifyInstructions();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("equalizer_setting")) {
                FragSpeakerEQ frag = new FragSpeakerEQ();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("equalizer_setting_muzo")) {
                FragSpeakerEQMuzoTest frag = new FragSpeakerEQMuzoTest();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("device_reboot_unit_test")) {
                FragDevRebootUnitTest frag = new FragDevRebootUnitTest();
                // The device comes from the application-wide selectedDevice, not from the intent.
                frag.setDeviceItem(WAApplication.instance.selectedDevice);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("device_onoff_unit_test")) {
                FragDevOnOffUnitTest frag = new FragDevOnOffUnitTest();
                frag.setDeviceItem(WAApplication.instance.selectedDevice);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("iot_light_settings")) {
                // With showIotLightSetting off, nothing is added and the container stays empty.
                if (AppConfig.showIotLightSetting) {
                    Fragment fragment = new FragIOT4NormalLightSetting();
                    FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, fragment, false, false);
                }
            } else if ("yamaha_sound_control".equals(tag) || "yamaha_other_mcu_ver".equals(tag) || "homenetwerks_light_control".equals(tag) || "homenetwerks_fan_control".equals(tag)) {
                // these tags open no page here
            } else if (tag.equals("send_us_deedback")) {
                // The H5 feedback page is opened only on a Wi-Fi or Ethernet connection. Otherwise
                // only a tip dialog appears, and the container gets no fragment.
                if (AppConfig.useH5Feedback) {
                    if (NetworkUtils3.isWifiOrEthernetConnected()) {
                        FragSendDebugLogH5 frag = new FragSendDebugLogH5();
                        // This page is the only one in the activity, so leaving it is set to
                        // finish the activity.
                        frag.setFinishOnExit(true);
                        FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
                    } else {
                        WAApplication.instance.showDialogTip(this, true, ResourceUtils.getString("content_The_device_isn_t_connected_to_the_internet"));
                    }
                } else {
                    SendDebugLogFragment frag = new SendDebugLogFragment();
                    frag.setFinishOnExit(true);
                    FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
                }
            } else if (tag.equals("app_version")) {
                Fragment frag = new LogoFragment();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("app_appearance")) {
                Fragment frag = new AppearanceFragment();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("privacy_details")) {
                PrivacyDetail details = new PrivacyDetail();
                // "pos" defaults to 0 when the extra is missing, and it selects the privacy page
                // type.
                int type = intent.getIntExtra("pos", 0);
                details.setType(type);
                details.setUrl("file:///android_asset/privacy.html");
                FragmentNavigator.addFragment(this, R.id.activity_container, details, false);
            } else if (tag.equals("device_settings")) {
            } else if (tag.equals("accept_terms")) {
            } else if (tag.equals("audio calibration")) {
            } else if (tag.equals("stream service")) {
            } else if (tag.equals("app pre language")) {
                Fragment frag = new FragSettingAppLanguage();
                // The device is looked up by uuid, first in UpnpDeviceManager and then in
                // WASlaveListDeviceManager. If neither knows the uuid, the page receives a null
                // DeviceItem. The same two-step lookup repeats in the later device branches.
                String uuid = intent.getStringExtra("Device_UUID");
                DataFragInfo info = new DataFragInfo();
                DeviceItem item = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
                if (item == null) {
                    item = WASlaveListDeviceManager.getInstance().getDeviceByUuid(uuid);
                }
                info.setDeviceItem(item);
                // Gives the page this activity's container id inside its DataFragInfo.
                info.setFrameId(R.id.activity_container);
                ((FragSettingAppLanguage) frag).setDataInfo(info);
                FragmentNavigator.addFragment(this, R.id.activity_container, frag, false);
            } else if (tag.equals("app pre legal")) {
            } else if (tag.equals("app network management")) {
            } else if (tag.equals("app pre FAQ")) {
                String title = intent.getStringExtra("header_title");
                String url = intent.getStringExtra("faq_url");
                FAQFragment frag = new FAQFragment();
                frag.setTitle(title);
                frag.setUrl(url);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("app txt FAQ")) {
            } else if (tag.equals("standby_mode")) {
                Fragment frag = new FragAudioproStandbyMode();
                FragmentNavigator.addFragment(this, R.id.activity_container, frag, false);
            } else if (tag.equals("equalizer_setting_defunc")) {
            } else if (tag.equals("placement_defunc")) {
            } else if (tag.equals("how_to_preset_shortcut")) {
                // The "title" variable holds a URL template from the project config, not a
                // heading. String.format fills its specifier with the value of
                // UserPhoneInfo.getUYeseeCustomLanPrefix().
                String title = ProjectConfigReader.Companion.getInstance().getString("how_to_preset_shortcut_url");
                title = String.format(title, UserPhoneInfo.getUYeseeCustomLanPrefix());
                FAQFragment frag = new FAQFragment();
                // The FAQ page opens with an empty title; only the URL is set.
                frag.setTitle("");
                frag.setUrl(title);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("first_guide_wiimhome")) {
                Fragment frag = new FragGuide();
                FragmentNavigator.replaceFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("config_dns")) {
                Fragment frag = new ConfigureDNS();
                // This is the one tag that replaces the container content without animation.
                FragmentNavigator.replaceFragment(this, R.id.activity_container, frag, false);
            } else if (tag.equals("placement_pantheone")) {
                Fragment frag = new FragSpeakerPlaceMent();//placement
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("can_not_control")) {
                // One fragment class serves two tags, and the mode string separates them: "CNC"
                // here and "FAQ" in the "faq" branch.
                Fragment frag = new FragPridaLix3Product();
                ((FragPridaLix3Product) frag).setMode("CNC");
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("can_not_search_ble")) {
                Fragment frag = new Fraghomewerkstep1();
                FragmentNavigator.addFragment(this, R.id.activity_container, frag, false);
            } else if (tag.equals("faq")) {
                Fragment frag = new FragPridaLix3Product();
                ((FragPridaLix3Product) frag).setMode("FAQ");
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            }
            else if (tag.equals("HDMI_control")) {
                HDMIControlFragment frag = new HDMIControlFragment();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);

            }
            else if (tag.equals("Audio_Settings")) {
                FragAudioSetting frag = new FragAudioSetting();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("Audio_Output")) {
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, new AudioOutputFragment(), false, false);
            } else if (tag.equals("check_indoor_mode")) {
            } else if (tag.equals("CALIBRATION")) {
                FragCalibrationDesc frag = new FragCalibrationDesc();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("Out_Door") || tag.equals("bit_perfect")) {
            } else if (tag.equals("SPDIF_STEAM")) {
                FragSPDIF frag = new FragSPDIF();
                // Opened alone in this activity, so back closes it.
                frag.setFinishOnBack(true);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("need more help")) {
                FAQFragment frag = new FAQFragment();
                String title = intent.getStringExtra("header_title");
                String url = intent.getStringExtra("faq_url");
                frag.setTitle(title);
                frag.setUrl(url);
                // Same setup as the "app pre FAQ" branch, plus the need-more-help flag.
                frag.setNeedMoreHelp(true);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("WiFi_Status")) {
                FragWiFiStatus frag = new FragWiFiStatus();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("ONLY5G")) {
                FragWiFiStatus frag = new FragWiFiStatus();
                // FragWiFiStatus is reused by three tags. "WiFi_Status" sets no flag, "ONLY5G"
                // sets only5G, and "PREFERDNS" sets preferDns.
                frag.setOnly5G(true);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("Overried_Volume_Buttons")) {
                FragOvrriedVolumeButton frag = new FragOvrriedVolumeButton();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("app fresh FAQ")) {
                String title = intent.getStringExtra("header_title");
                String url = intent.getStringExtra("faq_url");
                FragFreshdeskFragment frag = new FragFreshdeskFragment();
                frag.setTitle(title);
                frag.setUrl(url);
                // The page is told it runs inside an activity, and its own header is hidden.
                frag.setFromActivity(true);
                frag.setShowHeader(false);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("help center")) {
                HelpCenterFragment frag = new HelpCenterFragment();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("PREFERDNS")) {
                FragWiFiStatus frag = new FragWiFiStatus();
                frag.setPreferDns(true);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("new EQ")) {
                // EqUtils.createEqFragment decides which EQ fragment class is shown.
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, EqUtils.createEqFragment(), false, false);
            } else if (tag.equals("room correction")) {
                FragRCIntroduction frag = new FragRCIntroduction();
                Logger2.log("RoomCorrection", "room correction:uuid=" + intent.getStringExtra("uuid"));
                // The "uuid" extra is logged and stored through setLastImportPath on the
                // RoomCorrectionState singleton before the page is added, so it is already set
                // when the page starts.
                RoomCorrectionState.INSTANCE.setLastImportPath(intent.getStringExtra("uuid"));
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("Chromecast built in enable service")) {
                FragChromecastBase frag = new FragChromecastEnableService();
                String uuid = intent.getStringExtra("Device_UUID");
                // "Opt_Source" falls back to the default from DataFragInfo.Companion and is stored
                // as the info's type.
                int from = intent.getIntExtra("Opt_Source", DataFragInfo.Companion.getDefaultSource());
                DataFragInfo info = new DataFragInfo();
                DeviceItem item = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
                if (item == null) {
                    item = WASlaveListDeviceManager.getInstance().getDeviceByUuid(uuid);
                }
                info.setDeviceItem(item);
                info.setFrameId(R.id.activity_container);
                info.setType(from);
                frag.setDataInfo(info);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("Chromecast enable manager")) {
                FragChromecastBase frag = new FragChromecastManager();
                String uuid = intent.getStringExtra("Device_UUID");
                DataFragInfo info = new DataFragInfo();
                DeviceItem item = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
                if (item == null) {
                    item = WASlaveListDeviceManager.getInstance().getDeviceByUuid(uuid);
                }
                info.setDeviceItem(item);
                info.setFrameId(R.id.activity_container);
                frag.setDataInfo(info);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("wifi roaming")) {
                // This branch reads "DeviceUUID", unlike the "Device_UUID" key used by the other
                // device branches, so callers must send this exact key.
                String uuid = intent.getStringExtra("DeviceUUID");
                FragWifiRoaming frag = new FragWifiRoaming();
                frag.setDeviceId(uuid);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("audio input")) {
                FragAudioInput frag = new FragAudioInput();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("SubWoofer")) {
                FragSubwoofer frag = new FragSubwoofer();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("Light_alarm") || tag.equals("LIGHT_ALARM_LIST") || tag.equals("EDIT_ROUTINE")) {
            }
            else if (tag.equals("Remote Control")) {
                String uuid = intent.getStringExtra("Device_UUID");
                DataFragInfo info = new DataFragInfo();
                DeviceItem item = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
                if (item == null) {
                    item = WASlaveListDeviceManager.getInstance().getDeviceByUuid(uuid);
                }
                info.setDeviceItem(item);
                info.setFrameId(R.id.activity_container);
                info.setType(intent.getIntExtra("Opt_Source", DataFragInfo.Companion.getDefaultSource()));
                // The pairing-in-progress flag is cleared before either remote page is chosen.
                RemoteDevicePairing.INSTANCE.setPairingInProgress(false);

                // a connected remote with a name goes straight to the switch page
                if (item != null && item.remoteBleHIDStatus != null && TextUtils.equals(item.remoteBleHIDStatus.getStatus(), RemoteConstants.Companion.getCONNECTED_TEXT()) &&
                        !TextUtils.isEmpty(item.remoteBleHIDStatus.getName())) {
                    // Example: a status equal to the connected text with the name "R1" leads here.
                    // The return ends onCreate early, since nothing else in the chain applies.
                    FragRemoteBase frag = new FragRemoteSwitch();
                    frag.setDataInfo(info);
                    FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
                    return;
                }

                // Any other case lands here, with search turned on. Examples are a null device, no
                // HID status, a status other than connected, or a connected remote whose name is
                // empty.
                FragRemoteCantFind frag = new FragRemoteCantFind();
                frag.setDataInfo(info);
                frag.setSearchEnabled(true);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            }
            else if (tag.equals("BTSpeakerSetting")) {
            } else if (tag.equals("PLACEMENT_EQ")) {
                FragEQPlaceMent frag = new FragEQPlaceMent();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("SET_ROUTINES_TIME")) {
            } else if (tag.equals("TEST_UPNP")) {
                FragTestUPNP frag = new FragTestUPNP();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("Clock Display") || tag.equals("Clock Display Time") || tag.equals("Schedule Time") || tag.equals("Device Tutorial")
                    || tag.equals("ROUTINE_ACTIONS") || tag.equals("first_guide_wiimlight")) {
            } else if (tag.equals("3rd_party_streaming_portal")) {
                FragThirdPartyStreamingPortal frag = new FragThirdPartyStreamingPortal();
                String uuid = intent.getStringExtra("Device_UUID");
                DeviceItem item = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
                if (item == null) {
                    item = WASlaveListDeviceManager.getInstance().getDeviceByUuid(uuid);
                }
                DataFragInfo info = new DataFragInfo();
                info.setDeviceItem(item);
                info.setFrameId(R.id.activity_container);
                frag.setDataInfo(info);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("Check fo Update")) {
                CheckForUpdateFragment frag = new CheckForUpdateFragment();
                // The update page is opened in forced-update mode.
                frag.setForceUpdate(true);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("GroupAudioDelay")) {
                FragGroupAudioDelay frag = new FragGroupAudioDelay();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("Group_Item_Setting")) {
                FragGroupSetting frag = new FragGroupSetting();
                String uuid = intent.getStringExtra("Device_UUID");
                // "Group_ID" is passed to the page unchanged and may be null.
                String groupId = intent.getStringExtra("Group_ID");
                DeviceItem item = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
                if (item == null) {
                    item = WASlaveListDeviceManager.getInstance().getDeviceByUuid(uuid);
                }
                DataFragInfo info = new DataFragInfo();
                info.setDeviceItem(item);
                info.setFrameId(R.id.activity_container);
                frag.setDataInfo(info);
                frag.setGroupId(groupId);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("mrm group v2")) {
                FragMRMGroup frag = new FragMRMGroup();
                String uuid = intent.getStringExtra("Device_UUID");
                // "From_Type" defaults to -1 when missing and is passed on as the group role.
                int type = intent.getIntExtra("From_Type", -1);
                DeviceItem item = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
                if (item == null) {
                    item = WASlaveListDeviceManager.getInstance().getDeviceByUuid(uuid);
                }
                Group group = null;
                // The current group is looked up only when a device was found; otherwise the page
                // gets a null group as well as a null device.
                if (item != null) {
                    group = LPDeviceNewGroupManager.INSTANCE.getCurrentGroup(item.uuid);
                }
                DataFragInfo info = new DataFragInfo();
                info.setDeviceItem(item);
                info.setFrameId(R.id.activity_container);
                frag.setDataInfo(info);
                // This tag always uses the DEVICE_JOIN_GROUP_UI2 group type.
                frag.setGroupType(GROUP_TYPE.DEVICE_JOIN_GROUP_UI2);
                frag.setGroupRole(type);
                frag.setCurrentDevice(item);
                frag.setCurrentGroup(group);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("Select Beta Firmware")) {
                FragSelectBetaFW frag = new FragSelectBetaFW();
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            } else if (tag.equals("ScreenSettings")) {
                FragScreenSettings frag = new FragScreenSettings();
                // The serializable extra is cast to ScreenBrightnessInfo; it is null when the
                // extra is absent.
                ScreenBrightnessInfo brightData = (ScreenBrightnessInfo) intent.getSerializableExtra("ScreenSettings_Info");
                String uuid = intent.getStringExtra("Device_UUID");
                frag.setBrightnessInfo(brightData);
                frag.setDeviceId(uuid);
                FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, frag, false, false);
            }
        }
        else if (intent.hasExtra("TAG_NEW_FRAGMENT")) {
            // The extra must be a Class object; any other serializable value is ignored and the
            // container stays empty.
            if (intent.getSerializableExtra("TAG_NEW_FRAGMENT") instanceof Class) {
                Class cls = (Class) intent.getSerializableExtra("TAG_NEW_FRAGMENT");
                try {
                    // newInstance needs an accessible no-argument constructor. Any failure to
                    // create or cast the object is caught and printed, and then no fragment is
                    // added.
                    Fragment fragment = (Fragment) cls.newInstance();
                    // An optional "data" bundle becomes the fragment's arguments; when it is
                    // absent, no arguments are set.
                    Bundle data = intent.getBundleExtra("data");
                    if (data != null)
                        fragment.setArguments(data);
                    FragmentNavigator.addFragmentWithAnim(this, R.id.activity_container, fragment, false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        else if (pendingFragment != null) {
            Fragment fragment = pendingFragment;
            // Cleared before navigating, so a later instance without extras does not show the same
            // fragment again.
            pendingFragment = null;
            // Called with needBack false, so goBack on this first page finishes the activity
            // rather than popping it.
            navigate(fragment, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are routed by the type of the fragment currently in the container, and the checks
        // run in this order.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.activity_container);

        // Tab-back and easy-link fragments consume every key, not only back. Back is forwarded to
        // their onBackKeyDown, and the other keys are swallowed without reaching super.
        if (frag instanceof FragTabBackBase) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                ((FragTabBackBase) frag).onBackKeyDown();
            }
            return true;
        }

        if (frag instanceof FragEasyLinkBackBase) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                ((FragEasyLinkBackBase) frag).onBackKeyDown();
            }
            return true;
        }

        // After handleBackKey pops something, the method returns without calling super, so the
        // activity's default back handling does not also run and close the activity.
        if (frag instanceof RootFragment) {
            if (handleBackKey(keyCode, (RootFragment) frag)) {
                return false;
            }
        } else if (frag instanceof FragRCStepMeasureStereo) {
            // While a stereo measurement step reports isReady, back is swallowed so the step
            // cannot be left. Otherwise the key falls through to super.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                FragRCStepMeasureStereo step = (FragRCStepMeasureStereo) frag;
                if (step.isReady()) {
                    return true;
                }
            }
        } else if (frag instanceof FragMeasurement) {
            // Back is blocked while a subwoofer measurement is running.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                FragMeasurement step = (FragMeasurement) frag;
                if (step.isMeasurementStarted()) {
                    return true;
                }
            }
        }


        // Reached for any key the cases above did not take. This includes back when nothing could
        // be popped, which then gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The child fragment stack is popped first, then the activity's stack. Example: two child
     * entries means one child is popped. Zero child entries and one activity entry means the
     * activity stack is popped. Zero on both returns false, so onKeyDown passes the key to super.
     */
    private boolean handleBackKey(int keyCode, RootFragment frag) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (frag.getChildFragmentManager().getBackStackEntryCount() > 0) {
                // This uses the FragmentNavigator from com.zentalia.baseui, fully qualified to
                // tell it apart from the same-package FragmentNavigator used elsewhere in this
                // class.
                com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(frag);
                return true;
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not passed to setIntent, so getIntent(), and the exit animation that
        // finish() picks from it, still reflect the launch intent.
        super.onNewIntent(intent);
        if (intent.hasExtra("FRAGMENT_TAG")) {
            String tag = intent.getStringExtra("FRAGMENT_TAG");

            if (tag.equals("Light_alarm")) {

            }
        }
    }

    @Override
    protected void onResume() {
        // On devices where TabletUtils does not report support, the screen is forced to portrait
        // unless landscape was explicitly requested. The request is made before super.onResume().
        if (!TabletUtils.isSupported()) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    /**
     * Container id that navigate adds fragments into, the same container that onCreate uses.
     */
    public int getContainerId() {
        return R.id.activity_container;
    }
}
