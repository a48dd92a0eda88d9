/*
 * Result callback for the silent firmware upgrade started by
 * DeviceRegistryListener.setSilenceUpgrade. Success and failure are only logged at debug level.
 */
package com.galsaza.service;

import app.net.retry.HttpApiBase;
import logging.Logger2;

class SilenceUpgradeCallback extends HttpApiBase.ResultCallback{
    final DeviceRegistryListener owner;
    SilenceUpgradeCallback(DeviceRegistryListener owner){
        super();
        this.owner=owner;
    }
    @Override
    public void onError(Exception e) {
        Logger2.debug("MUZO-UI", "onSetSilenceUpgrade: onFailure");
    }

    @Override
    public void onSuccess(Object o) {
        Logger2.debug("MUZO-UI", "onSetSilenceUpgrade: onSuccess");
    }
}
