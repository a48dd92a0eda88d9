/*
 * Shared static settings: an on/off flag, an expiry of 4 × 3,600,000 = 14,400,000 ms (four hours),
 * and an untyped concurrent queue.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class FirmwareConfig {
	public static boolean enabled = false;
	static long expiryMillis = 4 * (60 * 60 * 1000);

	public static ConcurrentLinkedQueue pendingQueue = new ConcurrentLinkedQueue();
}
