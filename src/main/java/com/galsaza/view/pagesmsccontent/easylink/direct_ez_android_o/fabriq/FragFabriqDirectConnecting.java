/*
 * Sends the direct set-up's network to the device once per fragment instance. After the base
 * class's onCreate, it calls ApConnectAction.connectAp with the selected device,
 * LinkDeviceAddActivity.selectedAp and the activity's wifiName. The callback overrides only
 * onFailure: a failure is logged, and the hosting LinkDeviceAddActivity is moved to
 * LINK_DIRECT_CONNECT_FAILED on the main thread.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.ApConnectAction;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.net.retry.ResponseCallback;
import logging.Logger2;

/**
 * Sends the chosen network (LinkDeviceAddActivity.selectedAp) and the typed password to the selected
 * speaker, then waits for it to come online as FragFabriqDirectResearch does. A refused request shows
 * the failed step.
 */
public class FragFabriqDirectConnecting extends FragFabriqDirectResearch {
    /**
     * Set before the request goes out, so a second onCreate on this same instance does not send
     * the network again; it is not saved in the bundle.
     */
    private boolean sent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        // With no host activity there is no wifiName to read, so no request is made and sent stays
        // false.
        if (sent || activity == null) return;
        sent = true;
        ApConnectAction.connectAp(WAApplication.instance.selectedDevice, LinkDeviceAddActivity.selectedAp,
                activity.wifiName, new ResponseCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger2.e("DIRECT-LINK", "FragFabriqDirectConnecting connectAp failed: " + e);
                        // The callback may arrive off the main thread, so the step change is
                        // posted to the main looper. The activity is checked again there because
                        // the fragment may have been detached in the meantime.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (getActivity() instanceof LinkDeviceAddActivity) {
                                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                            }
                        });
                    }
                });
    }
}
