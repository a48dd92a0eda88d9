/*
 * Response callback whose error path runs the base class handling and then logs the exception
 * under the DlgPresetEQ tag.
 */
package com.galsaza.view.dlg;

import android.util.Log;

import app.net.retry.ResponseCallback;

class PresetEQResponseCallback extends ResponseCallback {
    @Override
    public void onSuccess(Object data) {
        throw null;
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        Log.i("DlgPresetEQ", "e=" + e);
        throw null;
    }
}
