// Stand-in for the RxLife library, which no registry serves: ties subscriptions to something that ends (a lifecycle owner reaching
// ON_DESTROY, a view leaving its window, a ScopeViewModel being cleared); what is still running then is disposed.
// onMain: results are delivered on the main thread.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.disposables.Disposable;

abstract class Life {
    final boolean onMain;

    Life(boolean onMain) {
        this.onMain = onMain;
    }

    abstract void bind(Disposable disposable);

    static Life of(LifecycleOwner owner, boolean onMain) {
        return new Life(onMain) {
            @Override
            void bind(Disposable disposable) {
                onMainThread(() -> {
                    Lifecycle lifecycle = owner.getLifecycle();
                    if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                        disposable.dispose();
                        return;
                    }
                    lifecycle.addObserver(new LifecycleEventObserver() {
                        @Override
                        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                            if (event == Lifecycle.Event.ON_DESTROY) {
                                disposable.dispose();
                                source.getLifecycle().removeObserver(this);
                            }
                        }
                    });
                });
            }
        };
    }

    static Life of(View view, boolean onMain) {
        return new Life(onMain) {
            @Override
            void bind(Disposable disposable) {
                onMainThread(() -> view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        disposable.dispose();
                        v.removeOnAttachStateChangeListener(this);
                    }
                }));
            }
        };
    }

    static void onMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) action.run();
        else new Handler(Looper.getMainLooper()).post(action);
    }
}
