package download;

/** Progress of a FileDownloader download: KB received so far, then the finished URL and device. */
public interface DownloadListener {
    void onProgress(int size);

    void onFinish(String url, String device);
}
