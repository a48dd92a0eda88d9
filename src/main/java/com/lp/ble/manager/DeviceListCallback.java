/*
 * Callback for an asynchronous device-list request: one method receives the untyped result list,
 * the other receives the exception on failure.
 */
package com.lp.ble.manager;

import java.util.List;

public interface DeviceListCallback {
    void onSuccess(List bleStringList);
    void onFailure(Exception exception);
}
