/*
 * Carries a message saying why discovery cannot go on. The three shared constants are single
 * instances created when the class loads, so their stack traces point there, not to where they are
 * thrown.
 */
package com.zentalia.wiimu.common.support.dlna.discovery.finder;

import java.io.IOException;

/** Why the search socket can't be used. */
public class DiscoveryException extends IOException {

    public static final DiscoveryException ofInterfaceJoined = new DiscoveryException("no network interface joined the group");
    public static final DiscoveryException ofUnInit = new DiscoveryException("discovery socket not initialized");
    public static final DiscoveryException ofSocketClosed = new DiscoveryException("discovery socket closed");

    public DiscoveryException(String message) {
        super(message);
    }
}
