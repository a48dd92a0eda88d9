/*
 * Carries one error and delivers it to each listener passed to accept; a listener that is not a
 * FailureCallback makes the cast throw.
 */
package discovery;

import java.util.function.Consumer;

 public final class ErrorConsumer implements Consumer {
       public final Throwable error;

       public ErrorConsumer(Throwable error) {
         this.error = error;
       }
     @Override
     public final void accept(Object listener) {
        Throwable error = this.error;
        DiscoveryManager.EventDispatcher.dispatchError(error, (callback.FailureCallback) listener);
    }
 }
