/*
 * Retries by rerunning the activity's full refresh: device status first, then the preset list.
 */
package com.galsaza.view.pagesdevcenter;

class RetryStatusRunnable implements Runnable {
    final KeyMappingCallback callback;

    RetryStatusRunnable(KeyMappingCallback keyMappingCallback) {
        this.callback = keyMappingCallback;
    }

    @Override
    public void run() {
        callback.activity.refreshDeviceStatus();

    }
}
