/*
 * One-thumb linear slider over 1..20. Values snap to the step of slideType: 1 for gain, 0.5 for Q.
 * Touches set the value directly, wherever they land, and report it to the listener. setSmallRange
 * and the slideType setter only clamp and redraw; they do not notify.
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
import kotlin.math.roundToInt

/**
 * A slider for one room-correction limit: the maximum gain (1 to 20 dB, whole dB) or the maximum
 * Q (1 to 20, steps of 0.5), by slideType. Dragging reports the value shown, letting go the value
 * chosen.
 */
class SlideSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    interface OnChangeListener {
        fun onValueDisplayed(value: Float)
        fun onValueChanged(value: Float)
    }

    /**
     * Switching type re-clamps and redraws but does not re-snap the value. A Q of 7.5 stays 7.5
     * under TYPE_GAIN until the next touch.
     */
    var slideType = TYPE_GAIN
        set(value) {
            field = value
            this.value = this.value.coerceIn(MIN, MAX)
            invalidate()
        }
    private var value = MIN
    private var listener: OnChangeListener? = null
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(0x55, 0xFF, 0xFF, 0xFF) }
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x01, 0xB2, 0x8E) }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val density = resources.displayMetrics.density

    /**
     * The value is clamped to 1..20 but not snapped to the step, and no listener is called.
     */
    fun setSmallRange(value: Float) {
        this.value = value.coerceIn(MIN, MAX)
        invalidate()
    }

    fun setOnChangeListener(listener: OnChangeListener?) {
        this.listener = listener
    }

    private fun step() = if (slideType == TYPE_Q) 0.5f else 1f

    private fun thumbRadius() = 8 * density

    private fun toX(v: Float): Float {
        val left = paddingLeft + thumbRadius()
        val right = width - paddingRight - thumbRadius()
        // Linear mapping: 10.5 lies halfway, since (10.5 − 1) / 19 = 0.5.
        return left + (v - MIN) / (MAX - MIN) * (right - left)
    }

    private fun toValue(x: Float): Float {
        val left = paddingLeft + thumbRadius()
        val right = width - paddingRight - thumbRadius()
        val raw = MIN + ((x - left) / (right - left)).coerceIn(0f, 1f) * (MAX - MIN)
        // Snaps to the nearest step. At 30% of the track, raw = 1 + 0.3·19 = 6.7. For Q, 6.7/0.5 =
        // 13.4, which rounds to 13, giving 6.5. For gain it rounds to 7.
        return ((raw / step()).roundToInt() * step()).coerceIn(MIN, MAX)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (2 * thumbRadius()).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val half = density
        canvas.drawRect(toX(MIN), cy - half, toX(MAX), cy + half, trackPaint)
        canvas.drawRect(toX(MIN), cy - half, toX(value), cy + half, activePaint)
        canvas.drawCircle(toX(value), cy, thumbRadius(), thumbPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            // There is no thumb hit test. A touch anywhere jumps the thumb to it, and a down
            // reports like a move.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                value = toValue(event.x)
                listener?.onValueDisplayed(value)
                invalidate()
            }
            // Up or cancel reports the value both as displayed and as chosen.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                value = toValue(event.x)
                listener?.onValueDisplayed(value)
                listener?.onValueChanged(value)
                invalidate()
            }
        }
        return true
    }

    companion object {
        const val TYPE_GAIN = 0
        const val TYPE_Q = 1
        private const val MIN = 1f
        private const val MAX = 20f
    }
}
