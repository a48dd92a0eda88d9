package com.zentalia.wiimu.common.support.http.callback;

import io.reactivex.observers.DisposableObserver;

/** An observer of one API request: each value goes to onSuccess, an error to onFailure. */
public abstract class ApiObserver<T> extends DisposableObserver<T> {

    public abstract void onSuccess(T response);

    public abstract void onFailure(Throwable throwable);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    @Override
    public void onComplete() {
    }
}
