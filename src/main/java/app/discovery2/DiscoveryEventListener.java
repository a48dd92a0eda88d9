package app.discovery2;

import bonjour.BonjourServiceInfo;

/** The events a service browser reports for one browsed service type. */
public interface DiscoveryEventListener {
    void onServiceAdd(BonjourServiceInfo serviceInfo);

    void onStart(BonjourServiceInfo serviceInfo);

    void onStop(BonjourServiceInfo serviceInfo);

    void onPause(BonjourServiceInfo serviceInfo);

    void onResume(BonjourServiceInfo serviceInfo);
}
