/*
 * Wraps one HttpCall and a ResponseParser as a cold Observable: each subscription hands the
 * observer a disposable tied to the call, executes the call synchronously, parses the response and
 * delivers either one value followed by completion or one error.
 */
package app.http;

import app.parser.ResponseParser;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import okhttp3.Response;

/**
 * One HTTP call as an Observable: each subscription runs the call on the subscribing thread and
 * emits the parsed response once; disposing cancels the call.
 */
public class ParsedObservable extends Observable<Object> {
    private final HttpCall httpCall;
    private final ResponseParser parser;

    public ParsedObservable(HttpCall httpCall, ResponseParser parser) {
        this.httpCall = httpCall;
        this.parser = parser;
    }

    @Override
    protected void subscribeActual(Observer<? super Object> observer) {
        CallDisposable disposable = new CallDisposable(httpCall);
        observer.onSubscribe(disposable);
        // An observer that disposes inside onSubscribe stops things before the call is executed.
        if (disposable.isDisposed()) return;
        Object result;
        try {
            Response response = httpCall.execute();
            result = parser.parse(response);
            // RxJava forbids null in onNext, so a null parse result becomes an error instead.
            if (result == null) throw new NullPointerException("The onParse function returned a null value.");
        } catch (Throwable t) {
            Exceptions.throwIfFatal(t);
            if (!disposable.isDisposed()) {
                observer.onError(t);
            } else {
                // After disposal the observer must get no more events, so the error goes to the
                // global RxJava handler instead of being lost.
                RxJavaPlugins.onError(t);
            }
            return;
        }
        if (!disposable.isDisposed()) {
            observer.onNext(result);
            observer.onComplete();
        }
    }

    private static final class CallDisposable implements Disposable {
        private final HttpCall call;
        /**
         * volatile because dispose may run on a thread other than the one blocked in
         * subscribeActual.
         */
        private volatile boolean disposed;

        CallDisposable(HttpCall call) {
            this.call = call;
        }

        @Override
        public void dispose() {
            disposed = true;
            call.cancel();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
