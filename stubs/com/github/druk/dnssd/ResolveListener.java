// Stand-in for the Android DNS-SD library (com.github.druk.dnssd), which no registry serves: the host, port and TXT record of a found service.
package com.github.druk.dnssd;

import java.util.Map;

public interface ResolveListener extends BaseListener {
    void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port,
                         Map<String, String> txtRecord);
}
