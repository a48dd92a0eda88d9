/*
 * Receives a text string result, or an exception on failure.
 */
package app.callback5;

public interface TextCallback {
    void onSuccess(String text);
    void onError(Exception e);
}
