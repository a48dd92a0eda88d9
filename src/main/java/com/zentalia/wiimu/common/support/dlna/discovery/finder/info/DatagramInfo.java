/*
 * Builds an SSDP M-SEARCH request aimed at a discovery socket's multicast group and port. It takes
 * MX from the config timeout and USER-AGENT from the config. create captures these values once,
 * and toDatagramPacket renders them as text on each call.
 */
package com.zentalia.wiimu.common.support.dlna.discovery.finder.info;

import discovery.BaseDiscoveryConfig;
import net.veltavo.DiscoverySocket;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/** One M-SEARCH datagram: the search target (ST) sent to a socket's group. */
public class DatagramInfo {

    private final InetSocketAddress target;
    private final String searchTarget;
    private final int maxWait;
    private final String userAgent;

    private DatagramInfo(InetSocketAddress target, String searchTarget, int maxWait, String userAgent) {
        this.target = target;
        this.searchTarget = searchTarget;
        this.maxWait = maxWait;
        this.userAgent = userAgent;
    }

    public static DatagramInfo create(DiscoverySocket socket, BaseDiscoveryConfig config, String searchTarget) {
        return new DatagramInfo(new InetSocketAddress(socket.getGroup(), socket.getPort()), searchTarget,
            config.getTimeout(), config.getUserAgent());
    }

    public DatagramPacket toDatagramPacket() {
        String host = target.getAddress().getHostAddress() + ":" + target.getPort();
        byte[] data = ("M-SEARCH * HTTP/1.1\r\nHOST: " + host + "\r\nMAN: \"ssdp:discover\"\r\nMX: " + maxWait
            + "\r\nST: " + searchTarget + "\r\nUSER-AGENT: " + userAgent + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        return new DatagramPacket(data, data.length, target);
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only the target and the search target, so requests that differ only in MX
        // or user agent count as the same.
        if (!(o instanceof DatagramInfo)) return false;
        DatagramInfo other = (DatagramInfo) o;
        return target.equals(other.target) && searchTarget.equals(other.searchTarget);
    }

    @Override
    public int hashCode() {
        return Objects.hash(target, searchTarget);
    }
}
