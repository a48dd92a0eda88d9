package ezlink;

/** Time limits of the EasyLink (smart-link) setup. */
public final class EzLinkTimeouts {
    /** How long the network details are sent before the setup gives up. */
    public static final long MAX_DURATION = 120 * 1000;
    public static final long maxDurationMs = MAX_DURATION;
    public static final long LINK_TIMEOUT = MAX_DURATION;
    /** How long the new device's status is polled once it has joined. */
    public static final long deviceStatusTimeoutMs = 40 * 1000;

    private EzLinkTimeouts() {
    }
}
