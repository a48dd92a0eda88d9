/*
 * Turns a scroll distance into a factor from 1 down to 0 for one view. onScroll computes the
 * factor, and update applies it as scale, alpha and an upward offset; subclasses may narrow which
 * of these apply.
 */
package com.zentalia.wiimu.common.widget

import android.view.View
import kotlin.math.abs
import kotlin.math.max

internal open class ScaleHelper(
    private val scaleView: View, private var threshold: Int = 0
) {
    private var scrollDistance = 0
    private var lastDistance = -1
    private var scale = 1f

    protected open fun update() {
        applyScale().applyAlpha().applyScrollY()
    }

    /**watcher,手动触发*/
    fun onScroll(distance: Int) {
        // Only the distance past the threshold counts, and the sign is dropped: threshold 20 and
        // distance -50 give 30.
        scrollDistance = (max(0, abs(distance) - threshold))
        if (lastDistance == scrollDistance) {
            return
        }
        lastDistance = scrollDistance
        // The distance is clamped to the view height, so height 200 and distance 50 give a scale
        // of 0.75.
        scale = 1 - scrollDistance.coerceAtMost(scaleView.height).toFloat() / scaleView.height
        update()
    }

    /**应用透明度*/
    fun applyAlpha() = apply { scaleView.alpha = scale }

    /**应用缩放*/
    fun applyScale() = apply {
        scaleView.scaleX = scale
        scaleView.scaleY = scale
    }

    /**应用滚动*/
    fun applyScrollY() = apply {
        scaleView.scrollY = (-(scale * scrollDistance)).toInt()
    }

    fun setThreshold(v: Int) {
        threshold = v
    }
}
