/*
 * Closing as a Consumer: each listener passed to accept gets onClosed through
 * EventDispatcher.closeListener.
 */
package discovery;

import java.util.function.Consumer;

 public final class ListenerCloseConsumer implements Consumer {
     @Override
     public final void accept(Object listener) {
        DiscoveryManager.EventDispatcher.closeListener((com.zentalia.wiimu.common.support.dlna.discovery.device.callback.EventListener) listener);
    }
 }
