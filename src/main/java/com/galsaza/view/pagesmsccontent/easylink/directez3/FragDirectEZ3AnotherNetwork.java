/*
 * A setup page that tells the user to switch the phone's Wi-Fi to the network chosen earlier, and
 * opens the system Wi-Fi settings on request. It takes the SSID from
 * LinkDeviceAddActivity.selectedApScanItem and shows it in the instruction text in the highlight
 * color. On every resume it checks the phone's current network. Once that network contains the
 * SSID, it sets LinkDeviceAddActivity.hasWifiConnected and pops itself, which lets
 * FragDirectEZ3Connecting restart its status polling. initView must run before bindSlots and
 * initUtils, because they use the views it looks up.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import logging.Logger2;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragDirectEZ3AnotherNetwork extends FragDirectLinkBase {
    private Button wifiSettingButton = null;
    TextView label1;
    TextView label2;
    /**
     * Holds the decoded target SSID. It stays empty when no access point is selected, and onResume
     * matches the phone's network against it.
     */
    String ssid = "";
    private View rootView;

    private void updateTheme() {
        setStepBottomBackground(rootView, new ColorDrawable(ThemeColors.toolbarColor));

        if (label1 != null) {
            label1.setTextColor(ThemeColors.subtextColor);
        }
        if (label2 != null) {
            label2.setTextColor(ThemeColors.subtextColor);
        }

        applyStepTheme(rootView);

        if (wifiSettingButton != null) {
            wifiSettingButton.setTextColor(ThemeColors.menuTextColor);
            // The button background is passed through mutateDrawable and then tinted with a state
            // list built from progressColor and seekBarColor.
            Drawable drawable = ResourceUtils.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
            ColorStateList stateList = ResourceUtils.createStateListColor(ThemeColors.progressColor, ThemeColors.seekBarColor);
            drawable = ResourceUtils.tintDrawable(drawable, stateList);
            wifiSettingButton.setBackground(drawable);
        }
    }

    public void bindSlots() {
        if (wifiSettingButton != null) {
            wifiSettingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the system Wi-Fi settings screen. The outcome is checked in onResume
                    // when the user comes back to this page.
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            });
        }
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        label1 = (TextView) rootView.findViewById(R.id.tv_label1);
        label2 = (TextView) rootView.findViewById(R.id.tv_label2);

        wifiSettingButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);

        // The header shows the upper-cased title and both step arrows are hidden, so the page
        // moves on through the Wi-Fi settings and the onResume check.
        setHeaderTitle(rootView, ResourceUtils.getStringValue("adddevice_SET_PHONE_Wi_Fi").toUpperCase());
        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, false);


        ApScanItem selectedApScanItem = LinkDeviceAddActivity.selectedApScanItem;
        if (selectedApScanItem != null) {
            ssid = ByteStringUtils.decodeHexString(selectedApScanItem.SSID);
        }

        String str = ResourceUtils.getStringValue(ResourceUtils.getStringValue("adddevice_Change_the_Wi_Fi_of_your_mobile_device_to__________that_is_the_same_network_as_the_speaker_"));
        // String.format puts the SSID into the template, and indexOf then finds it again so the
        // span can be placed over it.
        str = String.format(str, ssid);


        int index = str.indexOf(ssid);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeColors.highlightColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

            }
        };

        SpannableString spanStr = new SpannableString(str);
        // The span covers only the SSID characters. For example, SSID "Home" found at index 11 is
        // colored from 11 to 15. When indexOf returns -1 or 0, no span is set and the text stays
        // plain.
        if(index > 0) {
            spanStr.setSpan(clickableSpan,
                    index,
                    index + ssid.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        label1.setText(spanStr);
        // A transparent highlight means tapping the span shows no background, and
        // LinkMovementMethod lets the span receive clicks, whose onClick is empty.
        label1.setHighlightColor(Color.TRANSPARENT);
        label1.setMovementMethod(LinkMovementMethod.getInstance());

        String text2 = ResourceUtils.getStringValue("adddevice_3__Return_to_this_App");
        label2.setText(text2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, but initView, the bindings and the
        // theming below run again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez3_another_network, null);
        }

        initView();
        bindSlots();
        initUtils();

        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        String currSSID = WAApplication.stripQuotes(NetworkUtils3.getSsid());
        Logger2.e("DIRECT-LINK", getClassName() + " Current Network: " + currSSID);
        // This is a containment test, not equality. With ssid "Home", a current network "Home_5G"
        // also matches, and an empty ssid matches any network string.
        if(currSSID.contains(ssid)) {
            // FragDirectEZ3Connecting.startWifiStatusIfNeeded reads and clears this flag when that
            // page resumes, and then starts its status poller.
            LinkDeviceAddActivity.hasWifiConnected = true;
            FragmentNavigator.popTopFragment(getActivity());
        }
    }

}
