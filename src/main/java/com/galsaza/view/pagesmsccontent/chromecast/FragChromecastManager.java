/*
 * Builds a Chromecast settings page for one device from a shared one-option layout. The switch is
 * loaded from the device's cast_enable status, and a second button opens the audio-apps page. The
 * device is read once from fragInfo in onCreateView and captured by the switch listener, so every
 * later toggle acts on that same item. A user toggle calls setCastEnabled, which sends enable or
 * disable through DeviceSettingAction. On success the new value is stored in the device's status;
 * on failure the switch is turned back.
 */
package com.galsaza.view.pagesmsccontent.chromecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import config.ThemeColors;
import logging.Logger2;

/**
 * Chromecast built-in of the device in fragInfo once set up: a switch that turns casting on or off
 * on the device, and a way on to the audio apps that cast to it.
 */
public class FragChromecastManager extends FragChromecastBase {
    private CompoundButton castSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cview = inflater.inflate(R.layout.frag_setting_simple, null);
        TextView titleView = cview.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("Chromecast built-in"));
        titleView.setTextColor(ThemeColors.titleTextColor);
        TextView label = cview.findViewById(R.id.tv_option);
        label.setText(ResourceUtils.getString("Chromecast built-in"));
        label.setTextColor(ThemeColors.titleTextColor);
        cview.findViewById(R.id.ll_option).setVisibility(View.VISIBLE);
        castSwitch = cview.findViewById(R.id.sw_option);
        DeviceItem device = getFragInfo() == null ? null : getFragInfo().getDeviceItem();
        // A missing fragInfo or device leaves the switch off. Only a cast_enable of exactly 1
        // counts as on, so 0 or any other value shows off.
        castSwitch.setChecked(device != null && device.devStatus.cast_enable == 1);
        castSwitch.setOnCheckedChangeListener((button, checked) -> {
            // Calling setChecked from code also fires this listener, so only a pressed switch
            // sends a request. Without this check, the revert in onFailure would send the opposite
            // request again.
            if (button.isPressed()) setCastEnabled(device, checked);
        });
        Button exploreButton = cview.findViewById(R.id.btn_first);
        exploreButton.setVisibility(View.VISIBLE);
        exploreButton.setText(ResourceUtils.getString("Explore audio apps"));
        exploreButton.setOnClickListener(v -> openExploreAudio());
        cview.findViewById(R.id.vback).setOnClickListener(v -> {
            // opened from another page it goes back to it, opened alone it closes the activity
            if (FragmentNavigator.hasBackStack(getActivity())) FragmentNavigator.popTopFragment(getActivity());
            else getActivity().finish();
        });
        setupHeader(cview.findViewById(R.id.vheader));
        return cview;
    }

    private void setCastEnabled(DeviceItem device, boolean enabled) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // Keeps the cached status in step with the device, so a page built later starts
                // its switch from the new state.
                device.devStatus.cast_enable = enabled ? 1 : 0;
            }

            @Override
            public void onFailure(Exception e) {
                Logger2.e("Device-Setting", "cast enable " + enabled + " failed: " + e);
                // The callback may not run on the UI thread, so the revert is posted to the
                // switch. Setting !enabled restores the state from before the tap.
                castSwitch.post(() -> castSwitch.setChecked(!enabled));
            }
        };
        if (enabled) {
            DeviceSettingAction.enableCast(device, callback);
        } else {
            DeviceSettingAction.disableCast(device, callback);
        }
    }

    private void openExploreAudio() {
        // Without fragInfo there is no frame id to place the page in, so the tap does nothing.
        if (getFragInfo() == null) return;
        FragChromecastExploreAudio frag = new FragChromecastExploreAudio();
        frag.setFragInfo(getFragInfo());
        FragmentNavigator.addFragment(getActivity(), getFragInfo().getFrameId(), frag, true);
    }
}
