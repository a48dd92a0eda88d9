/*
 * First step of a two-step playlist start. When the first request succeeds, it asks the service to
 * load the play queue at queueUrl. It hands the outcome to a DlnaPlaylistRetryCallback, which then
 * plays the presets. A failure at either step reaches the caller's callback, if one was given.
 */
package com.galsaza.service;

import java.util.List;
import java.util.Map;

import callback.ResultCallback;

class DlnaPlaylistCallback implements ResultCallback<Map> {

	// --------------------------------------------------
    // instance fields
    // --------------------------------------------------
   final DeviceService service;
   final String queueUrl;
   final List presets;
   /**
    * May be null; both this class and its retry step check it before forwarding a failure.
    */
   final ResultCallback callback;

   // --------------------------------------------------
   // constructors
   // --------------------------------------------------
   DlnaPlaylistCallback(final DeviceService service, final String queueUrl,
           final List presets, final ResultCallback callback) {
       this.service = service;
       this.queueUrl = queueUrl;
       this.presets = presets;
       this.callback = callback;
   }

	  // --------------------------------------------------
    // implements
    // --------------------------------------------------
   @Override
   public void onFailure(final Throwable error) {
       error.printStackTrace();

       if (callback != null) {
           callback.onFailure(error);
       }
   }

	@Override
	public void onSuccess(Map result) {        
		// The result map is not read. This object is passed along so the next step can reach its
		// service, presets and callback.
		service.requestPlayQueue(queueUrl, new DlnaPlaylistRetryCallback(this));
	}

}
