/*
 * Holds two fixed integer resource ids as compile-time constants.
 */
package app.resources;

public abstract class ResourceIds {

    public static final int primaryResId = 2131099982;

    public static final int secondaryResId = 2131099994;

}
