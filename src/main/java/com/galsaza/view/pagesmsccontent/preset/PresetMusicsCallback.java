/*
 * Receives the result of a setSpotifyPreset call started by PresetAlbumsCallback and keeps the
 * slot's previous name and image, the list and the list position. Both paths hide the loading
 * indicator, show a tip and report the attempt through TrackReporter. The dialog change itself is
 * posted to the owner's handler as a PresetSuccessUpdater or a PresetFailureUpdater.
 */
package com.galsaza.view.pagesmsccontent.preset;

import com.galsaza.app.WAApplication;

import app.analytics.TrackReporter;

import app.resources3.ResourceUtils;

import presets.PresetItem;

import callback.ResultCallback;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import p9.ThreadUtils2;

class PresetMusicsCallback implements ResultCallback<Map> {
   final PresetAlbumsCallback albumsCallback;
   final String previousName;
   final String previousImage;
   final List presetList;
   final int position;

   PresetMusicsCallback(PresetAlbumsCallback albumsCallback, String previousName, String previousImage, List presetList, int position) {
      this.albumsCallback = albumsCallback;
      this.previousName = previousName;
      this.previousImage = previousImage;
      this.presetList = presetList;
      this.position = position;
   }

   @Override
   public void onSuccess(Map result) {
      ThreadUtils2.hideLoading(this.albumsCallback.owner.presetItem.activity);
      WAApplication.instance.showDialogTip(this.albumsCallback.owner.presetItem.activity, true, ResourceUtils.getString("preset_Preset_OK"));
      // Status 0 marks success, and the origin label is "playview" or "browse" depending on the
      // owner's fromPlayView flag.
      TrackReporter.getInstance().reportPresetAdd(this.albumsCallback.owner.presetItem.sourceType, 0, this.albumsCallback.owner.fromPlayView?"playview":"browse", "");
      if(this.albumsCallback.owner.handler != null) {
         this.albumsCallback.owner.handler.post(new PresetSuccessUpdater(this));
      }
   }

   @Override
   public void onFailure(Throwable t) {
      ThreadUtils2.hideLoading(this.albumsCallback.owner.presetItem.activity);
      WAApplication.instance.showDialogTip(this.albumsCallback.owner.presetItem.activity, true, ResourceUtils.getString("preset_Fail"));
      // "500" stays unless the message parses as JSON with a positive errorCode: {"errorCode":12}
      // reports "12", while {"errorCode":0}, JSON without that key, or a non-JSON message (caught
      // below) all report "500".
      String errorcode = "500";

      try {
         JSONObject error = new JSONObject(t.getMessage());
         if(error.has("errorCode")) {
            int code = error.getInt("errorCode");
            if(code > 0) {
               errorcode = String.valueOf(code);
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      TrackReporter.getInstance().reportPresetAdd(this.albumsCallback.owner.presetItem.sourceType, -1, this.albumsCallback.owner.fromPlayView?"playview":"browse", errorcode);
      // The slot is blanked (empty name, image and source, isRadio false) rather than restored,
      // and only when a handler exists to post the redraw.
      if(this.albumsCallback.owner.handler != null) {
         ((PresetItem)this.presetList.get(this.position)).name = "";
         ((PresetItem)this.presetList.get(this.position)).imageUrl = "";
         ((PresetItem)this.presetList.get(this.position)).source = "";
         ((PresetItem)this.presetList.get(this.position)).isRadio = false;
         this.albumsCallback.owner.handler.post(new PresetFailureUpdater(this));
      }

   }
}
