/*
 * Builds stroked GradientDrawable shapes, either a fixed-size oval or a rounded rectangle, with an
 * optional fill and one alpha for the whole shape.
 */
package drawables;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class DrawableFactory {

    public GradientDrawable createCircleDrawable(int strokeWidth, int strokeColor, int size, boolean filled, int fillColor, int alpha) {
        GradientDrawable drawable = new GradientDrawable();
        // With width and height set equal below, it draws a circle.
        drawable.setShape(GradientDrawable.OVAL);
        // One size for both sides sets the intrinsic width and height, in pixels.
        drawable.setSize(size, size);
        drawable.setStroke(strokeWidth, strokeColor);
        if (filled) {
            drawable.setColor(fillColor);
        } else {
            // An unfilled shape shows only its stroke.
            drawable.setColor(Color.TRANSPARENT);
        }

        // Alpha covers stroke and fill together, on GradientDrawable's 0 to 255 scale.
        drawable.setAlpha(alpha);
        return drawable;
    }

    /**
     * Sets no intrinsic size, so the rectangle takes whatever bounds its host gives it, and the
     * radius applies to all four corners.
     */
    public GradientDrawable createRoundedRectDrawable(int strokeWidth, int strokeColor, int cornerRadius, boolean filled, int fillColor, int alpha) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius((float)cornerRadius);
        drawable.setStroke(strokeWidth, strokeColor);
        if (filled) {
            drawable.setColor(fillColor);
        } else {
            drawable.setColor(Color.TRANSPARENT);
        }

        drawable.setAlpha(alpha);
        return drawable;
    }
}
