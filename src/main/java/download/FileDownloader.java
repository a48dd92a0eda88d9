package download;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a directory, under the URL's last path segment. A partly downloaded file
 * is continued where it stopped (HTTP Range), on one connection whatever threadNum asks. The size
 * is asked from the server when it is built.
 */
public class FileDownloader {
    private static final int TIMEOUT_MS = 15000;

    private final File saveFile;
    private long fileSize = -1;

    public FileDownloader(Context context, String url, File storeDir, int threadNum) {
        if (!storeDir.exists()) {
            storeDir.mkdirs();
        }
        this.saveFile = new File(storeDir, url.substring(url.lastIndexOf('/') + 1));
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("HEAD");
            fileSize = conn.getContentLengthLong();
        } catch (Exception e) {
            fileSize = -1;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** The server's size of the file in bytes, -1 when unknown. */
    public long getFileSize() {
        return fileSize;
    }

    /** Downloads on the calling thread; listener hears the KB received and the end. */
    public void download(String url, String device, DownloadListener listener) throws Exception {
        long done = saveFile.exists() ? saveFile.length() : 0;
        if (fileSize < 0 || done < fileSize) {
            HttpURLConnection conn = open(url);
            try {
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new Exception("download failed, HTTP " + code);
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0;
                }
                try (InputStream in = conn.getInputStream();
                     RandomAccessFile out = new RandomAccessFile(saveFile, "rw")) {
                    out.setLength(done);
                    out.seek(done);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (listener != null) listener.onProgress((int) (done / 1024));
                    }
                }
            } finally {
                conn.disconnect();
            }
        }
        if (listener != null) listener.onFinish(url, device);
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }
}
