// Stand-in for the RxLife library, which no registry serves: Kotlin extensions (life) tying a stream to a lifecycle
// owner or to a ScopeViewModel.
package com.rxjava.rxlife

import androidx.lifecycle.LifecycleOwner
import io.reactivex.Flowable
import io.reactivex.Observable

fun <T> Flowable<T>.life(owner: LifecycleOwner): FlowableLife<T> = FlowableLife(this, Life.of(owner, false))

fun <T> Observable<T>.life(scope: ScopeViewModel): ObservableLife<T> = ObservableLife(this, scope.life)
