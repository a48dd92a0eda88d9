package lp.callback;

public interface StartCallback {
    void onStart();
    void onSuccess();
    void onError (Exception e);
}
