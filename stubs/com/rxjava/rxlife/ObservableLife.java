// Stand-in for the RxLife library, which no registry serves: an Observable tied to a Life; subscribe(onNext) and
// subscribe(onNext, onError) subscribe to it.
package com.rxjava.rxlife;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ObservableLife<T> {
    private final Observable<T> upstream;
    private final Life life;

    ObservableLife(Observable<T> upstream, Life life) {
        this.upstream = life.onMain ? upstream.observeOn(AndroidSchedulers.mainThread()) : upstream;
        this.life = life;
    }

    public Disposable subscribe(Consumer<? super T> onNext) {
        Disposable disposable = upstream.subscribe(onNext);
        life.bind(disposable);
        return disposable;
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        Disposable disposable = upstream.subscribe(onNext, onError);
        life.bind(disposable);
        return disposable;
    }
}
