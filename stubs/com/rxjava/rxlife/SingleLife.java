// Stand-in for the RxLife library, which no registry serves: a Single tied to a Life; subscribe(onSuccess, onError)
// subscribes to it.
package com.rxjava.rxlife;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SingleLife<T> {
    private final Single<T> upstream;
    private final Life life;

    SingleLife(Single<T> upstream, Life life) {
        this.upstream = life.onMain ? upstream.observeOn(AndroidSchedulers.mainThread()) : upstream;
        this.life = life;
    }

    public Disposable subscribe(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        Disposable disposable = upstream.subscribe(onSuccess, onError);
        life.bind(disposable);
        return disposable;
    }
}
