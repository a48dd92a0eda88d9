/*
 * Failure screen of the device-linking flow: it shows the name of the Wi-Fi network the phone is
 * on now, labels the two buttons "retry" and "next", and puts a refresh icon on the retry button.
 * Retry returns to the password step and next moves on to the device-settings step. onCreateView
 * reuses one cached root view, runs initView, bindSlots and initUtils on it, then lets the base
 * class wire the prev/next buttons.
 */
package com.galsaza.view.pagesmsccontent.doss;

import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import logging.Logger2;

import app.resources3.ResourceUtils;

public class FragEasyLinkFailed_Doss extends FragEasyLinkBackBase {
    /**
     * Cached across onCreateView calls so the layout is inflated once and reused each time the
     * fragment's view is created again.
     */
    private View rootView = null;
    private TextView wifiNameView = null;
    private String ssid = "";

    private void updateTheme() {
    }

    public void bindSlots() {
    }

    /**
     * 初始化页面类，如果一些类变量或字段在这里设定
     */
    public void initUtils() {
        updateTheme();;
    }


    /**
     * 初始化页面上的UI控件，如果不是直接从资源文件产生的VIEW，需要手动设置大小什么的
     */
    public void initView() {
        // Reset first so a network name read on an earlier view creation is not shown when no
        // Wi-Fi info is available now.
        ssid = null;
        WifiInfo currWifi = NetworkUtils3.getWifiInfo();
        if (currWifi != null) {
            ssid = currWifi.getSSID();
        }
        wifiNameView = ((TextView) rootView.findViewById(R.id.txt_dev_wifiname));
        if (ssid != null) {
            String newSSID = WAApplication.stripQuotes(ssid);
            Logger2.e("MUZO-UI", "easylink failed,  currWiFiSSID = " + newSSID);
            wifiNameView.setText(String.format("%s", new Object[]{newSSID}));
            wifiNameView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
            // when there is no network name.
            wifiNameView.setVisibility(View.INVISIBLE);
        }

        // Both button titles are upper-cased copies of the resource strings.
        setPrevTitle(rootView, ResourceUtils.getString("adddevice_Retry").toUpperCase());
        setNextTitle(rootView, ResourceUtils.getString("adddevice_NEXT").toUpperCase());
        showNextViewInVisible(rootView, true);

        Button btn = (Button) rootView.findViewById(R.id.veasy_link_prev);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_easy_link_refresh);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the icon is sized
        // to its minimum width and height and placed left of the retry text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        btn.setCompoundDrawables(drawable, null, null, null);

    }

    /**
     * 点击下一步按钮
     */
    @Override
    public void onClickNext() {
        // The base class handles the click first, then the activity switches to the settings step.
        super.onClickNext();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
    }

    /**
     * 点击上一步按钮
     */
    @Override
    public void onClickPrev() {
        super.onClickPrev();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with no parent, so the container's layout params are not applied here; the
            // caller attaches the returned view.
            rootView = inflater.inflate(R.layout.frag_link_failed_doss, null);
        } else {
            // A view can have only one parent, and adding one that still has a parent throws
            // IllegalStateException, so the reused view is detached first.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        // initView looks up children of rootView, so it must run after rootView is set above.
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

}
