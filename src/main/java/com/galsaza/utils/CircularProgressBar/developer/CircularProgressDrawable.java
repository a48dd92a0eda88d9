/*
 * Draws an indeterminate spinner: a full ring in the track paint, with an arc on top whose length
 * swings between minSweep and maxSweep. start() launches the rotation and expand animators, and
 * from then on the expand and shrink listeners start each other in a loop, each update writing
 * sweepAngle and invalidating. On each switch between the two, offset and forward change so that
 * the arc's anchored end stays put, and draw() turns rotation, offset, forward and sweepAngle into
 * a start angle. The running flag gates restarts, so stop() must clear it before cancelling, and
 * setBounds must run before anything is drawn.
 */
package com.galsaza.utils.CircularProgressBar.developer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class CircularProgressDrawable extends Drawable implements Animatable {
    /**
     * Stays null until setBounds runs, and draw() draws nothing while it is null.
     */
    private RectF arcBounds = null;

    private int color = 0xFFFF0000;
    private int backgroundColor = 0x00000000;
    private int barWidth = 100;
    private int rotationDuration = 2000;
    private int expandDuration = 600;
    private int fadeDuration = 200;
    private float sweepAngle;
    private float rotation;
    private float speed = 1.0f;
    private float scale = 1.0f;
    /**
     * The constructor overwrites both; the loop swings the arc between these two angles, in
     * degrees.
     */
    private float maxSweep = 300f;
    private float minSweep = 20f;
    /**
     * Grows on each switch, by 360 - maxSweep before a shrink and by minSweep before a growth, and
     * draw() subtracts it, so the arc's position steps around the ring.
     */
    private float offset = 0.f;
    private float fadeAlpha = 0;
    /**
     * Static, so every instance shares it; only Builder.setStrokeWidth writes it, and setBounds
     * reads it when fixedStroke is set.
     */
    private static int strokeWidth = 3;
    private boolean running;
    private Interpolator rotationInterpolator = new LinearInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator fadeInterpolator = new LinearInterpolator();
    private ValueAnimator rotationAnimator;
    private ValueAnimator expandAnimator;
    private ValueAnimator shrinkAnimator;
    private ValueAnimator fadeAnimator;
    private Paint foregroundPaint;
    private Paint backgroundPaint;

    /**
     * True while growing, with the tail fixed and the head moving, and false while shrinking;
     * draw() uses it to anchor the other end.
     */
    private boolean forward = true;
    /**
     * Set by start() so the first expansion grows from 0 instead of from minSweep; cleared when
     * that expansion ends.
     */
    private boolean fullSweep = false;

    /**
     * Static and shared by all instances; written by Builder.setFixedStroke and read in setBounds.
     */
    private static boolean fixedStroke = false;


    private void enableFullSweep() {
        this.fullSweep = true;
    }

    private void setTrackColor(int color) {
        this.backgroundColor = color;
        this.backgroundPaint.setColor(color);
        invalidateSelf();
    }

    private void setFadeAlpha(float alpha) {
        fadeAlpha = alpha;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        invalidateSelf();
    }

    /**
     * Only the strokeWidth argument reaches the paints, and the static strokeWidth read by
     * setBounds is not touched here. The track paint stays gray until setTrackColor runs, which
     * Builder.build does.
     */
    public CircularProgressDrawable(int color, float speed, float scale, int minSweep, int maxSweep, int strokeWidth) {
        this.color = color;
        this.speed = speed;
        this.scale = scale;
        this.minSweep = minSweep;
        this.maxSweep = maxSweep;

        this.foregroundPaint = new Paint();
        this.foregroundPaint.setColor(this.color);
        this.foregroundPaint.setAntiAlias(true);
        this.foregroundPaint.setStrokeWidth((float) strokeWidth);
        this.foregroundPaint.setStyle(Paint.Style.STROKE);
        this.foregroundPaint.setStrokeCap(Paint.Cap.ROUND);

        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(Color.GRAY);
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStrokeWidth((float) strokeWidth);
        this.backgroundPaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        // Durations are computed here from speed, so speed must already be set when this runs.
        initAnimators();
    }

    private void initAnimators() {
        rotationAnimator = ValueAnimator.ofFloat(0, 360);
        // A larger speed shortens every phase: speed 2 gives 1000 ms here and 300 ms for expand
        // and shrink. Speed 0 makes the float division infinite, and the long cast turns that into
        // Long.MAX_VALUE.
        rotationAnimator.setDuration((long) (rotationDuration / speed));
        rotationAnimator.setInterpolator(rotationInterpolator);
        // Plays twice and then ends; the end listener starts it again while running, so it loops
        // until stop().
        rotationAnimator.setRepeatCount(1);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = getInterpolatedFraction(animation);
                setRotation((progress * 360.f * 0.0f));
            }
        });
        rotationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (running) rotationAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel also restarts it, but only while running.
                if (running) rotationAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        expandAnimator = ValueAnimator.ofFloat(minSweep, maxSweep);
        expandAnimator.setDuration((long) (expandDuration / speed));
        expandAnimator.setInterpolator(decelerateInterpolator);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = getInterpolatedFraction(animation);
                // With minSweep 20, maxSweep 300 and interpolated progress 0.5, the first
                // expansion gives 300 * 0.5 = 150, and later ones give 20 + 280 * 0.5 = 160.
                float sweep = fullSweep ? maxSweep * progress : minSweep + (maxSweep - minSweep) * progress;
                setSweep(sweep);
            }
        });
        expandAnimator.addListener(new Animator.AnimatorListener() {
            // Set on cancel so that the end callback which follows does not start the next phase;
            // reset when the animator starts again.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // switchToShrink must adjust offset and direction before the first shrink frame,
                // or the arc would jump.
                if (!cancelled) {
                    fullSweep = false;
                    switchToShrink();
                    shrinkAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        shrinkAnimator = ValueAnimator.ofFloat(maxSweep, minSweep);
        shrinkAnimator.setDuration((long) (expandDuration / speed));
        shrinkAnimator.setInterpolator(decelerateInterpolator);
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = getInterpolatedFraction(animation);
                // Goes from maxSweep at progress 0 down to minSweep at progress 1, with the tail
                // catching up to the fixed head.
                setSweep(maxSweep - progress * (maxSweep - minSweep));
            }
        });
        shrinkAnimator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    switchToGrow();
                    expandAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeAnimator.setDuration(fadeDuration);
        fadeAnimator.setInterpolator(fadeInterpolator);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = getInterpolatedFraction(animation);
                setFadeAlpha(1f - progress);
            }
        });
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setFadeAlpha(0);
                // When a fade runs to completion, the whole drawable is stopped.
                if (!cancelled) stop();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Rotation, expand and shrink are cancelled here; fade is left alone.
     */
    private void cancelAnimators() {
        rotationAnimator.cancel();
        expandAnimator.cancel();
        shrinkAnimator.cancel();
    }

    /**
     * Only expand and shrink are resumed or paused, while rotation keeps going; resume has no
     * effect on an animator that is not paused.
     */
    public void resumeAnimators() {
        this.expandAnimator.resume();
        this.shrinkAnimator.resume();

    }

    public void pauseAnimators() {
        this.expandAnimator.pause();
        this.shrinkAnimator.pause();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        float startAngle = rotation - offset;
        float sweepAngle = this.sweepAngle;

        // With minSweep 20, maxSweep 300 and rotation 0, the first expansion ends at offset 0 with
        // arc 0..300. switchToShrink makes offset 60, so start = -60 + (360 - 300) = 0, and as it
        // shrinks the start moves toward 300 while the end stays at 300. At sweep 20 the start is
        // 280; switchToGrow makes offset 80 and start -80, the same angle as 280, and the head
        // grows from there.
        if (!forward) {
            startAngle += (360 - sweepAngle);
        }

        // Java's % keeps the sign, so the result lies in (-360, 360), and a negative value means
        // the same angle as that value plus 360.
        startAngle %= 360f;

        if (arcBounds == null) {
            return;
        }

        // The full track ring is drawn first and the arc is drawn over it.
        canvas.drawArc(arcBounds, 0, 360, false, backgroundPaint);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, foregroundPaint);

    }

    /**
     * Recomputes progress from play time instead of using the animated value: play time divided by
     * duration, capped at 1, then passed through the animator's interpolator. A duration of 0
     * gives the interpolation of 0.
     */
    public float getInterpolatedFraction(ValueAnimator valueAnimator) {
        float fraction = valueAnimator.getDuration() > 0 ?
                (float) valueAnimator.getCurrentPlayTime() / valueAnimator.getDuration() : 0f;
        fraction = Math.min(fraction, 1f);
        return valueAnimator.getInterpolator().getInterpolation(fraction);
    }

    public void switchToGrow() {
        forward = true;
        // Called before each expansion; advancing offset by minSweep keeps the short arc where
        // shrinking left it while forward flips which end is anchored.
        offset += minSweep;
    }

    public void switchToShrink() {
        forward = false;
        // Called before each shrink; adding 360 - maxSweep cancels the 360 - sweep term that
        // draw() adds when forward is false, so at sweep = maxSweep the start angle does not
        // change.
        offset += (360.f - maxSweep);
    }

    public void setSweep(float sweep) {
        this.sweepAngle = sweep;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int i) {
        // Alpha and the color filter affect only the arc paint, not the track.
        this.foregroundPaint.setAlpha(i);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // A fixed stroke insets the rect by the shared static strokeWidth. Otherwise the inset is
        // barWidth / 2 + 0.5 with integer division: 100 / 2 + 0.5 = 50.5, so bounds 0,0,200,200
        // give an arc rect of 50.5,50.5,149.5,149.5.
        if (fixedStroke) {
            arcBounds = new RectF(left + strokeWidth, top + strokeWidth, right - strokeWidth, bottom - strokeWidth);
        } else {
            arcBounds = new RectF(left + barWidth / 2 + 0.5f, top + barWidth / 2 + 0.5f, right - barWidth / 2 - 0.5f, bottom - barWidth / 2 - 0.5f);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.foregroundPaint.setColorFilter(colorFilter);

    }

    @Override
    public void start() {
        // Calls made while running are ignored, so the animators are never started twice.
        if (isRunning()) {
            return;
        }
        running = true;
        enableFullSweep();
        rotationAnimator.start();
        expandAnimator.start();
    }

    @Override
    public void stop() {
        if (!isRunning()) return;
        // running is cleared before cancelling so that the rotation cancel listener does not
        // restart the animation.
        running = false;
        cancelAnimators();
    }

    /**
     * Any field left unset stays 0: color 0 is fully transparent, and speed 0 gives the unbounded
     * durations traced in initAnimators.
     */
    static class Builder {
        private int color;
        private int backgroundColor;
        private float speed;
        private float scale;
        private int minSweep;
        private int maxSweep;
        private int strokeWidth;

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder setMaxSweep(int maxSweep) {
            this.maxSweep = maxSweep;
            return this;
        }

        public Builder setMinSweep(int minSweep) {
            this.minSweep = minSweep;
            return this;
        }

        public Builder setSpeed(float speed) {
            this.speed = speed;
            return this;
        }

        /**
         * Writes a static, so it changes setBounds for every instance, including ones already
         * built.
         */
        public Builder setFixedStroke(boolean stroke) {
            CircularProgressDrawable.fixedStroke = stroke;
            return this;
        }

        public Builder setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            // save as static variable for fixed strokes
            CircularProgressDrawable.strokeWidth = strokeWidth;
            return this;
        }

        public CircularProgressDrawable build() {
            // The track color is applied after construction because the constructor has no
            // parameter for it.
            CircularProgressDrawable circularProgressBarNew = new CircularProgressDrawable(color, speed, scale, minSweep, maxSweep, strokeWidth);
            circularProgressBarNew.setTrackColor(backgroundColor);
            return circularProgressBarNew;
        }
    }
}
