/*
 * Shows the failure page reached when Wi-Fi setup times out. It hides the standard previous and
 * next controls and the header, and offers two text buttons instead: an alternate way to set up,
 * which goes to the device-settings step, and a retry, which goes back to the WPS step.
 * onCreateView runs initView first because bindSlots and initUtils both use the views it looks up.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;

public class FragEasyLinkFailed extends
        FragEasyLinkBackBase {
    public FragEasyLinkFailed() {
    }

    public void bindSlots() {
        // Leads to the device-settings step, which is the flow that has the user join the
        // speaker's access point.
        alternateSetupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
            }
        });
    }

    public void initUtils() {
        // Text color is opaque black (ARGB 0xff000000).
        failedText.setTextColor(0xff000000);
        updateTheme();
    }

    public void initView() {
        failedText = (TextView) rootView.findViewById(R.id.txt_dev_add_failed);
        alternateSetupButton = (TextView) rootView.findViewById(R.id.vtxt_connect);
        retryButton = (TextView) rootView.findViewById(R.id.vtxt_retry);

        setPrevTitle(rootView, ResourceUtils.getString("adddevice_Retry"));
        setNextTitle(rootView, ResourceUtils.getString("adddevice_Next"));
        String strTitle = ResourceUtils.getString("adddevice_Wi_Fi_Setup_Timeout");
        strTitle = strTitle.toUpperCase();
        setHeaderTitle(rootView, strTitle);

        failedText.setText(ResourceUtils.getString("adddevice_UH_OH_"));
        alternateSetupButton.setText(ResourceUtils.getString("adddevice_Alternate_Way_to_Setup"));
        retryButton.setText(ResourceUtils.getString("adddevice_Try_Again"));

        showPrevViewGone(rootView, false);
        showNextViewGone(rootView, false);

        // hide header
        showHeaderTitleView(rootView, false);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is inflated only once and then reused; later onCreateView calls rebind the same
        // widgets.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.frag_link_failed, null);
        }
        initView();
        bindSlots();
        initUtils();

        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    private void updateTheme() {
    }

    private View rootView = null;
    private TextView failedText = null;
    private TextView alternateSetupButton = null;
    private TextView retryButton = null;
}
