// Stand-in for the widget library that the app carries under a renamed package (com.views.view), which no registry
// serves: only the members this app calls. A ring with an arc for the progress and a text in the middle.
package com.views.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean showCircle = true;
    private float max = 100f;
    private int progress;
    private String text = "";

    public ProgressWheel(Context context) {
        this(context, null);
    }

    /**
     * The library reads its own styled attributes (bar, rim and text colours and sizes) from the
     * layout in its constructor; this stub ignores them. Here they come only from the fixed values
     * below and the setters.
     */
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        for (Paint p : new Paint[]{rimPaint, barPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(6 * density);
        }
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setColor(Color.DKGRAY);
        circlePaint.setColor(0x22000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * density);
    }

    public void setProgressStardard(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int currentProgress() {
        return progress;
    }

    public void setMaxProgressStandard(float max) {
        this.max = max;
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    /** true: no filled disc inside the ring. */
    public void setNotShowCircle(boolean notShow) {
        showCircle = !notShow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = barPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        if (showCircle) canvas.drawOval(bounds, circlePaint);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.drawArc(bounds, -90, 360f * Math.min(progress, max) / max, false, barPaint);
        float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.centerX(), y, textPaint);
    }
}
