package app.rhapsody;

/**
 * The result of a RhapsodyService detail request, with the id it was made for as tag.
 * Implementations that name the failure onFailure or onError get it through either.
 */
public interface PostCallback {
    void onSuccess(Object result, Object tag);

    default void onFailure(Throwable error, Object tag) {
        onError(error, tag);
    }

    default void onError(Throwable error, Object tag) {
    }
}
