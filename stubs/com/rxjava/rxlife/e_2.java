// Stand-in for the RxLife library, which no registry serves, under the code's (minified) name: life(flowable, owner) ties a Flowable to a
// lifecycle owner.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Flowable;

public final class e_2 {
    private e_2() {
    }

    public static <T> FlowableLife<T> life(Flowable<T> upstream, LifecycleOwner owner) {
        return new FlowableLife<>(upstream, Life.of(owner, false));
    }
}
