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

    static void notifyStart(RequestCallback<?> callback) {
        if (callback != null) callback.onStart();
    }

    /** onSuccess, then onCompleted. */
    static <T> void notifySuccess(RequestCallback<T> callback, T data) {
        if (callback != null) {
            callback.onSuccess(data);
            callback.onCompleted();
        }
    }

    /** onFailure, then onCompleted. */
    static void notifyFailure(RequestCallback<?> callback, Throwable error) {
        if (callback != null) {
            callback.onFailure(error);
            callback.onCompleted();
        }
    }
}
