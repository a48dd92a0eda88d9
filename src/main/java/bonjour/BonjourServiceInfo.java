/*
 * Holds one mDNS service in final fields, built up in stages. A Builder starts from the browse
 * results (flags, interface, name, type, domain), its setters add what resolving and the address
 * query find, and build copies the values into a new info. Builder's copy constructor lets a later
 * stage start from an existing info and change only some fields, so each stage yields a new object
 * instead of editing the old one.
 */
package bonjour;

import java.util.Date;
import java.util.Map;

/** One mDNS service as browsed, resolved (TXT record, host, port) and queried (address). */
public class BonjourServiceInfo {

    private final int flags;
    private final int ifIndex;
    private final String serviceName;
    private final String regType;
    private final String domain;
    private final String fullName;
    private final String hostName;
    private final int port;
    /**
     * Stored as given and not copied, so later changes to the builder's map also show here.
     */
    private final Map<String, String> txtRecord;
    private final String uuid;
    private final String security;
    private final String bootId;
    private final int rrType;
    private final int rrClass;
    /**
     * The record's raw data, stored and returned as the same array without copying.
     */
    private final byte[] rdata;
    private final int ttl;
    private final String ip;
    private final Date lastSeen;

    /**
     * Copies each builder field, so setter calls made after build do not change an info already
     * built; the map and array contents stay shared.
     */
    private BonjourServiceInfo(Builder b) {
        flags = b.flags;
        ifIndex = b.ifIndex;
        serviceName = b.serviceName;
        regType = b.regType;
        domain = b.domain;
        fullName = b.fullName;
        hostName = b.hostName;
        port = b.port;
        txtRecord = b.txtRecord;
        uuid = b.uuid;
        security = b.security;
        bootId = b.bootId;
        rrType = b.rrType;
        rrClass = b.rrClass;
        rdata = b.rdata;
        ttl = b.ttl;
        ip = b.ip;
        lastSeen = b.lastSeen;
    }

    public int getFlags() { return flags; }
    public int getIfIndex() { return ifIndex; }
    public String getServiceName() { return serviceName; }
    /** The registration type, e.g. "_zentalia._tcp.". */
    public String getRegType() { return regType; }
    public String getDomain() { return domain; }
    public String getFullName() { return fullName; }
    public String getHostName() { return hostName; }
    public int getPort() { return port; }
    public String getUuid() { return uuid; }
    public String getBootId() { return bootId; }
    public int getRrType() { return rrType; }
    public int getRrClass() { return rrClass; }
    public byte[] getRdata() { return rdata; }
    public String getIp() { return ip; }
    public Map<String, String> getTxtRecords() { return txtRecord; }

    /** The "model" entry of the TXT record, or null. */
    public String getModel() {
        // Null when no TXT record was set or when it has no model key.
        return txtRecord == null ? null : txtRecord.get("model");
    }

    @Override
    public String toString() {
        // Leaves out flags, interface, domain, TXT record, rdata and ttl, and names only which
        // service it is and where it is.
        return "{name=" + serviceName + ", type=" + regType + ", host=" + hostName + ", ip=" + ip
                + ", port=" + port + ", uuid=" + uuid + ", bootId=" + bootId + "}";
    }

    /**
     * Each setter assigns one field and returns this, so calls can chain. build can be called more
     * than once, and each call gives a separate info with the current values.
     */
    public static class Builder {
        private int flags;
        private int ifIndex;
        private String serviceName;
        private String regType;
        private String domain;
        private String fullName;
        private String hostName;
        private int port;
        private Map<String, String> txtRecord;
        private String uuid;
        private String security;
        private String bootId;
        private int rrType;
        private int rrClass;
        private byte[] rdata;
        private int ttl;
        private String ip;
        private Date lastSeen;

        /**
         * Only the browse values are set here; fullName, host, port and the rest stay null or 0
         * until their setters run.
         */
        public Builder(int flags, int ifIndex, String serviceName, String regType, String domain) {
            this.flags = flags;
            this.ifIndex = ifIndex;
            this.serviceName = serviceName;
            this.regType = regType;
            this.domain = domain;
        }

        /** Starts from all the values of info. */
        public Builder(BonjourServiceInfo info) {
            // References are copied as well, so the new info shares its txtRecord map and rdata
            // array with info.
            flags = info.flags;
            ifIndex = info.ifIndex;
            serviceName = info.serviceName;
            regType = info.regType;
            domain = info.domain;
            fullName = info.fullName;
            hostName = info.hostName;
            port = info.port;
            txtRecord = info.txtRecord;
            uuid = info.uuid;
            security = info.security;
            bootId = info.bootId;
            rrType = info.rrType;
            rrClass = info.rrClass;
            rdata = info.rdata;
            ttl = info.ttl;
            ip = info.ip;
            lastSeen = info.lastSeen;
        }

        public Builder setFullName(String fullName) { this.fullName = fullName; return this; }
        public Builder setHostName(String hostName) { this.hostName = hostName; return this; }
        public Builder setPort(int port) { this.port = port; return this; }
        public Builder setTxtRecord(Map<String, String> txtRecord) { this.txtRecord = txtRecord; return this; }
        public Builder setUuid(String uuid) { this.uuid = uuid; return this; }
        public Builder setSecurity(String security) { this.security = security; return this; }
        public Builder setBootId(String bootId) { this.bootId = bootId; return this; }
        public Builder setRrType(int rrType) { this.rrType = rrType; return this; }
        public Builder setRrClass(int rrClass) { this.rrClass = rrClass; return this; }
        public Builder setRdata(byte[] rdata) { this.rdata = rdata; return this; }
        public Builder setTtl(int ttl) { this.ttl = ttl; return this; }
        /**
         * The address found by the query is kept as ip, which getIp returns.
         */
        public Builder setHostAddress(String ip) { this.ip = ip; return this; }
        public Builder setLastSeen(Date lastSeen) { this.lastSeen = lastSeen; return this; }

        public BonjourServiceInfo build() {
            return new BonjourServiceInfo(this);
        }
    }
}
