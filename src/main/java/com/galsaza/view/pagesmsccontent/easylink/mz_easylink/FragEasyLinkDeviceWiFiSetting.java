/*
 * Guides the user to join the speaker's own Wi-Fi access point through the system Wi-Fi settings,
 * then confirms that the speaker can be found over UPnP. Each time the fragment resumes, it checks
 * whether the phone is on the device access point. If so, it reveals Next, hides the settings
 * button and builds a fresh selected device from the gateway IP and the SSID. Next shows a loading
 * view and starts a background thread that polls the UPnP device list for a device with that SSID.
 * A match moves the activity to the network-connect step; a timeout shows an offline tip.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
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

import java.util.Iterator;
import java.util.List;

import logging.Logger2;

import app.resources3.ResourceUtils;

public class FragEasyLinkDeviceWiFiSetting extends FragEasyLinkBackBase {

    TextView returnHintText;
    TextView wifiHintText;

    private View rootView = null;
    /**
     * Found in initView; bindSlots and onResume dereference it, so initView has to run before
     * either of them.
     */
    private Button wifiSettingsButton = null;

    public FragEasyLinkDeviceWiFiSetting() {
    }

    public void bindSlots() {
        wifiSettingsButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        wifiSettingsButton = (Button)rootView.findViewById(R.id.btn_dev_wifi_setting);
        if (wifiSettingsButton != null) {
            wifiSettingsButton.setText(ResourceUtils.getString("adddevice_Settings"));
        }
        wifiHintText = (TextView)rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        returnHintText = (TextView)rootView.findViewById(R.id.txt_dev_setting_wifi_2);
        if (returnHintText != null)
            returnHintText.setText(ResourceUtils.getString("adddevice_Then__come_back_to_this_App_"));
        if (wifiHintText != null) {
            String s0 = ResourceUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");
            s0 = String.format(s0, ResourceUtils.getString("Device_name_header"));
            wifiHintText.setText(s0);
        }
        setPrevTitle(rootView, ResourceUtils.getString("adddevice_BACK"));
        // Next stays hidden until onResume sees that the phone is on the device access point.
        showNextViewInVisible(rootView, false);
    }

    @Override
    public void onClickNext() {
        super.onClickNext();

        // The loading view stays up until the waiter thread dismisses it, on either a match or a
        // timeout.
        showLoadingView();

        // inside next, check if speaker is online
        SpeakerOnlineWaiter waiter = new SpeakerOnlineWaiter();
        waiter.start();
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_FAILED);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is inflated only once and then reused, but initView, bindSlots and initUtils
        // run again on every onCreateView.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.frag_link_dev_wifi_setting, null);
        }
        initView();
        bindSlots();
        initUtils();

        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    public void onResume() {
        super.onResume();
        // check whether the currently connected ap is a device ap
        if (NetworkUtils3.isConnectedToDeviceAp()) {
            showNextViewGone(rootView, true);
            setNextTitle(rootView, ResourceUtils.getString("adddevice_NEXT"));
            wifiSettingsButton.setVisibility(View.INVISIBLE);

            // Each resume on the device access point replaces any earlier selection with a new
            // item.
            WAApplication.instance.selectedDevice = new DeviceItem();
            // The gateway of the device's access point is stored as the device IP.
            String devicezIP = NetworkUtils2.getGatewayIp(getActivity());
            WAApplication.instance.selectedDevice.IP = devicezIP;
            String ssid = NetworkUtils3.getWifiInfo().getSSID();
            ssid = WAApplication.stripQuotes(ssid);
            WAApplication.instance.selectedDevice.ssidName = ssid;
            WAApplication.instance.selectedDevice.Name = ssid;

            // Both static fields get the SSID; the waiter thread matches devices against
            // savedSsid.
            LinkDeviceAddActivity.savedSsid = LinkDeviceAddActivity.savedPassword = ssid;
            Logger2.error("MUZO-UI", "device wifisetting ssid name " + ssid);
        }
        else {
            showNextViewInVisible(rootView, false);
            wifiSettingsButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateTheme() {
    }
    protected boolean isTranslateHeaderMenuEnabled() { return false; }

    /**
     * Polls every 2000 ms within a 15000 ms budget, decrementing before each check. The remaining
     * time goes 13000, 11000 and so on down to 1000, which gives seven polls; the eighth decrement
     * reaches -1000 and takes the offline branch, about 16 s after Next.
     */
    class SpeakerOnlineWaiter extends Thread {
        boolean running = false;
        int remainingTimeoutMs = 15000;
        int pollIntervalMs = 2000;

        @Override
        public void run() {
            super.run();
            while (!running) {
                try {
                    Thread.sleep(pollIntervalMs);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The budget shrinks even when the sleep was interrupted, so the thread always
                // ends.
                remainingTimeoutMs -= pollIntervalMs;

                if (remainingTimeoutMs > 0) {
                    List<DeviceItem> items = UpnpDeviceManager.getInstance().getDeviceItems();
                    Iterator<DeviceItem> it = items.iterator();
                    while (it.hasNext()) {
                        DeviceItem item = it.next();
                        if (WAApplication.stripQuotes(item.ssidName).equals(LinkDeviceAddActivity.savedSsid)) {
                            WAApplication.instance.selectedDevice = item;
                            // If the fragment is detached, the thread ends without changing the
                            // step.
                            if (getActivity() == null)
                                return;
                            // Gives this worker thread a Looper for the UI calls that follow.
                            // Quitting it before loop() lets loop() return instead of blocking, so
                            // the thread reaches running and break.
                            Looper.prepare();
                            dismissLoadingView();
                            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK);
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                            running = true;
                            break;
                        }
                    }
                }
                else {
                    running = true;
                    dismissLoadingView();
                    String message = ResourceUtils.getString("Speaker is offline,configure failure");
                    WAApplication.instance.showDialogTip(getActivity(), true, message);
                    Logger2.error("MUZO-UI", "speaker is offline");
                    break;
                }
            }
        }
    }
}
