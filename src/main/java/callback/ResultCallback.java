package callback;

/**
 * The outcome of an asynchronous request: onSuccess with the parsed result, or onFailure with
 * the cause. Subclasses that only care about failures of their own kind override onError,
 * which onFailure forwards to.
 */
public abstract class ResultCallback<T> {

    public abstract void onSuccess(T data);

    public void onFailure(Throwable error) {
        onError(error);
    }

    public void onError(Throwable error) {
    }
}
