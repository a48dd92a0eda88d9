// Stand-in for the RxLife library, which no registry serves: what RxLife's factories hand to Flowable/Observable/Single.as(...).
package com.rxjava.rxlife;

import io.reactivex.Flowable;
import io.reactivex.FlowableConverter;
import io.reactivex.Observable;
import io.reactivex.ObservableConverter;
import io.reactivex.Single;
import io.reactivex.SingleConverter;

/**
 * Only Flowable, Observable and Single here; RxLife's converter also takes Maybe, Completable and
 * ParallelFlowable.
 */
public class LifeConverter<T> implements FlowableConverter<T, FlowableLife<T>>, ObservableConverter<T, ObservableLife<T>>,
        SingleConverter<T, SingleLife<T>> {
    private final Life life;

    LifeConverter(Life life) {
        this.life = life;
    }

    @Override
    public FlowableLife<T> apply(Flowable<T> upstream) {
        return new FlowableLife<>(upstream, life);
    }

    @Override
    public ObservableLife<T> apply(Observable<T> upstream) {
        return new ObservableLife<>(upstream, life);
    }

    @Override
    public SingleLife<T> apply(Single<T> upstream) {
        return new SingleLife<>(upstream, life);
    }
}
