// Stand-in for the RxJava DNS-SD library (com.github.druk.rx2dnssd), which no registry serves: RxJava streams over
// the DNS-SD stand-in. browse(type, domain) browses; resolve() resolves each found service (host, port, TXT);
// queryIPV4Records() adds its IPv4 address. A service that cannot be resolved is left out; one whose address cannot
// be found goes on without it. Lost services pass through unchanged.
package com.github.druk.rx2dnssd;

import android.content.Context;

import com.github.druk.dnssd.BrowseListener;
import com.github.druk.dnssd.DNSSD;
import com.github.druk.dnssd.DNSSDBindable;
import com.github.druk.dnssd.DNSSDService;
import com.github.druk.dnssd.QueryListener;
import com.github.druk.dnssd.ResolveListener;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Map;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

public class Rx2DnssdBindable {
    private final DNSSD dnssd;

    public Rx2DnssdBindable(Context context) {
        dnssd = new DNSSDBindable(context);
    }

    public Flowable<BonjourService> browse(String regType, String domain) {
        return Flowable.create(emitter -> {
            DNSSDService browse = dnssd.browse(regType, new BrowseListener() {
                @Override
                public void serviceFound(DNSSDService browser, int flags, int ifIndex, String name, String type, String dom) {
                    emitter.onNext(new BonjourService(name, type, dom, false));
                }

                @Override
                public void serviceLost(DNSSDService browser, int flags, int ifIndex, String name, String type, String dom) {
                    emitter.onNext(new BonjourService(name, type, dom, true));
                }

                @Override
                public void operationFailed(DNSSDService service, int errorCode) {
                    emitter.tryOnError(new Exception("browse " + regType + " failed: " + errorCode));
                }
            });
            emitter.setCancellable(browse::stop);
        }, BackpressureStrategy.BUFFER);
    }

    public FlowableTransformer<BonjourService, BonjourService> resolve() {
        return upstream -> upstream.concatMap(service -> service.isLost() ? Flowable.just(service)
                : Flowable.<BonjourService>create(emitter -> {
                    DNSSDService resolve = dnssd.resolve(0, 0, service.getServiceName(), service.getRegType(),
                            service.getDomain(), new ResolveListener() {
                                @Override
                                public void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName,
                                                            String hostName, int port, Map<String, String> txt) {
                                    BonjourService resolved = service.copy();
                                    resolved.hostname = hostName;
                                    resolved.port = port;
                                    resolved.txtRecords = txt;
                                    emitter.onNext(resolved);
                                    emitter.onComplete();
                                }

                                @Override
                                public void operationFailed(DNSSDService s, int errorCode) {
                                    emitter.onComplete();
                                }
                            });
                    emitter.setCancellable(resolve::stop);
                }, BackpressureStrategy.BUFFER));
    }

    public FlowableTransformer<BonjourService, BonjourService> queryIPV4Records() {
        return upstream -> upstream.concatMap(service -> service.isLost() || service.getHostname() == null
                ? Flowable.just(service)
                : Flowable.<BonjourService>create(emitter -> {
                    DNSSDService query = dnssd.queryRecord(0, 0, service.getHostname(), 1, 1, new QueryListener() {
                        @Override
                        public void queryAnswered(DNSSDService q, int flags, int ifIndex, String fullName, int rrtype,
                                                  int rrclass, byte[] rdata, int ttl) {
                            BonjourService withAddress = service.copy();
                            try {
                                withAddress.inet4Address = (Inet4Address) InetAddress.getByAddress(rdata);
                            } catch (Exception e) {
                                // not an IPv4 address: goes on without one
                            }
                            emitter.onNext(withAddress);
                            emitter.onComplete();
                        }

                        @Override
                        public void operationFailed(DNSSDService q, int errorCode) {
                            emitter.onNext(service);
                            emitter.onComplete();
                        }
                    });
                    emitter.setCancellable(query::stop);
                }, BackpressureStrategy.BUFFER));
    }
}
