package com.zentalia.wiimu.common.support.dlna.discovery.finder.info;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

/**
 * Where a search listens and sends: the multicast group and port, the network interfaces (none:
 * the default one). Searches with the same key share one socket.
 */
public class FinderInfo {

    public static final FinderInfo DEFAULT = new FinderInfo("SSDP", "239.255.255.250", 1900, Collections.emptyList());

    private final String name;
    private final String group;
    private final int port;
    private final List<NetworkInterface> interfaces;

    public FinderInfo(String name, String group, int port, List<NetworkInterface> interfaces) {
        this.name = name;
        this.group = group;
        this.port = port;
        this.interfaces = interfaces;
    }

    public String getName() {
        return name;
    }

    public InetAddress getGroupAddress() throws UnknownHostException {
        return InetAddress.getByName(group);
    }

    public int getPort() {
        return port;
    }

    public List<NetworkInterface> getInterfaces() {
        return interfaces;
    }

    public String getKey() {
        return name + "@" + group + ":" + port;
    }
}
