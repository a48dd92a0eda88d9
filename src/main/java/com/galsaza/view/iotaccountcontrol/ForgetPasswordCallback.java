/*
 * Handles the reply to the member lookup that FragIOTForgetPassword starts from its Next button,
 * and reads and writes that fragment's package-private fields loadingDialog, gson, email and
 * username. A successful reply with a username stores that username, passes it and the typed email
 * to the AccountLoginActivity, and then chains into owner.requestPasswordReset(). A null result, a
 * blank or non-"0" code, an empty username or a transport error dismisses the loading dialog, and
 * most of these also show a tip.
 */
package com.galsaza.view.iotaccountcontrol;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.view.iotaccountcontrol.model.callback.LookEmailCallBack;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;

import logging.Logger2;

class ForgetPasswordCallback extends HttpApiBase.ResultCallback {
    final FragIOTForgetPassword owner;

    ForgetPasswordCallback(FragIOTForgetPassword owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
        if (result == null) {
            owner.loadingDialog.dismiss();
            return;
        }

        ApiResponse apiResponse = (ApiResponse) result;
        Logger2.info("IOT_SERVICE", " FragIOTForgetPassword iotForgetPasswordAccount: " + apiResponse.body);
        LookEmailCallBack lookEmailCallBack = owner.gson.fromJson(apiResponse.body, LookEmailCallBack.class);
        // A blank code ends the flow quietly: the dialog closes and the user sees no message.
        if (StringUtils.isBlank(lookEmailCallBack.getCode())) {
            owner.loadingDialog.dismiss();
            return;
        }

        // Codes are compared as strings. Only "0" counts as success; any other value, such as "1",
        // shows the server's own message.
        if (lookEmailCallBack.getCode().equals("0")) {

            if (lookEmailCallBack.getResult() != null && !StringUtils.isBlank(lookEmailCallBack.getResult().getUsername())) {
                owner.username = lookEmailCallBack.getResult().getUsername();
                // getActivity() is null once the fragment has been detached, so the result is
                // checked before the activity's setters are used.
                AccountLoginActivity activity = (AccountLoginActivity) owner.getActivity();
                if (activity == null) {
                    return;
                }
                activity.setPassword(owner.username);
                activity.setToken(owner.email);
                // The loading dialog is left open on purpose. The callback inside
                // requestPasswordReset dismisses it when the second request finishes.
                owner.requestPasswordReset();
            } else {
                owner.loadingDialog.dismiss();
                WAApplication.instance.showDialogTip(owner.getActivity(), true, "Username is empty");
            }
        } else {
            owner.loadingDialog.dismiss();
            WAApplication.instance.showDialogTip(owner.getActivity(), true, lookEmailCallBack.getMessage());
        }
    }

    @Override
    public void onError(Exception error) {
        // The dialog is closed even when error is null; a tip is shown only when there is an
        // exception to describe.
        owner.loadingDialog.dismiss();
        if (error != null) {
            Logger2.error("IOT_SERVICE", " FragIOTForgetPassword Getting result of sign-up is failed:" + error.getLocalizedMessage());
            WAApplication.instance.showDialogTip(owner.getActivity(), true, error.getMessage());
        }
    }
}
