/*
 * Draws a three-dot loading indicator from three child drawables, each running its own animator,
 * and passes every call (start, stop, colour, alpha, filter, draw) on to them. The dots report
 * redraws and scheduling through this class's Drawable.Callback, which forwards them to whatever
 * hosts the loader, while onBoundsChange lays them out side by side.
 */
package style;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import animation.AnimatorBuilder;
import loader.LoaderView;

/** Three dots in a row that swell one after the other. */
public class BounceLoader extends LoaderView implements Drawable.Callback {

    private static final long DURATION = 1400;
    /**
     * The numbers are start delays in ms. Within the 1400 ms cycle the dots begin at 0, 160 and
     * 320 ms, which gives the staggered wave.
     */
    private final Dot[] dots = {new Dot(0), new Dot(160), new Dot(320)};

    public BounceLoader() {
        for (Dot dot : dots) dot.setCallback(this);
    }

    @Override
    protected ValueAnimator onCreateAnimation() {
        // There is no animator here because each Dot builds and runs its own.
        return null;
    }

    @Override
    public void start() {
        for (Dot dot : dots) dot.start();
    }

    @Override
    public void stop() {
        for (Dot dot : dots) dot.stop();
    }

    @Override
    public boolean isRunning() {
        // The loader counts as running while any one dot is.
        for (Dot dot : dots) {
            if (dot.isRunning()) return true;
        }
        return false;
    }

    @Override
    public void setColor(int color) {
        for (Dot dot : dots) dot.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        for (Dot dot : dots) dot.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Dot dot : dots) dot.setColorFilter(colorFilter);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Each dot is a square a third of the bounds wide but no taller than them. For example,
        // 300x60 bounds give size min(100, 60) = 60, with lefts at centerX-90, centerX-30 and
        // centerX+30: a 180 px row centred in the bounds.
        int size = Math.min(bounds.width() / 3, bounds.height());
        int top = bounds.centerY() - size / 2;
        for (int i = 0; i < dots.length; i++) {
            int left = bounds.centerX() - size * 3 / 2 + i * size;
            dots[i].setBounds(left, top, left + size, top + size);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        for (Dot dot : dots) dot.draw(canvas);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    /** One dot: 0 -> full size -> 0 over the cycle, started delay ms after the first. */
    private static class Dot extends LoaderView {
        private final long delay;

        Dot(long delay) {
            this.delay = delay;
            // Starts at zero scale, so the dot is invisible until its animation grows it.
            setScale(0f);
        }

        @Override
        protected ValueAnimator onCreateAnimation() {
            // The four fractions pair with the four values: full size at 0.4 of the cycle (560
            // ms), back to zero at 0.8 (1120 ms), then held at zero to the end.
            ValueAnimator animator = new AnimatorBuilder(this)
                .setDuration(DURATION)
                .setValues(new float[]{0f, 0.4f, 0.8f, 1f}, 0f, 1f, 0f, 0f)
                .build();
            animator.setStartDelay(delay);
            return animator;
        }
    }
}
