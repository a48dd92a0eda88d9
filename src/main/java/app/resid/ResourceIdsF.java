/*
 * Holds one fixed integer identifier, assigned once in a static initializer.
 */
package app.resid;

public abstract class ResourceIdsF {
    public static final int firstId;

    static {
        firstId = 2131824827;
    }
}
