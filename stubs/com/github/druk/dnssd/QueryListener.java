// Stand-in for the Android DNS-SD library (com.github.druk.dnssd), which no registry serves: the answer to a record query (rdata: the address bytes of an A record).
package com.github.druk.dnssd;

public interface QueryListener extends BaseListener {
    void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullName, int rrtype, int rrclass,
                       byte[] rdata, int ttl);
}
