/*
 * Handles the cloud device-list reply that serves as a duplicate-name check before a rename. It
 * looks for another device already holding the requested name, then either blocks the rename with
 * a tip or hands the name to RenameActivity.applyNewName. A non-zero code and any exception end in
 * onError, which hides the loading view and shows a failure tip.
 */
package com.zentalia.setup;

import android.util.Log;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.resources3.ResourceUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.iotaccountcontrol.model.callback.ProjectDeviceListCallBack;
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil;

import logging.Logger2;

class CloudNameCheckCallback extends HttpApiBase.ResultCallback {
    final RenameActivity activity;
    /**
     * Cloud id of the device being renamed; list entries carrying it are skipped, so a device
     * never conflicts with its own name.
     */
    final String uuid;
    final String deviceName;
    final DeviceItem deviceItem;

    CloudNameCheckCallback(RenameActivity activity, String uuid, String deviceName, DeviceItem deviceItem) {
        this.activity = activity;
        this.uuid = uuid;
        this.deviceName = deviceName;
        this.deviceItem = deviceItem;
    }

    @Override
    public void onError(Exception error) {
        Log.d("IOT_SERVICE", "Get Cloud Device Failed,Error = " + error);

        activity.hideLoading();
        WAApplication.instance.showDialogTip(activity, true, "fail");
    }

    @Override
    public void onSuccess(Object body) {
        ApiResponse response = (ApiResponse) body;
        try {
            ProjectDeviceListCallBack result = GsonUtil.parseJsonToBean2(response.body, ProjectDeviceListCallBack.class);
            Logger2.error("IOT_SERVICE", "iotDeviceList: " + result.getCode() + response.body);
            // Only a code whose string form is "0" counts as success. Example: renaming device A
            // to "Kitchen" passes with entries {A, "Kitchen"} and {B, "Bedroom"}, since the match
            // is A itself, but an entry {B, "Kitchen"} blocks it. Names compare case-sensitively.
            if (result.getCode().toString().equals("0")) {
                Boolean isEqual = false;
                for (ProjectDeviceListCallBack.Result r : result.getResult()) {
                    Logger2.error("IOT_SERVICE", "List " + (r.getDeviceUid().equals(uuid)) + ", " + r + ", " + (r.getDeviceName().equals(deviceName)));
                    if (!r.getDeviceUid().equals(uuid)) {
                        if (r.getDeviceName().equals(deviceName)) {
                            isEqual = true;
                            break;
                        }
                    }
                }
                if (isEqual) {
                    activity.hideLoading();
                    WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("adddevice_Name_exists"));
                    return;
                }
                // applyNewName runs inside the try, so an exception from it also lands in onError.
                activity.applyNewName(deviceItem, deviceName);
            } else {
                Log.d("IOT_SERVICE", "Check Cloud Device Name Failed:" + response.body);
                onError(new Exception("Get Cloud Device Failed,Error Code : " + result.getCode()));
            }
        } catch (Exception e) {
            onError(e);
        }
    }
}
