// Stand-in for the Android DNS-SD library (com.github.druk.dnssd), which no registry serves: DNS-SD for devices whose mDNS runs inside the app. Android's NsdManager runs mDNS for
// every app, so this stand-in, like DNSSDBindable, works through it (stopTimeout, the idle time after which an
// in-app daemon would stop, has nothing to act on).
package com.github.druk.dnssd;

import android.content.Context;

public class DNSSDEmbedded extends DNSSD {
    public DNSSDEmbedded(Context context, long stopTimeout) {
        super(context);
    }
}
