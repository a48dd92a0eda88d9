/*
 * Adapts Property<Object, Integer> to a primitive setter: set() passes through the final
 * setValue() to setIntValue(), which unboxes the Integer, so a null value throws
 * NullPointerException.
 */
package animation;

import android.util.Property;

public abstract class IntProperty extends Property<Object, Integer> {
    public IntProperty(String name) {

        super(Integer.class, name);
    }

    public final void setValue(Object object, Integer value) {

        setIntValue(object, value);
    }

    @Override
    public void set(Object object, Integer value) {

        setValue(object, value);
    }

    public abstract void setIntValue(Object object, int value);
}
