/*
 * Shows the connection-failed step of the device-add flow and offers two exits: retry returns the
 * flow to the connect-network step and then empties the fragment back stack through
 * FragmentNavigator, while cancel closes the hosting activity. onCreateView reuses one cached root
 * view, looks up its widgets, hides the step's previous and next controls, then wires listeners
 * and applies theme colors. That order matters because the listeners and the colors both use the
 * widgets found first.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragDirectLinkFailed extends FragEasyLinkBackBase {
    private Resources resources = null;
    private View rootView = null;
    private TextView cancelButton;
    private View bottomBar;

    private ImageView failedImage = null;
    private TextView failedText = null;
    private TextView retryButton = null;

    /**
     * @Description: 初始化Fragment中的View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated once and kept in a field, so a later onCreateView hands back the same view
            // tree and only looks up its widgets and rebinds listeners again.
            rootView = inflater.inflate(R.layout.frag_direct_link_failed, null);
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
    }

    /**
     * @Description:添加控件事件
     */
    public void bindSlots() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the host is LinkDeviceAddActivity; any other host would throw
                // ClassCastException here.
                LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity) getActivity();
                parentActivity.goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK, false);
                FragmentNavigator.clearBackStack(FragDirectLinkFailed.this.getActivity());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null once the fragment is detached, so the check keeps a
                // late tap from throwing.
                if(getActivity() != null){
                    getActivity().finish();
                }
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    /**
     * @Description: 初始化布局视图
     */
    public void initView() {
        bottomBar = rootView.findViewById(R.id.easy_link_step_btm);
        failedImage = (ImageView) rootView.findViewById(R.id.img_failed);
        failedText = (TextView) rootView.findViewById(R.id.tvfailed);
        retryButton = (TextView) rootView.findViewById(R.id.vtxt_retry);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel_all);

        retryButton.setText(ResourceUtils.getString("adddevice_Retry"));
        cancelButton.setText(ResourceUtils.getString("adddevice_Cancel_setup"));

        // Both step arrows are hidden, leaving the retry and cancel buttons as the only way off
        // this screen.
        showPrevViewInVisible(rootView, false);
        showNextViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getString("orbitsound_connection_failed"));
    }

    /**
     * Must run after initView, since it dereferences bottomBar, cancelButton and retryButton
     * without null checks and colors the cached rootView.
     */
    private void updateTheme(){
        cancelButton.setTextColor(ThemeColors.highlightColor);
        retryButton.setTextColor(ThemeColors.menuTextColor);
        rootView.setBackgroundColor(ThemeColors.panelColor);
        bottomBar.setBackgroundColor(ThemeColors.toolbarColor);
    }
}
