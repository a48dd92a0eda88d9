/*
 * Builds an ease-in-out curve from the Bezier control points (0.42, 0) and (0.58, 1).
 */
package animation.interpolators;

import android.view.animation.Interpolator;

/**
 * 动画因子辅助
 * <p/>
 */
public abstract class Interpolators {

    public static Interpolator easeInOut() {
        return BezierInterpolators.cubicBezier(0.42f, 0, 0.58f, 1);
    }
}
