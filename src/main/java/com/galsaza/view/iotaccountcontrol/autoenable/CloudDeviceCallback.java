/*
 * Handles the reply to a cloud request for the account's device list on behalf of the
 * congratulations screen. onSuccess parses the body into a ProjectDeviceListCallBack. When the
 * code is "0", it looks for another device that already uses this device's name; if it finds one
 * it opens the rename screen, and on every success path it then finishes the hosting activity. A
 * non-zero code or any exception while parsing or scanning is routed to onError, which hides the
 * fragment's loading view and shows a failure tip.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.content.Intent;
import android.util.Log;

import com.zentalia.setup.RenameActivity;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.iotaccountcontrol.model.callback.ProjectDeviceListCallBack;
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import logging.Logger2;

class CloudDeviceCallback extends HttpApiBase.ResultCallback {

    final FragLinkAlexaSkillCongratulations fragment;
    final String uuid;
    final DeviceItem deviceItem;

    CloudDeviceCallback(FragLinkAlexaSkillCongratulations fragLinkAlexaSkillCongratulations, String uuid, DeviceItem deviceItem) {
        this.fragment = fragLinkAlexaSkillCongratulations;
        this.uuid = uuid;
        this.deviceItem = deviceItem;
    }

    @Override
    public void onError(Exception exception) {
        Log.d("IOT_SERVICE", "Get Cloud Device Failed,Error = " + exception);

        fragment.dismissLoadingView();
        WAApplication.instance.showDialogTip(fragment.getActivity(),
                true,
                "fail");
    }

    @Override
    public void onSuccess(Object object) {
        ApiResponse response = (ApiResponse) object;
        try {
            ProjectDeviceListCallBack callBack = GsonUtil.parseJsonToBean2(response.body, ProjectDeviceListCallBack.class);
            Logger2.e("IOT_SERVICE", "iotDeviceList: " + callBack.getCode() + response.body);

            // The code is compared as text, so any code whose string form is "0" counts as
            // success.
            if (callBack.getCode().toString().equals("0")) {

                Boolean isSame = false;
                for (ProjectDeviceListCallBack.Result result : callBack.getResult()) {
                    Logger2.e("IOT_SERVICE", "List " + result.getDeviceUid().equals(uuid) + result);

                    // Example: for uuid "A" with name "Kitchen", an entry with uid "B" named
                    // "Kitchen" sets isSame; an entry with uid "A" is this device itself and is
                    // skipped.
                    if (!(result.getDeviceUid().equals(uuid)) && (result.getDeviceName().equals(this.deviceItem.Name))) {
                        isSame = true;
                        break;
                    }
                }

                if (isSame) {
                    Intent intent = new Intent(fragment.getActivity(), RenameActivity.class);
                    fragment.startActivity(intent);
                }

                // finish runs after startActivity, so only the rename screen remains once this
                // activity closes.
                fragment.getActivity().finish();

                return;
            } else {
                Log.d("IOT_SERVICE", "Check Cloud Device Name Failed:" + response.body);
                onError(new Exception("Get Cloud Device Failed,Error Code : " + callBack.getCode()));
            }
        } catch (Exception e) {
            onError(e);
        }
    }
}
