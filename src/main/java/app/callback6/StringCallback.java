/*
 * Callback pair for asynchronous work that ends with either a String or an exception.
 */
package app.callback6;

public interface StringCallback {

    void onSuccess(String result);

    void onError(Exception e);
}
