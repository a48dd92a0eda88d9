package callback;

/**
 * The outcome of an asynchronous request: onSuccess with the result, or onFailure with the
 * cause. Implementations that name the failure onError get it through onFailure's default.
 */
public interface ResultCallback<T> extends RequestCallback<T> {

    void onSuccess(T data);

    default void onFailure(Throwable error) {
        onError(error);
    }

    default void onError(Throwable error) {
    }
}
