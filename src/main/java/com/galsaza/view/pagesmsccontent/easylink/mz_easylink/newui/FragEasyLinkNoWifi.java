/*
 * Shows the page telling the user that Wi-Fi is not enabled on this Android device, naming it by
 * its Bluetooth name or, failing that, its model. onCreateView inflates the layout once, then runs
 * initView to find the views and fill their texts, bindSlots to attach click handlers, and
 * initUtils to apply fonts and theme colors; each later step uses views the first one found. When
 * the base class reports a Wi-Fi connection through wifiContented, the activity moves to the
 * device-search step, while the back action does nothing on this page.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.NetworkUtils;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.utils.ClickableSpanHelper;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

import config.AppConfig;
import config.ThemeColors;

public class FragEasyLinkNoWifi extends FragEasyLinkBackBase {
    private View rootView = null;

    private Button wifiSettingsButton;
    private Button feedbackButton;
    private ImageView wifiIcon;
    private TextView noticeText;
    private TextView subText;

    private boolean wifiCheckDone = false;

    public void initView() {
        wifiIcon = (ImageView)rootView.findViewById(R.id.iv_wifi_icon);
        noticeText = (TextView)rootView.findViewById(R.id.tv_device_notice);
        subText = (TextView)rootView.findViewById(R.id.tv_txt2);
        wifiSettingsButton = (Button)rootView.findViewById(R.id.btn_dev_wifi_setting);
        feedbackButton = (Button)rootView.findViewById(R.id.btn_feedback);

        // If reading the Bluetooth name throws or yields null or empty text, the exception is
        // ignored and Build.MODEL is used instead.
        String name = "";
        try {
            name = Settings.Secure.getString(getActivity().getContentResolver(), "bluetooth_name");
        } catch (Exception e) {

        } finally {
            if (TextUtils.isEmpty(name)) {
                name = Build.MODEL;
            }
        }

        // The chosen name is formatted into the notice text, and the same name is highlighted in
        // the accent color by ClickableSpanHelper.
        String name1 = String.format(ResourceUtils.getString("adddevice_Your_device_____doesn_t_enable_Wi_Fi_connection"), name);

        ClickableSpanHelper helper = new ClickableSpanHelper();
        helper.setContent(name1);
        helper.setHighlight(name, ThemeColors.accentColor);
        helper.setTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_18));
        helper.setUnderline(false);
        // No click listener is given, yet LinkMovementMethod is set and the highlight color made
        // transparent so that touching the span shows no colored background.
        helper.setClickListener(null);

        ViewUtils.setText(noticeText, helper.build(), Typeface.NORMAL);
        noticeText.setHighlightColor(Color.TRANSPARENT);
        noticeText.setMovementMethod(LinkMovementMethod.getInstance());

        ViewUtils.setText(
                subText,
            String.format(ResourceUtils.getString("adddevice_Please_enable_Wi_Fi_connection_then_search_again"), name),
            Typeface.NORMAL);

        // With Wi-Fi on and NetworkUtils.isMobileData() true, the general hint is replaced by the mobile-data
        // message.
        if (WiFiUtils.isWifiEnabled() && NetworkUtils.isMobileData()) {
            ViewUtils.setText(subText, "Please turn off your mobile data then search again", Typeface.NORMAL);
        }

        // Both buttons are labeled and then hidden; bindSlots still attaches their listeners, so
        // they act once shown.
        wifiSettingsButton.setText(ResourceUtils.getString("adddevice_Wi_Fi_Settings"));
        wifiSettingsButton.setVisibility(View.GONE);
        if (null != feedbackButton) {
            feedbackButton.setText(ResourceUtils.getString("adddevice_Give_Us_Feedback"));
            feedbackButton.setVisibility(View.GONE);
        }

    }

    /**
     * Wi-Fi settings opens the system Wi-Fi settings screen and feedback opens FeedbackActivity;
     * both buttons must have been found by initView first.
     */
    public void bindSlots() {
        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Applies only when customFontEnabled: the two texts get the bold font, the settings button
     * the regular one, and the feedback button keeps its font.
     */
    private void applyFonts() {
        if (AppConfig.customFontEnabled) {
            FontManager.getInstance().applyFont(noticeText, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(subText, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(wifiSettingsButton, FontConfig.getInstance().getRegularFont());
        }
    }

    /**
     * Fonts are applied before updateTheme, which then sets the colors and the button background.
     */
    public void initUtils() {
        applyFonts();

        updateTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated only on the first call, with no parent, and reused afterwards
        // while initView, bindSlots and initUtils run again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_no_wifi, null);
        }

        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void wifiContented() {
        super.wifiContented();

        // wifi 切换完毕之后 跳转到选设备界面
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
    }

    @Override
    public void wifiDiscontented() {
        super.wifiDiscontented();
    }

    /**
     * Empty override, so back makes no step change and the base onClickPrev is not called.
     */
    @Override
    public void onClickPrev() {
    }

    /**
     * Both texts take cardBackgroundColor; the Wi-Fi icon is tinted with the progress color and
     * set only when the tinted drawable and the view both exist.
     */
    private void updateTheme() {
        applyStepTheme(rootView);

        noticeText.setTextColor(ThemeColors.cardBackgroundColor);
        subText.setTextColor(ThemeColors.cardBackgroundColor);

        Drawable icon = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_wificonnecttips_001_an);
        Drawable bmpw = ResourceUtils.tintDrawable(WAApplication.instance, icon, ThemeColors.progressColor);
        if (null != bmpw) {
            if (null != wifiIcon) {
                wifiIcon.setImageDrawable(bmpw);
            }
        }

        Drawable buttonDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background) ;
        buttonDrawable = ResourceUtils.wrapDrawable(buttonDrawable);
        int progressColor = ThemeColors.progressColor;
        int seekbarColor = ThemeColors.seekBarColor;
        ColorStateList colorStateList = ResourceUtils.createColorStateList(progressColor, seekbarColor);
        // The settings button gets the same progress and seek-bar tint list as the WPS page's Next
        // button, and the menu text color when it exists.
        buttonDrawable = ResourceUtils.setTintList(buttonDrawable, colorStateList);

        if (null != buttonDrawable) {
            if (null != wifiSettingsButton) {
                wifiSettingsButton.setBackground(buttonDrawable);
                wifiSettingsButton.setTextColor(ThemeColors.menuTextColor);
            }
        }
    }
}
