/*
 * Exposes one static per-device hook that takes a DeviceItem and does no work.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import com.galsaza.model.DeviceItem;

public abstract class FirmwareDeviceHelper {
	public static void handleDevice(DeviceItem item) {
	}

}
