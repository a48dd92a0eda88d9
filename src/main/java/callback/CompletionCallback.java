/*
 * Callback pair reporting an operation's success, or its failure with an exception.
 */
package callback;

public interface CompletionCallback {
    void onSuccess();
    void onError(Exception e);
}
