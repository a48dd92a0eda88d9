// Stand-in for the widget library that the app carries under a renamed package (com.views.view), which no registry
// serves: only the members this app calls. A round seek bar: 0..100 runs clockwise once around the ring from the
// top; touching or dragging the ring moves the thumb.
package com.views.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapCircleSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(MapCircleSeekBar seekBar, int progress);

        void onStartTrackingTouch(MapCircleSeekBar seekBar);

        void onStopTrackingTouch(MapCircleSeekBar seekBar, int progress);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekBarChangeListener listener;
    private Drawable clock;
    private boolean lineVisible = true, bgRotate = true;
    private int progress;

    public MapCircleSeekBar(Context context) {
        this(context, null);
    }

    public MapCircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb to progress (0..100) without telling the listener. */
    public void setProgressMapped(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** The line from the centre to the thumb. */
    public void setLineVisible(boolean visible) {
        lineVisible = visible;
        invalidate();
    }

    /** true: the ring picture turns with the progress. */
    public void setBGRotate(boolean rotate) {
        bgRotate = rotate;
        invalidate();
    }

    /** The ring picture drawn behind the thumb. */
    public void setClockDrawable(Drawable drawable) {
        clock = drawable;
        invalidate();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.85f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        double angle = Math.toRadians(progress * 3.6 - 90);
        if (clock != null) {
            int save = canvas.save();
            if (bgRotate) canvas.rotate(progress * 3.6f, cx, cy);
            int half = (int) (Math.min(getWidth(), getHeight()) / 2f);
            clock.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            clock.draw(canvas);
            canvas.restoreToCount(save);
        }
        float tx = (float) (cx + r * Math.cos(angle)), ty = (float) (cy + r * Math.sin(angle));
        if (lineVisible) canvas.drawLine(cx, cy, tx, ty, linePaint);
        canvas.drawCircle(tx, ty, r * 0.08f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f)) + 90;
        int value = (int) Math.round(((degrees + 360) % 360) / 3.6);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                // fall through: the touch point is the first position
            case MotionEvent.ACTION_MOVE:
                if (value != progress) {
                    setProgressMapped(value);
                    if (listener != null) listener.onProgressChanged(this, progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, progress);
                return true;
            default:
                return true;
        }
    }
}
