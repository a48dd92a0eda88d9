/*
 * Shows the selected device's Wi-Fi in one of two forms, chosen by the setters before the view is
 * built: a status text with a button to the static IP page, or one switch bound to the 5 GHz-only
 * band or to the preferred DNS server. onCreateView takes the device from WAApplication, then
 * initView picks the form and starts the device query, and bindSlots wires back and the switch.
 * Replies come through callbacks and reach the views through runOnUiThread, and only while the
 * fragment still has an activity. The switch reads "1" as on and writes "1" or "0".
 */
package com.galsaza.view.pagesdevcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.StaticIPConfig;
import com.galsaza.utils.JsonUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.utils.ByteStringUtils;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import config.ThemeColors;
import logging.Logger2;
import com.galsaza.utils.NetworkUtils3;

/**
 * The selected device's Wi-Fi: its network status as the device reports it, or, when opened for
 * it, the switch for the 5 GHz-only band or for the preferred DNS server. A switch shows the
 * device's value ("1" on) and sends the user's change back. The status page leads on to the static IP settings.
 */
public class FragWiFiStatus extends FragDevCenterBase {
    /**
     * When both flags are set, only5G wins: the title, the loader and the saver all test it first.
     */
    private boolean only5G = false;
    private boolean preferDns = false;
    private DeviceItem deviceItem;
    private TextView contentView;
    private CompoundButton optionSwitch;

    /**
     * Takes effect at the next onCreateView, where initView reads the flags.
     */
    public void setOnly5G(boolean only5G) {
        this.only5G = only5G;
    }

    public void setPreferDns(boolean preferDns) {
        this.preferDns = preferDns;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept between view recreations, so the layout is inflated once and later
        // calls rebind the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_setting_simple, null);
        }
        // Taken each time the view is created; every later request uses this item, not whichever
        // device is selected at that time.
        deviceItem = WAApplication.instance.selectedDevice;
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        TextView titleView = rootView.findViewById(R.id.vtitle);
        contentView = rootView.findViewById(R.id.tv_content);
        optionSwitch = rootView.findViewById(R.id.sw_option);
        TextView optionLabel = rootView.findViewById(R.id.tv_option);
        titleView.setTextColor(ThemeColors.titleTextColor);
        contentView.setTextColor(ThemeColors.hintTextColor);
        optionLabel.setTextColor(ThemeColors.titleTextColor);
        // Either flag shows the option row and loads its value; with neither set, the status text
        // and the Configure IP button are used instead.
        if (only5G || preferDns) {
            String title = ResourceUtils.getString(only5G ? "NewDeviceList_5_GHz_only" : "Preferred DNS server");
            titleView.setText(title);
            optionLabel.setText(title);
            rootView.findViewById(R.id.ll_option).setVisibility(View.VISIBLE);
            loadOption();
        } else {
            titleView.setText(ResourceUtils.getString("Wi-Fi Status"));
            Button configureIp = rootView.findViewById(R.id.btn_first);
            configureIp.setText(ResourceUtils.getString("NewDeviceList_Configure_IP"));
            configureIp.setVisibility(View.VISIBLE);
            configureIp.setOnClickListener(v -> openConfigureIp());
            loadStatus();
        }
    }

    @Override
    public void bindSlots() {
        rootView.findViewById(R.id.vback).setOnClickListener(v -> getActivity().finish());
        // Bound after initView, but loadOption's reply calls setChecked from code, which is not a
        // press, so the device's value is not sent back to it.
        optionSwitch.setOnCheckedChangeListener((button, checked) -> {
            // only the user's own changes go to the device
            if (button.isPressed()) {
                // The same encoding loadOption reads: checked is "1", unchecked is "0".
                saveOption(checked ? "1" : "0");
            }
        });
    }

    /** Shows the Wi-Fi link that the device's status reports: network, signal, band, access point, address. */
    private void loadStatus() {
        // The essid goes through decodeHexString, signal is shown as rssiToPercent with the raw
        // dBm beside it, and apcli0 is shown as the IP; a failure is only logged and the text
        // stays empty.
        DeviceSettingAction.refreshDeviceProperty(deviceItem, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onSuccess(String body, DeviceProperty p) {
                showText(ResourceUtils.getString("devicelist_WiFi_network") + ": " + ByteStringUtils.decodeHexString(p.essid) + "\n"
                        + ResourceUtils.getString("devicelist_Strength") + ": " + NetworkUtils3.rssiToPercent(p.rssi) + "% (" + p.rssi + " dBm)\n"
                        + "Frequency: " + p.wlanFreq + " MHz\nBSSID: " + p.bssid + "\nIP: " + p.apcli0 + "\nMAC: " + p.mac + "\n");
            }

            @Override
            public void onFailure(Throwable e) {
                Logger2.e("APP-UI", "wifi status e:" + e);
            }
        });
    }

    /** The device's static IP settings (getStaticIpInfo), then the page that changes them. */
    private void openConfigureIp() {
        // The settings are fetched first so FragConfigureIP opens with them; a reply that is not
        // an ApiResponse gives a null body to fromJson. On failure, nothing opens.
        DeviceSettingAction.getStaticIpInfo(deviceItem, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String body = data instanceof ApiResponse ? ((ApiResponse) data).body : null;
                FragConfigureIP page = new FragConfigureIP();
                page.setDeviceId(deviceItem.uuid);
                page.setStaticIpConfig((StaticIPConfig) JsonUtils.Companion.getInstance().fromJson(body, StaticIPConfig.class));
                if (getActivity() != null) getActivity().runOnUiThread(() ->
                        FragmentNavigator.addFragmentWithAnim(getActivity(), R.id.activity_container, page, true, false));
            }

            @Override
            public void onFailure(Exception e) {
                Logger2.e("APP-UI", "getStaticIpInfo e:" + e);
            }
        });
    }

    /**
     * One callback serves both queries: a non-empty body is trimmed and compared with "1", so "
     * 1\n" checks the switch and any other text unchecks it; an empty or non-ApiResponse reply
     * leaves the switch as it is.
     */
    private void loadOption() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data instanceof ApiResponse && !TextUtils.isEmpty(((ApiResponse) data).body)) {
                    boolean on = "1".equals(((ApiResponse) data).body.trim());
                    if (getActivity() != null) getActivity().runOnUiThread(() -> optionSwitch.setChecked(on));
                }
            }

            @Override
            public void onFailure(Exception e) {
                Logger2.e("APP-UI", "get wifi option e:" + e);
            }
        };
        if (only5G) {
            DeviceSettingAction.getWlanBandConfig(deviceItem, callback);
        } else {
            DeviceSettingAction.getNetworkPreferDns(deviceItem, callback);
        }
    }

    /**
     * Only failures are handled; a failed write is logged, and the switch keeps the user's
     * position.
     */
    private void saveOption(String value) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                Logger2.e("APP-UI", "set wifi option e:" + e);
            }
        };
        if (only5G) {
            DeviceSettingAction.setWlanBandConfig(deviceItem, value, callback);
        } else {
            DeviceSettingAction.setNetworkPreferDns(deviceItem, value, callback);
        }
    }

    /**
     * With no activity attached the text is dropped.
     */
    private void showText(String text) {
        if (getActivity() != null) getActivity().runOnUiThread(() -> contentView.setText(text));
    }
}
