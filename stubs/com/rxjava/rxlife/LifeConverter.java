// Stand-in for the RxLife library, which no registry serves,: what RxLife's factories hand to Flowable/Observable/Single.as(...).
package com.rxjava.rxlife;

import io.reactivex.Flowable;
import io.reactivex.FlowableConverter;
import io.reactivex.Observable;
import io.reactivex.ObservableConverter;
import io.reactivex.Single;
import io.reactivex.SingleConverter;

public class LifeConverter<T> implements FlowableConverter<T, d_2<T>>, ObservableConverter<T, g_2<T>>,
        SingleConverter<T, m_2<T>> {
    private final Life life;

    LifeConverter(Life life) {
        this.life = life;
    }

    @Override
    public d_2<T> apply(Flowable<T> upstream) {
        return new d_2<>(upstream, life);
    }

    @Override
    public g_2<T> apply(Observable<T> upstream) {
        return new g_2<>(upstream, life);
    }

    @Override
    public m_2<T> apply(Single<T> upstream) {
        return new m_2<>(upstream, life);
    }
}
