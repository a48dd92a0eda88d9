// Stand-in for the Android DNS-SD library (com.github.druk.dnssd), which no registry serves: only the calls this
// app makes, done with Android's NsdManager. Browsing and resolving are NsdManager's own; a record query is
// answered for A records (rrtype 1) by looking the host up, since NsdManager hands out addresses, not records.
// reconfirmRecord has no NsdManager counterpart and does nothing: a stale service goes when NsdManager reports it
// lost.
package com.github.druk.dnssd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class DNSSD {
    private static final String DOMAIN = "local.";
    private final NsdManager nsd;

    protected DNSSD(Context context) {
        nsd = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
    }

    public DNSSDService browse(String regType, final BrowseListener listener) throws DNSSDException {
        final DNSSDService[] service = new DNSSDService[1];
        final NsdManager.DiscoveryListener discovery = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                listener.operationFailed(service[0], errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
            }

            @Override
            public void onServiceFound(NsdServiceInfo info) {
                // Flags and interface index are always 0 here, and the domain is always local.,
                // while the library passes on what the mDNS reply carries.
                listener.serviceFound(service[0], 0, 0, info.getServiceName(), info.getServiceType(), DOMAIN);
            }

            @Override
            public void onServiceLost(NsdServiceInfo info) {
                listener.serviceLost(service[0], 0, 0, info.getServiceName(), info.getServiceType(), DOMAIN);
            }
        };
        service[0] = () -> {
            try {
                nsd.stopServiceDiscovery(discovery);
            } catch (IllegalArgumentException notRunning) {
                // discovery already ended
            }
        };
        try {
            nsd.discoverServices(regType, NsdManager.PROTOCOL_DNS_SD, discovery);
        } catch (IllegalArgumentException e) {
            throw new DNSSDException(NsdManager.FAILURE_INTERNAL_ERROR, e.getMessage());
        }
        return service[0];
    }

    public DNSSDService resolve(int flags, int ifIndex, String serviceName, String regType, String domain,
                                final ResolveListener listener) throws DNSSDException {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(serviceName);
        info.setServiceType(regType);
        // Stopping a resolve does nothing in this stub, while in the library stop() cancels the
        // pending resolve.
        final DNSSDService service = () -> { };
        try {
            nsd.resolveService(info, new NsdManager.ResolveListener() {
                @Override
                public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    listener.operationFailed(service, errorCode);
                }

                @Override
                public void onServiceResolved(NsdServiceInfo resolved) {
                    Map<String, String> txt = new HashMap<>();
                    for (Map.Entry<String, byte[]> e : resolved.getAttributes().entrySet()) {
                        txt.put(e.getKey(), e.getValue() == null ? "" : new String(e.getValue(), StandardCharsets.UTF_8));
                    }
                    String type = resolved.getServiceType() == null ? regType : resolved.getServiceType();
                    String fullName = resolved.getServiceName() + "." + type + (type.endsWith(".") ? "" : ".") + DOMAIN;
                    // hostName gets the numeric address here, while the library gives the
                    // service's target host name.
                    String host = resolved.getHost() == null ? null : resolved.getHost().getHostAddress();
                    listener.serviceResolved(service, flags, ifIndex, fullName, host, resolved.getPort(), txt);
                }
            });
        } catch (IllegalArgumentException e) {
            throw new DNSSDException(NsdManager.FAILURE_INTERNAL_ERROR, e.getMessage());
        }
        return service;
    }

    public DNSSDService queryRecord(int flags, final int ifIndex, final String fullName, final int rrtype,
                                    final int rrclass, final QueryListener listener) throws DNSSDException {
        final boolean[] stopped = new boolean[1];
        final DNSSDService service = () -> stopped[0] = true;
        if (rrtype != 1) throw new DNSSDException(NsdManager.FAILURE_INTERNAL_ERROR, "only A records can be queried");
        new Thread(() -> {
            try {
                for (InetAddress address : InetAddress.getAllByName(fullName)) {
                    if (address.getAddress().length == 4 && !stopped[0]) {
                        // Only the first IPv4 address is answered, with a fixed TTL of 120
                        // seconds, while the library reports each record with its own TTL.
                        listener.queryAnswered(service, 0, ifIndex, fullName, rrtype, rrclass, address.getAddress(), 120);
                        return;
                    }
                }
                if (!stopped[0]) listener.operationFailed(service, NsdManager.FAILURE_INTERNAL_ERROR);
            } catch (Exception e) {
                if (!stopped[0]) listener.operationFailed(service, NsdManager.FAILURE_INTERNAL_ERROR);
            }
        }, "DNSSD-query").start();
        return service;
    }

    public void reconfirmRecord(int flags, int ifIndex, String fullName, int rrtype, int rrclass, byte[] rdata) {
    }
}
