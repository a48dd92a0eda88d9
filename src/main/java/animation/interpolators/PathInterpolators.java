/*
 * Creates the platform PathInterpolator, whose curve runs from (0,0) to (1,1) through the two
 * given control points.
 */
package animation.interpolators;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * 基于库本身的插值器
 * <p/>
 */
abstract class PathInterpolators {

    public static Interpolator create(final float x1, final float y1, final float x2, final float y2) {
        return new PathInterpolator(x1, y1, x2, y2);
    }
}
