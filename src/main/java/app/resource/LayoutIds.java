/*
 * Holds a single compile-time int constant named as a layout id.
 */
package app.resource;

public abstract class LayoutIds {
    public static final int layoutId = 2131560309;

}
