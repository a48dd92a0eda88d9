// Stand-in for the Android DNS-SD library (com.github.druk.dnssd), which no registry serves: DNS-SD through the system's mDNS service.
package com.github.druk.dnssd;

import android.content.Context;

public class DNSSDBindable extends DNSSD {
    public DNSSDBindable(Context context) {
        super(context);
    }
}
