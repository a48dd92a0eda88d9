// Stand-in for the widget library that the app carries under a renamed package (com.views.view), which no registry
// serves: only the members this app calls. A bar with one tick per label (labels keyed 0..n-1) and a thumb that
// snaps to a tick; dragging reports onRangeChanging, letting go onRangeChanged.
package com.views.view.seekbar.rbalarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

public class AlarmRangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChanged(AlarmRangeBar rangeBar, int index);

        void onRangeChanging(AlarmRangeBar rangeBar, int index);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Map texts;
    private OnRangeBarChangeListener listener;
    private int index;

    public AlarmRangeBar(Context context) {
        this(context, null);
    }

    public AlarmRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.GRAY);
        barPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
        setMinimumHeight((int) (48 * density));
    }

    /** Labels of the ticks, keyed by tick index (Integer 0..n-1). */
    public void setBarTexts(Map texts) {
        this.texts = texts;
        invalidate();
    }

    public void setThumbIndices(int index) {
        this.index = index;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    private int count() {
        return texts == null ? 2 : Math.max(2, texts.size());
    }

    private float tickX(int i) {
        float pad = 24 * density;
        return pad + (getWidth() - 2 * pad) * i / (count() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * 0.65f;
        canvas.drawLine(tickX(0), y, tickX(count() - 1), y, barPaint);
        for (int i = 0; i < count(); i++) {
            canvas.drawLine(tickX(i), y - 4 * density, tickX(i), y + 4 * density, barPaint);
            Object label = texts == null ? null : texts.get(i);
            if (label != null) canvas.drawText(label.toString(), tickX(i), y - 12 * density, textPaint);
        }
        canvas.drawCircle(tickX(index), y, 8 * density, barPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int nearest = 0;
        for (int i = 1; i < count(); i++) {
            if (Math.abs(event.getX() - tickX(i)) < Math.abs(event.getX() - tickX(nearest))) nearest = i;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) getParent().requestDisallowInterceptTouchEvent(true);
        if (nearest != index && action != MotionEvent.ACTION_CANCEL) {
            setThumbIndices(nearest);
            if (listener != null) listener.onRangeChanging(this, index);
        }
        if (action == MotionEvent.ACTION_UP && listener != null) listener.onRangeChanged(this, index);
        return true;
    }
}
