// Stand-in for the widget library that the app carries under a renamed package (com.views.view), which no registry
// serves: the round volume dial shown by VolumeProgressView, with only the setters this app calls.
package com.views.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class VolumeView extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int style, startAngle = 270, progress;
    private String ling = "";
    private Drawable image;

    public VolumeView(Context context) {
        this(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        bgPaint.setColor(0x99000000);
        for (Paint p : new Paint[]{trackPaint, progressPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(5 * density);
        }
        trackPaint.setColor(Color.GRAY);
        progressPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
        hintPaint.setColor(Color.LTGRAY);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(12 * density);
        setMinimumWidth((int) (140 * density));
        setMinimumHeight((int) (140 * density));
    }

    /** 1: the device name (setTextLing) is written under the dial. */
    public void setVolumeStyle(int style) {
        this.style = style;
        invalidate();
    }

    public void setBGColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setHintTextColor(int color) {
        hintPaint.setColor(color);
        invalidate();
    }

    public void setProgressBGColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setTextLing(String text) {
        ling = text == null ? "" : text;
        invalidate();
    }

    public void setStartAngel(int angle) {
        startAngle = angle;
        invalidate();
    }

    public void setImageResource(int resId) {
        image = getContext().getDrawable(resId);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()), cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, size / 2f, bgPaint);
        float inset = size * 0.18f;
        ring.set(cx - size / 2 + inset, cy - size / 2 + inset, cx + size / 2 - inset, cy + size / 2 - inset);
        canvas.drawArc(ring, 0, 360, false, trackPaint);
        canvas.drawArc(ring, startAngle, 3.6f * progress, false, progressPaint);
        if (image != null) {
            int half = (int) (ring.width() / 5);
            image.setBounds((int) cx - half, (int) (cy - half * 1.6f), (int) cx + half, (int) (cy + half * 0.4f));
            image.draw(canvas);
        }
        canvas.drawText(String.valueOf(progress), cx, ring.bottom - ring.height() / 6, textPaint);
        if (style == 1 && !ling.isEmpty()) canvas.drawText(ling, cx, cy + size / 2 - inset / 3, hintPaint);
    }
}
