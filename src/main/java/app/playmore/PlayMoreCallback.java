package app.playmore;

/**
 * The answer of a play-more action or query. Handlers report a failure under any of three names;
 * all of them reach onFailure.
 */
public abstract class PlayMoreCallback {

    public abstract void onResult(boolean result);

    public void onFailure() {
    }

    public void onFailed() {
        onFailure();
    }

    public void onError() {
        onFailure();
    }
}
