/*
 * Draws a row of vertical bars, centred in the layout, whose heights rotate on a timer to form a
 * moving wave. onLayout fills a queue of heights that peaks in the middle. Each Timer tick posts a
 * step to the main thread that moves the head height to the tail and redraws. The timer is created
 * on attach and cancelled on detach.
 */
package com.zentalia.wiimu.common.widget.loadingview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.RelativeLayout
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask
import utils.AppUtils2

/**
 * 水波loadingview
 */
class WaveLoadingView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyle: Int = 0) :
    RelativeLayout(context, attrs, defStyle) {
    /**
     * 水波宽度
     */
    var barWidth = 10

    /**
     * 动画时间
     */
    var speedMills = 200L

    private val heights: LinkedList<Int> = LinkedList<Int>()
    private val paint = Paint()

    private var barCount = 0
    private var timer: Timer? = null

    init {
        // A layout without a background skips onDraw unless told it draws.
        setWillNotDraw(false)
        setBarColor(0xFF00B28E.toInt())
        setBarCount(5)
    }

    /**
     * 设置水波条的颜色
     */
    fun setBarColor(color: Int) {
        paint.color = color
    }

    /**
     * 设置水波条的个数
     */
    fun setBarCount(barCount: Int) {
        // An even count is raised to the next odd number, so 4 becomes 5 and there is a single
        // middle bar.
        this.barCount = if (barCount % 2 == 0) barCount + 1 else barCount
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        timer = Timer()
        startWave()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (timer != null) {
            timer!!.cancel()
        }
        timer = null
    }

    /**
     * 开始水波
     */
    private fun startWave() {
        if (timer != null) {
            // Ticks arrive on the Timer thread; posting to the handler keeps queue changes and
            // invalidate on the UI thread. speedMills is read only when the task is scheduled.
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    handler.post(object : Runnable {
                        override fun run() {
                            // One rotation step: [a, b, c] becomes [b, c, a].
                            heights.offer(heights.poll())
                            invalidate()
                        }
                    })
                }

            }, 0, speedMills)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (AppUtils2.isEmpty(heights)) return
        val midHeight = height / 2f
        // This is integer division: a width of 100 with 5 bars gives 20, so the bars start at x =
        // 0, 20, …, 80.
        val offset = width / barCount
        for (i in 0..<barCount) {
            try {
                // The queue is read in reverse, so the wave appears to move in the opposite
                // direction.
                val barHeight: Int = heights[barCount - i - 1]
                canvas.drawRect(
                    i * offset.toFloat(),
                    midHeight - barHeight / 2,
                    i * offset.toFloat() + barWidth,
                    midHeight - barHeight / 2 + barHeight,
                    paint
                )
            } catch (e: Exception) {
                AppUtils2.log(e.message)
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val maxHeight = height
        // Example with height 100 and 5 bars: offset is 100 / 5 * 2 = 40 and minCount is 2, which
        // gives the heights 20, 60, 100, 60, 20.
        val offset: Int = maxHeight / barCount * 2
        val minCount = barCount / 2
        // The heights are rebuilt on every layout, so a rotation in progress starts over.
        heights.clear()
        for (i in minCount downTo 0) {
            heights.offer(maxHeight - i * offset)
        }
        for (i in 1..minCount) {
            heights.offer(maxHeight - i * offset)
        }
    }
}
