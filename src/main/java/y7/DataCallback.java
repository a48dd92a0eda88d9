package y7;

/** Receives a SoundMachine reply body with the signed url it came from, or the exception that stopped it. */
public interface DataCallback {
    void onResult(String result, String signedUrl);

    void onError(Exception e);
}
