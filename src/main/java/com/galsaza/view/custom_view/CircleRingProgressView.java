/*
 * The setters store state and invalidate, and onDraw does all the work. It fits a square oval
 * inside the view, inset by half the stroke width, and draws the full ring. Then it draws the
 * progress arc clockwise from the top, using either a flat color or a sweep gradient. Last comes
 * the label, centred in the ring.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing a progress from 0 to 100: the full ring in the normal color, the done part as an arc in the
 * progress color(s, as a sweep gradient), and a label in the middle (the percentage unless one is given).
 */
public class CircleRingProgressView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] progressColors = {Color.BLUE};
    private int progress;
    private String label;

    public CircleRingProgressView(Context context) {
        this(context, null);
    }

    public CircleRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // Ring and arc share the same width, because the oval inset uses only the ring paint's
        // stroke width.
        ringPaint.setStrokeWidth(8 * density);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * density);
    }

    public void setRingNormalProgressColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    /**
     * The array must not be empty; its first color also colors the label.
     */
    public void setRingProgressColor(int[] colors) {
        progressColors = colors;
        textPaint.setColor(colors[0]);
        invalidate();
    }

    /** progress 0..100; label the text in the middle, or null for the percentage. */
    public void setProgress(int progress, String label) {
        // Clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        this.label = label;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // For a 200x100 view with a 16 px stroke: size is 100 and half is 8, so the oval runs from
        // 58 to 142 horizontally and from 8 to 92 vertically.
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        if (progressColors.length > 1) {
            // A SweepGradient spreads its colors around the whole circle starting at the 3 o'clock
            // position, not at the arc's start.
            arcPaint.setShader(new SweepGradient(oval.centerX(), oval.centerY(), progressColors, null));
        } else {
            arcPaint.setShader(null);
            arcPaint.setColor(progressColors[0]);
        }
        // -90 degrees is 12 o'clock; a progress of 50 sweeps 180 degrees, half the ring,
        // clockwise.
        canvas.drawArc(oval, -90, progress * 3.6f, false, arcPaint);
        String text = label != null ? label : progress + "%";
        // ascent is negative and descent positive, so subtracting half their sum centres the text
        // on the oval's middle.
        canvas.drawText(text, oval.centerX(), oval.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
