/*
 * Receives the result of the reset request from FragSyncAudio: a failure first runs the base
 * handling, then shows the setup-failed tip over the fragment's activity, while success only
 * defers to the base class.
 */
package com.galsaza.view.pagesdevcenter.sync_audio_settings;

import com.galsaza.app.WAApplication;

import app.net.retry.ResponseCallback;

import app.resources3.ResourceUtils;

class SetupFailureCallback extends ResponseCallback {

    final FragSyncAudio fragment;

    SetupFailureCallback(FragSyncAudio scope) {
        fragment = scope;
    }

    @Override
    public void onFailure(Exception error) {
        super.onFailure(error);
        String message = ResourceUtils.getString("adddevice_Setup_failed");
        WAApplication.instance.showDialogTip(fragment.getActivity(), true, message);
    }

    @Override
    public void onSuccess(Object result) {
        super.onSuccess(result);
    }
}
