// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.protocol;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.UpnpHeaders;
import org.teleal.cling.model.types.NotificationSubtype;
import org.teleal.cling.model.types.UDN;

/**
 * What SSDP told about each UDN: getInstance() is the one instance, get(udn) the entry, and
 * getServer/getLocation/getSecurity/getName/getSource/getSearchTarget/getUsn(udn) its SERVER text,
 * LOCATION, security, name, source, ST and USN. A key is a UDN with or without "uuid:", in any case.
 */
public class SsdpDeviceInfo {

    private static final SsdpDeviceInfo INSTANCE = new SsdpDeviceInfo();

    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private volatile UpnpService upnpService;

    public static SsdpDeviceInfo getInstance() {
        return INSTANCE;
    }

    /** One UDN's record. */
    public static class Entry {
        String uuid, ip, location, type, security, name, server, source, st, usn;

        /** LOCATION */
        public String getLocation() {
            return location;
        }

        /** the IP the answer came from */
        public String getIp() {
            return ip;
        }

        /** the device type the answer named (ST or NT) */
        public String getType() {
            return type;
        }

        /** "http", "https", "https 2.0" or "https 3.0", from the SERVER header */
        public String getSecurity() {
            return security;
        }

        /** friendly name, once the description is read */
        public String getName() {
            return name;
        }

        /** "uuid:..." */
        public String getUuid() {
            return uuid;
        }

        @Override
        public String toString() {
            return "{uuid=" + uuid + ", ip=" + ip + ", location=" + location + ", type=" + type + ", security="
                + security + ", source=" + source + "}";
        }
    }

    private static String key(String udn) {
        return udn == null ? "" : UDN.valueOf(udn.trim()).toString().toLowerCase();
    }

    public void setUpnpService(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    /** Records the headers of a search answer or NOTIFY from ip. */
    public synchronized void record(UDN udn, String ip, String location, String target, UpnpHeaders headers) {
        Entry entry = entries.get(key(udn.toString()));
        if (entry == null) {
            entry = new Entry();
            entry.uuid = udn.toString();
            entries.put(key(entry.uuid), entry);
        }
        entry.ip = ip;
        entry.location = location;
        entry.st = target;
        if (target != null && (entry.type == null || target.contains(":device:"))) entry.type = target;
        entry.usn = headers.getFirstHeader("USN");
        entry.server = headers.getFirstHeader("SERVER");
        entry.security = security(entry.server);
        String source = headers.getFirstHeader("DEVICE-SOURCE");
        entry.source = source != null ? source : "SSDP";
    }

    private static String security(String server) {
        String s = server == null ? "" : server.toLowerCase();
        if (s.contains("https 3.0")) return "https 3.0";
        if (s.contains("https 2.0")) return "https 2.0";
        return s.contains("https") ? "https" : "http";
    }

    /** Called once a device's description is read. */
    public synchronized void setName(UDN udn, String name) {
        Entry entry = entries.get(key(udn.toString()));
        if (entry != null) entry.name = name;
    }

    public synchronized Entry get(String udn) {
        return entries.get(key(udn));
    }

    private synchronized String field(String udn, int which) {
        Entry e = entries.get(key(udn));
        if (e == null) return null;
        switch (which) {
            case 0: return e.server;
            case 1: return e.location;
            case 2: return e.security;
            case 3: return e.name;
            case 4: return e.source;
            case 5: return e.st;
            default: return e.usn;
        }
    }

    public String getServer(String udn) {
        return field(udn, 0);
    }

    public String getLocation(String udn) {
        return field(udn, 1);
    }

    public String getSecurity(String udn) {
        return field(udn, 2);
    }

    public String getName(String udn) {
        return field(udn, 3);
    }

    public String getSource(String udn) {
        return field(udn, 4);
    }

    public String getSearchTarget(String udn) {
        return field(udn, 5);
    }

    public String getUsn(String udn) {
        return field(udn, 6);
    }

    public synchronized boolean contains(String udn) {
        return entries.containsKey(key(udn));
    }

    public synchronized void remove(String udn) {
        entries.remove(key(udn));
    }

    /** Forgets every UDN. */
    public synchronized void clear() {
        entries.clear();
    }

    public synchronized List<Entry> getAll() {
        return new ArrayList<>(entries.values());
    }

    /** Whether any media renderer (a speaker) has answered. */
    public synchronized boolean hasMediaRenderer() {
        for (Entry e : entries.values()) {
            if (NotificationSubtype.DMALL.getHeaderString().equals(e.type)) return true;
        }
        return false;
    }

    /** Asks one host (found by other means, e.g. mDNS) by a unicast M-SEARCH for media renderers. */
    public void searchHost(String ip) {
        UpnpService service = upnpService;
        if (service == null) return;
        try {
            service.getRouter().search(NotificationSubtype.DMALL.getHeaderString(), InetAddress.getByName(ip));
        } catch (UnknownHostException ignored) {
        }
    }
}
