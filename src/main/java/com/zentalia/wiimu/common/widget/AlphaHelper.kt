/*
 * Fade-only scroll helper: it changes alpha, never scale or offset.
 */
package com.zentalia.wiimu.common.widget

import android.view.View

internal class AlphaHelper(scaleView: View, threshold: Int = 0) : ScaleHelper(scaleView, threshold) {
    override fun update() {
        applyAlpha()
    }
}
