/*
 * Shows a looping connection animation while a background thread waits for the selected device to
 * come online over Wi-Fi. It then moves the hosting add-device flow to its success or failure
 * step. onCreateView calls initView, which starts the animation and, at most once per view, the
 * polling thread; onDestroyView stops and forgets that thread. Every 2.5 seconds the thread reads
 * the device's netstat from UpnpDeviceManager and asks DeviceSettingAction to refresh that status
 * for the next pass. Step changes are posted to a main-looper handler so they run on the main
 * thread rather than on the polling thread.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

import logging.Logger2;

import app.resources3.ResourceUtils;

public class FragFabriqDirectResearch extends FragDirectLinkBase {

    private View rootView = null;

    private ImageView imageView1 = null;
    private ImageView imageView2 = null;

    private TextView hintText1 = null;
    private TextView hintText2 = null;

    Resources resources = WAApplication.instance.getResources();

    private Activity activity;

    /**
     * Bound to the main looper, so runnables posted from WifiStatusThread run on the UI thread;
     * handleMessage adds nothing to the default behaviour.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * Snapshot of WAApplication.instance.selectedDevice taken by startConnectAnimation; the
     * polling thread looks up its uuid on each pass.
     */
    DeviceItem device = null;

    /**
     * Non-null while a polling thread belongs to the current view; startStatusThread and
     * onDestroyView use it as the guard against starting a second thread.
     */
    WifiStatusThread statusThread = null;



    private void startConnectAnimation() {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        device = deviceItem;
        // With no selected device, neither the animation nor the polling starts, and nothing on
        // this page moves the flow on.
        if (deviceItem == null) return;

        AnimationDrawable anim = (AnimationDrawable) imageView1.getDrawable();
        if (anim != null) {
            // setOneShot(false) makes the frame animation loop instead of stopping on its last
            // frame.
            anim.setOneShot(false);
            anim.start();
        }


        startStatusThread();
    }

    private void notifyConnectSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable runs later on the main thread, when the fragment may already be
                // detached, so the activity is checked again here.
                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    // The shared linkInProgress flag is set before switching to the success step.
                    LinkDeviceAddActivity.linkInProgress = true;
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                }
            }
        });

    }

    /**
     * Starts at most one thread per fragment. initView runs on every onCreateView, and this check
     * stops a second thread. onDestroyView sets statusThread back to null, so a new thread starts
     * when the view is recreated.
     */
    private void startStatusThread() {
        if (statusThread == null) {
            statusThread = new WifiStatusThread();
            statusThread.start();
        }
    }


    // Polls the device's network status until it is online or 60 seconds have passed
    class WifiStatusThread extends Thread {
        /**
         * Cleared by setRunning(false) from onDestroyView, or by the thread itself on success. It
         * is read only at the top of each loop pass, so a pass already under way runs to its end.
         */
        private boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            WAApplication.resetAllServices();


            try {
                // Initial 2.5 s wait; together with the 2.5 s sleep at the top of the loop, the
                // first status read happens about 5 s after the thread starts.
                Thread.sleep(1000 * 2 + 500); //wifi connect中  先等待
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // -1 means no poll has run yet; it is set at the first poll, so the 60 s limit counts
            // from there and not from thread start.
            long connectStart = -1;
            while (running) {
                try {
                    Thread.sleep(1000 * 2 + 500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (connectStart > 0) {
                    // Worked example: at 2.5 s per pass, with no time spent in the calls, 24
                    // further passes give exactly 60000 ms, which does not exceed the limit. The
                    // failure step therefore comes on the 25th pass, at 62.5 s; slow calls reach
                    // the limit in fewer passes.
                    if (System.currentTimeMillis() - connectStart > 60 * 1000) { //60 seconds timeout
                        // If the fragment is already detached, the thread ends without posting a
                        // failure step.
                        if (getActivity() == null) return;
                        Logger2.e("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread---    timeout 60s");
                        Logger2.e("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- finished");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() instanceof LinkDeviceAddActivity) {
                                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                                }
                            }
                        });
                        return;
                    }

                }
                // The SSID is read only for the log line below and does not affect the outcome.
                String ssid = WAApplication.stripQuotes(NetworkUtils3.getWifiInfo().getSSID());
                if (connectStart < 0) {
                    connectStart = System.currentTimeMillis();
                }
                Logger2.e("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- connected to wifi: " + ssid + "  pass " + (System.currentTimeMillis() - connectStart) + "ms");
                // A null result means the manager does not list the device yet, and the loop tries
                // again on the next pass.
                DeviceItem wifiDevice = UpnpDeviceManager.getInstance().getDeviceItemByUuid(device.uuid);
                if (wifiDevice != null) {
                    // This netstat comes from the devStatus the manager's item currently holds,
                    // which the refresh below replaces for later passes.
                    int netstat = wifiDevice.devStatus.netstat;
                    Logger2.e("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- netstat: " + netstat + " ip: " + wifiDevice.IP);
                    // Only netstat 2 counts as success; any other value is logged and polling
                    // continues until the timeout.
                    if (netstat == 2) {
                        Logger2.e("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- device online success: " + wifiDevice.ssidName + " netstat: " + netstat + "   ip:" + wifiDevice.IP);

                        // The online item replaces both the app-wide selected device and the
                        // activity's copy before the success step is posted, so later steps use
                        // this record.
                        WAApplication.instance.selectedDevice = wifiDevice;
                        Activity act = getActivity();
                        if (act instanceof LinkDeviceAddActivity) {
                            ((LinkDeviceAddActivity) act).setSelectedDevice(wifiDevice);
                        }
                        // Ends the loop after this pass; the property refresh below is still
                        // requested once more.
                        running = false;
                        notifyConnectSuccess();
                    } else {
                        Logger2.e("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- device online success: " + wifiDevice.ssidName + " has not connected to internet");
                    }

                    // The callback only stores the new DeviceProperty on wifiDevice. Success is
                    // judged on the next pass from that stored devStatus.
                    DeviceSettingAction.refreshDeviceProperty(wifiDevice, new DeviceSettingAction.PropertyCallback() {
                        @Override
                        public void onFailure(Throwable throwable) {
                            if (throwable != null) {
                                Logger2.e("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- requestDeviceProperty onFailed: " + throwable.getLocalizedMessage());
                            }
                        }

                        @Override
                        public void onSuccess(String title, DeviceProperty obj) {
                            if (obj != null) {
                                Logger2.e("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- requestDeviceProperty onSuccess netstat:" + obj.netstat);
                                wifiDevice.devStatus = obj;
                            }
                        }
                    });


                } else {
                    Logger2.e("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- device not online, go on...");
                }
            }
            Logger2.e("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- finished");

        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.e("DIRECT-LINK", " FragFabriqDirectResearch onDestroyView");
        // Stopping is cooperative: setRunning(false) flags the thread, and clearing the reference
        // lets a recreated view start a fresh thread through startStatusThread.
        if (statusThread != null) {
            statusThread.setRunning(false);
            statusThread = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated once and reused, but initView and bindSlots run on every call, so
        // the animation restarts and the thread guard is checked each time.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_connecting, null);
        activity = getActivity();
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    private void updateTheme() {
    }

    public void initView() {
        imageView1 = (ImageView) rootView.findViewById(R.id.vimg1);
        imageView2 = (ImageView) rootView.findViewById(R.id.vimg2);
        hintText1 = (TextView) rootView.findViewById(R.id.txt_hint1);
        hintText2 = (TextView) rootView.findViewById(R.id.txt_hint2);

        startConnectAnimation();
    }


    public void bindSlots() {
        // SelectMode 1 and 2 pick one of two drawables; any other value passes null to
        // setImageDrawable, which leaves imageView2 empty.
        int mode = FragEasyLinkBackBase.SelectMode;
        Drawable imageDrawable = null;
        if (mode == 1)
            imageDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005");
        else if (mode == 2)
            imageDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005_1");
        imageView2.setImageDrawable(imageDrawable);
    }

    public void initUtils() {
        updateTheme();
    }

}
