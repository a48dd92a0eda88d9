/*
 * Starts the drawable's animation when an image is set and again each time the view is attached,
 * and stops it on detach. Drawables that are not Animatable show as still images.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows an animated image: the animation runs while the view is attached.
 */
public class GifView extends ImageView {
    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the animated image of the given resource and runs it. */
    public void setMovieResource(int resId) {
        setImageResource(resId);
        // Reads back the drawable just loaded from resId, so only an animated resource gets
        // started.
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here, before the superclass detaches, pairs with the start in
        // onAttachedToWindow, so the animation runs only while attached.
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
        super.onDetachedFromWindow();
    }
}
