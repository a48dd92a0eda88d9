package lp.callback;

public interface StringResultCallback {
    void onSuccess(String result);
    void onError(Exception e);
}
