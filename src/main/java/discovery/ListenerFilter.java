package discovery;

import java.util.function.Predicate;

 /**
  * Stateless predicate whose result comes from EventDispatcher.accepts.
  */
 public final class ListenerFilter implements Predicate {
     @Override
     public final boolean test(Object listener) {
        androidx.appcompat.app.j_2.a(listener);
        return DiscoveryManager.EventDispatcher.accepts(null);
    }
 }
