package lp.callback;

public interface VoidCallback {
    void onSuccess();
    void onError(Exception e);
}
