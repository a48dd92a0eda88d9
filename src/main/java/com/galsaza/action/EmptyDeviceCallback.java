package com.galsaza.action;

/** A DeviceInfoCallback for callers that want no result. */
public abstract class EmptyDeviceCallback implements DeviceSettingAction.DeviceInfoCallback {
}
