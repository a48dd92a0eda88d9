/*
 * Shows one page of the first-run guide: an image and a title chosen by a 1-based position, plus a
 * start button that is visible only outside positions 1 to 3. Tapping start records that the guide
 * was seen and finishes the host activity. If the device manager reports no devices, it then opens
 * the device-adding screen with a LinkLoader extra saying whether a usable network was found. The
 * position given through setPosition survives recreation through the saved instance state.
 */
package com.galsaza.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.NetworkUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import app.resources3.ResourceUtils;

public class GuidePager extends Fragment {


    // 启动按钮
    private TextView startButton;

    private View rootView;
    /**
     * Defaults to 1. Positions 1 to 3 select their own content, and every other value falls
     * through to the fourth page.
     */
    private int position = 1;
    private ImageView contentImage;
    private TextView titleText;


    private void bindListeners() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将引导页状态更改为 true
                AppFirstTimeSessions.saveGuideStatus(true);
                enterApp();
            }
        });
    }

    private void enterApp() {

        // The host is finished before the new screen starts, so leaving that screen does not
        // return to the guide.
        if (getActivity() != null) {
            getActivity().finish();
        }

        // With at least one known device, the guide just closes and no setup screen opens.
        if (UpnpDeviceManager.getInstance().hasDevices()) {
            return;
        }

        Intent intent = new Intent(this.getActivity(), LinkDeviceAddActivity.class);

        boolean isWifi = NetworkUtils.isWifiConnected();
        boolean isWifi2 = NetworkUtils3.isWifiOrEthernetConnected();
        Logger2.debug(
                "UI",
                "Splash2Activity:initView:networkType=" + WiFiUtils.getNetworkType() + ", wifiConnected=" + isWifi + ",wifi2Connected=" + isWifi2);
        boolean isWifiConnected = isWifi;
        boolean linkLoadBoo = isWifiConnected;
        // With wifi2Enabled, either check counts as connected. For example, isWifi false and
        // isWifi2 true gives true and the extra "home oncreated".
        if (AppConfig.wifi2Enabled) {
            isWifiConnected = isWifi || isWifi2;
            linkLoadBoo = isWifiConnected;
        }

        if (!isWifiConnected) {

            // This is consulted only when no Wi-Fi was found. If direct links are enabled and
            // mobile data is connected, linkLoadBoo becomes true even though isWifiConnected stays
            // false.
            if (AppConfig.directLinkEnabled) {
                boolean isWifi_mobile = NetworkUtils3.isMobileDataConnected();
                boolean isMobile = NetworkUtils3.isMobileDataConnected();
                NetworkUtils3.isAnyNetworkConnected();
                // Both mobile-data flags come from the same call, so they must both be true for
                // the log to report connected and for linkLoadBoo to be set.
                String url = isWifi_mobile && isMobile ? "连接" : "未连接";
                Logger2.warn(
                        "DIRECT-LINK", "移动网络状态:" + url);
                if (isWifi_mobile && isMobile) {
                    linkLoadBoo = true;
                }
            }
        }

        // LinkLoader is "home oncreated" when Wi-Fi, or mobile data under direct links, qualified,
        // and "no wifi" otherwise.
        if (linkLoadBoo) {
            intent.putExtra("LinkLoader", "home oncreated");
        } else {
            intent.putExtra("LinkLoader", "no wifi");
        }

        startActivity(intent);

    }




    private void initView() {
        startButton = (TextView) rootView.findViewById(R.id.btn_start);
        contentImage = (ImageView) rootView.findViewById(R.id.guide_content);
        titleText = (TextView) rootView.findViewById(R.id.guide_title);

        startButton.setText(ResourceUtils.getString("newadddevice_Let_s_start__"));
        startButton.setTextColor(ThemeColors.accentColor);

        String strTitle = "";
        Drawable drawContent = null;
        if (position == 1) {
            drawContent = ResourceUtils.getDrawable(WAApplication.instance, 0, "img_guide1");
            strTitle = ResourceUtils.getString("newadddevice_All_your_content_in_one_App");
            startButton.setVisibility(View.INVISIBLE);
        } else if (position == 2) {
            drawContent = ResourceUtils.getDrawable(WAApplication.instance, 0, "img_guide2");
            strTitle = ResourceUtils.getString("newadddevice_Multi_room_audio_or_Stereo_pairing");
            startButton.setVisibility(View.INVISIBLE);
        } else if (position == 3) {
            drawContent = ResourceUtils.getDrawable(WAApplication.instance, 0, "img_guide3");
            strTitle = ResourceUtils.getString("newadddevice_Work_with_voice");
            startButton.setVisibility(View.INVISIBLE);
        } else {
            drawContent = ResourceUtils.getDrawable(WAApplication.instance, 0, "img_guide4");
            strTitle = ResourceUtils.getString("newadddevice_Automate_your_listening_experience");
            // Only the last page shows the start button. The other pages make it INVISIBLE, which
            // keeps its space in the layout.
            startButton.setVisibility(View.VISIBLE);
        }
        if (contentImage != null) {
            contentImage.setImageDrawable(drawContent);
        }
        if (titleText != null) {
            titleText.setText(strTitle);
        }

    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because a recreated fragment starts again at the default position 1; onCreateView
        // reads the value back before building the view.
        outState.putInt("position", position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position", position);
        }
        rootView = inflater.inflate(R.layout.frag_guide_pager, container, false);
        initView();
        bindListeners();
        return rootView;
    }
}
