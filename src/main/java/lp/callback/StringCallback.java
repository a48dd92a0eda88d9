package lp.callback;

public interface StringCallback {
    void onSuccess(String result);
    /**
     * Failure is reported through onFailure, not onError as in StringResultCallback.
     */
    void onFailure(Exception e);
    void onProgress(String message);
}
