/*
 * Draws three evenly spaced rings and a line from the centre turned by the time since onResume,
 * one full turn per 3000 ms. Device dots sit evenly spaced on the middle ring. While the view is
 * shown, each draw asks for another about 50 ms later, which keeps the line moving.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import config.ThemeColors;

/**
 * The search page's radar: rings with a sweeping line that turns while the view is shown, and one
 * dot for each device found so far.
 */
public class Radar extends View {
    private static final long TURN_MS = 3000;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int deviceCount;
    private long startTime;

    public Radar(Context context) {
        this(context, null);
    }

    public Radar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2f);
    }

    /** Shows one dot per device in the list; null counts as none. */
    public void setCountOfDevices(List devices) {
        deviceCount = devices == null ? 0 : devices.size();
        postInvalidate();
    }

    /** Restarts the sweep. */
    public void onResume() {
        startTime = System.currentTimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A 2 px margin keeps the outer ring's 2 px stroke inside the view. A view too small for
        // that draws nothing, and its redraw loop stops.
        float radius = Math.min(cx, cy) - 2f;
        if (radius <= 0)
            return;
        // Theme colours are read on every draw, so a theme change shows on the next frame.
        ringPaint.setColor(ThemeColors.titleTextColor);
        dotPaint.setColor(ThemeColors.highlightColor);
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3f, ringPaint);
        }
        // Time elapsed modulo 3000 ms is mapped to 0 to 2π. At 750 ms the angle is π/2, so the
        // line points straight down, since canvas y grows downward.
        double sweep = 2 * Math.PI * ((System.currentTimeMillis() - startTime) % TURN_MS) / TURN_MS;
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(sweep)), cy + (float) (radius * Math.sin(sweep)), ringPaint);
        for (int i = 0; i < deviceCount; i++) {
            // Four devices put dots at 0, 90, 180 and 270 degrees. With 0 devices the loop never
            // runs, so nothing is divided by zero.
            double angle = 2 * Math.PI * i / deviceCount;
            float r = radius * 2 / 3f;
            canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), radius / 12f, dotPaint);
        }
        // When the view or an ancestor is not shown, no further frame is requested. onResume or
        // any other invalidate starts the loop again.
        if (isShown())
            postInvalidateDelayed(50);
    }
}
