package bonjour;

/** What BonjourDiscovery reports about the services it browses. */
public interface BonjourListener {
    /** A service resolved for the first time. */
    void onServiceOnline(BonjourServiceInfo info);

    /** A lost service still answered the connection check. */
    void onServiceFound(BonjourServiceInfo info);

    /** A resolved service came back with another address, port, model or boot id. */
    void onServiceUpdated(BonjourServiceInfo info);

    /** A lost service did not answer the connection check. */
    void onServiceLost(BonjourServiceInfo info);

    /** A resolved service came back unchanged. */
    void onServiceReady(BonjourServiceInfo info);
}
