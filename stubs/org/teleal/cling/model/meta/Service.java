// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.meta;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.teleal.cling.model.types.ServiceType;

/**
 * A service of a device. Actions are known by name: getAction gives the named action (made on first
 * use, as the SCPD is read only for a ContentDirectory); getDeclaredAction(name) only one the SCPD declares.
 */
public abstract class Service {

    private final ServiceType serviceType;
    private final String serviceId;
    private Device device;
    private final Map<String, Action> actions = new LinkedHashMap<>();
    private Set<String> declaredActions;

    protected Service(ServiceType serviceType, String serviceId) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public Device getDevice() {
        return device;
    }

    void setDevice(Device device) {
        this.device = device;
    }

    public synchronized Action getAction(String name) {
        Action action = actions.get(name);
        if (action == null) {
            action = new Action(name, this);
            actions.put(name, action);
        }
        return action;
    }

    /** The names of the actions its SCPD declares, when it was read. */
    public synchronized void setDeclaredActions(Set<String> names) {
        declaredActions = names;
        for (String name : names) getAction(name);
    }

    /** The action if the service's SCPD was read and declares it, else null. */
    public synchronized Action getDeclaredAction(String name) {
        return declaredActions != null && declaredActions.contains(name) ? getAction(name) : null;
    }

    public synchronized Action[] getActions() {
        return actions.values().toArray(new Action[0]);
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + serviceType;
    }
}
