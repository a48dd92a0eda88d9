// Stand-in for the Android DNS-SD library (com.github.druk.dnssd), which no registry serves: what every DNS-SD listener hears when its operation fails (errorCode: NsdManager's failure code).
package com.github.druk.dnssd;

public interface BaseListener {
    void operationFailed(DNSSDService service, int errorCode);
}
