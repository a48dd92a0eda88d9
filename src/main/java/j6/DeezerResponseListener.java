package j6;

/**
 * Receives the body of a Deezer request, or why it failed. LPMSDeezerManager asks canRetry before
 * each request it makes for this listener; after three it gives up.
 */
public abstract class DeezerResponseListener {
    private int requests;

    public abstract void onSuccess(String response);

    public abstract void onError(Exception e);

    public synchronized boolean canRetry() {
        return requests++ < 3;
    }
}
