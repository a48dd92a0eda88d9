/*
 * Wraps a cubic Bezier curve, given by its two control points, as an Android Interpolator.
 */
package animation.interpolators;

import android.view.animation.Interpolator;

/**
 * 三次贝塞尔插值器
 * <p/>
 */
public abstract class BezierInterpolators {

    public static Interpolator cubicBezier(final float x1, final float y1, final float x2, final float y2) {
        return PathInterpolators.create(x1, y1, x2, y2);
    }
}
