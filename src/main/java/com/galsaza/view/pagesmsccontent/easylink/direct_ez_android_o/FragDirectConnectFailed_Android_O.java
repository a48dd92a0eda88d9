/*
 * Shows the screen for a failed direct device setup. It builds a description that names the
 * phone's current Wi-Fi and the device's network in the accent colour, with a link that opens the
 * system Wi-Fi settings, and it offers retry, cancel and help actions. onCreateView inflates the
 * layout once, then runs initView (texts and description), bindSlots (listeners) and initUtils
 * (fonts and theme) in that order, because the later steps need the views found first. Static
 * state in LinkDeviceAddActivity (the selected scan item and the direct-link flag) drives both the
 * text and the navigation. After the first resume, each return to the screen checks whether the
 * phone is back on the device's network and, if so, jumps to the rediscovery step.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import app.resources3.ResourceUtils;

/*
 连接失败，两种情况：
 1. 连接上的不是目标设备，连错了，提示用户手动去wifi设置重新连模块热点
 2. 连接上了目标设备，但是设置失败，提示用户去检测密码是否正确
 */
public class FragDirectConnectFailed_Android_O extends FragDirectLinkBase {
    /**
     * Kept across onCreateView calls, so the layout is inflated only once; later calls reuse this
     * view and run the setup steps on it again.
     */
    private View rootView = null;

    private ImageView   failedImage;
    private TextView    descriptionView;
    private TextView    messageView;
    private TextView    helpView;
    private TextView    retryView;
    private TextView    cancelView;

    /**
     * While false, the next onResume only sets it and returns. The network check therefore runs
     * only when the user comes back to this screen, for example from Wi-Fi settings, and not when
     * it is first shown.
     */
    boolean resumedOnce = false;

    private void setupDescription() {
        // The scan item holds the SSID hex-encoded, so it is decoded for display; with no selected
        // item the name is empty.
        String targetSSID = (LinkDeviceAddActivity.selectedApScanItem == null) ? "": ByteStringUtils.decodeHexString(LinkDeviceAddActivity.selectedApScanItem.SSID);
        String currNetwork = WAApplication.stripQuotes(NetworkUtils3.getWifiInfo().getSSID());
        // A "0x" SSID is swapped for placeholder text before it is put into the message.
        if (currNetwork.equals("0x")) {
            currNetwork = "unkown";
        }

        // The format argument fills in the Wi-Fi settings label. XXXX and YYYY are then replaced
        // as plain text, so every occurrence of each marker is replaced.
        String defaultDesc = String.format(ResourceUtils.getString("adddevice_1__Your_device_is_connected_to_wireless_network_XXXX_and_your_speaker_is_connected_to_YYYY__Please_g"), ResourceUtils.getString("adddevice_Wi_Fi_Settings"));
        defaultDesc = defaultDesc.replace("XXXX", currNetwork);
        defaultDesc = defaultDesc.replace("YYYY", targetSSID);

        int currNetPos = defaultDesc.indexOf(currNetwork);
        // This search starts at the current network's position, so it finds the first device-name
        // occurrence after it, while deviceNet2Pos finds the last one. If the name appears only
        // once, both spans cover the same range.
        int deviceNet1Pos = defaultDesc.indexOf(targetSSID, currNetPos);
        int deviceNet2Pos = defaultDesc.lastIndexOf(targetSSID);
        int wifiSettingsPos = defaultDesc.indexOf(ResourceUtils.getString("adddevice_Wi_Fi_Settings"));

        String line2 = ResourceUtils.getString("adddevice_2__Failed_to_setup_your_speaker__Please_retry_if_you_entered_the_password_incorrectly__Check_help_fo");
        SpannableString text = new SpannableString(defaultDesc+"\r\n\r\n"+line2);

        // The test is > 0, so a match at index 0 gets no span, just like a missing match (-1).
        if (currNetPos > 0) {
            // ClickableSpan is used here only to colour the text: onClick does nothing, and the
            // underline is turned off.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // no action, only highlighted
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false);	//去掉下划线
                }
            }, currNetPos, currNetPos+ currNetwork.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (deviceNet1Pos > 0) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false);	//去掉下划线
                }
            }, deviceNet1Pos, deviceNet1Pos+targetSSID.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (deviceNet2Pos > 0) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // no action, only highlighted
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false);
                }
            }, deviceNet2Pos, deviceNet2Pos+targetSSID.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The only span with an action is this one, which opens the system Wi-Fi settings. It
        // keeps its underline so it reads as a link.
        if (wifiSettingsPos > 0) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(true);
                }
            }, wifiSettingsPos, wifiSettingsPos+ResourceUtils.getString("adddevice_Wi_Fi_Settings").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        descriptionView.setText(text);
        // An ARGB value with zero alpha, so a tapped span shows no press highlight.
        descriptionView.setHighlightColor(0x000000);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void applyThemeExtras()
    {

    }

    /**
     * Runs only when custom fonts are enabled: the message texts get the bold font and the two
     * buttons the regular font.
     */
    private void applyFonts() {
        if (AppConfig.customFontEnabled) {
            FontManager.getInstance().applyFont(descriptionView, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(messageView, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(helpView, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(retryView, FontConfig.getInstance().getRegularFont());
            FontManager.getInstance().applyFont(cancelView, FontConfig.getInstance().getRegularFont());
        }
    }

    /**
     * Sets per-view colours first and calls applyStepTheme on the root last. Each button loads its
     * own background drawable and tints it with a state list built from the progress and seek bar
     * colours.
     */
    private void updateTheme() {
        // 设置文本颜色
        descriptionView.setTextColor(ThemeColors.cardBackgroundColor);
        messageView.setTextColor(ThemeColors.cardBackgroundColor);

        if (helpView != null) helpView.setTextColor(ThemeColors.accentColor);

        if (retryView != null) retryView.setTextColor(ThemeColors.menuTextColor);
        Drawable btn_norm0 = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        btn_norm0 = ResourceUtils.wrapDrawable(btn_norm0);
        btn_norm0 = ResourceUtils.tintDrawable(btn_norm0, ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));
        if (retryView != null) retryView.setBackground(btn_norm0);

        if (cancelView != null) cancelView.setTextColor(ThemeColors.accentTintColor);
        Drawable btn_norm1 = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2);
        btn_norm1 = ResourceUtils.wrapDrawable(btn_norm1);
        btn_norm1 = ResourceUtils.tintDrawable(btn_norm1, ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));
        if (cancelView != null) cancelView.setBackground(btn_norm1);

        applyThemeExtras();

        applyStepTheme(rootView);
    }

    /**
     * Each listener is attached only if the layout contains that view, which matches the null
     * checks in initView and updateTheme.
     */
    public void bindSlots() {
        if(helpView != null) {
            helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared so that coming back from the help screen counts as a first resume
                    // and skips the network check once.
                    resumedOnce = false;

                    Logger2.e("DIRECT-LINK", " FragDirectConnectFailed_Android_O Click help button & ip: " + WAApplication.instance.selectedDevice.IP);
                    FragDirectHelp_Android_O frag = new FragDirectHelp_Android_O();
                    ((LinkDeviceAddActivity)getActivity()).replaceFragment(frag, true);
                }
            });
        }
        if (retryView != null) {
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.e("DIRECT-LINK", " FragDirectConnectFailed_Android_O Click retry button.");
                    // The flag is set before the activity check, so it changes even when the
                    // fragment is detached; the step change itself needs the activity.
                    LinkDeviceAddActivity.isDirectLink = true;
                    if (getActivity() == null)
                        return;
                    ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);	// 返回去选择设备
                }
            });
        }
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.e("DIRECT-LINK", " FragDirectConnectFailed_Android_O Click cancel button.");
                    if (getActivity() == null)
                        return;
                    // Cancel leaves this screen through the base class's back-step handling, and
                    // only while the fragment is attached.
                    navigateBackStep();
                }
            });
        }
    }

    /**
     * Fonts are applied before colours and backgrounds; both need initView to have run.
     */
    public void initUtils() {
        applyFonts();
        updateTheme();
    }

    public void initView()
    {
        // IDs are looked up on the reused root, so the fields are filled again on each
        // onCreateView.
        failedImage = rootView.findViewById(R.id.img_failed);
        descriptionView = rootView.findViewById(R.id.vtxt1);
        messageView = rootView.findViewById(R.id.vtxt2);
        helpView = rootView.findViewById(R.id.vtxt_help);
        retryView = rootView.findViewById(R.id.tv_retry);
        cancelView = rootView.findViewById(R.id.tv_cancel);

        if (helpView != null) {
            helpView.setText(ResourceUtils.getString("adddevice_Help"));
            // Setting the flags on the paint underlines the whole help label; anti-aliasing is
            // turned on because setFlags replaces the paint's flags.
            helpView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);    // 下划线
            helpView.getPaint().setAntiAlias(true);	                    // 抗锯齿
            // The help view gets its text and style but stays invisible, so it still takes up its
            // space in the layout.
            helpView.setVisibility(View.INVISIBLE);
        }
        if (retryView != null) retryView.setText(ResourceUtils.getString("adddevice_Retry"));
        if (cancelView != null) cancelView.setText(ResourceUtils.getString("adddevice_Cancel_setup"));

        // Runs last because it writes into descriptionView, which is found just above.
        setupDescription();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with a null parent; the container is not used here, and later calls return
            // the same view.
            rootView = inflater.inflate(R.layout.frag_direct_connect_failed_android_o, null);
        }

        // Header setup: the title is shown and the previous and next step controls are hidden.
        bindSlots4StepPrevNext(rootView);

        showHeaderTitleView(rootView, true);
        showPrevViewInVisible(rootView, false);
        showNextViewInVisible(rootView, false);

        // The title is shown in upper case.
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_connection_failed").toUpperCase());
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.e("DIRECT-LINK", " FragDirectConnectFailed_Android_O onDestroyView");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null)
            return;


        // The first resume only records that it happened.
        if (resumedOnce == false) {
            resumedOnce = true;
            return;
        }

        // Both the selected device and the scan item are needed to compare networks; without
        // either, nothing happens.
        if (WAApplication.instance.selectedDevice == null)
            return;

        if (LinkDeviceAddActivity.selectedApScanItem == null)
            return;

        String targetSSID = ByteStringUtils.decodeHexString(LinkDeviceAddActivity.selectedApScanItem.SSID);
        String currNetwork = WAApplication.stripQuotes(NetworkUtils3.getWifiInfo().getSSID());
        Logger2.e("DIRECT-LINK", " FragDirectConnectFailed_Android_O targetSSID:"+targetSSID+",currNetwork:"+currNetwork);
        // If the phone's SSID equals the device's decoded SSID, the phone is still on the device's
        // network, so the flow moves to the rediscovery step; otherwise the network is only
        // logged.
        if (targetSSID.equals(currNetwork)) { //如果设备wifi依然连接在手机上，返回Re dicover界面
            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_RESEARCH);
        } else {
            Logger2.e("DIRECT-LINK", " FragDirectConnectFailed_Android_O onResume connected to "+currNetwork);
        }
    }

    /**
     * The step's next and previous controls are hidden in onCreateView, so both handlers are left
     * empty.
     */
    @Override
    public void onClickNext() {
    }

    @Override
    public void onClickPrev() {
    }
}
