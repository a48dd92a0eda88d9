/*
 * Final step after DlnaPresetQueueCallback. When the queue URL loads, it starts the outer object's
 * presets through the service with the outer callback. On failure it prints the trace and passes
 * the error to that callback if it is non-null, without logging through Logger2.
 */
package com.galsaza.service;

import java.util.Map;

import callback.ResultCallback;

class DlnaPresetQueueRetryCallback implements ResultCallback<Map> {
	
    // --------------------------------------------------
    // instance fields
    // --------------------------------------------------
    final DlnaPresetQueueCallback outer;

    // --------------------------------------------------
    // constructors
    // --------------------------------------------------
    DlnaPresetQueueRetryCallback(final DlnaPresetQueueCallback outer) {
        this.outer = outer;
    };

    // --------------------------------------------------
    // implements
    // --------------------------------------------------
    @Override
    public void onFailure(final Throwable error) {
        error.printStackTrace();
        if (outer.callback != null) {
            outer.callback.onFailure(error);
        }
    }

    @Override
    public void onSuccess(final Map result) {
        outer.service.playPresets(outer.presets, outer.callback);
    }

	
}
