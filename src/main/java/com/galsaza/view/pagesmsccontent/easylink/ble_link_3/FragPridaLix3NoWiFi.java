/*
 * Shown when BLE setup needs the phone on Wi-Fi and it is not. It explains this, hides the unused
 * text and feedback button, and offers a button to the system Wi-Fi settings. Each resume checks
 * Wi-Fi, including the one after coming back from those settings, and once the phone is connected
 * it pops this page off the back stack, back to the page below.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.NetworkUtils;
import com.galsaza.AudioPro.R;

import app.resources3.ResourceUtils;
import config.ThemeColors;

/**
 * BLE setup with the phone off Wi-Fi: asks to join the home network (button to the Wi-Fi settings)
 * and goes back to the device list once the phone is on Wi-Fi again.
 */
public class FragPridaLix3NoWiFi extends FragPridaLix3Base {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logTag = "FragBLELink3NoWiFi";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_link_no_wifi, null);
        TextView noticeText = rootView.findViewById(R.id.tv_device_notice);
        noticeText.setText(ResourceUtils.getString("adddevice_Please_enable_Wi_Fi_connection_then_search_again"));
        noticeText.setTextColor(ThemeColors.cardBackgroundColor);
        rootView.findViewById(R.id.tv_txt2).setVisibility(View.GONE);
        rootView.findViewById(R.id.btn_feedback).setVisibility(View.GONE);
        Button wifiSettingsButton = rootView.findViewById(R.id.btn_dev_wifi_setting);
        wifiSettingsButton.setText(ResourceUtils.getString("adddevice_Wi_Fi_Settings"));
        wifiSettingsButton.setTextColor(ThemeColors.menuTextColor);
        // Opens the system settings as a separate screen; the Wi-Fi check happens when this
        // fragment resumes afterwards.
        wifiSettingsButton.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
        setHeaderTitle(rootView, ResourceUtils.getString("newadddevice_Device_setup"));
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity check keeps the pop from running while the fragment is detached.
        if (NetworkUtils.isWifiConnected() && getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        // Back removes this page from the back stack after the base handling, the same as a Wi-Fi
        // connection would.
        if (getActivity() != null) getActivity().getSupportFragmentManager().popBackStack();
    }
}
