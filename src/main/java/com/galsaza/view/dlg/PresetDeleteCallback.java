/*
 * Receives the result of the key-mapping update sent after a preset deletion; either way it hides
 * the loading indicator, and on success it posts the list clearing to the dialog's handler.
 */
package com.galsaza.view.dlg;

import java.util.List;
import java.util.Map;

import callback.ResultCallback;

class PresetDeleteCallback implements ResultCallback<Map> {
    final PresetKeyDialog dialog;
    final List presets;
    final int position;

    PresetDeleteCallback(PresetKeyDialog dialog, List presets, int position) {
        this.dialog = dialog;
        this.presets = presets;
        this.position = position;
    }

    @Override
    public void onFailure(Throwable error) {
        this.dialog.dismissLoading();
    }

    @Override
    public void onSuccess(Map response) {
        this.dialog.dismissLoading();
        this.dialog.handler.post(new ClearPresetRunnable(this));
    }
}
