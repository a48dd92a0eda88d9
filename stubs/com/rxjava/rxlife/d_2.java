// Stand-in for the RxLife library, which no registry serves, under the code's (minified) name: a Flowable tied to a Life; a(onNext) and
// subscribe(onNext) subscribe to it.
package com.rxjava.rxlife;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class d_2<T> {
    private final Flowable<T> upstream;
    private final Life life;

    d_2(Flowable<T> upstream, Life life) {
        this.upstream = life.onMain ? upstream.observeOn(AndroidSchedulers.mainThread()) : upstream;
        this.life = life;
    }

    public Disposable a(Consumer<? super T> onNext) {
        Disposable disposable = upstream.subscribe(onNext);
        life.bind(disposable);
        return disposable;
    }

    public Disposable subscribe(Consumer<? super T> onNext) {
        return a(onNext);
    }
}
