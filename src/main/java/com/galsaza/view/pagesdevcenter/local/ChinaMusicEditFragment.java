/*
 * Shows a titled page on the simple settings layout whose one revealed button opens
 * AddMoreServicesActivity; back finishes the hosting activity. The view is inflated once, and its
 * texts and listeners are bound again on each onCreateView.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesdevcenter.AddMoreServicesActivity;
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;

import app.resources3.ResourceUtils;
import config.ThemeColors;

/** Editing the music services of the menu: leads on to the services page, where they are added or removed. */
public class ChinaMusicEditFragment extends FragDevCenterBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_setting_simple, null);
        }
        TextView titleView = rootView.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("Edit Music Services"));
        titleView.setTextColor(ThemeColors.titleTextColor);
        rootView.findViewById(R.id.vback).setOnClickListener(v -> getActivity().finish());
        Button editButton = rootView.findViewById(R.id.btn_first);
        editButton.setVisibility(View.VISIBLE);
        editButton.setText(ResourceUtils.getString("Add more services"));
        // Each click starts a new AddMoreServicesActivity above this one, so backing out of it
        // returns to this page.
        editButton.setOnClickListener(v -> startActivity(new Intent(getActivity(), AddMoreServicesActivity.class)));
        return rootView;
    }
}
