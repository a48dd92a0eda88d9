package com.zentalia.wiimu.common.utils

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import callback.ResultCallback

/**
 * Whether a foldable phone is folded, read from its hinge-angle sensor: folded while the hinge is
 * closed below FOLDED_BELOW_DEGREES. A phone without that sensor is never folded.
 */
object FoldUtils {
    private const val FOLDED_BELOW_DEGREES = 90f

    @Volatile
    private var folded = false

    /** The last state checkFolded found (false before any check). */
    @JvmStatic
    fun isFolded(): Boolean = folded

    /** Reads the hinge once and hands the result (true: folded) to the callback. */
    @JvmStatic
    fun checkFolded(activity: Activity, callback: ResultCallback<Boolean>) {
        val manager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        val hinge = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            manager?.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE) else null
        if (manager == null || hinge == null) {
            folded = false
            callback.onSuccess(false)
            return
        }
        manager.registerListener(object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                manager.unregisterListener(this)
                folded = event.values[0] < FOLDED_BELOW_DEGREES
                callback.onSuccess(folded)
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        }, hinge, SensorManager.SENSOR_DELAY_NORMAL)
    }
}
