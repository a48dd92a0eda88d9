package control;

import net.veltavo.DiscoveryManager;

/** Starts the device searches again (network back, screen unlocked) or pauses them. */
public abstract class DiscoveryControl {

    public static void restart() {
        DiscoveryManager.restartAll();
    }

    public static void stop() {
        DiscoveryManager.pauseAll();
    }
}
