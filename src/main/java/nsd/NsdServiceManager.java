package nsd;

import java.util.ArrayList;
import java.util.List;

import app.discovery.NsdMultiServiceTypeManager;

/**
 * DNS-SD discovery of a single service type: the multi-type manager with a one-entry type list.
 */
public class NsdServiceManager extends NsdMultiServiceTypeManager {

    private static NsdServiceManager instance;

    public static synchronized NsdServiceManager getInstance() {
        if (instance == null) {
            instance = new NsdServiceManager();
        }
        return instance;
    }

    public NsdServiceManager setServiceType(String serviceType) {
        List types = new ArrayList();
        types.add(serviceType);
        setServiceTypes(types);
        return this;
    }
}
