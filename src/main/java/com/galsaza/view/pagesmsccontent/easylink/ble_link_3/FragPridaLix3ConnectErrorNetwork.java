/*
 * Shows the screen for a phone that ended up on a different Wi-Fi network from the speaker after
 * setup, and waits for the user to switch networks. The caller passes the target access point, the
 * device IP and UUID, the Wi-Fi SSID and the BLE device through setters before the view is built,
 * and initView prints the target SSID in the message. The button opens the system Wi-Fi settings.
 * Each onResume compares the phone's current SSID with the target; on a match it looks the device
 * up in UpnpDeviceManager and replaces itself with the success page, the checking page or the
 * re-search page.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lp.ble.entity.BleDevice2;
import com.lp.ble.manager.ApItem;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import logging.Logger2;

import app.resources3.ResourceUtils;

import config.ThemeColors;

import config.AppConfig;

public class FragPridaLix3ConnectErrorNetwork extends FragPridaLix3Base {
    /**
     * Set only through setWifiSsid and passed unchanged to whichever page onResume opens next.
     */
    private String wifiSsid;
    /**
     * Starts as an empty string, so the pages that onResume hands it to get a non-null value even
     * though this class never assigns it otherwise; the same holds for deviceName.
     */
    private String deviceId = "";
    private String deviceName = "";
    private String password;
    private String deviceIp;
    private String deviceUuid;
    private int retryCount = 0;
    /**
     * Target access point. While it is null, the message and the log show an empty SSID and
     * onResume never navigates away.
     */
    private ApItem apItem;
    private BleDevice2 bleDevice ;
    public void setWifiSsid(String ssid) {
        this.wifiSsid = ssid;
    }

    private TextView failedTitle,messageText;
    private Button nextButton;
    private ImageView failedImage;


    public void setBleDevice(BleDevice2 device) {
        this.bleDevice = device;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logTag = "FragBLELink3ConnectErrorNetwork";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_pridalix3_connect_error_network, null);
        // The order matters: initView finds the views that bindSlots, applyTheme (through
        // initUtils) and onLinkDeviceReady then use, so calling bindSlots first would dereference
        // a null nextButton.
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        onLinkDeviceReady();
        return rootView;
    }

    @Override
    public void initView() {
        // If the header close button is enabled it is shown; otherwise the header's next view is
        // hidden instead, and the previous view is hidden in both cases.
        if (AppConfig.headerCloseEnabled) {
            showCloseView(rootView, true);
        } else {
            showNextViewInVisible(rootView, false);
        }
        showPrevViewInVisible(rootView, false);
        showHeaderTitleView(rootView, true);
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Wi_Fi_Setup_Timeout").toUpperCase());

        failedImage = (ImageView) rootView.findViewById(R.id.img_failed);
        failedTitle = (TextView)rootView.findViewById(R.id.tv_failed);
        messageText = (TextView)rootView.findViewById(R.id.tv_message);
        nextButton = (Button)rootView.findViewById(R.id.btn_next);
        nextButton.setText(ResourceUtils.getString("adddevice_Next"));
        failedTitle.setText(ResourceUtils.getString("adddevice_connection_failed"));

        // Read once here, so setApItemAndPassword must run before the view is created for the SSID
        // to appear in the message.
        String targetSSID = apItem != null ? apItem.getDisplaySSID() : "";
        // The SSID is wrapped in a red, enlarged font tag and inserted into the localized template
        // through its format placeholder; Html.fromHtml then turns that tag into styled spans.
        String UH_OH_ = String.format(ResourceUtils.getString("adddevice_Change_the_Wi_Fi_of_your_mobile_device_to__________that_is_the_same_network_as_the_speaker_"),
                "<font color='" + HtmlTips.toHexColor(Color.RED) + "'><big>" + targetSSID + "</big></font>");
        Spanned spUH_H = Html.fromHtml(UH_OH_);
        messageText.setText(spUH_H);
        // With the new texts enabled, the header is hidden and the title, button label and message
        // are replaced; the replacement message is plain text and does not include the SSID.
        if (AppConfig.newAddDeviceTexts) {
            showHeaderTitleView(rootView, false);
            failedTitle.setText(ResourceUtils.getString("newadddevice_Fail_to_Connect"));
            nextButton.setText(ResourceUtils.getString("newadddevice_Go_to_Settings"));
            messageText.setText(ResourceUtils.getString("newadddevice_Device_and_your_mobile_device_are_connected_to_two_different_networks_even_though_the_two_have_the_s"));
        }

    }

    /**
     * Called from initUtils after initView, so the views are normally already set; the null checks
     * keep it from failing if it runs earlier.
     */
    private void applyTheme() {
        if (failedImage != null) {
            Drawable face = ResourceUtils.getTintedDrawable("deviceaddflow_alternateaddfail_002", ThemeColors.highlightColor);
            if (face != null) {
                failedImage.setImageDrawable(face);
            }
        }
        if (failedTitle != null) {
            failedTitle.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (messageText != null) {
            messageText.setTextColor(ThemeColors.cardBackgroundColor);
        }
        // The button background is a wrapped btn_background tinted with a state list built from
        // the progress and highlight colours, with bounds set to its minimum size. It is applied
        // only when tintButtonBackground is on, while the text colour is set either way.
        ColorStateList colorStateList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.highlightColor);
        Drawable dr0 = getResources().getDrawable(R.drawable.btn_background);
        Drawable dr1 = ResourceUtils.wrapDrawable(dr0);
        if (colorStateList != null) {
            dr1 = ResourceUtils.tintDrawable(dr1, colorStateList);
        }
        if (dr1 != null && nextButton != null) {
            dr1.setBounds(0, 0, dr1.getMinimumWidth(), dr1.getMinimumHeight());
            if (AppConfig.tintButtonBackground) {
                nextButton.setBackground(dr1);
            }
            nextButton.setTextColor(ThemeColors.menuTextColor);
        }
    }

    @Override
    public void bindSlots() {
        nextButton.setOnClickListener(this::onChangeWifiClicked);
    }

    @Override
    public void initUtils() {
        super.initUtils();
        setupAdaptView(rootView);
        applyTheme();
    }


    @Override
    public void onLinkDeviceReady() {
        LPFontUtils.getInstance().applyTextStyle(failedTitle, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextStyle(messageText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(nextButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
    }


    private void onChangeWifiClicked(View v) {
        String targetSSID = apItem != null ? apItem.getDisplaySSID() : "";
        Logger2.e("BLE-SETUP",  "change target wifi:" + targetSSID);
        // Only opens the system Wi-Fi settings; the network check happens in onResume when the
        // user comes back to this page.
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        startActivity(intent);
    }

    /**
     * Enables the next button for message what 1 and disables it for 2; any other value is
     * ignored, as is any message that arrives while nextButton is still null.
     */
    private Handler buttonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final int type = msg.what;
            if (type == 1) {
                if (nextButton != null)
                    nextButton.setEnabled(true);
            } else if (type == 2) {
                if (nextButton != null)
                    nextButton.setEnabled(false);
            }
        }
    };


    public void setDeviceIpAndUuid(String deviceIp, String deviceUuid) {
        this.deviceIp = deviceIp;
        this.deviceUuid = deviceUuid;
    }

    public void setApItemAndPassword(ApItem apItem, String password) {
        this.apItem = apItem;
        this.password = password;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // 检查当前连接的 Wi-Fi 是否为目标网络
        String currentSSID = WAApplication.stripQuotes(NetworkUtils3.getWifiInfo().getSSID());
        Logger2.e("BLE-SETUP",  " Current Network: " + currentSSID);
        // The current SSID has its surrounding quotes stripped before this substring test, so a
        // target "Home" also matches a current "Home_5G". If apItem is null or the SSIDs differ,
        // nothing happens and the page stays until the next resume.
        if (apItem != null && currentSSID.contains(apItem.getDisplaySSID())) {
            // Looks the device up by the UUID first and falls back to the IP, both taken from
            // setDeviceIpAndUuid.
            DeviceItem deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(this.deviceUuid);
            if (deviceItem == null) {
                deviceItem = UpnpDeviceManager.getInstance().findDeviceItemByIp(this.deviceIp);
            }
            if (deviceItem != null) {
                FragPridaLix3ConnectSuccess connectSuccess = new FragPridaLix3ConnectSuccess();
                connectSuccess.setApItem(apItem);
                connectSuccess.setDeviceIdentity(deviceIp, deviceUuid, deviceId, wifiSsid, deviceName);
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(connectSuccess, true);
            } else {
                // The device is not yet known on this network, so the device list is cleared
                // before handing over to a page that looks for it again. With
                // checkDeviceAfterSetup, the checking page gets the full setup parameters and does
                // not report status; otherwise the re-search page gets only the IP and UUID.
                UpnpDeviceManager.getInstance().clearDeviceItems();
                if (AppConfig.checkDeviceAfterSetup) {
                    FragPridaLix3CheckingDevice fragCheck = new FragPridaLix3CheckingDevice();
                    fragCheck.setSetupParams(deviceIp, deviceUuid, deviceId, wifiSsid, deviceName);
                    fragCheck.setBleDevice(bleDevice);
                    fragCheck.setApItem(apItem);
                    fragCheck.setNeedReportStatus(false);
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragCheck, false);
                } else {
                    FragPridaLix3Researching controller = new FragPridaLix3Researching();
                    controller.setDeviceIpAndUuid(deviceIp,deviceUuid);
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(controller, true);
                }
            }
        }
  
    }

}
