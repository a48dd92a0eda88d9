/*
 * Runs on the fragment's handler after a failed login request. It shows the ready page as logged
 * out, shows the adddevice_Fail tip, and closes the loading view that fetchAmazonLogin opened.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.app.WAApplication;

import app.resources3.ResourceUtils;

class LoginFailRunnable implements Runnable {
    final AlexaLoginCallback callback;

    LoginFailRunnable(AlexaLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.showAlexaReadyPage(callback.deviceItem, false);
        WAApplication.instance.showDialogTip(callback.fragment.getActivity(), true, ResourceUtils.getString("adddevice_Fail"));
        callback.fragment.dismissLoadingView();
    }
}
