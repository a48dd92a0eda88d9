/*
 * An indeterminate ProgressBar whose spinner is a CircularProgressDrawable configured from styled
 * attributes. Every constructor ends in initDrawable, which reads the attributes, builds the
 * drawable and installs it. start and stop then resume or pause the drawable's expand and shrink
 * animators.
 */
package com.galsaza.utils.CircularProgressBar.developer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.galsaza.app.WAApplication;

import app.attrs.StyleableAttrs;

import config.ThemeColors;

public class SimpleProgressBar extends ProgressBar {

    CircularProgressDrawable simpleProgressDrawable = null;

    private double dpToPxValue(double dpValue) {
        // Adds 0.5 so that a later int cast rounds: 7 dp at density 1.5 gives 10.5 + 0.5 = 11.
        return (dpValue * WAApplication.instance.getResources().getDisplayMetrics().density + 0.5);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawable(context, attrs, defStyle);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleProgressBar(Context context) {
        this(context, null);
    }

    private void initDrawable(Context context, AttributeSet attrs, int defStyle) {

        // Execution falls through, so the drawable built below replaces this one.
        if (this.isInEditMode()) {
            // handle the case when a component is being previewed in android studio
            setIndeterminateDrawable(new CircularProgressDrawable.Builder().build());
        }
        getResources();
        int[] attrUpper = StyleableAttrs.simpleProgressBar;
        TypedArray a = context.obtainStyledAttributes(attrs, attrUpper, defStyle, 0);

        // The indices point into StyleableAttrs.simpleProgressBar, and the second arguments are
        // defaults for absent attributes. The default speed of 0.5 doubles every duration, giving
        // 4000 ms per rotation and 1200 ms per expand or shrink.
        int color = a.getColor(1, ThemeColors.highlightColor);
        float speed = a.getFloat(8, 0.5f);
        float scale = a.getFloat(4, 0.f);
        int minSweep = a.getInt(7, 0);
        int maxSweep = a.getInt(6, 360);
        int strokeWidth = (int) a.getDimension(5, (float) dpToPxValue(7.0));

        int bgColor = a.getColor(0, 0);
        boolean fixStroke = a.getBoolean(3, false);
        // Recycled only after every value has been read; the TypedArray must not be used after
        // this.
        a.recycle();

        CircularProgressDrawable progressDrawable = new CircularProgressDrawable.Builder().setColor(color).setSpeed(speed).setScale(scale).setMinSweep(minSweep).setStrokeWidth(strokeWidth).setMaxSweep(maxSweep).setFixedStroke(fixStroke).setBackgroundColor(bgColor).build();
        this.simpleProgressDrawable = progressDrawable;
        // No intrinsic size is declared, so both minimums are 0; this call just creates arcBounds
        // so that draw can run before larger bounds are set.
        progressDrawable.setBounds(0, 0, progressDrawable.getMinimumWidth(), progressDrawable.getMinimumHeight());
        this.setIndeterminateDrawable(progressDrawable);
    }

    /**
     * Neither method starts the drawable: resume and pause act only on animators that have already
     * been started.
     */
    public void start() {
        if (simpleProgressDrawable != null) {
            simpleProgressDrawable.resumeAnimators();
        }
    }

    public void stop() {
        if (simpleProgressDrawable != null) {
            simpleProgressDrawable.pauseAnimators();
        }
    }
}
