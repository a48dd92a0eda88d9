/*
 * Draws a filled circle centred in its bounds, with a radius scaled by a float, and runs a
 * ValueAnimator supplied by a subclass to change that scale. PROPERTY lets an animator write the
 * scale, and each animation update redraws. start creates the animator lazily; stop ends and drops
 * it and returns the dot to full size.
 */
package loader;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import animation.FloatProperty;

/**
 * An animated loading indicator drawn as a dot that grows and shrinks (scale, animated through
 * PROPERTY); subclasses give the animation, or draw several dots.
 */
public abstract class LoaderView extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    /**
     * Named "scale" for property animation; the setter goes through setScale, so each value also
     * invalidates the drawable.
     */
    public static final FloatProperty PROPERTY = new FloatProperty("scale") {
        @Override
        public void setFloatValue(Object object, float value) {
            ((LoaderView) object).setScale(value);
        }

        @Override
        public Float get(Object object) {
            return ((LoaderView) object).getScale();
        }
    };

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float scale = 1f;
    private ValueAnimator animator;

    public LoaderView() {
        paint.setColor(0xFFFFFFFF);
    }

    /** The animation to run on start; null for none. */
    protected abstract ValueAnimator onCreateAnimation();

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void start() {
        // The animator is built once per start-stop cycle, and a second start while it is running
        // adds no second listener.
        if (animator == null) animator = onCreateAnimation();
        if (animator != null && !animator.isStarted()) {
            animator.addUpdateListener(this);
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            // Listeners are removed before end and the scale is reset after it, so the dot comes
            // back at full size whatever value end jumps to.
            animator.end();
            animator = null;
        }
        scale = 1f;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The radius is half the shorter side times scale: bounds of 40 by 20 with scale 0.5 give
        // 20 / 2 * 0.5 = 5.
        float radius = Math.min(b.width(), b.height()) / 2f * scale;
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
