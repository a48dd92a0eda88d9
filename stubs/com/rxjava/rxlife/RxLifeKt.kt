// Stand-in for the RxLife library, which no registry serves, under the code's (minified) names: Kotlin extensions tying a stream to a lifecycle
// owner (a) or to a ScopeViewModel (b).
package com.rxjava.rxlife

import androidx.lifecycle.LifecycleOwner
import io.reactivex.Flowable
import io.reactivex.Observable

fun <T> Flowable<T>.a(owner: LifecycleOwner): d_2<T> = e_2.c(this, owner)

fun <T> Observable<T>.b(scope: ScopeViewModel): g_2<T> = g_2(this, scope.life)
