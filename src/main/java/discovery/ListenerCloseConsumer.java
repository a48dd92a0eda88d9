package discovery;

import java.util.function.Consumer;

 /**
  * Stateless consumer that forwards to EventDispatcher.closeListener.
  */
 public final class ListenerCloseConsumer implements Consumer {
     @Override
     public final void accept(Object listener) {
        androidx.appcompat.app.j_2.a(listener);
        DiscoveryManager.EventDispatcher.closeListener(null);
    }
 }
