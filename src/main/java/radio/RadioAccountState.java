/*
 * String values of the radio.net account state. Several names share one value, so a state stored
 * under any alias compares equal to every other alias of that value.
 */
package radio;

/** The radio.net account state kept by Util.setRadioNetState ("logout" when none is kept). */
public final class RadioAccountState {
    public static final String STATE_LOGIN = "login";
    public static final String STATE_LOGGED_IN = STATE_LOGIN;
    public static final String LOGGED_IN = STATE_LOGIN;
    public static final String RadioAccountStateSignedIn = STATE_LOGIN;
    public static final String running = STATE_LOGIN;
    public static final String STATE_LOGGED_OUT = "logout";
    public static final String LOGGED_OUT = STATE_LOGGED_OUT;
    public static final String NOT_LOGGED_IN = STATE_LOGGED_OUT;
    public static final String STATE_REGISTERED = "register";
    public static final String REGISTERED = STATE_REGISTERED;
    /**
     * Skipped and expired have one name each and, unlike login, logout and register, no aliases.
     */
    public static final String LOGIN_SKIPPED = "skip";
    public static final String LOGIN_EXPIRED = "expired";

    private RadioAccountState() {
    }
}
