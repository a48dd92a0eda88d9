/*
 * Turns what discovery hears into one record of uuid, description location and event type. The
 * SSDP path parses a datagram's text headers and picks the type from the start line and NTS. The
 * NSD path reads TXT attributes and falls back to the service name and the resolved host. Both
 * throw IOException when no uuid can be found.
 */
package com.zentalia.wiimu.common.support.dlna.discovery.finder.info;

import android.net.nsd.NsdServiceInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One device heard from: its uuid, where its description is (location) and what happened, by type:
 * 0 alive, 1 answered a search, 2 updated, 3 gone.
 */
public class DiscoveryInfo {

    private final String uuid;
    private final String location;
    private final int type;

    public DiscoveryInfo(String uuid, String location, int type) {
        this.uuid = uuid;
        this.location = location;
        this.type = type;
    }

    /** An SSDP NOTIFY or search answer. */
    public static DiscoveryInfo from(DatagramPacket packet) throws IOException {
        String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
        String[] lines = text.split("\r?\n");
        Map<String, String> headers = new HashMap<>();
        // Line zero is the start line, so headers begin at line one. Names are upper-cased so
        // lookups ignore case. A line with no colon, or starting with one, is skipped, and a
        // repeated header keeps its last value.
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) headers.put(lines[i].substring(0, colon).trim().toUpperCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
        }
        String usn = headers.get("USN");
        if (lines.length == 0 || usn == null || !usn.startsWith("uuid:")) throw new IOException("not a device message: " + (lines.length == 0 ? "" : lines[0]));
        int end = usn.indexOf("::");
        // Keeps the text between uuid: and the first ::, so
        // uuid:abc::urn:schemas-upnp-org:device:MediaRenderer:1 gives abc. Without :: the whole
        // rest of the USN is taken.
        String uuid = usn.substring(5, end < 0 ? usn.length() : end);
        String nts = headers.get("NTS");
        // A start line beginning with HTTP/ marks a search answer and gives 1 whatever NTS says.
        // Otherwise byebye gives 3, update gives 2, and anything else, including a missing NTS,
        // gives 0.
        int type = lines[0].startsWith("HTTP/") ? 1 : "ssdp:byebye".equals(nts) ? 3 : "ssdp:update".equals(nts) ? 2 : 0;
        return new DiscoveryInfo(uuid, headers.get("LOCATION"), type);
    }

    /** A device announced over NSD: its "uuid" and "location" TXT records, else its name and address. */
    public static DiscoveryInfo from(NsdServiceInfo service, int type) throws IOException {
        Map<String, byte[]> txt = service.getAttributes();
        String uuid = text(txt, "uuid");
        if (uuid == null) uuid = service.getServiceName();
        if (uuid == null) throw new IOException("service without a name");
        String location = text(txt, "location");
        InetAddress host = service.getHost();
        // Without a TXT location, one is built from the resolved address and port; an unresolved
        // host leaves location null.
        if (location == null && host != null) location = "http://" + host.getHostAddress() + ":" + service.getPort() + "/";
        return new DiscoveryInfo(uuid, location, type);
    }

    private static String text(Map<String, byte[]> txt, String key) {
        byte[] value = txt == null ? null : txt.get(key);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    public String getUuid() {
        return uuid;
    }

    public String getLocation() {
        return location;
    }

    public int getType() {
        return type;
    }
}
