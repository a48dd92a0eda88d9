package discovery.finder;

import com.zentalia.wiimu.common.support.dlna.discovery.finder.info.DiscoveryInfo;

/** Hears what a device search finds (SSDP or NSD), and why it failed. */
public interface DiscoveryCallback {

    void onDiscovered(DiscoveryInfo info);

    void onFailure(Throwable error);
}
