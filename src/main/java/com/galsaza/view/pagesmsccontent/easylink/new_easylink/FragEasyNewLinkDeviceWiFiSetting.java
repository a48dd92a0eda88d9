/*
 * Shows the step where the user joins the phone to the device's own Wi-Fi in the system settings,
 * then waits for the device to be discovered. onResume checks the phone's connection each time the
 * user returns. Once the phone is on the device network, it reveals Next and seeds selectedDevice
 * and two static fields of LinkDeviceAddActivity from the current SSID. Next starts
 * DeviceWaitThread, which polls the discovered devices for that SSID and either moves on to the
 * network selection step or reports failure when its time runs out.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.List;

import app.resources3.ResourceUtils;

public class FragEasyNewLinkDeviceWiFiSetting extends FragEasyNewLinkBackBase {
    private View rootView = null;
    private Button settingsButton = null;
    private TextView hintTextFirst = null;
    private TextView hintTextSecond = null;

    private Resources resources = null;

    public void bindSlots() {
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings by action string; onResume reads the outcome
                // when the user comes back.
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        resources = WAApplication.instance.getResources();
        settingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        hintTextFirst = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        hintTextSecond = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_2);
        settingsButton.setText(ResourceUtils.getString("adddevice_Settings"));

        // The format fills in the SSID stored in LinkDeviceAddActivity.selectedSpeakerMode.
        String step1Text = String.format(ResourceUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), LinkDeviceAddActivity.selectedSpeakerMode.ssid);
        hintTextFirst.setText("1. " + step1Text);
        hintTextSecond.setText("2. " + ResourceUtils.getString("adddevice_Then__come_back_to_this_App_"));

        setPrevTitle(rootView, ResourceUtils.formatTitle(ResourceUtils.getString("adddevice_BACK")));
        // Next stays hidden until onResume finds the phone on the device network.
        showNextViewInVisible(rootView, false);
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
        showLoadingView(ResourceUtils.getString("adddevice_Please_wait") + "...");
        // The wait runs on its own thread, and the loading view stays until it finds the device or
        // gives up.
        new DeviceWaitThread().start();
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_DEVICE_CONFIG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_link_dev_wifi_setting, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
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
        // Runs on every return to the screen, so the buttons follow the phone's current
        // connection.
        if (NetworkUtils3.isConnectedToDeviceAp()) {
            showNextViewGone(rootView, true);
            setNextTitle(rootView, ResourceUtils.getString("adddevice_NEXT"));
            settingsButton.setVisibility(View.INVISIBLE);
            // A fresh DeviceItem replaces any earlier selection. Its IP is the phone's gateway
            // address, and both names are the current SSID with quotes removed.
            WAApplication.instance.selectedDevice = new DeviceItem();
            WAApplication.instance.selectedDevice.IP = NetworkUtils2.getGatewayIp(getActivity());
            String ssid = WAApplication.stripQuotes(NetworkUtils3.getWifiInfo().getSSID());
            WAApplication.instance.selectedDevice.ssidName = ssid;
            WAApplication.instance.selectedDevice.Name = ssid;
            // Both statics hold the SSID, and DeviceWaitThread matches discovered devices against
            // savedPassword.
            LinkDeviceAddActivity.savedPassword = ssid;
            LinkDeviceAddActivity.savedSsid = ssid;
        } else {
            showNextViewInVisible(rootView, false);
            settingsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isTranslateHeaderMenuEnabled() {
        return false;
    }

    public void updateTheme() {
    }

    class DeviceWaitThread extends Thread {
        boolean finished = false;
        /**
         * The 15 second budget is spent 2 seconds per loop. Checks run at 2, 4, and so on up to 14
         * seconds, as the remainder falls from 13000 to 1000. At 16 seconds the remainder is
         * -1000, so the failure tip is shown.
         */
        int remainingMillis = 15000;
        int pollIntervalMillis = 2000;

        @Override
        public void run() {
            super.run();
            while (!finished) {
                try {
                    Thread.sleep(pollIntervalMillis);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the time is still deducted and polling goes
                    // on.
                    e.printStackTrace();
                }
                remainingMillis -= pollIntervalMillis;
                if (remainingMillis > 0) {
                    List<DeviceItem> deviceList = UpnpDeviceManager.getInstance().getDeviceItems();
                    for (DeviceItem item : deviceList) {
                        String ssid = WAApplication.stripQuotes(item.ssidName);
                        if (ssid.equals(LinkDeviceAddActivity.savedPassword)) {
                            WAApplication.instance.selectedDevice = item;
                            // Gives this worker thread a Looper for the UI calls that follow.
                            // Because quitSafely is called before loop, loop runs only the
                            // messages already due and then returns, so the thread can end.
                            Looper.prepare();
                            dismissLoadingView();
                            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_SET_CONNECT_NETWORK);
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                            finished = true;
                            return;
                        }
                    }
                } else {
                    finished = true;
                    dismissLoadingView();
                    String message = ResourceUtils.getString("adddevice_Fail");
                    WAApplication.instance.showDialogTip(getActivity(), true, message);
                    return;
                }
            }
        }
    }
}
