/*
 * Returns what NetworkUtils2.getDeviceIpAddress gives for the context, unchanged, as the storage
 * path.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import android.content.Context;

import com.galsaza.utils.NetworkUtils2;

public abstract class FirmwareStorage {
	public static String getStoragePath(Context context) {
		String deviceId = NetworkUtils2.getDeviceIpAddress(context);
		return deviceId;
	}

}
