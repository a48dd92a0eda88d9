package callback;

/**
 * Outcome of a TuneIn follow or unfollow request.
 */
public interface TuneInCallback {
    void onSuccess();

    void onError();
}
