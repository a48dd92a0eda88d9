/*
 * Collects keyframe fractions and values for LoaderView.PROPERTY, and build() turns them into one
 * ObjectAnimator that drives the LoaderView given at construction. Setters return the builder, so
 * calls chain. setValues checks that the fractions and values have equal lengths and stores them
 * under the property's name, so a later call replaces an earlier one. build() makes one keyframe
 * per value, shifting each fraction so the sequence begins at startIndex, then applies the stored
 * duration, repeat count and interpolator.
 */
package animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.animation.Interpolator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import animation.interpolators.MultiSegmentInterpolator;
import loader.LoaderView;

public class AnimatorBuilder {


    /**
     * Keyed by property name, so adding the same property twice keeps only the last fractions and
     * values.
     */
    private Map<String, ValuesHolder> properties = new HashMap<String, ValuesHolder>();
    /**
     * -1 equals ValueAnimator.INFINITE, so the built animator repeats until it is stopped.
     */
    private int repeatCount = -1;
    /**
     * In milliseconds.
     */
    private long duration = 2000;
    /**
     * Stays null unless a setter is called, and ValueAnimator treats a null interpolator as
     * linear.
     */
    private Interpolator interpolator;
    /**
     * Index of the value that becomes the first keyframe; nothing here changes it from 0.
     */
    private int startIndex = 0;

    private LoaderView target;


    public AnimatorBuilder(LoaderView target) {
        this.target = target;
    }

    /**
     * build() pairs fractions[i] with values[i], so mismatched counts such as 3 fractions and 2
     * values are rejected here with an IllegalStateException.
     */
    private void checkLengths(int fractions, int values) {

        if (fractions != values)
            throw new IllegalStateException(String.format(
                    Locale.getDefault(),
                    "The fractions.length must equal values.length, fraction.length[%d], values.length[%d]",
                    fractions, values
            ));
    }

    private void addProperty(float[] fractions, Property<?, ?> property, Float[] floats) {

        checkLengths(fractions.length, floats.length);
        properties.put(property.getName(), new FloatValues(fractions, property, floats));
    }


    public ObjectAnimator build() {

        final ObjectAnimator animator;

        PropertyValuesHolder[] valuesHolders = new PropertyValuesHolder[properties.size()];

        int i = 0;
        for (Map.Entry<String, ValuesHolder> holder : properties.entrySet()) {

            final ValuesHolder valuesHolder = holder.getValue();
            final float[] fractions = valuesHolder.fractions;

            Keyframe[] keyframes = new Keyframe[fractions.length];
            // Keyframe times are measured from fractions[startIndex]; with startIndex 0 and
            // fractions {0.2, 0.6, 1.0}, the keyframes sit at 0, 0.4 and 0.8.
            float startVal = fractions[startIndex];
            // Runs values.length times from startIndex, and the modulo below wraps the index, so
            // each value is used exactly once.
            for (int j = startIndex; j < startIndex + valuesHolder.values.length; j++) {

                int kf = j - startIndex;

                int count = j % valuesHolder.values.length;

                float val = fractions[count] - startVal;
                // A fraction before the start wraps past the end: with startIndex 1 and fractions
                // {0, 0.5, 1}, index 0 gives -0.5 and becomes 0.5.
                if (val < 0)
                    val += fractions[fractions.length - 1];


                // FloatValues go through Keyframe.ofFloat, which unboxes each Float; any other
                // holder uses ofObject.
                if (valuesHolder instanceof FloatValues)
                    keyframes[kf] = Keyframe.ofFloat(val, (Float) valuesHolder.values[count]);
                else
                    keyframes[kf] = Keyframe.ofObject(val, valuesHolder.values[count]);
            }

            valuesHolders[i++] = PropertyValuesHolder.ofKeyframe(valuesHolder.property, keyframes);
        }

        animator = ObjectAnimator.ofPropertyValuesHolder(target, valuesHolders);

        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        animator.setInterpolator(interpolator);

        return animator;
    }

    public AnimatorBuilder setDuration(long duration) {

        this.duration = duration;
        return this;
    }


    public AnimatorBuilder setInterpolatorPoints(float... keyPoints) {

        return setInterpolator(MultiSegmentInterpolator.of(keyPoints));
    }

    public AnimatorBuilder setInterpolator(Interpolator interpolator) {

        this.interpolator = interpolator;
        return this;
    }


    /**
     * Always targets LoaderView.PROPERTY, so each call replaces the fractions and values from the
     * previous call.
     */
    public AnimatorBuilder setValues(float[] fractions, Float... values) {

        addProperty(fractions, LoaderView.PROPERTY, values);
        return this;
    }


    /**
     * Pairs one property with its keyframe fractions and values. It is an inner class, so each
     * instance keeps a reference to its builder.
     */
    abstract class ValuesHolder {

        float[] fractions;
        Property<?, ?> property;
        Object[] values;


        public ValuesHolder(float[] fractions, Property<?, ?> property, Object[] values) {
            this.fractions = fractions;
            this.property = property;
            this.values = values;
        }
    }

    class FloatValues extends ValuesHolder {


        public FloatValues(float[] fractions, Property<?, ?> property, Float[] values) {
            super(fractions, property, values);
        }
    }
}
