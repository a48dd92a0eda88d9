/*
 * Handles the result of the IoT device update started by the auto-enable path. On success it hides
 * the loading view and reports a skill event with the stored IoT access token, passing itself to
 * AliasIotDiscoverResultCallback. On failure it completes the rename at once.
 */
package com.galsaza.view.pagesdevcenter;

import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.view.iotaccountcontrol.utils.IotDeviceRegistrar;

class AliasIotRegisterCallback implements IotDeviceRegistrar.RegisterCallback {
    final AliasSettingActivity activity;

    AliasIotRegisterCallback(AliasSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.hideLoading();
        String token = IOTLocalPreference.Companion.getAccessToken();
        IotAccountService.Companion.getInstance()
                .reportSkillEvent(token, new AliasIotDiscoverResultCallback(this));
    }

    @Override
    public void onFailure() {
        activity.hideLoading();
        activity.completeRename();
    }
}
