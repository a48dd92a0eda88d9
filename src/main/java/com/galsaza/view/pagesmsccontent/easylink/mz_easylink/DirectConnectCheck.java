/*
 * Checks, after the selected device has been told to join a network, whether the phone is already
 * on that network. On success it shows a success tip. Otherwise it shows a waiting message and, 3
 * s later, hands off to RetryConnectTask, which starts the fragment's longer polling loop.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiConnector;

import logging.Logger2;

import app.resources3.ResourceUtils;

class DirectConnectCheck implements Runnable {

    final ApScanItem item;
    final String password;
    final FragEasyLinkConnectNetwork network;

    DirectConnectCheck(FragEasyLinkConnectNetwork network, ApScanItem item, String password) {
        this.network = network;
        this.item = item;
        this.password = password;
    }

    @Override
    public void run() {
        // Stops here once the fragment is detached, because both the tip dialog and the loading
        // view need its activity.
        if (network.getActivity() == null) {
            return;
        }

        // Scan items carry the SSID hex-encoded, so it is decoded before being compared with the
        // phone's current network name.
        String ssid = ByteStringUtils.decodeHexString(item.SSID);
        if(WifiConnector.isConnectedToSsid(WAApplication.instance, ssid)) {
            Logger2.e("MUZO-UI", "direct connected success");
            WAApplication.instance.showDialogTip(network.getActivity(), true
                    , ResourceUtils.getString("adddevice_Success"));
        } else {
            String msg = ResourceUtils.getString("adddevice_Connect_to_Network");
            msg = msg + "\n" + ResourceUtils.getString("adddevice_Please_wait");
            network.showLoadingView(msg);
            // RetryConnectTask reads this object's item, password and network fields. It is posted
            // on the fragment's main-looper handler.
            network.handler.postDelayed(new RetryConnectTask(this), 3000);
        }
    }
}
