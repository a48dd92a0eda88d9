// Stand-in for the Android DNS-SD library (com.github.druk.dnssd), which no registry serves: a running browse, resolve or query; stop() ends it.
package com.github.druk.dnssd;

public interface DNSSDService {
    void stop();
}
