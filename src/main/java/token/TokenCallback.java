package token;

/**
 * Receives a service access token, or why none could be had.
 */
public interface TokenCallback {
    void onSuccess(String token);

    void onError(Exception e);
}
