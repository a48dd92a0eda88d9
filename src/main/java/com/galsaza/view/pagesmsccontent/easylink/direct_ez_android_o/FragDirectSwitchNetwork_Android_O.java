/*
 * Shows the step where the phone must join the network whose ESSID is stored in the selected
 * device's status. The message embeds a link that opens Wi-Fi settings and highlights that network
 * name; the button opens the same settings or, if the phone already reaches that network, closes
 * the activity. onResume and wifiContented repeat the check, so the activity finishes once
 * NetworkUtils3.isConnectedToDeviceAp is false and the current SSID matches the device's ESSID.
 * The host activity is cast to LinkDeviceAddActivity to read the selected device.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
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

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragDirectSwitchNetwork_Android_O extends FragDirectLinkBase {
    private View rootView = null;

    private TextView messageView, settingsButton;
    private ImageView warnImageView;

    public FragDirectSwitchNetwork_Android_O() {
    }

    /**
     * True when the hex-decoded ESSID from the selected device's status equals the current Wi-Fi
     * SSID after WAApplication.stripQuotes; false when there is no activity or no selected device.
     */
    private boolean isWifiConnectedToDevice(){
        if (getActivity() == null) return false;
        DeviceItem device = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (device == null) return false;

        String deviceEssid = ByteStringUtils.decodeHexString(device.devStatus.essid);
        String wifiSsid = NetworkUtils3.getWifiInfo().getSSID();
        boolean isConnected = deviceEssid.equals(WAApplication.stripQuotes(wifiSsid));
        return isConnected;
    }

    /**
     * String.format puts the Wi-Fi Settings text into the resource's placeholder, then every
     * "YYYY" becomes the device ESSID. The settings text becomes an underlined link that opens
     * Wi-Fi settings, and the first and last ESSID occurrences get accent colour without
     * underline; their click handlers do nothing.
     */
    private void setMessageSpans() {
        if (getActivity() == null) return;
        DeviceItem device = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (device == null) return;

        String deviceEssid = ByteStringUtils.decodeHexString(device.devStatus.essid);
        String messageText = ResourceUtils.getString("adddevice_The_speaker_is_connecting_to_network_YYYY__Please_go_to_your_Phone_s_Wi_Fi_Settings_and_connect_to_Y");
        String wiFiSettingsText = ResourceUtils.getString("adddevice_Wi_Fi_Settings");
        messageText = String.format(messageText, wiFiSettingsText).replace("YYYY", deviceEssid);

        // With a single ESSID occurrence the start and end indexes are equal and both spans cover
        // the same range. Each check below is > 0, so a match at index 0 is not spanned, and -1
        // means the text is absent.
        int deviceEssidStartIdx = messageText.indexOf(deviceEssid);
        int deviceEssidEndIdx = messageText.lastIndexOf(deviceEssid);
        int wiFiSettingsTextStartIdx = messageText.indexOf(wiFiSettingsText);

        SpannableString ss = new SpannableString(messageText);

        if (wiFiSettingsTextStartIdx > 0) {
            ClickableSpan wiFiSettingsTextSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    FragDirectSwitchNetwork_Android_O.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(true);
                }
            };
            ss.setSpan(wiFiSettingsTextSpan, wiFiSettingsTextStartIdx, wiFiSettingsTextStartIdx + wiFiSettingsText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (deviceEssidEndIdx > 0) {
            ClickableSpan deviceEssidEndSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false);
                }
            };
            ss.setSpan(deviceEssidEndSpan, deviceEssidEndIdx, deviceEssidEndIdx + deviceEssid.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (deviceEssidStartIdx > 0) {
            ClickableSpan deviceEssidSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false);
                }
            };
            ss.setSpan(deviceEssidSpan, deviceEssidStartIdx, deviceEssidStartIdx + deviceEssid.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // LinkMovementMethod is what delivers taps to the ClickableSpans; the transparent
        // highlight hides the colour a tapped span would otherwise show.
        messageView.setText(ss);
        messageView.setHighlightColor(android.graphics.Color.TRANSPARENT);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Loads the warning drawable by name and tints it with accentTintColor; the image is left
     * unchanged if the drawable or the view is null.
     */
    private void setWarnIcon() {
        Drawable drawable = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_alternateaddfail_002");
        drawable = ResourceUtils.colorizeDrawable(WAApplication.instance, drawable, ThemeColors.accentTintColor);
        if (drawable != null && warnImageView != null) {
            warnImageView.setImageDrawable(drawable);
        }
    }

    private void updateTheme(){
        messageView.setTextColor(ThemeColors.cardBackgroundColor);
        settingsButton.setTextColor(ThemeColors.menuTextColor);
        Drawable drawable = ResourceUtils.tintDrawable(
                ResourceUtils.wrapDrawable((WAApplication.instance.getResources().getDrawable(R.drawable.btn_background))),
                ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        );
        settingsButton.setBackground(drawable);
        setWarnIcon();
        applyStepTheme(rootView);
    }

    /**
     * On a LinkDeviceAddActivity: while connected to the device access point, or not yet on the
     * device's network, open Wi-Fi settings; otherwise the phone is already on that network and
     * the activity is closed.
     */
    public void bindSlots() {
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;

                if (getActivity() instanceof LinkDeviceAddActivity) {
                    if (NetworkUtils3.isConnectedToDeviceAp() || !isWifiConnectedToDevice()) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } else {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    /**
     * setMessageSpans writes into messageView, so it runs after the lookups; updateTheme and
     * bindSlots later also use these views without null checks.
     */
    public void initView() {
        warnImageView = rootView.findViewById(R.id.img_warn);
        messageView = rootView.findViewById(R.id.vtxt1);
        settingsButton = rootView.findViewById(R.id.tv_continue);

        String text = ResourceUtils.getString("adddevice_Wi_Fi_Settings");
        settingsButton.setText(text);

        setMessageSpans();
    }

    /**
     * Header and prev/next setup run before initView here, and all init steps repeat on each view
     * creation over the kept layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_switch_network_android_o, null);
        }

        bindSlots4StepPrevNext(rootView);
        showHeaderTitleView(rootView, true);
        showPrevViewGone(rootView, false);
        showNextViewGone(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Connect_phone_back_to_router").toUpperCase());
        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) return;

        // Finishes the flow when the user returns from Wi-Fi settings already on the device's
        // network.
        if (!NetworkUtils3.isConnectedToDeviceAp() && isWifiConnectedToDevice()) {
            getActivity().finish();
        }
    }

    /**
     * Applies the same exit rule as onResume after the base handler has run.
     */
    @Override
    public void wifiContented() {
        super.wifiContented();
        if (getActivity() == null) return;

        if (!NetworkUtils3.isConnectedToDeviceAp() && isWifiConnectedToDevice()) {
            getActivity().finish();
        }
    }

    /**
     * Left empty without calling super, so the base next and prev handling does not run from this
     * step.
     */
    @Override
    public void onClickNext() {
    }

    @Override
    public void onClickPrev() {
    }
}
