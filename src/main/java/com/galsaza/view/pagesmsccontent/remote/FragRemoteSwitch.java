/*
 * Shows the remote currently connected to the device, read from the device's remoteBleHIDStatus,
 * with two buttons. Settings opens FragRemoteSettings, and "pair a new remote" opens
 * FragRemoteCantFind with search enabled. Both pages get this page's DataFragInfo and are added
 * over it in activity_container. Back goes through onBackKeyDown, which stops the remote search
 * before finishing or popping.
 */
package com.galsaza.view.pagesmsccontent.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.resources3.ResourceUtils;
import config.ThemeColors;

/**
 * The remote connected to the device: its name, its settings, and the search for another remote
 * to pair instead.
 */
public class FragRemoteSwitch extends FragRemoteBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the pages that build once, initView and bindSlots run on every onCreateView, so
        // the remote's name is read again each time the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_setting_simple, null);
        }
        initView();
        bindSlots();
        return rootView;
    }

    @Override
    public void initView() {
        TextView titleView = rootView.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("NewDeviceList_Remote_Control"));
        titleView.setTextColor(ThemeColors.titleTextColor);
        // Without a DataFragInfo, or with one holding no device, device stays null and the name
        // text is not set.
        DeviceItem device = getDataFragInfo() == null ? null : getDataFragInfo().getDeviceItem();
        TextView nameView = rootView.findViewById(R.id.tv_content);
        nameView.setTextColor(ThemeColors.titleTextColor);
        if (device != null && device.remoteBleHIDStatus != null) {
            nameView.setText(device.remoteBleHIDStatus.getName());
        }
        // The generic btn_first and btn_second of the shared layout are made visible and
        // relabelled here; bindSlots attaches their actions by the same ids.
        Button settingsButton = rootView.findViewById(R.id.btn_first);
        settingsButton.setVisibility(View.VISIBLE);
        settingsButton.setText(ResourceUtils.getString("NewDeviceList_Remote_Settings"));
        Button switchButton = rootView.findViewById(R.id.btn_second);
        switchButton.setVisibility(View.VISIBLE);
        switchButton.setText(ResourceUtils.getString("NewDeviceList_Pair_a_new_remote"));
    }

    @Override
    public void bindSlots() {
        // onBackKeyDown is used instead of a plain pop so the remote search is stopped on the way
        // out.
        rootView.findViewById(R.id.vback).setOnClickListener(v -> onBackKeyDown());
        rootView.findViewById(R.id.btn_first).setOnClickListener(v -> {
            FragRemoteSettings frag = new FragRemoteSettings();
            // The same DataFragInfo object is handed on, so the next page sees the same device.
            frag.setDataInfo(getDataFragInfo());
            FragmentNavigator.addFragment(getActivity(), R.id.activity_container, frag, true);
        });
        rootView.findViewById(R.id.btn_second).setOnClickListener(v -> {
            FragRemoteCantFind frag = new FragRemoteCantFind();
            frag.setDataInfo(getDataFragInfo());
            // Only this entry opens the can't-find page with search enabled.
            frag.setSearchEnabled(true);
            FragmentNavigator.addFragment(getActivity(), R.id.activity_container, frag, true);
        });
    }
}
