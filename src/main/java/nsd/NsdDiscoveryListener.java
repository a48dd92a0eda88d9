/*
 * Abstract base for the NSD discovery listeners that ServiceDiscoveryManager starts and stops.
 */
package nsd;

import android.net.nsd.NsdManager;

public abstract class NsdDiscoveryListener
        implements NsdManager.DiscoveryListener {

}
