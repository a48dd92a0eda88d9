/*
 * Runs on the dialog's handler after the key mapping is sent, blanking the deleted slot's name and
 * detail and then refreshing the preset list.
 */
package com.galsaza.view.dlg;

import android.widget.BaseAdapter;

import presets.PresetItem;

class ClearPresetRunnable implements Runnable {
    final PresetDeleteCallback callback;

    ClearPresetRunnable(PresetDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        final PresetItem preset = (PresetItem) this.callback.presets.get(this.callback.position);
        preset.detail = "";
        preset.name = "";
        BaseAdapter presetListAdapter = this.callback.dialog.presetAdapter;
        // A null adapter leaves only the data cleared.
        if (presetListAdapter == null) {
            return;
        }
        presetListAdapter.notifyDataSetChanged();
    }
}
