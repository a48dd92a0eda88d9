/*
 * Forwards the process-wide lifecycle from ProcessLifecycleOwner to a Callback: onStart when the
 * app's first activity starts, onStop when its last one stops.
 */
package bonjour;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

/** Tells when the app as a whole comes to the foreground (onStart) and leaves it (onStop). */
public final class AppStateMonitor {

    public interface Callback {
        void onStart();

        void onStop();
    }

    private AppStateMonitor() {
    }

    /**
     * Each call adds one more observer and none is removed here, so registering twice makes every
     * callback fire twice.
     */
    public static void register(Application application, final Callback callback) {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                callback.onStart();
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                callback.onStop();
            }
        });
    }
}
