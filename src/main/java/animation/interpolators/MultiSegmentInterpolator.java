/*
 * Splits the 0..1 input range at key points and replays one shared easing curve inside each
 * segment, so the motion eases in and out around every key point. Any input outside all segments,
 * or a key-point list shorter than two, falls back to the curve over the whole range.
 */
package animation.interpolators;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

/**
 * 多段插值器
 * <p/>
 * 可根据每一段差异设置插值
 */
public class MultiSegmentInterpolator implements Interpolator {

    private TimeInterpolator interpolator;

    private float[] keyPoints;

    public MultiSegmentInterpolator(final TimeInterpolator interpolator, final float... keyPoints) {
        this.interpolator = interpolator;
        this.keyPoints = keyPoints;
    }

    /**
     * The varargs constructor gets an empty key-point array here; the points are assigned just
     * after.
     */
    public static MultiSegmentInterpolator of(final float... keyPoints) {
        MultiSegmentInterpolator multiSegmentInterpolator =
                new MultiSegmentInterpolator(Interpolators.easeInOut());
        multiSegmentInterpolator.setKeyPoints(keyPoints);
        return multiSegmentInterpolator;
    }

    public void setKeyPoints(final float... keyPoints) {
        this.keyPoints = keyPoints;
    }

    @Override
    public synchronized float getInterpolation(final float input) {
        // Example with key points {0, 0.5, 1} and input 0.25: the first segment matches with delta
        // 0.5, the local input is 0.5, the symmetric ease-in-out returns 0.5, and the result is 0
        // + 0.5 * 0.5 = 0.25.
        if (keyPoints.length > 1) {
            for (int i = 0; i < keyPoints.length - 1; i++) {
                final float one = keyPoints[i];
                final float two = keyPoints[i + 1];
                final float delta = two - one;

                if (input >= one && input <= two) {
                    return one + interpolator.getInterpolation((input - one) / delta) * delta;
                }
            }
        }

        return interpolator.getInterpolation(input);
    }
}
