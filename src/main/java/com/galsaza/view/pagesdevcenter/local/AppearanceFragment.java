/*
 * Shows one labelled switch on the simple settings layout, which turns the app-wide night mode on
 * or off through AppCompatDelegate. The view is inflated once and kept, but the title, label and
 * switch are bound again on every onCreateView, so the switch reflects the current default mode.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;

import app.resources3.ResourceUtils;
import config.ThemeColors;

/** The app's appearance: a switch between the dark and the light mode of its screens. */
public class AppearanceFragment extends FragDevCenterBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_setting_simple, null);
        }
        TextView titleView = rootView.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("Appearance"));
        titleView.setTextColor(ThemeColors.titleTextColor);
        rootView.findViewById(R.id.vback).setOnClickListener(v -> getActivity().finish());
        TextView label = rootView.findViewById(R.id.tv_option);
        label.setText(ResourceUtils.getString("Dark mode"));
        label.setTextColor(ThemeColors.titleTextColor);
        rootView.findViewById(R.id.ll_option).setVisibility(View.VISIBLE);
        CompoundButton darkSwitch = rootView.findViewById(R.id.sw_option);
        // Only MODE_NIGHT_YES counts as checked; a follow-system or unspecified mode shows the
        // switch off.
        darkSwitch.setChecked(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES);
        darkSwitch.setOnCheckedChangeListener((button, checked) -> {
            // On a reused view the previous listener is still attached when setChecked runs above;
            // the isPressed check keeps that programmatic change from setting a mode.
            if (button.isPressed()) {
                AppCompatDelegate.setDefaultNightMode(checked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
            }
        });
        return rootView;
    }
}
