package discovery;

import java.util.function.Function;

 /**
  * Stateless function whose result comes from EventDispatcher.prepare.
  */
 public final class ListenerMapper implements Function {
     @Override
     public final Object apply(Object listener) {
        androidx.appcompat.app.j_2.a(listener);
        return DiscoveryManager.EventDispatcher.prepare(null);
    }
 }
