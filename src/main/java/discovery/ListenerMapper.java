/*
 * EventDispatcher.prepare as a Function; the argument must be an EventListener or the cast throws.
 */
package discovery;

import java.util.function.Function;

 public final class ListenerMapper implements Function {
     @Override
     public final Object apply(Object listener) {
        return DiscoveryManager.EventDispatcher.prepare((com.zentalia.wiimu.common.support.dlna.discovery.device.callback.EventListener) listener);
    }
 }
