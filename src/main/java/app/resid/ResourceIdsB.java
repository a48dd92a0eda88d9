/*
 * Holds two fixed integer identifiers, assigned once in a static initializer.
 */
package app.resid;

public abstract class ResourceIdsB {
    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131168745;
        secondId = 2131169021;
    }
}
