package app.callbacks;

/**
 * Every method has an empty body, so subclasses override only what they need.
 */
public abstract class ProgressCallback {
    /**
     * 进度回调
     *
     * @param progress 进度
     */
    public void onProgress(float progress) {
    }

    public void onCount(int count) {
    }

    /**
     * 错误回调
     *
     * @param error 错误异常
     */
    public void onError(Exception error) {
    }
}
