package com.zentalia.ota.presenter;

import com.galsaza.model.DeviceItem;

import ota.OtaConfig;

/** The upgrade of devices on the older firmware line: the same remote update, within the default time limits. */
public class ZentaliaOTAA31 {

    public void upgrade(DeviceItem device, OtaStatusListener listener) {
        new OtaPresenter(device, new OtaConfig(), listener).start();
    }
}
