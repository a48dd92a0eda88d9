/*
 * Two-thumb slider on a logarithmic scale. The range lives in small and big, which always stay
 * within MIN..MAX with small no greater than big. toX turns a value into a pixel on the track,
 * which is inset by one thumb radius at each end, and toValue turns a pixel back into a whole-Hz
 * value. A touch-down picks one thumb, and every later event moves that thumb and reports to the
 * listener. The setters only clamp and redraw; they never call the listener.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.exp
import kotlin.math.roundToInt

/**
 * A two-thumb slider for the frequency range the room correction may change: 20 Hz to 20 kHz on a
 * logarithmic scale, in whole Hz. Dragging reports the range shown, letting go the range chosen.
 */
class DoubleSlideSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    interface OnRangeListener {
        fun onRangeDisplayed(small: Float, big: Float)
        fun onRangeChanged(small: Float, big: Float)
    }

    private var small = MIN
    private var big = MAX
    /**
     * Which thumb the current gesture moves. It is chosen on ACTION_DOWN and kept until the next
     * down.
     */
    private var draggingSmall = true
    private var listener: OnRangeListener? = null
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(0x55, 0xFF, 0xFF, 0xFF) }
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x01, 0xB2, 0x8E) }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val density = resources.displayMetrics.density

    /**
     * Clamped to MIN..big. To raise both ends past the current big, call setBigRange first;
     * otherwise small is capped at the old big (e.g. big 1000, setSmallRange(5000) gives 1000).
     */
    fun setSmallRange(value: Float) {
        small = value.coerceIn(MIN, big)
        invalidate()
    }

    /**
     * Clamped to small..MAX. To lower both ends, set small first, for the same reason.
     */
    fun setBigRange(value: Float) {
        big = value.coerceIn(small, MAX)
        invalidate()
    }

    fun setOnRangeListener(listener: OnRangeListener?) {
        this.listener = listener
    }

    private fun thumbRadius() = 8 * density

    /**
     * The fraction is ln(v/20)/ln(1000). So 200 Hz sits one third along the track, 2000 Hz two
     * thirds, and 20 kHz at the right end.
     */
    private fun toX(v: Float): Float {
        val left = paddingLeft + thumbRadius()
        val right = width - paddingRight - thumbRadius()
        return left + (ln(v / MIN) / ln(MAX / MIN)) * (right - left)
    }

    /**
     * This is the inverse of toX, rounded to whole Hz. At half the track, 20·e^(0.5·ln 1000) ≈
     * 632.46, which gives 632. The final clamp keeps the rounded ends inside 20..20000.
     */
    private fun toValue(x: Float): Float {
        val left = paddingLeft + thumbRadius()
        val right = width - paddingRight - thumbRadius()
        val fraction = ((x - left) / (right - left)).coerceIn(0f, 1f)
        return (MIN * exp(fraction * ln(MAX / MIN))).roundToInt().toFloat().coerceIn(MIN, MAX)
    }

    /**
     * Height is the thumb diameter plus padding. Width follows the parent's spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (2 * thumbRadius()).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        // The track and the active segment are 2·density pixels tall.
        val half = density
        canvas.drawRect(toX(MIN), cy - half, toX(MAX), cy + half, trackPaint)
        canvas.drawRect(toX(small), cy - half, toX(big), cy + half, activePaint)
        canvas.drawCircle(toX(small), cy, thumbRadius(), thumbPaint)
        canvas.drawCircle(toX(big), cy, thumbRadius(), thumbPaint)
    }

    private fun moveTo(x: Float) {
        val v = toValue(x)
        // The thumbs cannot cross. Dragging one past the other stops it at the other's value.
        if (draggingSmall) small = v.coerceAtMost(big) else big = v.coerceAtLeast(small)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When disabled, returning false lets the events pass to other views.
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                // The thumb nearer the touch follows it.
                draggingSmall = if (small == big) event.x < toX(small) else abs(event.x - toX(small)) <= abs(event.x - toX(big))
                moveTo(event.x)
                listener?.onRangeDisplayed(small, big)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                moveTo(event.x)
                listener?.onRangeDisplayed(small, big)
                invalidate()
            }
            // A cancel commits the range just as a lift does.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                moveTo(event.x)
                listener?.onRangeDisplayed(small, big)
                listener?.onRangeChanged(small, big)
                invalidate()
            }
        }
        return true
    }

    companion object {
        private const val MIN = 20f
        private const val MAX = 20000f
    }
}
