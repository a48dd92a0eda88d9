/*
 * Holds a service's type, its URLs and, once setActions has been called, its action list.
 * findAction searches that list by exact name. Types.isSupportedType decides from the type URN
 * alone whether the app calls a service.
 */
package com.zentalia.wiimu.common.support.dlna.discovery.device.info;

import java.util.Arrays;
import java.util.List;

/** One service of a device: its type, absolute control and description URLs, and its actions. */
public class ServiceInfo {

    private final String serviceType;
    private final String controlUrl;
    private final String scpdUrl;
    private List<ActionInfo> actions;

    public ServiceInfo(String serviceType, String controlUrl, String scpdUrl) {
        this.serviceType = serviceType;
        this.controlUrl = controlUrl;
        this.scpdUrl = scpdUrl;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getControlUrl() {
        return controlUrl;
    }

    public String getScpdUrl() {
        return scpdUrl;
    }

    public void setActions(List<ActionInfo> actions) {
        this.actions = actions;
    }

    /**
     * Returns null before setActions, for a null name, or when no action matches; the first match
     * in list order wins.
     */
    public ActionInfo findAction(String name) {
        if (actions == null || name == null) return null;
        for (ActionInfo action : actions) {
            if (name.equals(action.getName())) return action;
        }
        return null;
    }

    /** The renderer services whose actions the app calls. */
    public abstract static class Types {
        private static final List<String> SUPPORTED = Arrays.asList("AVTransport", "RenderingControl", "ConnectionManager", "PlayQueue");

        /** "urn:<domain>:service:<name>:<version>" with a supported name. */
        public static boolean isSupportedType(String type) {
            // urn:schemas-upnp-org:service:AVTransport:1 splits into five parts, with service
            // third and AVTransport fourth, so it passes. Null yields no parts and fails, and the
            // name match is case-sensitive.
            String[] parts = type == null ? new String[0] : type.split(":");
            return parts.length == 5 && "service".equals(parts[2]) && SUPPORTED.contains(parts[3]);
        }
    }
}
