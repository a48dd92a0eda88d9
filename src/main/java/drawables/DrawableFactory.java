package drawables;

import android.graphics.drawable.GradientDrawable;

public class DrawableFactory {

    public GradientDrawable createCircleDrawable(int strokeWidth, int strokeColor, int size, boolean filled, int fillColor, int alpha) {
        GradientDrawable drawable = new GradientDrawable();
        // With width and height set equal below, it draws a circle.
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(size, size);
        drawable.setStroke(strokeWidth, strokeColor);
        if (filled) {
            drawable.setColor(fillColor);
        } else {
            // Color 0 is fully transparent, so an unfilled shape shows only its stroke.
            drawable.setColor(0);
        }

        // Drawable alpha runs from 0 to 255.
        drawable.setAlpha(alpha);
        return drawable;
    }

    public GradientDrawable createRoundedRectDrawable(int strokeWidth, int strokeColor, int cornerRadius, boolean filled, int fillColor, int alpha) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius((float)cornerRadius);
        drawable.setStroke(strokeWidth, strokeColor);
        if (filled) {
            drawable.setColor(fillColor);
        } else {
            drawable.setColor(0);
        }

        drawable.setAlpha(alpha);
        return drawable;
    }
}
