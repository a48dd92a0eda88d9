// Stand-in for the RxLife library, which no registry serves: only the calls this app makes, for use with .as(...). as(view): until the view
// leaves its window; as(owner): until the owner is destroyed; asOnMain(owner): the same, delivering on the main thread.
package com.rxjava.rxlife;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class RxLife {
    private RxLife() {
    }

    public static <T> LifeConverter<T> as(View view) {
        return new LifeConverter<>(Life.of(view, false));
    }

    public static <T> LifeConverter<T> as(LifecycleOwner owner) {
        return new LifeConverter<>(Life.of(owner, false));
    }

    public static <T> LifeConverter<T> asOnMain(LifecycleOwner owner) {
        return new LifeConverter<>(Life.of(owner, true));
    }
}
