/*
 * Holds two fixed integer identifiers, assigned once in a static initializer.
 */
package app.resid;

public abstract class ResourceIdsA {
    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131099982;
        secondId = 2131099994;
    }
}
