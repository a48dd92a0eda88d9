/*
 * Handles the result of the setSpotifyPreset request started by PresetSelectHandler. Both outcomes
 * first dismiss the loading indicator, show a tip and send a report, all on the calling thread.
 * Updates to the dialog are then posted through the owner's uihd. On failure the slot is cleared
 * to empty values, not restored. On success PresetSuccessRunnable resolves the old name and image
 * against the dialog.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.app.WAApplication;

import presets.PresetItem;

import app.analytics.TrackReporter;
import app.resources3.ResourceUtils;

import java.util.List;
import java.util.Map;

import callback.ResultCallback;

import org.json.JSONObject;

import p9.ThreadUtils2;

class PresetMusicsCallback implements ResultCallback<Map> {
    final List presets;
    final int position;
    /**
     * The previous name and image are used only by PresetSuccessRunnable; the failure path does
     * not read them.
     */
    final String previousImageUrl;
    final String previousName;
    final PresetSelectHandler handler;

    PresetMusicsCallback(PresetSelectHandler owner, String previousName, String previousImageUrl, List presets, int position) {
        handler = owner;
        this.previousName = previousName;
        this.previousImageUrl = previousImageUrl;
        this.presets = presets;
        this.position = position;
    }

    @Override
    public void onFailure(Throwable throwable) {
        ThreadUtils2.dismissLoading(handler.owner.mItem.activity);
        WAApplication.instance.showDialogTip(handler.owner.mItem.activity, true,
                ResourceUtils.getString("preset_Fail"));

        // Only a positive "errorCode" in a JSON message replaces the default "500". A message that
        // is not a JSON object keeps "500".
        String errorCode = "500";
        try {
            JSONObject jsonObject = new JSONObject(throwable.getMessage());
            if (jsonObject.has("errorCode")) {
                int code = jsonObject.getInt("errorCode");
                if (code > 0) {
                    errorCode = String.valueOf(code);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TrackReporter.getInstance().reportPresetAdd(handler.owner.mItem.sourceType, -1, "browse", errorCode);
        // When uihd is null, the slot keeps the newly written values and the dialog is not
        // redrawn.
        if (handler.owner.uihd == null) {
            return;
        }
        ((PresetItem) presets.get(position)).name = "";
        ((PresetItem) presets.get(position)).imageUrl = "";
        ((PresetItem) presets.get(position)).sourceType = "";
        ((PresetItem) presets.get(position)).isRadio = false;
        // The slot is cleared on the calling thread, and only the redraw is posted through uihd.
        handler.owner.uihd.post(new PresetFailureRunnable(this));
    }

    @Override
    public void onSuccess(Map map) {
        ThreadUtils2.dismissLoading(handler.owner.mItem.activity);
        WAApplication.instance.showDialogTip(handler.owner.mItem.activity, true,
                ResourceUtils.getString("preset_Preset_OK"));
        TrackReporter.getInstance().reportPresetAdd(handler.owner.mItem.sourceType, 0, "browse", "");
        if (handler.owner.uihd == null) {
            return;
        }
        handler.owner.uihd.post(new PresetSuccessRunnable(this));
    }
}
