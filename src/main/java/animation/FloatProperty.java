/*
 * Adapts Property<Object, Float> to a primitive setter: set() passes through the final setValue()
 * to setFloatValue(), which unboxes the Float, so a null value throws NullPointerException.
 */
package animation;

import android.util.Property;

public abstract class FloatProperty extends Property<Object, Float> {
    public FloatProperty(String name) {

        super(Float.class, name);
    }

    public final void setValue(Object object, Float value) {

        setFloatValue(object, value);
    }

    @Override
    public void set(Object object, Float value) {

        setValue(object, value);
    }

    public abstract void setFloatValue(Object object, float value);
}
