/*
 * Walks the user through joining the device's own Wi-Fi, then waits for the configured speaker to
 * appear on the network. onCreateView inflates the layout once and reuses it, then calls initView,
 * bindSlots and bindSlots4StepPrevNext. On each resume, when NetworkUtils3.isConnectedToDeviceAp()
 * is true, it builds a fresh DeviceItem in WAApplication.instance.selectedDevice from the gateway
 * IP and the current SSID, stores that SSID in LinkDeviceAddActivity.savedSsid and reveals the
 * prev/next controls. Next starts DeviceConnectWaiter, which polls UpnpDeviceManager for a device
 * whose SSID matches savedSsid until it finds one or runs out of time, and Prev returns to the
 * device-config step.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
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
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.List;

import app.resources3.ResourceUtils;

public class FragEasyLinkDeviceWiFiSetting_Telefunken extends FragEasyLinkBackBase {
    private View gpsLayout;
    TextView instructionText;
    TextView thenComeBackText;

    private View rootView = null;
    private Button wifiSettingsButton = null;
    private Button gpsSettingsButton = null;
    private TextView gpsHintView = null;

    /**
     * The GPS prompt is hidden when checkInstallPermission returns true. INVISIBLE keeps its space
     * in the layout. onResume ignores the returned flag.
     */
    private boolean updateGpsLayoutVisibility() {
        boolean installed = checkInstallPermission(getActivity());
        if (installed) {
            gpsLayout.setVisibility(View.INVISIBLE);
        } else {
            gpsLayout.setVisibility(View.VISIBLE);
        }

        return installed;
    }

    /**
     * findViewById returns null when an id is absent from the inflated layout, so the GPS button
     * is bound only if the layout has one, while the Wi-Fi button is assumed present.
     */
    public void bindSlots() {
        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        if (gpsSettingsButton != null) {
            gpsSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected boolean isTranslateHeaderMenuEnabled() {
        return false;
    }

    public void initView() {
        wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        instructionText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        thenComeBackText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_2);

        thenComeBackText.setText(ResourceUtils.getString("adddevice_Then__come_back_to_this_App_"));
        
        // String.format puts the Device_name_header string into the instruction text's format
        // placeholder.
        String text = String.format(ResourceUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"),
                ResourceUtils.getString("Device_name_header"));
        
        instructionText.setText(text);


        gpsLayout = rootView.findViewById(R.id.rl_gps);
        gpsSettingsButton = (Button) rootView.findViewById(R.id.btn_gps);
        gpsHintView = (TextView) rootView.findViewById(R.id.tv_gps_hint);

        if (gpsHintView != null) {
            gpsHintView.setText(ResourceUtils.getString("adddevice_Please_turn_on_GPS_in_your_phone_settings_first__then_return_to_this_app_"));
        }

        // Prev and next stay hidden until onResume sees the phone on the device access point.
        showPrevViewInVisible(rootView, false);
        showNextViewInVisible(rootView, false);
    }


    public void initUtils() {


    }

    @Override
    public void onClickNext() {
        super.onClickNext();

        // The loading view shown here is dismissed by DeviceConnectWaiter on both the timeout and
        // the found path.
        showLoadingView();

        DeviceConnectWaiter waiter = new DeviceConnectWaiter();
        waiter.start();
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();

        ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_DEVICE_CONFIG);
    }


    /**
     * Polls off the UI thread so the sleeps don't block the screen. Each pass sleeps
     * pollIntervalMs, charges it against remainingMs, then scans the device list.
     */
    class DeviceConnectWaiter extends Thread {

        /**
         * Set to true on timeout or on a match, which ends the do-while.
         */
        boolean running = false;

        int remainingMs = 15*1000;
        int pollIntervalMs = 2000;

        @Override
        public void run() {
            super.run();

            do {

                try {
                    Thread.sleep(pollIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Starting from 15000 with steps of 2000, the value falls 13000, 11000 … 1000, so
                // the list is checked seven times and the eighth pass, at -1000, reports failure
                // after about 16 seconds.
                remainingMs -= pollIntervalMs;
                if (remainingMs <= 0) {

                    running = true;

                    dismissLoadingView();
                    String message = ResourceUtils.getString("Speaker is offline,configure failure");
                    WAApplication.instance.showDialogTip(getActivity(), true, message);
                    break;
                }
                // check whether the configured device has shown up in the device list
                List<DeviceItem> deviceItemList = UpnpDeviceManager.getInstance().getDeviceItems();
                for(DeviceItem deviceItem : deviceItemList) {
                    // SSIDs are compared without quotes on both sides, since onResume also stores
                    // savedSsid after stripQuotes.
                    String ssid = WAApplication.stripQuotes(deviceItem.ssidName);

                    if (ssid.equals(LinkDeviceAddActivity.savedSsid)) {
                        // The matched device replaces the placeholder DeviceItem built in
                        // onResume.
                        WAApplication.instance.selectedDevice = deviceItem;

                        // the fragment is no longer attached, get out
                        if (getActivity() == null) {
                            return;
                        }
                        Looper.prepare();
                        dismissLoadingView();
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK);
                        Looper.myLooper().quitSafely();
                        Looper.loop();

                        running = true;
                        break;
                    }
                }
            } while(!running);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across view recreation. A View can have only one parent, so it is
        // detached from the old container before being returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_dev_wifi_setting_telefunken, null);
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

        updateGpsLayoutVisibility();

        // On the device AP, Next is renamed and shown, and the Wi-Fi settings button is hidden
        // because the user is already connected.
        if (NetworkUtils3.isConnectedToDeviceAp()) {
            showNextViewGone(rootView, true);
            setNextTitle(rootView, ResourceUtils.getString("adddevice_Next"));
            wifiSettingsButton.setVisibility(View.INVISIBLE);

            showPrevViewInVisible(rootView, true);
            showNextViewInVisible(rootView, true);

            WAApplication.instance.selectedDevice = new DeviceItem();
            String gateway = NetworkUtils2.getGatewayIp(getActivity());
            // The gateway address of the current network is used as the device's IP.
            WAApplication.instance.selectedDevice.IP = gateway;

            WifiInfo wifiInfo = NetworkUtils3.getWifiInfo();
            String ssid = WAApplication.stripQuotes(wifiInfo.getSSID());
            WAApplication.instance.selectedDevice.ssidName = ssid;
            WAApplication.instance.selectedDevice.Name = ssid;

            // This is the value DeviceConnectWaiter looks for among discovered devices after Next.
            LinkDeviceAddActivity.savedSsid = ssid;
            LinkDeviceAddActivity.savedPassword = ssid;

        } else {
            // When not on the device AP, Next is hidden and the user is offered the system Wi-Fi
            // settings instead.
            showNextViewInVisible(rootView, false);
            wifiSettingsButton.setVisibility(View.VISIBLE);

        }
    }
}
