package com.zentalia.ota.presenter;

import com.galsaza.model.DeviceItem;

import ota.OtaStatus;

/** What a firmware upgrade reports: its progress, its end with the device back on its new firmware, or its failure. */
public interface OtaStatusListener {
    void onProgress(OtaStatus status);

    void onComplete(OtaStatus status, DeviceItem item);

    void onFailed(OtaStatus status);
}
