/*
 * Shows the failure screen after a BLE-driven Wi-Fi join fails, and routes the user to a retry, an
 * alternate setup method or out of setup. The caller sets the connect result, access point, BLE
 * device and an optional custom message before the view is created, because initView reads them
 * once to pick the title, the message and whether the alternate button is visible. onCreateView
 * runs initView, bindSlots, initUtils (which applies the theme) and onLinkDeviceReady in that
 * order, since each later step uses the views found by initView. The retry handler branches on the
 * connect result, and the cancel handler chooses between finishing the activity and going back to
 * device search.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lp.ble.entity.BleDevice2;
import com.lp.ble.manager.ApItem;
import com.lp.ble.manager.BLEConnectApResult;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.ble.BleErrorHandler;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;

import app.setup.ViewAdapter;

import config.ThemeColors;

import config.AppConfig;

public class FragPridaLix3ConnectFailed extends FragPridaLix3Base implements ViewAdapter {
    /**
     * Stays null unless setConnectResult is called; a null result gets the generic title and takes
     * the non-password retry path.
     */
    private BLEConnectApResult connectResult;
    private ApItem apItem;
    private BleDevice2 bleDevice;
    private String customMessage;
    private TextView failedTitle;
    private TextView messageText;
    private Button alternativeButton;
    private Button retryButton;
    private TextView cancelText;
    ImageView failedImage;
    /**
     * Root of the inflated layout; it stays null until onCreateView runs, so getAdaptRootView
     * returns null before then.
     */
    private View contentView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logTag = "FragBLELink3ConnectFailed";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.frag_pridalix3_connect_failed, null);
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(contentView);
        onLinkDeviceReady();
        return contentView;
    }

    @Override
    public View getAdaptRootView() {
        // Hands the adapt helper the inner contentContainer rather than the whole inflated root.
        return contentView != null ? contentView.findViewById(R.id.contentContainer) : null;
    }

    @Override
    public void initView() {
        failedImage = (ImageView) contentView.findViewById(R.id.img_failed);
        failedTitle = (TextView) contentView.findViewById(R.id.tv_failed);
        messageText = (TextView) contentView.findViewById(R.id.tv_message);
        cancelText = (TextView) contentView.findViewById(R.id.tv_cancel);
        alternativeButton = (Button) contentView.findViewById(R.id.btn_alternative);
        retryButton = (Button) contentView.findViewById(R.id.btn_retry);
        cancelText.setText(ResourceUtils.getString("adddevice_Cancel_setup"));
        alternativeButton.setText(ResourceUtils.getString("adddevice_Alternate_Way_to_Setup"));
        retryButton.setText(ResourceUtils.getString("adddevice_Retry"));

        // Password error and Wi-Fi timeout share the short title; any other result, including
        // null, uses the styled connection-failed string.
        if (BLEConnectApResult.LP_CONNECT_AP_PASSWORD_ERROR == connectResult || BLEConnectApResult.LP_CONNECT_AP_WIFI_TIMEOUT == connectResult) {
            failedTitle.setText(ResourceUtils.getString("adddevice_UH_OH_"));
        } else {
            failedTitle.setText(ResourceUtils.getStyledString("adddevice_connection_failed"));
        }

        // 根据设备状态控制按钮可见性
        // 如果bleDevice为空或未启用，隐藏另一设置选项
        if (bleDevice != null && bleDevice.isEnabled()) {
            // 设备已启用，显示另一设置选项
            alternativeButton.setVisibility(View.VISIBLE);
        } else {
            // 设备未启用或为空，隐藏另一设置选项
            alternativeButton.setVisibility(View.GONE);
        }

        // 构建错误提示信息
        String message;
        // An empty string counts as no custom message, the same as null. Custom text is centred
        // horizontally, while the three default tips, separated by blank lines, are left aligned.
        if (!TextUtils.isEmpty(customMessage)) {
            // 使用自定义消息
            message = customMessage;
            messageText.setText(message);
            messageText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        } else {
            // 使用默认错误提示
            message = ResourceUtils.getString("adddevice_1_Please_make_sure_the_correct_password_is_entered") + "\r\n\r\n" +
                    ResourceUtils.getString("adddevice_2_Please_make_sure_the_device_is_powered_up_completely") + "\r\n\r\n" +
                    ResourceUtils.getString("adddevice_3_Please_make_sure_the_device_is_close_to_router");
            messageText.setText(message);
            messageText.setGravity(Gravity.TOP | Gravity.LEFT);
        }

        // The header title and visibility are set after the body texts; the previous view is
        // always hidden, and the close view is shown only when headerCloseEnabled is set.
        setHeaderTitle(contentView, ResourceUtils.getString("adddevice_Wi_Fi_Setup_Timeout"));

        if (AppConfig.headerCloseEnabled) {
            showCloseView(contentView, true);
        } else {
            showNextViewInVisible(contentView, false);
        }
        showPrevViewInVisible(contentView, false);
        showHeaderTitleView(contentView, true);
    }

    /**
     * Runs from initUtils after initView; each view is null-checked before it is coloured, and the
     * two buttons are styled by separate helpers.
     */
    private void applyTheme() {
        if (failedTitle != null) {
            failedTitle.setTextColor(ThemeColors.highlightColor);
        }

        if (messageText != null) {
            messageText.setTextColor(ThemeColors.subtextColor);
        }

        if (failedImage != null) {
            Drawable face = ResourceUtils.getTintedDrawable("deviceaddflow_addfail_001_an_2", ThemeColors.highlightColor);
            if (face != null) {
                failedImage.setImageDrawable(face);
            }
        }

        styleAlternativeButton();
        styleRetryButton();

        if (cancelText != null) {
            cancelText.setTextColor(ThemeColors.highlightColor);
        }
    }

    /**
     * Loads and tints its own btn_background from the progress and highlight colours, the same way
     * styleRetryButton does for the retry button; the background is set only when
     * tintButtonBackground is on, but the text colour is always set.
     */
    private void styleAlternativeButton() {
        ColorStateList colorStateList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.highlightColor);
        Drawable dr0 = getResources().getDrawable(R.drawable.btn_background);
        Drawable dr1 = ResourceUtils.wrapDrawable(dr0);
        if (colorStateList != null) {
            dr1 = ResourceUtils.tintDrawable(dr1, colorStateList);
        }
        if (dr1 != null && alternativeButton != null) {
            dr1.setBounds(0, 0, dr1.getMinimumWidth(), dr1.getMinimumHeight());
            if (AppConfig.tintButtonBackground) {
                alternativeButton.setBackground(dr1);
            }
            alternativeButton.setTextColor(ThemeColors.menuTextColor);
        }
    }

    private void styleRetryButton() {
        ColorStateList colorStateList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.highlightColor);
        Drawable dr0 = getResources().getDrawable(R.drawable.btn_background);
        Drawable dr1 = ResourceUtils.wrapDrawable(dr0);
        if (colorStateList != null) {
            dr1 = ResourceUtils.tintDrawable(dr1, colorStateList);
        }
        if (dr1 != null && retryButton != null) {
            dr1.setBounds(0, 0, dr1.getMinimumWidth(), dr1.getMinimumHeight());
            if (AppConfig.tintButtonBackground) {
                retryButton.setBackground(dr1);
            }
            retryButton.setTextColor(ThemeColors.menuTextColor);
        }
    }

    @Override
    public void bindSlots() {
        // Needs initView to have run first; otherwise these three views are still null.
        alternativeButton.setOnClickListener(this::onAlternativeClicked);
        retryButton.setOnClickListener(this::onRetryClicked);
        cancelText.setOnClickListener(this::onCancelClicked);
    }

    @Override
    public void initUtils() {
        super.initUtils();
        setupAdaptView(contentView);
        applyTheme();
    }

    @Override
    public void onLinkDeviceReady() {
        LPFontUtils.getInstance().applyTextStyle(failedTitle, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextStyle(messageText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextStyle(cancelText, LPFontUtils.LP_Enum_Text_Type.Text_Button);
        LPFontUtils.getInstance().applyTextStyle(alternativeButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
        LPFontUtils.getInstance().applyTextStyle(retryButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
    }

    /**
     * Returns early when detached. With known devices and no Wi-Fi or Ethernet, or with known
     * devices on Wi-Fi or Ethernet but not on the device SSID, the activity finishes. With no
     * known devices, or with devices while connected to the device SSID, it goes back to the
     * device search step.
     */
    protected void exitSetup() {
        if (getActivity() == null) {
            return;
        }

        if (UpnpDeviceManager.getInstance().hasDevices() && !NetworkUtils3.isWifiOrEthernetConnected()) {
            getActivity().finish();
        } else if (UpnpDeviceManager.getInstance().hasDevices() && NetworkUtils3.isWifiOrEthernetConnected() && !NetworkUtils3.isConnectedToDeviceSsid()) {
            getActivity().finish();
        } else {
            // 回到设备搜索页面
            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        }
    }

    private void onCancelClicked(View v) {
        exitSetup();
    }

    /**
     * Switches the flow to direct device selection; the button is visible only when the BLE device
     * is enabled.
     */
    private void onAlternativeClicked(View v) {
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
    }

    private void onRetryClicked(View v) {
        // 根据错误类型进行不同的重试操作
        if (BLEConnectApResult.LP_CONNECT_AP_PASSWORD_ERROR == connectResult) {
            // 密码错误，跳转到密码输入页面
            ((LinkDeviceAddActivity) getActivity()).setApItem(apItem);
            // The access point is stored on the activity before a password page, given the same
            // BLE device, replaces this one.
            FragPridaLix3InputPWD fragInputPWD = new FragPridaLix3InputPWD();
            fragInputPWD.setDeviceInfo(bleDevice);
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragInputPWD, false);
        } else {
            // Every other result first drops the current BLE attempt, then picks the restart page
            // from the first enabled flag in this order: indicator page, BLE search, WPS, and the
            // power-on step as the fallback.
            resetBleState();
            if (AppConfig.retryWithIndicatorPage) {
                // The indicator page is opened with its previous view hidden.
                FragPridaLix3IndicatorNotOn notOn = new FragPridaLix3IndicatorNotOn();
                notOn.setShowPrevView(false);
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(notOn, false);
            } else if (AppConfig.retryWithBleSearch) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE3_SEARCH);
            } else if (AppConfig.retryWithWps) {
                ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_BLE3_WPS, false);
            } else {
                ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_BLE3_POWERON, false);
            }
        }
    }

    /**
     * This and the other setters must be called before onCreateView, because initView reads
     * bleDevice, connectResult and customMessage only once.
     */
    public void setBleDevice(BleDevice2 bleDevice) {
        this.bleDevice = bleDevice;
    }

    public void setApItem(ApItem apItem) {
        this.apItem = apItem;
    }

    public void setConnectResult(BLEConnectApResult connectResult) {
        this.connectResult = connectResult;
    }

    /**
     * 放弃当前的BLE连接
     */
    private void resetBleState() {
        // Does nothing when detached or hosted by another activity type; otherwise it aborts
        // through the shared BleErrorHandler instance.
        if (getActivity() == null) {
            return;
        }

        if (!(getActivity() instanceof LinkDeviceAddActivity)) {
            return;
        }
        
        BleErrorHandler.getInstance().abort();
    }

    /**
     * A non-empty message replaces the three default tips and is centred horizontally.
     */
    public void setCustomMessage(String message) {
        this.customMessage = message;
    }
}
