/*
 * Reports a string on success, or an error that carries no data.
 */
package amazon.callback;

public interface TextCallback {
    void onSuccess(String result);
    void onError();
}
