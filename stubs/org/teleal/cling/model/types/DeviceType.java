// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.types;

/** "urn:{namespace}:device:{type}:{version}". */
public class DeviceType {

    private final String namespace;
    private final String type;
    private final int version;

    public DeviceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    public static DeviceType valueOf(String s) {
        String[] parts = s.trim().split(":");
        if (parts.length == 5 && parts[0].equals("urn") && parts[2].equals("device")) {
            try {
                return new DeviceType(parts[1], parts[3], Integer.parseInt(parts[4]));
            } catch (NumberFormatException ignored) {
            }
        }
        throw new IllegalArgumentException("Not a device type: " + s);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":device:" + type + ":" + version;
    }
}
