/*
 * Runs the final Zolo step. The host sets the device's announced name and the router item before
 * the view is built, and the first onCreateView starts WifiConnector2 with the decoded router SSID
 * and the password taken from the activity's wifiName. The connector's listener reports either
 * that the device is online or a timeout. Both results are posted to a main-thread handler, which
 * moves LinkDeviceAddActivity to LINK_DIRECT_SUCCESS after recording the device, or to
 * LINK_DIRECT_FAILED.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiConnector2;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;
import logging.Logger2;

/**
 * Last step of the Zolo setup: the device has the router settings; the phone joins that router
 * and waits for the device to come online there, then shows the success or the failed step.
 */
public class FragEasyLinkNewPhoneConnectRouterZolo extends FragEasyLinkBackBase {
    /**
     * Kept across onCreateView calls, so a view rebuilt later reuses the same inflated layout and
     * its child views.
     */
    private View rootView = null;
    private String deviceName = "";
    private ApScanItem selectedApScanItem;
    /**
     * Ensures the connection starts only once per fragment instance, even when onCreateView runs
     * again.
     */
    private boolean started = false;
    /**
     * Bound to the main looper so listener results, which may come from another thread, reach the
     * activity on the UI thread; onDestroy empties its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The uuid the device announces itself with on the router (WifiConnector2 looks for it). */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /** The router the device was given; the phone joins it too. */
    public void setSelectedApScanItem(ApScanItem item) {
        this.selectedApScanItem = item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_almost_done, null);
        }
        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_almost_done").toUpperCase());
        ViewUtils.setText((TextView) rootView.findViewById(R.id.tv_label0),
                ResourceUtils.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"), Typeface.NORMAL);
        ViewUtils.setText((TextView) rootView.findViewById(R.id.connect_tip), ResourceUtils.getString("adddevice_Connecting___"), Typeface.NORMAL);
        applyStepTheme(rootView);
        bindSlots4StepPrevNext(rootView);

        ImageView loadingImage = rootView.findViewById(R.id.anim_load);
        if (loadingImage != null) {
            // Pivots at the image's centre (0.5 of its own width and height) and makes one full
            // turn every 3000 ms at constant speed, repeating with no practical end.
            RotateAnimation rotateAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setRepeatMode(Animation.RESTART);
            rotateAnim.setRepeatCount(Integer.MAX_VALUE);
            rotateAnim.setDuration(3000);
            rotateAnim.setInterpolator(new LinearInterpolator());
            loadingImage.startAnimation(rotateAnim);
        }
        // setDeviceName and setSelectedApScanItem must have run before this point, because the
        // connection reads both values only once, here.
        if (!started) {
            started = true;
            connectPhoneToRouter();
        }
        return rootView;
    }

    private void connectPhoneToRouter() {
        // Without a router item or the set-up activity, nothing is started and no step change
        // follows, so the spinner keeps turning.
        if (selectedApScanItem == null || !(getActivity() instanceof LinkDeviceAddActivity)) {
            return;
        }
        final LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        // The activity's wifiName is what is handed to WifiConnector2 as the router password and
        // later to setCurrentSsid.
        final String password = activity.wifiName;
        // The item keeps its SSID hex-encoded, so it is decoded back into the readable name the
        // phone joins.
        String ssid = ByteStringUtils.decodeHexString(selectedApScanItem.SSID);
        Logger2.e("DIRECT-LINK", "FragEasyLinkNewPhoneConnectRouterZolo connect phone to " + ssid + ", device " + deviceName);

        WifiConnector2 connector = new WifiConnector2(WAApplication.instance, deviceName, ssid, password,
                new WifiConnector2.ConnectionListener() {
                    @Override
                    public void onDeviceOnline(final DeviceItem device) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again inside the posted task because the fragment may
                                // have left its activity between the callback and the run.
                                if (!(getActivity() instanceof LinkDeviceAddActivity)) {
                                    return;
                                }
                                LinkDeviceAddActivity host = (LinkDeviceAddActivity) getActivity();
                                host.setCurrentSsid(password);
                                host.setSelectedDevice(device);
                                // The selected device and the static linkInProgress flag are both
                                // set before the switch to the success step.
                                LinkDeviceAddActivity.linkInProgress = true;
                                host.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SUCCESS);
                            }
                        });
                    }

                    @Override
                    public void onTimeout() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() instanceof LinkDeviceAddActivity) {
                                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
                                }
                            }
                        });
                    }
                });
        // The connector is referenced only locally. Results that arrive after the fragment is
        // detached are ignored by the activity checks in the posted tasks.
        connector.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops results already queued on the handler; anything posted afterwards is still
        // filtered out by the activity check.
        handler.removeCallbacksAndMessages(null);
    }
}
