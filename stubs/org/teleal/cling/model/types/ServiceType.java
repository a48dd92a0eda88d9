// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.types;

/** "urn:{namespace}:service:{type}:{version}". Two types match when namespace and name match and the
 * version is at least the asked one. */
public class ServiceType {

    private final String namespace;
    private final String type;
    private final int version;

    public ServiceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    public static ServiceType valueOf(String s) {
        String[] parts = s.trim().split(":");
        if (parts.length == 5 && parts[0].equals("urn") && parts[2].equals("service")) {
            try {
                return new ServiceType(parts[1], parts[3], Integer.parseInt(parts[4]));
            } catch (NumberFormatException ignored) {
            }
        }
        throw new IllegalArgumentException("Not a service type: " + s);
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

    public boolean implementsVersion(ServiceType other) {
        return other != null && namespace.equals(other.namespace) && type.equals(other.type)
            && version >= other.version;
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":service:" + type + ":" + version;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServiceType && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
