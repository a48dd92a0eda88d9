package app.discovery2;

import android.content.Context;

import bonjour.BonjourListener;
import bonjour.BonjourServiceInfo;

/**
 * Browses one mDNS service type with a BonjourDiscovery of its own and reports its events to a
 * DiscoveryEventListener: online as add, found as start, updated as stop, lost as pause and ready
 * as resume.
 */
public class ServiceBrowser {

    private final BonjourDiscovery discovery;

    public ServiceBrowser(Context context, final DiscoveryEventListener listener) {
        discovery = new BonjourDiscovery(context.getApplicationContext(), new BonjourListener() {
            @Override
            public void onServiceOnline(BonjourServiceInfo info) {
                listener.onServiceAdd(info);
            }

            @Override
            public void onServiceFound(BonjourServiceInfo info) {
                listener.onStart(info);
            }

            @Override
            public void onServiceUpdated(BonjourServiceInfo info) {
                listener.onStop(info);
            }

            @Override
            public void onServiceLost(BonjourServiceInfo info) {
                listener.onPause(info);
            }

            @Override
            public void onServiceReady(BonjourServiceInfo info) {
                listener.onResume(info);
            }
        });
    }

    public void startBrowse(String serviceType) {
        discovery.setServiceType(serviceType);
        discovery.enable();
        discovery.start4(null, null);
    }

    public void stopBrowse() {
        discovery.stop();
    }
}
