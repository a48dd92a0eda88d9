// Stand-in for the RxLife library, which no registry serves: an AndroidViewModel whose subscriptions (made with the life() extension) are
// disposed when it is cleared.
package com.rxjava.rxlife;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import io.reactivex.disposables.CompositeDisposable;

public class ScopeViewModel extends AndroidViewModel {
    final CompositeDisposable disposables = new CompositeDisposable();
    final Life life = new Life(false) {
        @Override
        void bind(io.reactivex.disposables.Disposable disposable) {
            disposables.add(disposable);
        }
    };

    public ScopeViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.dispose();
    }
}
