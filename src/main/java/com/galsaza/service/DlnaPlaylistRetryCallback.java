/*
 * Second step after DlnaPlaylistCallback. Once the play queue request succeeds, it plays the outer
 * object's presets with the outer callback. On failure it logs, prints the trace and forwards the
 * error to that callback if it is set.
 */
package com.galsaza.service;

import java.util.Map;

import callback.ResultCallback;
import logging.Logger2;

class DlnaPlaylistRetryCallback implements ResultCallback<Map> {

	  // --------------------------------------------------
    // instance fields
    // --------------------------------------------------
   final DlnaPlaylistCallback outer;

   // --------------------------------------------------
   // constructors
   // --------------------------------------------------
   DlnaPlaylistRetryCallback(final DlnaPlaylistCallback outer) {
       this.outer = outer;
   }

   
	@Override
	public void onFailure(Throwable error) {
      Logger2.e("PlayQueue", "DlnaServiceProvider:makeDlnaPresetQueueWithMusics:onFailure: " + error);
      error.printStackTrace();
      if (outer.callback != null) {
          outer.callback.onFailure(error);
      }
	}

	@Override
	public void onSuccess(Map result) {
		outer.service.playPresets(outer.presets, outer.callback);
	}

}
