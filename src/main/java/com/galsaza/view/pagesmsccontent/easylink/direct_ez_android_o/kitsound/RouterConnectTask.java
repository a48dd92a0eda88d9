/*
 * Runs on the fragment's handler three seconds after the device accepted the access-point request,
 * resets all application services, and then joins the phone to the router with the selected
 * device's uuid.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.kitsound;

import com.galsaza.app.WAApplication;

class RouterConnectTask implements Runnable {

    final ApConnectCallback connectCallback;

    RouterConnectTask(ApConnectCallback connectCallback2) {
        this.connectCallback = connectCallback2;
    }

    @Override
    public void run() {

    	WAApplication.resetAllServices();

        connectCallback.owner.connectPhoneToRouter(WAApplication.instance.selectedDevice.uuid, connectCallback.item, this.connectCallback.password);
    }

}
