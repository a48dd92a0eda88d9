package radioconfig;

/** Request codes of the radio.net pages. */
public final class RadioNetRequestCodes {
    public static final int PERMISSION_REQUEST = 1001;

    private RadioNetRequestCodes() {
    }
}
