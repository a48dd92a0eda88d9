package callback;

/**
 * Follows one request: onStart before it is sent, then onSuccess with the result or onFailure with
 * the cause, then onCompleted. Implementations override only the steps they need.
 */
public interface RequestCallback<T> {

    default void onStart() {
    }

    default void onSuccess(T data) {
    }

    default void onFailure(Throwable error) {
    }

    default void onCompleted() {
    }
}
