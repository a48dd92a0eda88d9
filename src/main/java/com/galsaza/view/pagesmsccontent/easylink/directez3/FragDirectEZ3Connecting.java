/*
 * The connecting page of the direct link flow: it sends the chosen access point to the selected
 * device, then polls that device and routes to the success, failure or change-network page.
 * initView takes targetDevice from WAApplication.instance.selectedDevice and calls connectAp. A
 * successful request starts WifiStatusThread, which runs off the main thread and posts every
 * navigation through uiHandler. The poller and the result handlers read static fields shared with
 * LinkDeviceAddActivity. onResume restarts polling after the user returns from
 * FragDirectEZ3AnotherNetwork.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.galsaza.AudioPro.R;
import com.galsaza.action.ApConnectAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import app.analytics.TrackReporter;
import app.net.retry.ResponseCallback;
import app.resources3.ViewUtils;
import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

import logging.Logger2;

public class FragDirectEZ3Connecting extends FragDirectLinkBase {
    private View rootView = null;
    private TextView connectingText;
    private TextView label1;
    private TextView label2;
    TextView tipText;

    /**
     * A main-looper handler used here only through post, so all failure and result navigation runs
     * on the UI thread. Its handleMessage adds nothing.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };


    /**
     * Set in initView from the application's selected device. Later steps dereference it, which is
     * why connecting is skipped when it is null.
     */
    DeviceItem targetDevice = null;
    /**
     * Both places that start a poller first check this field for null, so this fragment keeps at
     * most one referenced poller.
     */
    WifiStatusThread wifiStatusThread = null;

    private void startConnect() {
        if (getActivity() == null)
            return;
        // The activity's wifiName is passed as the pwd argument of connectAp.
        connectAp(LinkDeviceAddActivity.selectedApScanItem, ((LinkDeviceAddActivity) getActivity()).wifiName);
    }

    private void connectAp(ApScanItem scanItem, String pwd) {
        // The decoded SSID is only logged; the ApScanItem itself is what goes to ApConnectAction.
        final String tartgetSSID = ByteStringUtils.decodeHexString(scanItem.SSID);
        Logger2.e("DIRECT-LINK", getClassName() + " connectAp--- deviceName " + targetDevice.Name + ", tartgetSSID = " + tartgetSSID);
        ApConnectAction.connectAp(targetDevice, scanItem, pwd, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                Logger2.e("DIRECT-LINK", getClassName() + " ApcliConfigAction connectAp onSuccess");
                // Polling starts only after the device accepts the request, so a failed request
                // never starts a poller.
                if (wifiStatusThread == null) {
                    wifiStatusThread = new WifiStatusThread();
                    wifiStatusThread.start();
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                Logger2.e("DIRECT-LINK", getClassName() + " ApcliConfigAction connectAp onFailure: " + error.getLocalizedMessage());
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When fastLinkEnabled is false, a failed request leads nowhere and the
                        // page keeps showing the connecting text.
                        if (AppConfig.fastLinkEnabled) {
                            LinkDeviceAddActivity.linkInProgress = false;
                            showConnectFailed();
                        }
                    }
                });
            }
        });
    }

    private void startWifiStatusIfNeeded() {
        // Consumes the flag set by FragDirectEZ3AnotherNetwork, so each return from the Wi-Fi
        // change starts polling once. A poller still referenced by wifiStatusThread is not
        // replaced.
        if (LinkDeviceAddActivity.hasWifiConnected) {
            LinkDeviceAddActivity.hasWifiConnected = false;
            if (wifiStatusThread == null) {
                wifiStatusThread = new WifiStatusThread();
                wifiStatusThread.start();
            }
        }
    }

    // Polls until the device reports an internet connection or the timeout passes.
    class WifiStatusThread extends Thread {
        /**
         * Counted from the first poll, not from the thread start. The 3 s initial sleep and the
         * first 3 s loop sleep pass before startConnectingTime is set, and checks then come about
         * every 3 s. So the failure page appears on the first check after 90000 ms, roughly 96 s
         * or more after the thread starts.
         */
        final int timeoutMs = 90000;
        private volatile boolean running = true;

        public void setRunning(boolean run) {
            this.running = run;
        }

        @Override
        public void run() {
            // The thread exits quietly without a selected access point, because showConnectFailed
            // and showConnectResult both decode its SSID.
            if (LinkDeviceAddActivity.selectedApScanItem == null) {
                Logger2.e("DIRECT-LINK", getClassName() + "WifiStatusThreadX  LinkDeviceAddActivity.apScanItem == null,  return.");
                return;
            }

            WAApplication.resetAllServices();

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            long startConnectingTime = -1;
            while (running) {

                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // startConnectingTime is -1 on the first pass, so the timeout can fire only from
                // the second pass on.
                if (startConnectingTime > 0
                        && System.currentTimeMillis() - startConnectingTime > timeoutMs) {
                    // If the fragment has detached, the thread ends without showing the failure
                    // page.
                    if (getActivity() == null) {
                        return;
                    }
                    running = false;
                    Logger2.e("DIRECT-LINK", getClassName() + "WifiStatusThreadX    timeout " + timeoutMs + "s finished");
                    showConnectFailed();
                    return;
                }

                // The phone's SSID is only logged here. Success depends on the device's reported
                // status, not on the phone's network.
                String phoneSSID = WAApplication.stripQuotes(NetworkUtils3.getSsid());
                if (startConnectingTime < 0) {
                    startConnectingTime = System.currentTimeMillis();
                }

                long time = System.currentTimeMillis() - startConnectingTime;
                Logger2.e("DIRECT-LINK", getClassName() + "WifiStatusThreadX  connected to wifi: " + phoneSSID
                        + "  pass " + (time) + "ms. Find: " + targetDevice.ssidName);

                // Until UpnpDeviceManager knows a device with this uuid, each pass just sleeps and
                // tries again.
                DeviceItem device = UpnpDeviceManager.getInstance().getDeviceItemByUuid(targetDevice.uuid);
                if (device == null) {
                    continue;
                }

                int netstat = device.devStatus.netstat;

                Logger2.e("DIRECT-LINK", getClassName() + "WifiStatusThreadX  --- netstat: " + netstat + " ip: " + device.IP);

                // Any netstat other than 2 asks the device for fresh properties and polls again.
                // The reply comes through the callback and is written onto this device object.
                if (netstat != 2) {
                    Logger2.e("DIRECT-LINK", getClassName() + "WifiStatusThreadX  --- device online success: " + device.ssidName + " has not connected to internet");
                    retryRequestDeviceProperty(device);
                    continue;
                }


                if (getActivity() == null) {
                    return;
                }

                Logger2.e("DIRECT-LINK", getClassName() + "WifiStatusThreadX  --- device online success: " + device.ssidName + " netstat: " + netstat + "   ip:" + device.IP);

                // The found device is stored in both the application and the activity before the
                // result page is chosen.
                WAApplication.instance.selectedDevice = device;
                ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(device);
                // Clearing running and breaking ends the thread once the result has been posted to
                // the UI thread.
                running = false;
                showConnectResult(device);
                break;
            }
            Logger2.e("DIRECT-LINK", getClassName() + "WifiStatusThreadX  --- finished");
        }
    }


    private void retryRequestDeviceProperty(final DeviceItem device) {

        // On success, device.devStatus is replaced so that a later netstat check can see the new
        // property. Failures are only logged.
        DeviceSettingAction.refreshDeviceProperty(device, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onSuccess(String devId, DeviceProperty property) {
                Logger2.e("DIRECT-LINK", getClassName() + "WifiStatusThreadX  --- requestDeviceProperty onSuccess netstat:" + property.netstat);
                device.devStatus = property;
            }

            @Override
            public void onFailure(Throwable error) {
                Logger2.e("DIRECT-LINK", getClassName() + "WifiStatusThreadX  --- requestDeviceProperty onFailed: " + error.getLocalizedMessage());
            }
        });
    }


    private void showConnectFailed() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Flag 0 is reported before the detach check, so it is sent even when no page
                // change follows.
                TrackReporter.getInstance().checkFlag(targetDevice.uuid, 0);
                if (getActivity() == null) {
                    return;
                }
                ApScanItem apScanItem = LinkDeviceAddActivity.selectedApScanItem;
                String currSSID = WAApplication.stripQuotes(NetworkUtils3.getSsid());
                String tartgetSSID = ByteStringUtils.decodeHexString(apScanItem.SSID);
                // Equality decides the next page. If the phone is not on the target network,
                // FragDirectEZ3AnotherNetwork is shown; it pops itself after the switch and sets
                // hasWifiConnected so polling restarts. If the phone is on the target network, the
                // activity moves to the connect-failed step.
                boolean onTargetNetwork = tartgetSSID.equals(currSSID);
                if (!onTargetNetwork) {
                    FragDirectEZ3AnotherNetwork fragment = new FragDirectEZ3AnotherNetwork();
                    ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragment,true);
                } else {
                    ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECT_FAILED);
                }
            }
        });
    }

    private void showConnectResult(final DeviceItem device) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || !(getActivity() instanceof LinkDeviceAddActivity)) {
                    return;
                }

                // Both SSIDs are hex-decoded, and success means the target contains the device's
                // SSID. For example, target "Home" with device "Home" goes to the success step and
                // reports 1; device "Work" goes to the failed step and reports 0.
                String selectedSSID = ByteStringUtils.decodeHexString(device.devStatus.essid);
                String targetSSID = ByteStringUtils.decodeHexString(LinkDeviceAddActivity.selectedApScanItem.SSID);

                if (targetSSID.contains(selectedSSID)) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_SUCCESS);
                    TrackReporter.getInstance().checkFlag(targetDevice.uuid, 1);
                } else {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECT_FAILED);
                    TrackReporter.getInstance().checkFlag(targetDevice.uuid, 0);
                }
            }
        });
    }

    private void applyFonts() {
        // The bold font is applied to the tip, connecting and label1 texts only when fontsEnabled
        // is set.
        if(AppConfig.fontsEnabled) {
            FontManager.getInstance().applyFont(tipText, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(connectingText, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(label1, FontConfig.getInstance().getBoldFont());
        }
    }

    private void updateTheme() {
        if (connectingText != null) {
            connectingText.setTextColor(ThemeColors.cardBackgroundColor);
        }

        if (label1 != null) {
            label1.setTextColor(ThemeColors.subtextColor);
        }

        applyStepTheme(rootView);
    }

    public void bindSlots() {
    }

    public void initUtils() {
        applyFonts();
        updateTheme();
    }

    public void initView() {
        connectingText = (TextView) rootView.findViewById(R.id.txt_connecting);
        label1 = (TextView) rootView.findViewById(R.id.txt_label1);
        tipText = (TextView) rootView.findViewById(R.id.tv_label0);
        if (tipText != null) {
            tipText.setText(ResourceUtils.getStringValue("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        }
        label2 = (TextView) rootView.findViewById(R.id.txt_label2);

        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getStringValue("adddevice_CONNECTING"));

        ViewUtils.setAnimatedText(connectingText, ResourceUtils.getStringValue("adddevice_Connecting___"), Typeface.NORMAL);
        label1.setText(ResourceUtils.getStringValue("adddevice_Please_wait__it_might_take_a_minute_"));
        ApScanItem selectedApScanItem = LinkDeviceAddActivity.selectedApScanItem;
        String ssid = "";
        if (selectedApScanItem != null) {
            ssid = ByteStringUtils.decodeHexString(selectedApScanItem.SSID);
        }

        String str = ResourceUtils.getStringValue(ResourceUtils.getStringValue("adddevice_The_speaker_is_connecting_to_network_________"));
        str = String.format(str, ssid);


        int index = str.indexOf(ssid);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeColors.highlightColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

            }
        };

        SpannableString spanStr = new SpannableString(str);
        // As on the change-network page, the SSID is highlighted only when indexOf finds it past
        // position 0.
        if(index > 0) {
            spanStr.setSpan(clickableSpan,
                    index,
                    index + ssid.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        label2.setText(spanStr);
        label2.setHighlightColor(Color.TRANSPARENT);
        label2.setMovementMethod(LinkMovementMethod.getInstance());

        targetDevice = WAApplication.instance.selectedDevice;
        // Without a selected device, nothing is sent and no poller starts, but the page still
        // shows its connecting texts.
        if (targetDevice == null) return;
        startConnect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Views, theming and the connect request are set up only on the first inflate, so a
        // recreated view does not send the access point again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez3_connecting, null);
            initView();
            bindSlots();
            initUtils();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The screen is kept on only while this page is resumed; onResume adds the flag back.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startWifiStatusIfNeeded();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.e("DIRECT-LINK", getClassName() + "onDestroyView");
        // The poller is stopped with the view unless keepWifiMonitor is set. setRunning(false)
        // takes effect at the next loop check, after up to one 3 s sleep.
        if (!AppConfig.keepWifiMonitor && wifiStatusThread != null) {
            wifiStatusThread.setRunning(false);
            wifiStatusThread = null;
        }
    }
}
