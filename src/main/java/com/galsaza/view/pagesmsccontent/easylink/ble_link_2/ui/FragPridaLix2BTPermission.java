/*
 * Shows the step asking the user to turn on Bluetooth, using the base fragment's initView,
 * bindSlots and initUtils sequence. Each time the fragment resumes it checks the adapter, and once
 * Bluetooth is on it replaces itself with the BLE device list, so returning from system settings
 * moves the flow forward. Going back closes the activity when UPnP devices are already known and
 * otherwise returns to the device search step.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.views.FragBLEList;

import config.ThemeColors;

import logging.Logger2;

import app.resources3.ResourceUtils;

public class FragPridaLix2BTPermission extends FragPridaLix2Base {
    ImageView iconImage;
    TextView info1Text;
    TextView info2Text;

    /**
     * Needs initView to have run first, since both text views are dereferenced without null
     * checks. onCreateView keeps that order.
     */
    private void updateTheme() {
        info1Text.setTextColor(ThemeColors.cardBackgroundColor);
        info2Text.setTextColor(ThemeColors.subtextColor);
    }

    @Override
    public void bindSlots() {
        super.bindSlots();
    }

    @Override
    public void initUtils() {
        super.initUtils();
        updateTheme();
    }

    @Override
    public void initView() {
        super.initView();
        info1Text = rootView.findViewById(R.id.tv_info1);
        info2Text = rootView.findViewById(R.id.tv_info2);
        iconImage = rootView.findViewById(R.id.iv_icon);

        info1Text.setText(ResourceUtils.getString("newble_003"));
        info2Text.setText(ResourceUtils.getString("newble_004"));

        showNextViewInVisible(rootView, false);
        showHeaderTitleView(rootView, true);
        showPrevViewInVisible(rootView, true);
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        // 发现设备

        UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
        if (manager.hasDevices()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated anew on every onCreateView, then set up in view, bindings, styling order before
        // the prev/next bar is bound.
        rootView = inflater.inflate(R.layout.frag_pridalix2_bt_permission, null);
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isBluetoothEnabled reloads the adapter on each call, so this check sees changes the user
        // made in settings while the fragment was paused.
        if (isBluetoothEnabled()) {
            Logger2.e("BLE-SETUP",getClassName() + " BLE Enable");
            FragBLEList fragment = new FragBLEList();
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
        }
    }
}
