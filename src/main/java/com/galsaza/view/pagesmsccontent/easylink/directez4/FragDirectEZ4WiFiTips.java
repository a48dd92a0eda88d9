/*
 * Guides the phone onto the device's own Wi-Fi during direct setup, then asks the device for the
 * access points it can see and picks the next setup step from that list. onCreate records the
 * phone's current SSID as a baseline, and onCreateView inflates the layout once and runs initView,
 * the click bindings and the theming. Every onResume re-checks in order: mobile data shows a
 * dialog, an existing Wi-Fi connection proceeds at once, missing GPS swaps in the GPS panel, and a
 * return from a pause with a changed SSID starts two one-second polls. proceedWithDevice stores
 * the connected device and SSID in shared static state, and onClickNext then scans for APs. A
 * scanned AP matching the baseline SSID leads to the password step; otherwise the AP list step
 * follows.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez4;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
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

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.rxjava.rxlife.RxLife;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.DeviceSessionManager;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.view.dlg.CallDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSetup_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragWiFiConnectHelperH5;
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel.APViewModel;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import analytics.AnalyticsTracker;
import app.netconfig.SsidHolder;
import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;

/**
 * Navigation, header, step-theme and permission helpers such as setHeaderTitle,
 * checkInstallPermission and navigateBackStep come from FragDirectLinkBase.
 */
public class FragDirectEZ4WiFiTips extends FragDirectLinkBase {

    /**
     * Inflated once and kept across view re-creation, so onCreateView reuses it and the init chain
     * runs only on the first call.
     */
    private View rootView = null;

    private Button btnWifiSetting = null;

    private Button btnCancelSetup = null;

    TextView tvLabel1;
    TextView tvLabel2;
    TextView tvLabel3;
    TextView tvLabel4;

    /**
     * 帮助文字.
     */
    private TextView tvHelp;

    /**
     * 连接帮助按钮
     */
    Button btnConnHelp = null;

    /**
     * SSID提示图片
     */
    ImageView imgSsidHint;

    /**
     * GPS按钮和提示
     */
    private Button btnGps = null;
    private TextView tvGpsHint = null;

    /**
     * 页面是否已暂停
     */
    boolean isPaused = false;

    /**
     * 当前手机连接的SSID
     */
    String phoneSsid = "";

    /**
     * 选择项和GPS提示区域
     */
    private View selectLayout;
    private View gpsLayout;

    /**
     * Holds the 8-tick Wi-Fi poll started in onResume; onWifiEnabled clears it on the first tick
     * where the phone is on Wi-Fi, which disposes the poll before it can complete.
     */
    CompositeDisposable wifiCheckDisposable = new CompositeDisposable();
    /**
     * Holds the 20-tick connection poll; it is cleared by onDeviceWifiConnected on success and by
     * onWifiCheckComplete when the Wi-Fi poll runs out.
     */
    CompositeDisposable ssidCheckDisposable = new CompositeDisposable();

    /**
     * Guards showMobileDataDialog so that repeated onResume calls while mobile data is active do
     * not stack dialogs; the dismiss listener resets it.
     */
    private boolean isMobileDataDialogShowing = false;

    /**
     * Scoped to the activity, so the AP list written in requestApList can be read by other
     * fragments hosted in the same activity.
     */
    private APViewModel apViewModel;

    private boolean enabled = true;

    /**
     * 打开H5连接帮助页面
     *
     * @param v 控件
     */
    private void onConnHelpClick(View v) {
        FragWiFiConnectHelperH5 frag2 = new FragWiFiConnectHelperH5();
        FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, frag2, true);
    }

    /**
     * 已连接则继续, 否则跳转到wifi设置页面.
     *
     * @param view 控件
     */
    private void onWifiSettingClick(View view) {
        // The connection is re-checked at click time, since the user may have joined the network
        // while this page stayed in front; otherwise the system Wi-Fi settings open, and onResume
        // runs the checks again on return.
        if (isWifiConnected()) {
            proceedWithDevice();
        } else {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    /**
     * Runs only when the 8-tick Wi-Fi poll finishes without being disposed, which means the phone
     * never reported Wi-Fi; it then also stops the 20-tick poll and hides the spinner shown in
     * onResume.
     */
    private void onWifiCheckComplete() {
        this.ssidCheckDisposable.clear();
        dismissLoadingView();
    }

    /**
     * 检测手机是否连接在wifi上.
     *
     * @param aLong 无用
     * @return boolean
     */
    private static boolean checkPhoneOnWifi(Long aLong) {
        // Filter predicate of the Wi-Fi poll; the tick value is ignored and a tick passes only
        // while the phone reports a Wi-Fi connection.
        return WiFiUtils.isWifiConnected();
    }

    private void onWifiEnabled(Long aLong) {
        // Clearing disposes the Wi-Fi poll, so its completion handler never runs and the 20-tick
        // poll keeps going to detect the connection.
        this.wifiCheckDisposable.clear();
    }

    /**
     * Completion handler of the 20-tick poll: after about 20 seconds without a connection the
     * spinner is hidden and the page stays on the tips.
     */
    private void onSsidCheckComplete() {
        dismissLoadingView();
    }


    /**
     * 检测wifi是否连接上
     *
     * @param aLong 无用
     */
    private boolean checkWifiConnected(Long aLong) {
        // Filter predicate of the 20-tick poll; the tick value is ignored.
        return isWifiConnected();
    }

    /**
     * wifi已连接, 继续下一步.
     *
     * @param aLong 无
     */
    private void onDeviceWifiConnected(Long aLong) {
        // Clearing first disposes the poll, so later ticks cannot call proceedWithDevice a second
        // time.
        this.ssidCheckDisposable.clear();
        dismissLoadingView();
        proceedWithDevice();
    }

    /**
     * 跳转到数据漫游设置.
     */
    private void openDataRoamingSettings() {
        startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
    }

    private void onMobileDataDialogDismiss(DialogInterface dialog) {
        isMobileDataDialogShowing = false;
    }

    /**
     * 获取设备扫描到的AP列表.
     */
    private void requestApList() {
        // The spinner shown here is hidden in both callbacks, except when the fragment has already
        // been detached.
        showLoadingView();
        DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, new DeviceSettingAction.ApScanCallback() {
            @Override
            public void onFailure(Throwable e) {
                // getActivity() is null once the fragment is detached; the callback then returns
                // without touching any views.
                if (getActivity() == null) {
                    return;
                }
                dismissLoadingView();
                Logger2.error("DirectConnect", "FragDirectEZ4WiFiTips:onFailed:wlanGetApListEx Failed: " + e);
            }

            @Override
            public void onSuccess(String requestId, List aplist) {
                Logger2.info("DirectConnect", "FragDirectEZ4WiFiTips:onSuccess:wlanGetApListEx=" + aplist);
                if (getActivity() == null) {
                    return;
                }
                dismissLoadingView();
                // The list is cast to ArrayList, so the scan must deliver an ArrayList of
                // ApScanItem; it is published before the step change so that the next step can
                // find it in the shared ViewModel.
                apViewModel.getApList().setValue((ArrayList<ApScanItem>) aplist);

                // hasLastConnectWiFi also stores the matching item in
                // LinkDeviceAddActivity.selectedApScanItem before the password step is chosen.
                if (hasLastConnectWiFi(aplist)) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_INPUT_WIFI_PASSWORD);
                } else {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_CHOOSE_APLIST);
                }
            }
        });
    }

    private void layoutSsidHint() {
        imgSsidHint.setImageResource(R.drawable.deviceaddflow_setup_001_legend);
        // The sizing runs on the first global layout, when the ImageView has real dimensions; the
        // listener removes itself at the end, so it runs once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int wireless = imgSsidHint.getHeight();
                int wireless2 = imgSsidHint.getWidth();
                //取得 drawable 的高
                Drawable d = imgSsidHint.getDrawable();
                int h = d.getIntrinsicHeight();
                int w = d.getIntrinsicWidth();
                float f1 = 0.2439f * h;
                // The label is placed relative to the drawable's intrinsic size, and when the view
                // is taller than the drawable, half of the excess (integer division) is added. For
                // example, h = 1000 and a view height of 1200 give f1 = 243.9 and (1200 - 1000) /
                // 2 = 100, so topMargin becomes (int) 343.9 = 343.
                float topMargin = wireless > h ? (f1 + (wireless - h) / 2) : f1;
                float f2 = 0.1065f * w;
                // Same rule across the width: w = 1000 and a view width of 1100 give f2 = 106.5 +
                // 50 = 156.5, so rightMargin becomes 156; wirelessHeight 487.8 for that drawable
                // becomes height 487.
                float rightMarginWireless = wireless2 > w ? f2 + (wireless2 - w) / 2 : f2;
                float wirelessHeight = 0.4878f * h;
                TextView ssidTextView = rootView.findViewById(R.id.tvt_ssid_hint);
                ViewGroup.LayoutParams layoutParams = ssidTextView.getLayoutParams();
                // The cast requires the parent of tvt_ssid_hint to be a RelativeLayout.
                RelativeLayout.LayoutParams layoutParamRl = (RelativeLayout.LayoutParams) layoutParams;
                layoutParamRl.width = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_100);
                layoutParamRl.height = (int) wirelessHeight;
                layoutParamRl.topMargin = (int) topMargin;
                layoutParamRl.rightMargin = (int) rightMarginWireless;
                ssidTextView.setLayoutParams(layoutParamRl);
                // The example network name is the device prefix followed by a literal _XXXX.
                ssidTextView.setText(deviceHeader + "_XXXX");
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 弹出移动数据提示
     */
    private void showMobileDataDialog() {
        if (isMobileDataDialogShowing) {
            return;
        }
        final CallDialog dlgCall = new CallDialog(getActivity());
        // The positive button opens the system data roaming settings; the flag is set after show()
        // and cleared by the dismiss listener whenever the dialog closes.
        dlgCall.setOnPositiveClick(this::openDataRoamingSettings);
        dlgCall.show();
        dlgCall.setOnDismissListener(dialogInterface -> onMobileDataDialogDismiss(dialogInterface));
        isMobileDataDialogShowing = true;
    }

    /**
     * Does nothing unless fonts are enabled in AppConfig; the labels, GPS hint and help text get
     * the bold font and the Wi-Fi button gets the regular one, and each view that initView did not
     * find is skipped.
     */
    private void applyFonts() {
        if (AppConfig.fontsEnabled) {
            if (tvLabel1 != null)
                FontManager.getInstance().applyFont(tvLabel1, FontConfig.getInstance().getBoldFont());
            if (tvLabel2 != null)
                FontManager.getInstance().applyFont(tvLabel2, FontConfig.getInstance().getBoldFont());
            if (tvLabel3 != null)
                FontManager.getInstance().applyFont(tvLabel3, FontConfig.getInstance().getBoldFont());
            if (tvLabel4 != null)
                FontManager.getInstance().applyFont(tvLabel4, FontConfig.getInstance().getBoldFont());
            if (tvGpsHint != null)
                FontManager.getInstance().applyFont(tvGpsHint, FontConfig.getInstance().getBoldFont());
            if (tvHelp != null)
                FontManager.getInstance().applyFont(tvHelp, FontConfig.getInstance().getBoldFont());
            if (btnWifiSetting != null)
                FontManager.getInstance().applyFont(btnWifiSetting, FontConfig.getInstance().getRegularFont());

        }


    }

    /**
     * 使用当前连接的设备热点, 进入下一步
     */
    private void proceedWithDevice() {
        // selectedDevice is replaced before onClickNext, because requestApList scans with
        // WAApplication.instance.selectedDevice.
        WAApplication.instance.selectedDevice = WiFiUtils.getConnectedDevice();
        String ssidName = WiFiUtils.getCurrentSsid();
        WAApplication.instance.selectedDevice.ssidName = ssidName;
        WAApplication.instance.selectedDevice.Name = ssidName;
        LinkDeviceAddActivity.savedPassword = ssidName;
        LinkDeviceAddActivity.savedSsid = ssidName;
        // Runs the base step handling and then the AP scan, so the actual step change happens
        // later, in the requestApList callback.
        this.onClickNext();
        // The tip text is the localized string followed by a space and the SSID.
        String connect = ResourceUtils.getString("devicelist_Connected_to");
        connect += " " + ssidName;
        WAApplication.instance.showDialogTip(getActivity(), true, connect);
        // The debug log is written only while the flag is still set, and the flag is then cleared.
        if (LinkDeviceAddActivity.isDirectLink) {
            Logger2.debug("Device-Setting", getClassName() + "get firmware log start.");
            LinkDeviceAddActivity.isDirectLink = false;
        }
    }

    /**
     * 手机连接的Wi-Fi是否从所有APList中抓到同名的AP
     *
     * @param aplist 所有从设备扫描来的ap
     * @return boolean
     */
    private boolean hasLastConnectWiFi(List aplist) {
        // A null or empty list returns false without touching selectedApScanItem, which sends the
        // flow to the AP list step.
        if (aplist == null || aplist.size() == 0) {
            return false;
        }

        for (ApScanItem apItem : (List<ApScanItem>) aplist) {
            // The scanned SSID is turned into a String through ConvertUtils.hexString2Bytes and compared with the SSID
            // captured in onCreate. The first match is stored in selectedApScanItem, and later
            // duplicates are ignored.
            if (apItem != null && TextUtils.equals(new String(ConvertUtils.hexString2Bytes(apItem.SSID)), phoneSsid)) {
                LinkDeviceAddActivity.selectedApScanItem = apItem;
                Logger2.info("DirectConnect", "FragDirectEZ4WiFiTips:hasLastConnectWiFi:phoneSSID=" + phoneSsid + ": exist in AP List");
                return true;
            }
        }
        return false;
    }

    private void updateTheme() {
        // Colors come from the static ThemeColors values, and views that initView did not find are
        // skipped.
        setStepBottomBackground(rootView, new ColorDrawable(ThemeColors.toolbarColor));
        if (tvLabel1 != null) {
            tvLabel1.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (tvLabel2 != null) {
            tvLabel2.setTextColor(ThemeColors.subtextColor);
        }
        if (tvLabel3 != null) {
            tvLabel3.setTextColor(ThemeColors.subtextColor);
        }
        if (tvLabel4 != null) {
            tvLabel4.setTextColor(ThemeColors.subtextColor);
        }
        if (tvGpsHint != null) {
            tvGpsHint.setTextColor(ThemeColors.cardBackgroundColor);
        }
        applyStepTheme(rootView);
        if (btnWifiSetting != null) {
            btnWifiSetting.setTextColor(ThemeColors.menuTextColor);
            // Each button fetches its own drawable and passes it through mutateDrawable before
            // applying a tint state list built from progressColor and seekBarColor.
            Drawable backgroundDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
            backgroundDrawable = ResourceUtils.mutateDrawable(backgroundDrawable);
            Drawable tintedBackground = ResourceUtils.applyTint(backgroundDrawable, ResourceUtils.buildColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));
            btnWifiSetting.setBackground(tintedBackground);
        }
        if (btnGps != null) {
            btnGps.setTextColor(ThemeColors.menuTextColor);
            Drawable backgroundDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
            backgroundDrawable = ResourceUtils.mutateDrawable(backgroundDrawable);
            Drawable tintedBackground = ResourceUtils.applyTint(backgroundDrawable, ResourceUtils.buildColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));
            btnGps.setBackground(tintedBackground);
        }
    }

    /**
     * 检查GPS是否开启, 并切换对应的界面.
     *
     * @return boolean
     */
    private boolean checkGpsEnabled() {
        // checkInstallPermission from the base class decides which panel is shown and which header
        // title is set; INVISIBLE keeps the hidden panel's space in the layout.
        boolean gpsExist = checkInstallPermission(getActivity());
        if (gpsExist) {
            gpsLayout.setVisibility(View.INVISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
            String head = ResourceUtils.getString("adddevice_setup");
            setHeaderTitle(rootView, head);
        } else {
            gpsLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.INVISIBLE);
            String head = ResourceUtils.getString("adddevice_Turn_on_GPS");
            setHeaderTitle(rootView, head);
        }
        return gpsExist;
    }

    private boolean isWifiConnected() {
        return WiFiUtils.isWifiConnected();
    }

    /**
     * 跳转到定位设置.
     *
     * @param view 控件
     */
    private void onGpsSettingClick(View view) {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * 取消设置
     *
     * @param view 控件
     */
    private void onCancelSetupClick(View view) {
        // When wifiSetupDone is set, the fragment back stack is popped; otherwise navigateBackStep
        // from the base class handles it, matching the non-easy-link branch of onClickPrev.
        if (LinkDeviceAddActivity.wifiSetupDone) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            navigateBackStep();
        }
    }

    /**
     * 打开直连设置说明页面
     *
     * @param view 控件
     */
    private void onHelpClick(View view) {
        FragDirectSetup_Android_O frag2 = new FragDirectSetup_Android_O();
        FragmentNavigator.addFragment(this.getActivity(), R.id.vlink_add_frame, frag2, true);
    }

    public void bindSlots() {
        if (btnConnHelp != null) {
            btnConnHelp.setOnClickListener(view -> onConnHelpClick(view));
        }
        // btnWifiSetting is bound without a null check, so the layout must contain
        // btn_dev_wifi_setting; the other views are optional.
        btnWifiSetting.setOnClickListener(view -> onWifiSettingClick(view));
        if (btnGps != null) {
            btnGps.setOnClickListener(view -> onGpsSettingClick(view));
        }
        if (btnCancelSetup != null) {
            btnCancelSetup.setOnClickListener(view -> onCancelSetupClick(view));
        }
        if (tvHelp != null) {
            tvHelp.setOnClickListener(v -> onHelpClick(v));
        }
    }

    /**
     * Fonts are applied before theme colors, and both read the views found by initView, so
     * initView must run first, as onCreateView does.
     */
    public void initUtils() {
        applyFonts();
        updateTheme();
    }

    /**
     * Must run before bindSlots and initUtils, which read the fields assigned here.
     */
    public void initView() {
        tvLabel1 = (TextView) rootView.findViewById(R.id.tv_label1);
        tvLabel2 = (TextView) rootView.findViewById(R.id.tv_label2);
        tvLabel3 = (TextView) rootView.findViewById(R.id.tv_label3);
        tvLabel4 = (TextView) rootView.findViewById(R.id.tv_label4);
        imgSsidHint = (ImageView) rootView.findViewById(R.id.vimg_ssid_hint);
        btnWifiSetting = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        btnCancelSetup = (Button) rootView.findViewById(R.id.cancel_setup);
        tvHelp = (TextView) rootView.findViewById(R.id.txt_help);
        selectLayout = rootView.findViewById(R.id.ll_select);
        gpsLayout = rootView.findViewById(R.id.rl_gps);
        btnGps = (Button) rootView.findViewById(R.id.btn_gps);
        tvGpsHint = (TextView) rootView.findViewById(R.id.tv_gps_hint);
        btnConnHelp = (Button) rootView.findViewById(R.id.btn_conn_help_h5);
        // The help button is made visible only when the layout contains it, and it gets a
        // right-hand icon when the drawable resource exists.
        if (btnConnHelp != null) {
            btnConnHelp.setVisibility(View.VISIBLE);
            Drawable drawableRight = ResourceUtils.getDrawableByName("deviceaddflow_directlyconnecttips_help_02");
            if (drawableRight != null) {
                // 调用 setCompoundDrawables 时，必须调用 Drawable.setBounds() 以指定边界，否则看不到任何内容。
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                btnConnHelp.setCompoundDrawables(null, null, drawableRight, null);
            }
        }
        String helpText = ResourceUtils.getString("adddevice_Could_not_find_Zentalia_XXXX_");
        // After a completed setup the help text is hidden, and its text is replaced only in the
        // other branch.
        if (LinkDeviceAddActivity.wifiSetupDone) {
            tvHelp.setVisibility(View.INVISIBLE);
        } else {
            tvHelp.setVisibility(View.VISIBLE);
            // (?i) makes the match case-insensitive, so every casing of Zentalia is replaced by
            // deviceHeader.
            String reg = "(?i)Linkplay";
            // replaceAll treats reg as a regular expression, and deviceHeader is used as the
            // replacement string, where '$' and '\' have special meaning.
            String temp = helpText.replaceAll(reg, deviceHeader);
            tvHelp.setText(temp);
        }
        tvHelp.setTextColor(ThemeColors.highlightColor);
        String btn1 = ResourceUtils.getString("adddevice_Settings");
        btnWifiSetting.setText(btn1);
        if (btnCancelSetup != null) {
            String cancel_setup = ResourceUtils.getString("adddevice_Cancel_setup");
            btnCancelSetup.setText(cancel_setup);
        }
        if (btnGps != null) {
            // The GPS button reuses the same Settings label as the Wi-Fi button.
            btnGps.setText(btn1);
        }
        if (tvGpsHint != null) {
            String gpsMsg = ResourceUtils.getString("adddevice_Please_turn_on_GPS_in_your_phone_settings_first__then_return_to_this_app_");
            tvGpsHint.setText(gpsMsg);
        }

        //Now connect this mobile device to a temporary wireless network created by the speaker.

        String s1 = ResourceUtils.getString("adddevice_Now_connect_this_mobile_device_to_a_temporary_wireless_network_created_by_the_speaker");
        tvLabel1.setText(s1);

//        1.go to settings on your phone

        String h1 = ResourceUtils.getString("adddevice_1__Open_your_phone_settings_and_tap_on_Wi_Fi");
        tvLabel2.setText("1. " + h1);

//        tap on your device in the list of WiFi networks
        String connect2 = "2. " + ResourceUtils.getString("adddevice_2__Tap_on_______XXX____in_the_list_of_networks");
        // speaker defaults to deviceHeader; after a completed setup it becomes the selected
        // speaker mode's non-blank strContext or, failing that, the Device_name_header resource.
        String speaker = deviceHeader;
        if (LinkDeviceAddActivity.wifiSetupDone) {
            if (LinkDeviceAddActivity.selectedSpeakerMode != null && !StringUtils.isBlank(LinkDeviceAddActivity.selectedSpeakerMode.strContext)) {
                speaker = LinkDeviceAddActivity.selectedSpeakerMode.strContext;
            } else {
                speaker = ResourceUtils.getString("Device_name_header");
            }
        }
        // The step-2 text is used as a format pattern with speaker as its only argument, and
        // indexOf finds where the name lands. For example, '2. Tap on %s in the list' with speaker
        // 'ABC' gives index 10.
        String c = String.format(connect2, speaker);
        int indexTemp = c.indexOf(speaker);
        SpannableString spannableString = new SpannableString(c);
        // Only a match after position 0 gets the span; since c begins with '2. ', any match inside
        // the text qualifies, while -1 (not found) leaves the text plain.
        if (indexTemp > 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // The span recolors the name in highlightColor and removes the underline.
                    ds.setColor(ThemeColors.highlightColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {

                }
            }, indexTemp, indexTemp + 5 + speaker.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvLabel3.setText(spannableString);
        //TextView可点击，但取消点击后颜色
        tvLabel3.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is what lets the ClickableSpan receive touches in this TextView.
        tvLabel3.setMovementMethod(LinkMovementMethod.getInstance());

//        3. press your mobile device Back button to return to this app
        String h3 = ResourceUtils.getString("adddevice_3__Return_to_this_App");
        tvLabel4.setText("3. " + h3);

        // Called here because it needs rootView and deviceHeader; the actual sizing waits for the
        // first layout pass.
        layoutSsidHint();

        String rightTopTitle = ResourceUtils.getString("adddevice_setup");
        setHeaderTitle(rootView, rightTopTitle);
        // The Next control is hidden and Prev is shown; forward movement comes from
        // proceedWithDevice instead.
        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, true);
    }

    @Override
    public void onClickNext() {
        // super runs first and then the AP scan; proceedWithDevice is what calls this on this
        // page.
        super.onClickNext();
        requestApList();
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        if (getActivity() == null) {
            return;
        }

        // With easy link enabled, a loader-started flow goes back to device search, and otherwise
        // the activity finishes if UPnP devices exist or returns to device search if none do.
        // Without easy link, a finished Wi-Fi setup pops the back stack, the direct list option
        // opens the direct device list, a loader-started flow stays put, and any other case
        // finishes the activity.
        if (AppConfig.easyLinkEnabled) {
            if (LinkDeviceAddActivity.fromLinkLoader) {
                ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
            } else {
                if (UpnpDeviceManager.getInstance().hasDevices()) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
                }
            }
        } else {
            if (LinkDeviceAddActivity.wifiSetupDone) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                if (AppConfig.directListEnabled) {
                    if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                        //点击返回,到设备列表
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
                    }
                } else if (LinkDeviceAddActivity.fromLinkLoader) {
                    //不做处理
                } else {
                    //点击返回,关闭页面
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.INSTANCE.trackSource(DeviceSessionManager.INSTANCE.getSource());
        // Captured once when the fragment is created, before the user switches networks; onResume
        // compares against it to detect a network change, and hasLastConnectWiFi looks for it
        // among the scanned APs.
        phoneSsid = WiFiUtils.getCurrentSsid();
        SsidHolder.setSsid(phoneSsid);
        // getActivity() must be non-null here, and the ViewModel lives as long as that activity.
        apViewModel = new ViewModelProvider(getActivity()).get(APViewModel.class);
        Logger2.info("DirectConnect", "FragDirectEZ4WiFiTips:onCreate:SSID=" + phoneSsid + ":phone connected");
    }

    public View onCreateView(LayoutInflater mLayoutInflaterThread, ViewGroup mViewGroupContainer, Bundle mBundleSavedInstance) {
        // A reused rootView is returned as is, so the init chain runs once per fragment instance.
        // Inflating with a null parent means the layout params of the XML root are not applied.
        if (rootView == null) {
            rootView = mLayoutInflaterThread.inflate(R.layout.frag_directez4_wifi_tips, null);
            initView();
            bindSlots();
            // bindSlots4StepPrevNext from the base class wires the Prev and Next controls of the
            // step layout.
            bindSlots4StepPrevNext(rootView);
            initUtils();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the view is destroyed and recreated, the next onResume sees false and skips the
        // polling branch until another pause.
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the user left the page, for example for the Wi-Fi or location settings opened
        // here, so the next onResume knows to poll.
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mobile data has priority: while it is active the page only shows the dialog and neither
        // proceeds nor polls.
        if (NetworkUtils.isMobileData()) {
            Logger2.info("DirectConnect", "FragDirectEZ4WiFiTips:directDeviceWiFi:isMobileData");
            showMobileDataDialog();
            return;
        }

        //1.手机是否连接到ssid
        if (isWifiConnected()) {
            // Any Wi-Fi connection counts here; the SSID is not compared with the one captured in
            // onCreate.
            proceedWithDevice();
            return;
        }


        //2.gps是否定位成功
        boolean gpsEnabled = checkGpsEnabled();
        if (!gpsEnabled) {
            Logger2.info("DirectConnect", "FragDirectEZ4WiFiTips:onResume:gpsEnabled=" + gpsEnabled + ":gps not enabled");
            return;
        }

        // Polling starts only after a pause and only if the SSID differs from the one captured in
        // onCreate; an unchanged SSID means the user has not switched networks.
        if (isPaused) {
            String phoneSSID = WiFiUtils.getCurrentSsid();
            if (TextUtils.equals(phoneSsid, phoneSSID)) {
                return;
            }

            //1.检测wifi打开
            showLoadingView();
            // intervalRange(0, 8, 1, 1, SECONDS) emits ticks 0 to 7, the first after one second
            // and then every second, and completes after about 8 seconds. The ticks run on the io
            // scheduler and reach subscribe on the main thread, tied to this fragment's lifecycle
            // through RxLife.
            wifiCheckDisposable.add(Flowable.intervalRange(0, 8, 1, 1, TimeUnit.SECONDS, Schedulers.io()).doOnComplete(() -> {
                onWifiCheckComplete();
            }).filter(aLong -> checkPhoneOnWifi(aLong))
                    .as(RxLife.asOnMain(this)).subscribe(aLong -> onWifiEnabled(aLong)));

            //2.检测并且连接上了正确的ssid
            this.ssidCheckDisposable.add(Flowable.intervalRange(0, 20, 1, 1, TimeUnit.SECONDS, Schedulers.io()).doOnComplete(() -> {
                onSsidCheckComplete();
            }).filter(aLong1 -> checkWifiConnected(aLong1))
                    .as(RxLife.asOnMain(this)).subscribe(aLong -> onDeviceWifiConnected(aLong)));
        }
    }

    @Override
    protected boolean isTranslateHeaderMenuEnabled() {
        return false;
    }
}
