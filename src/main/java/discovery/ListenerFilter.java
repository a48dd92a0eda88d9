/*
 * Predicate that keeps only listeners that also implement FailureCallback, the ones able to
 * receive errors.
 */
package discovery;

import java.util.function.Predicate;

 public final class ListenerFilter implements Predicate {
     @Override
     public final boolean test(Object listener) {
        return DiscoveryManager.EventDispatcher.accepts((com.zentalia.wiimu.common.support.dlna.discovery.device.callback.EventListener) listener);
    }
 }
