/*
 * Draws steps 1..stepCount in a row, centred horizontally, with a line between neighbours. The
 * inner Builder writes straight into this view's fields, and build() returns the same view.
 * Builder setters neither measure nor redraw, so init() must follow them. Several Builder methods
 * are aliases that forward to the same setter. All sizes and spacings are in pixels.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * The wizard's progress row: one icon per step (passed, current, not yet reached) joined by
 * lines, coloured as passed or not. Set up with Builder() ... build().init().
 */
class StepBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    /**
     * With 0 steps the bar measures to padding only and draws nothing.
     */
    private var stepCount = 0
    /**
     * This is 1-based. With 0, every step is drawn as not reached; above stepCount, every step is
     * drawn as passed.
     */
    private var currentStep = 0
    private var lineWidth = 0
    private var lineHeight = 0
    private var currentIcon: Drawable? = null
    private var passedIcon: Drawable? = null
    private var normalIcon: Drawable? = null
    private var currentIconSize = 0
    private var iconSize = 0
    private var currentSpacing = 0
    private var spacing = 0
    private var passedColor = 0
    private var normalColor = 0
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Applies the settings: measures and draws again. */
    fun init() {
        requestLayout()
        invalidate()
    }

    /**
     * Only the current step uses the current size and spacing, so it can stand out larger.
     */
    private fun iconSizeOf(step: Int) = if (step == currentStep) currentIconSize else iconSize

    private fun spacingOf(step: Int) = if (step == currentStep) currentSpacing else spacing

    private fun contentWidth(): Int {
        var width = 0
        for (step in 1..stepCount) {
            width += iconSizeOf(step)
            if (step < stepCount) width += spacingOf(step) + lineWidth + spacingOf(step + 1)
        }
        return width
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = contentWidth() + paddingLeft + paddingRight
        // The height fits the tallest of the two icon sizes and the line.
        val height = maxOf(currentIconSize, iconSize, lineHeight) + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (stepCount <= 0) return
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        // Centres the row. If the view is narrower than the content, the offset goes negative and
        // the row is cut on both sides.
        var x = paddingLeft + (width - paddingLeft - paddingRight - contentWidth()) / 2f
        for (step in 1..stepCount) {
            val size = iconSizeOf(step)
            val icon = when {
                step == currentStep -> currentIcon
                step < currentStep -> passedIcon
                else -> normalIcon
            }
            // Each icon is centred on the row's midline, with bounds truncated to whole pixels. A
            // step whose drawable is null is left blank but still takes its space.
            icon?.setBounds(x.toInt(), (centerY - size / 2f).toInt(), (x + size).toInt(), (centerY + size / 2f).toInt())
            icon?.draw(canvas)
            x += size
            if (step < stepCount) {
                x += spacingOf(step)
                // The line after step s uses the passed colour when s < currentStep. So every line
                // up to the current step is coloured, and the lines after it are not.
                linePaint.color = if (step < currentStep) passedColor else normalColor
                canvas.drawRect(x, centerY - lineHeight / 2f, x + lineWidth, centerY + lineHeight / 2f, linePaint)
                x += lineWidth + spacingOf(step + 1)
            }
        }
    }

    /**
     * An inner class, so that it can set the private fields of the view it belongs to.
     */
    inner class Builder {
        /** count steps, the current one (1-based); those before it count as passed. */
        fun setSteps(count: Int, current: Int): Builder {
            stepCount = count
            currentStep = current
            return this
        }

        fun setStepCount(count: Int, current: Int) = setSteps(count, current)

        fun setGrid(count: Int, current: Int) = setSteps(count, current)

        fun setLineSize(width: Int, height: Int): Builder {
            lineWidth = width
            lineHeight = height
            return this
        }

        fun setStepSize(width: Int, height: Int) = setLineSize(width, height)

        /** The drawables of the current, a passed and a coming step. */
        fun setStepDrawables(current: Int, passed: Int, normal: Int): Builder {
            // A resource id of 0 leaves that kind of step without an icon.
            currentIcon = if (current != 0) ContextCompat.getDrawable(context, current) else null
            passedIcon = if (passed != 0) ContextCompat.getDrawable(context, passed) else null
            normalIcon = if (normal != 0) ContextCompat.getDrawable(context, normal) else null
            return this
        }

        fun setLabels(current: Int, passed: Int, normal: Int) = setStepDrawables(current, passed, normal)

        /** Icon size of the current step, and of the others. */
        fun setIconSize(current: Int, other: Int): Builder {
            currentIconSize = current
            iconSize = other
            return this
        }

        fun setIconSizes(current: Int, other: Int) = setIconSize(current, other)

        /**
         * This sets the icon sizes, the same as setIconSize.
         */
        fun setPadding(current: Int, other: Int) = setIconSize(current, other)

        /** Gap between a line and the current step's icon, and the other icons. */
        fun setSpacing(current: Int, other: Int): Builder {
            currentSpacing = current
            spacing = other
            return this
        }

        fun setMargins(current: Int, other: Int) = setSpacing(current, other)

        fun setLineColors(passed: Int, normal: Int): Builder {
            passedColor = passed
            normalColor = normal
            return this
        }

        fun setColors(passed: Int, normal: Int) = setLineColors(passed, normal)

        /**
         * Returns the view itself. Nothing is laid out until init() is called.
         */
        fun build(): StepBar = this@StepBar
    }
}
