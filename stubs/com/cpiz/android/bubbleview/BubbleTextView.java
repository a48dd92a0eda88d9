// Stand-in for the bubble-view library (com.cpiz.android.bubbleview), which no registry serves: a TextView drawn
// on a rounded bubble with an arrow; BubblePopupWindow points the arrow up or down at the anchor.
package com.cpiz.android.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class BubbleTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float arrow;
    private boolean arrowDown = true;
    private float arrowX = -1;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrow = 8 * getResources().getDisplayMetrics().density;
        paint.setColor(0xE6333333);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad + (int) arrow, pad, pad + (int) arrow);
    }

    /** Points the arrow down (bubble above the anchor) or up, at x pixels from the left (-1: the middle). */
    void setArrow(boolean down, float x) {
        arrowDown = down;
        arrowX = x;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = arrow;
        float x = arrowX < 0 ? w / 2 : Math.max(2 * r, Math.min(w - 2 * r, arrowX));
        path.reset();
        path.addRoundRect(new RectF(0, arrow, w, h - arrow), r, r, Path.Direction.CW);
        float base = arrowDown ? h - arrow : arrow, tip = arrowDown ? h : 0;
        path.moveTo(x - arrow, base);
        path.lineTo(x, tip);
        path.lineTo(x + arrow, base);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
