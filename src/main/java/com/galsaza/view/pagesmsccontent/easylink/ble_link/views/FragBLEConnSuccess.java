/*
 * Shows the last page of BLE Wi-Fi setup, where the phone reports that the selected device has
 * joined the network and shows the device's Wi-Fi strength. onCreateView reads the selected device
 * from the LinkDeviceAddActivity host, then runs initView, bindSlots and initUtils. It may start a
 * silent firmware upgrade and then applies the theme. Each onResume either leaves the flow, when
 * LinkDeviceAddActivity.lastStepCode is 1, or asks the device for its properties and shows the
 * RSSI as text or as a percent bar. Next leads to an upgrade check. onActivityResult sends the
 * user on to a voice-assistant page or out of setup.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import config.AppConfig;
import config.ThemeColors;
import firmware.FirmwareUpgrader;
import app.activity.ActivityHooks;
import logging.Logger2;
import app.net.retry.HttpApiBase;
import app.resources3.ResourceUtils;
import app.upgrade.SilenceUpgradeUtil;

import com.zentalia.ota.view.DeviceUpgradeActivity;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragEvnonexReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;

/**
 * 设备连接成功页，显示设备当前的 Wi-Fi 信号强度
 *
 */
public class FragBLEConnSuccess extends FragEasyLinkBackBase {
    /**
     * Prefix for every log line here; the trailing space separates it from the message that
     * follows.
     */
    private final String logTag = "FragBLEConnSuccess ";
    private View contentView;
    /**
     * Taken once in onCreateView from the activity's selected device. When it is null,
     * requestDeviceProperty sends no request and initView skips the title choice.
     */
    DeviceItem deviceItem = null;
    /**
     * Compared with devStatus.hardware in initUtils; only a device whose hardware equals this
     * string gets startSilentUpgrade.
     */
    private final String amlogicHardwareName = "AmlogicA113";
    private TextView wifiStrengthTip;
    SeekBar strengthSeekBar;
    private TextView wifiWeakTip;
    private Button nextButton;
    private TextView successHint;

    private Handler handler = new Handler();

    /**
     * For request 1 with result 2, the extras choose the next page, checked in the order "Alexa",
     * "tvs", "EVNONEX", and the first one present wins. A different request code, a different
     * result code, or none of these extras all end the same way. If directSwitchNetworkEnabled is
     * set and the phone is on the device's AP, FragDirectSwitchNetwork_Android_O is shown;
     * otherwise the activity finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 2) {
                Logger2.info("BLE-SETUP", logTag + "coming back to choose resource");
                // Without a host activity or a selected device the page stays as it is and nothing
                // is routed.
                if (getActivity() == null) {
                    return;
                }

                DeviceItem _item = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
                if (_item == null) {
                    return;
                }
                // Amazon - Alexa;
                if (data.hasExtra("Alexa")) {
                    boolean isAlexaAutoInfoSet = data.getBooleanExtra("Alexa", false);
                    // With alexaSplashEnabled, a true "Alexa" flag opens the ready page as logged
                    // in. Otherwise an "AlexaSplash" extra opens the splash with that profile, and
                    // if there is none the ready page opens as not logged in. For example,
                    // Alexa=false plus AlexaSplash leads to showAlexaSplash. With the flag off,
                    // the boolean goes straight to the ready page.
                    if (AppConfig.alexaSplashEnabled) {
                        Logger2.info("BLE-SETUP", logTag + "alexa login:" + isAlexaAutoInfoSet);
                        if (isAlexaAutoInfoSet) {
                            showAlexaReadyInfo(_item, true);
                        } else if (data.hasExtra("AlexaSplash")) {
                            Logger2.info("BLE-SETUP", logTag + "goto AlexaSplash");
                            AlexaProfileInfo profileInfo = (AlexaProfileInfo) data.getSerializableExtra("AlexaSplash");
                            showAlexaSplash(_item, profileInfo);
                        } else {
                            showAlexaReadyInfo(_item, false);
                        }
                    } else {
                        showAlexaReadyInfo(_item, isAlexaAutoInfoSet);
                    }

                }
                // tvs
                else if (data.hasExtra("tvs")) {
                    ActivityHooks.getInstance().showDevice(getActivity(),_item);

                }
                // Baidu - EvnoNex
                else if (data.hasExtra("EVNONEX")) {
                    boolean isEvnonexLoginedIn = data.getBooleanExtra("EVNONEX", false);
                    showEvnonexReadyInfo(_item, isEvnonexLoginedIn);

                } else {
                    // Same exit as the two fallback branches below: the direct network switch page
                    // if it applies, else finish.
                    if (AppConfig.directSwitchNetworkEnabled && NetworkUtils3.isConnectedToDeviceAp()) {
                        FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
                    } else {
                        getActivity().finish();
                    }
                }
            } else {
                if (AppConfig.directSwitchNetworkEnabled && NetworkUtils3.isConnectedToDeviceAp()) {
                    FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
                } else {
                    getActivity().finish();
                }
            }

        } else {
            if (AppConfig.directSwitchNetworkEnabled && NetworkUtils3.isConnectedToDeviceAp()) {
                FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Points the splash at the vlink_add_frame container through DataInfo and marks it as opened
     * from easylink before it replaces this fragment.
     */
    private void showAlexaSplash(DeviceItem deviceItem, AlexaProfileInfo profileInfo) {
        FragAlexaSplash frag = new FragAlexaSplash();

        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;

        frag.setDataInfo(dataInfo);
        frag.setProfileInfo(profileInfo);
        frag.setFromEzlink(true);

        ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
    }

    private void prepareSetup() {
    }

    /**
     * Nothing is requested while deviceItem is null. A failure
     * is only logged, and the strength text keeps the loading placeholder set in initView.
     */
    private void requestDeviceProperty() {
        if (deviceItem == null) {
            return;
        }
        Logger2.info("BLE-SETUP", "requestDeviceProperty DeviceItem Info: " + deviceItem.toString());
        DeviceSettingAction.refreshDeviceProperty(deviceItem,

                new DeviceSettingAction.PropertyCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        if (error != null) {
                            Logger2.info("BLE-SETUP", "BLE connect success & get status failed: " + error.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String ip, DeviceProperty property) {
                        // With showSignalTextOnly, NetworkUtils3 writes both texts from the raw
                        // RSSI and the bar is hidden. Otherwise the RSSI is turned into a percent,
                        // the percent is written into the strength text, and the bar is redrawn.
                        if (AppConfig.showSignalTextOnly) {
                            String tips = ResourceUtils.getString("adddevice_Current_Wi_Fi_strength_of_device___");
                            NetworkUtils3.setSignalTextWithHint(property.rssi, tips, wifiStrengthTip, wifiWeakTip);
                            if (strengthSeekBar != null) {
                                strengthSeekBar.setVisibility(View.GONE);
                            }
                        } else {
                            int percent = NetworkUtils3.rssiToPercent(property.rssi);
                            String tips = ResourceUtils.getString("adddevice_Current_Wi_Fi_strength_of_device___");
                            // The string is a format with one slot; a percent of 72 gives "72%" in
                            // that slot.
                            wifiStrengthTip.setText(String.format(tips, percent + "%"));

                            // The weak-signal advice shows at 50 percent or below. For example, 50
                            // shows it and 51 hides it with INVISIBLE, so the layout space is
                            // kept.
                            if (percent <= 50) {
                                wifiWeakTip.setVisibility(View.VISIBLE);
                            } else {
                                wifiWeakTip.setVisibility(View.INVISIBLE);
                            }

                            updateSignalProgress(percent);
                        }
                    }
                }
        );
    }

    private void showAlexaReadyInfo(DeviceItem deviceItem, boolean isAlexaAutoInfoSet) {
        FragAmazonAlexaReadyInfo frag = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;

        frag.setDataInfo(dataInfo);
        frag.setLoginIn(isAlexaAutoInfoSet);
        frag.setFromEzlink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
    }

    private void showEvnonexReadyInfo(DeviceItem deviceItem, boolean isEvnonexALoginedIn) {
        FragEvnonexReadyInfo frag = new FragEvnonexReadyInfo();
        EvnonexDataInfo dataInfo = new EvnonexDataInfo(1);
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;

        frag.setDataInfo(dataInfo);
        frag.setLoginStatus(isEvnonexALoginedIn);
        if (getActivity() == null) {
            return;
        }
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
    }

    private void startSilentUpgrade(DeviceItem item) {
        FirmwareUpgrader.startSilentUpgrade(item, "2:0", "5:0",
                new HttpApiBase.ResultCallback() {

                    @Override
                    public void onError(Exception exception) {
                        Logger2.error("BLE-SETUP", logTag + "------Slience Upgrade Failed------");
                    }

                    @Override
                    public void onSuccess(Object result) {
                        Logger2.info("BLE-SETUP", logTag + "------Slience Upgrade Successfully!------");
                    }
                });
    }

    /**
     * Chooses one of four bar images by percent: 0–33, 34–66 and 67–99 each have their own image,
     * and 100 or more uses an image tinted with highlightColor. For example, 80 picks the 005_1
     * image. If the image fails to load, the method returns and the bar keeps its current drawable
     * and visibility.
     */
    private void updateSignalProgress(int percent) {
        // The old progress drawable's bounds are saved before it is replaced and set again at the
        // end. A newly built LayerDrawable starts with empty bounds and would draw nothing until
        // the next layout.
        Rect rct = strengthSeekBar.getProgressDrawable().getBounds();
        Drawable progressDrawable = null;
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable secondProgress = new ColorDrawable(Color.TRANSPARENT);
        if(percent <= 33) {
            progressDrawable = ResourceUtils.loadDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_003_default_an");
        } else if((percent > 33) && (percent <= 66)) {
            progressDrawable = ResourceUtils.loadDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_004_default_an");
        } else if((percent > 66) && (percent < 100)) {
            progressDrawable = ResourceUtils.loadDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_005_1_default_an");
        } else {
            progressDrawable = ResourceUtils.loadDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_005_default_an");
            if(progressDrawable != null) {
                progressDrawable = ResourceUtils.tintDrawable(WAApplication.instance, progressDrawable, ThemeColors.highlightColor);
            }
        }
        if (progressDrawable == null) {
            return;
        }

        // Gravity.LEFT with width scale 1 and height scale -1 clips only the width, in proportion
        // to the drawable level that ProgressBar sets from the progress. The image is shown from
        // the left edge, up to the percent.
        Drawable scaledRealProgressDrawable = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1, -1);
        // The three ids let SeekBar find its background, secondary and progress layers. The first
        // two are transparent, so only the strength image is visible.
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{backgroundColor, secondProgress, scaledRealProgressDrawable});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);

        strengthSeekBar.setVisibility(View.VISIBLE);
        strengthSeekBar.setProgress(percent);
        strengthSeekBar.setProgressDrawable(drawable);
        strengthSeekBar.getProgressDrawable().setBounds(rct);
    }

    /**
     * Wraps btn_background and tints it with a state list built from progressColor and
     * seekBarColor. If no list is built, the wrapped drawable is used untinted. Bounds come from
     * the drawable's minimum size.
     */
    private void applyButtonTheme() {
        Drawable nextBackground = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable drawable = ResourceUtils.wrapDrawable(nextBackground);
        ColorStateList tints = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if(tints != null) {
            drawable = ResourceUtils.applyTintList(drawable, tints);
        }
        if (drawable != null && nextButton != null) {
            drawable.setBounds(0, 0, nextBackground.getMinimumWidth(), nextBackground.getMinimumHeight());
            nextButton.setBackground(drawable);
            nextButton.setTextColor(ThemeColors.menuTextColor);
        }
    }

    /**
     * Needs initView to have run first, because nextButton is looked up there.
     */
    public void bindSlots() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickNext();
            }
        });
    }

    /**
     * The host must be a LinkDeviceAddActivity, because the activity is cast without a check. Only
     * devices whose stored status reports the matching hardware start a silent upgrade; after
     * that, both step and button themes are applied.
     */
    public void initUtils() {
        DeviceItem item = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (item != null) {
            DeviceProperty property = item.devStatus;
            if (property != null && property.hardware.equals(amlogicHardwareName)) {
                startSilentUpgrade(item);
            }
        }

        applyStepTheme(contentView);
        applyButtonTheme();
    }

    /**
     * Looks up the views and fills in the texts. The strength line starts as the loading
     * placeholder, which stays until requestDeviceProperty succeeds. If there is no WifiInfo,
     * currentSsid stays "" and the success hint is formatted with an empty network name.
     */
    public void initView() {
        wifiStrengthTip = (TextView) contentView.findViewById(R.id.wifi_strength_tip);
        wifiWeakTip = (TextView) contentView.findViewById(R.id.wifi_strength_tip_wifiweak);
        wifiWeakTip.setVisibility(View.INVISIBLE);
        strengthSeekBar = (SeekBar) contentView.findViewById(R.id.vseek_strength);
        nextButton = (Button) contentView.findViewById(R.id.btn_connect_success_next);
        successHint = (TextView) contentView.findViewById(R.id.vezlink_success_hinta);

        WifiInfo wifiInfo = NetworkUtils3.getWifiInfo();
        String currentSsid = "";
        if (wifiInfo != null) {
            currentSsid = wifiInfo.getSSID();
        }

        if (currentSsid != null) {
            String showSSID = WAApplication.stripQuotes(currentSsid);
            if (successHint != null) {
                successHint.setText(String.format(ResourceUtils.getString("adddevice_Device_is_connected_to____successfully"), showSSID));
            }
        }

        nextButton.setText(ResourceUtils.getString("adddevice_Next"));
        // The advice has three lines joined by newlines: the warning, then suggestions 1 and 2.
        String wifiWeakTipText = ResourceUtils.getString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_") + "\n"
                + ResourceUtils.getString("adddevice_1_Please_move_the_device_closer_to_the_router") + "\n"
                + ResourceUtils.getString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");
        wifiWeakTip.setText(wifiWeakTipText);
        wifiStrengthTip.setText(String.format(ResourceUtils.getString("adddevice_Current_Wi_Fi_strength_of_device___"), ResourceUtils.getString("adddevice_Loading____")));

        if (deviceItem != null) {
            // Finish is chosen when the device has a Name that differs from its ssidName, and NEXT
            // otherwise.
            if (!TextUtils.isEmpty(deviceItem.Name) && !deviceItem.Name.equals(deviceItem.ssidName)) {
                setNextTitle(contentView, ResourceUtils.getString("adddevice_Finish"));
            } else {
                setNextTitle(contentView, ResourceUtils.getString("adddevice_NEXT"));
            }
        }

        setHeaderTitle(contentView, ResourceUtils.getString("adddevice_Connected").toUpperCase());
        showPrevViewInVisible(contentView, false);
        showHeaderTitleView(contentView, true);
        showNextViewInVisible(contentView, false);
        // This runs last, so the next title ends up empty whatever the Name check chose, and the
        // next view was hidden just before.
        setNextTitle(contentView, "");
    }

    /**
     * Does nothing after super when no device is selected. With checkUpgradeInSetup, the
     * upgrade-check fragment replaces this page. Otherwise DeviceUpgradeActivity opens in its
     * check-for-update view, flagged as coming from setup, and this activity finishes.
     */
    @Override
    public void onClickNext() {
        super.onClickNext();
        if (getActivity() == null) {
            return;
        }

        if (((LinkDeviceAddActivity) getActivity()).getSelectedDevice() != null) {

            if(AppConfig.checkUpgradeInSetup) {
                // Setting -1 keeps this page's onResume out of the exit branch, which runs only on
                // 1.
                LinkDeviceAddActivity.lastStepCode = -1;
                FragBLECheckUpgradeStatus frag = new FragBLECheckUpgradeStatus();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
            } else {
                Intent mIntent = new Intent(getActivity(),DeviceUpgradeActivity.class);
                mIntent.putExtra("ZENTALIA_OTA_VIEW", "ZENTALIA_CHECK_FOR_UPDATE");
                mIntent.putExtra("ZENTALIA_OTA_FROM_SETUP", true);
                startActivity(mIntent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        if (getActivity() == null) {
            return;
        }
        getActivity().finish();
    }

    /**
     * The order matters. deviceItem must be set before the upgrade window and initView use it, and
     * initView must find the views before bindSlots and initUtils touch them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.frag_ble_conn_success, null);
        this.deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        prepareSetup();

        // Uses the same pair of window strings as startSilentUpgrade, and only when a device is
        // selected.
        if (AppConfig.upgradeWindowEnabled) {
            if (deviceItem != null) {
                SilenceUpgradeUtil.applyUpgradeWindow(deviceItem, "2:0", "5:0", null);
            }
        }

        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(contentView);

        return contentView;
    }

    /**
     * When lastStepCode is 1, the activity finishes if UpnpDeviceManager already holds devices,
     * and goes back to the device search step if not. On any other value, the strength is
     * requested again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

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
            requestDeviceProperty();
        }
    }
}
