// Stand-in for the RxLife library, which no registry serves: a Flowable tied to a Life; subscribe(onNext) subscribes to it.
package com.rxjava.rxlife;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class FlowableLife<T> {
    private final Flowable<T> upstream;
    private final Life life;

    FlowableLife(Flowable<T> upstream, Life life) {
        this.upstream = life.onMain ? upstream.observeOn(AndroidSchedulers.mainThread()) : upstream;
        this.life = life;
    }

    public Disposable subscribe(Consumer<? super T> onNext) {
        Disposable disposable = upstream.subscribe(onNext);
        life.bind(disposable);
        return disposable;
    }
}
