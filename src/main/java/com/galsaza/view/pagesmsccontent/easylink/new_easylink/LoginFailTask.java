/*
 * Runs on the success page's handler after the Alexa status query fails. It opens the Alexa ready
 * page as not logged in and then shows a failure tip over the fragment's activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import com.galsaza.app.WAApplication;

import app.resources3.ResourceUtils;

class LoginFailTask implements Runnable {
    final AlexaLoginCallback callback;

    LoginFailTask(AlexaLoginCallback alexaLoginCallback) {
        callback = alexaLoginCallback;
    }

    @Override
    public void run() {
        callback.fragment.openAlexaReadyPage(callback.device, false);
        WAApplication.instance.showDialogTip(callback.fragment.getActivity(), true, ResourceUtils.getString("adddevice_Fail"));
    }
}
