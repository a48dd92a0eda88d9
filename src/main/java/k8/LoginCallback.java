package k8;

/** Told when the Spotify sign-in page has finished. */
public interface LoginCallback {
    void onComplete();
}
