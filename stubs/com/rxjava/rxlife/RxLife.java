// Stand-in for the RxLife library, which no registry serves,: only the calls this app makes, for use with .as(...). a(view): until the view
// leaves its window; b(owner): until the owner is destroyed; f(owner): the same, delivering on the main thread.
package com.rxjava.rxlife;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class RxLife {
    private RxLife() {
    }

    public static <T> LifeConverter<T> a(View view) {
        return new LifeConverter<>(Life.of(view, false));
    }

    public static <T> LifeConverter<T> b(LifecycleOwner owner) {
        return new LifeConverter<>(Life.of(owner, false));
    }

    public static <T> LifeConverter<T> f(LifecycleOwner owner) {
        return new LifeConverter<>(Life.of(owner, true));
    }
}
