/*
 * Keeps a retry counter and a start time for scan-status polling; the first timeout check sets the
 * start time, which then drives both the poll delay and the timeout, and reset clears both.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.usb

import com.galsaza.model.DeviceItem
import app.analytics.TrackReporter

/**
 * Tracks retries and elapsed time while polling the USB scan status.
 */
internal class ScanRetryPolicy(private val device: DeviceItem) {

    private var retryCount = 0
    private var startTime: Long = 0

    fun buildError(code: Int) = TrackReporter.exceptionEvent(
        "Nas",
        "unexpected",
        code
    )
            .putParam("firmware", device.firmwareVersion())
            .putParam("uuid", device.shortUuid())

    fun reset(): ScanRetryPolicy {
        retryCount = 0
        startTime = 0
        return this
    }

    fun resetCount(): ScanRetryPolicy {
        retryCount = 0
        return this
    }

    fun getRetryDelay(): Long {
        val start = startTime
        return when {
            // Example: before any timeout check the delay is 2 s, 30 s after the first check it is
            // 4 s, and 90 s after it is 8 s.
            start == 0L -> 2 * 1000L
            System.currentTimeMillis() - start < 60 * 1000L -> 4 * 1000L
            else -> 8 * 1000L
        }
    }

    fun isTimedOut(): Boolean {
        if (startTime == 0L) startTime = System.currentTimeMillis();
        return startTime > 0L && System.currentTimeMillis() - startTime >= 2 * 60 * 1000
    }

    /**
     * Because of the pre-increment, the tenth call since a reset is the first to return true.
     */
    fun isRetryLimitReached(): Boolean = ++retryCount >= 10
}
