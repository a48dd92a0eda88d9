/*
 * Holds two fixed integer resource ids, for the login title and the login hint text.
 */
package app.resources2;

public abstract class ResourceIds {
    public static final int loginTitleRes;
    public static final int loginHintRes;

    static {
        loginTitleRes = 2131821434;
        loginHintRes = 2131821435;
    }
}
