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
 * What SSDP told about each UDN (the app reads it under these names): f() is the one instance,
 * l(udn) the entry, and e/g/h/i/j/k/m(udn) its SERVER text, LOCATION, security, name, source, ST and
 * USN. A key is a UDN with or without "uuid:", in any case.
 */
public class l_2 {

    private static final l_2 INSTANCE = new l_2();

    private final Map<String, a_2> entries = new LinkedHashMap<>();
    private volatile UpnpService upnpService;

    public static l_2 f() {
        return INSTANCE;
    }

    /** One UDN's record. */
    public static class a_2 {
        String uuid, ip, location, type, security, name, server, source, st, usn;

        /** LOCATION */
        public String b() {
            return location;
        }

        /** the IP the answer came from */
        public String c() {
            return ip;
        }

        /** the device type the answer named (ST or NT) */
        public String e() {
            return type;
        }

        /** "http", "https", "https 2.0" or "https 3.0", from the SERVER header */
        public String f() {
            return security;
        }

        /** friendly name, once the description is read */
        public String g() {
            return name;
        }

        /** "uuid:..." */
        public String j() {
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
        a_2 entry = entries.get(key(udn.toString()));
        if (entry == null) {
            entry = new a_2();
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
        a_2 entry = entries.get(key(udn.toString()));
        if (entry != null) entry.name = name;
    }

    public synchronized a_2 l(String udn) {
        return entries.get(key(udn));
    }

    private synchronized String field(String udn, int which) {
        a_2 e = entries.get(key(udn));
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

    public String e(String udn) {
        return field(udn, 0);
    }

    public String g(String udn) {
        return field(udn, 1);
    }

    public String h(String udn) {
        return field(udn, 2);
    }

    public String i(String udn) {
        return field(udn, 3);
    }

    public String j(String udn) {
        return field(udn, 4);
    }

    public String k(String udn) {
        return field(udn, 5);
    }

    public String m(String udn) {
        return field(udn, 6);
    }

    public synchronized boolean p(String udn) {
        return entries.containsKey(key(udn));
    }

    public synchronized void s(String udn) {
        entries.remove(key(udn));
    }

    /** Forgets every UDN. */
    public synchronized void b() {
        entries.clear();
    }

    public synchronized List<a_2> d() {
        return new ArrayList<>(entries.values());
    }

    /** Whether any media renderer (a speaker) has answered. */
    public synchronized boolean o() {
        for (a_2 e : entries.values()) {
            if (NotificationSubtype.DMALL.getHeaderString().equals(e.type)) return true;
        }
        return false;
    }

    /** Asks one host (found by other means, e.g. mDNS) by a unicast M-SEARCH for media renderers. */
    public void n(String ip) {
        UpnpService service = upnpService;
        if (service == null) return;
        try {
            service.getRouter().search(NotificationSubtype.DMALL.getHeaderString(), InetAddress.getByName(ip));
        } catch (UnknownHostException ignored) {
        }
    }
}
