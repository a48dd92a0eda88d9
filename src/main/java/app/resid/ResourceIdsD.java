/*
 * Holds two fixed integer identifiers, assigned once in a static initializer.
 */
package app.resid;

public abstract class ResourceIdsD {
    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131559352;
        secondId = 2131559926;
    }

}
