// Stand-in for the widget library that the app carries under a renamed package (com.views.view), which no registry
// serves: only the members this app calls. An ImageView cut to a circle, with a soft edge and a turning animation
// (used for album covers).
package com.views.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ObjectAnimator rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
    private int smoothness;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        rotation.setDuration(20000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
    }

    /** Width in pixels of the soft edge of the circle. */
    public void setSmoothness(int smoothness) {
        this.smoothness = smoothness;
        maskPaint.setMaskFilter(smoothness > 0 ? new BlurMaskFilter(smoothness / 2f, BlurMaskFilter.Blur.NORMAL) : null);
        invalidate();
    }

    public void roatateStart() {
        if (rotation.isPaused()) rotation.resume();
        else if (!rotation.isStarted()) rotation.start();
    }

    public void roatatePause() {
        rotation.pause();
    }

    /** Stops turning where the cover stands. */
    public void roatateCancel() {
        rotation.cancel();
    }

    /** Stops turning and puts the cover upright again. */
    public void resetRoatate() {
        rotation.cancel();
        setRotation(0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f - smoothness / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.max(radius, 0), maskPaint);
        canvas.restoreToCount(save);
    }
}
