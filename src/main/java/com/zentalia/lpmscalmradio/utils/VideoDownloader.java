/*
 * Downloads one video at a time into the app's external files directory, with resume support.
 * download refuses calls while busy; a task on TaskExecutor then sends a GET to learn the size,
 * preallocates "<id>.mp4.tmp" to that length, and resumeDownload fetches the bytes with a Range
 * request. While writing it records the bytes done in "<id>.mp4.cache", so a later attempt can
 * start where the last stopped. On success the temp file is renamed to "<id>.mp4" and onCount gets
 * the video id; on failure with a callback, the busy flag is cleared and onError is called.
 */
package com.zentalia.lpmscalmradio.utils;

import android.content.Context;
import android.text.TextUtils;

import app.callbacks.ProgressCallback;
import com.blankj.utilcode.util.FileUtils;
import com.zentalia.lpmdpkit.utils.TaskExecutor;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class VideoDownloader {
    private OkHttpClient client;
    /**
     * Set inside the synchronized download and cleared on the worker thread once the task ends.
     */
    private boolean downloading;

    private Context context;
    private String cacheDir;
    private File tempFile;

    VideoDownloader(Context context) {
        this.context = context;
    }


    /**
     * Built lazily and reused for both requests; 60-second timeouts, with up to 5 idle connections
     * kept for 5 seconds.
     */
    public OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.SECONDS))
                    .build();
        }

        return client;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * synchronized so two concurrent callers cannot both pass the busy check before the flag is
     * set; an empty URL reports onError and leaves the flag unchanged.
     */
    public synchronized void download(final String url, final int videoId, final ProgressCallback progressCallback) {
        if (this.downloading) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            if (progressCallback != null) {
                progressCallback.onError(new Exception("OtaEntity is null"));
            }
            return;
        }

        this.downloading = true;

        startDownload(url, videoId, progressCallback);
    }

    private void startDownload(final String url, final int videoId, final ProgressCallback progressCallback) {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    // This first request only reads the content length; its body is closed without
                    // being read.
                    Response response = getClient().newCall(request).execute();
                    ResponseBody body = response.body();
                    boolean mSuccess = response.isSuccessful();
                    if (mSuccess) {
                        long fileSize = body.contentLength();
                        closeQuietly(body);

                        DownloadTarget target = new DownloadTarget(url, getCacheDirectory(), getFileName(videoId));
                        // Kept in a field so resumeDownload writes into the same file that was
                        // preallocated here.
                        tempFile = new File(target.getDirectory(), target.getFileName() + ".tmp");
                        if (!tempFile.getParentFile().exists()) {
                            tempFile.getParentFile().mkdirs();
                        }
                        RandomAccessFile randomAccessFile = new RandomAccessFile(tempFile, "rw");
                        // Preallocating to the full size lets resumeDownload seek to any saved
                        // offset and write there.
                        randomAccessFile.setLength(fileSize);
                        closeQuietly(randomAccessFile);

                        // HTTP Range ends are inclusive, so a 1000-byte file asks for the last
                        // index 999.
                        resumeDownload(target, fileSize - 1, progressCallback);
                        downloading = false;
                        // onCount carries the video id rather than a count; ElmeTecVideoManager
                        // saves it as the selected video.
                        progressCallback.onCount(videoId);
                    } else {
                        closeQuietly(body);
                        throw new IOException("Unexpected response code " + response.code());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressCallback != null) {
                        downloading = false;
                        progressCallback.onError(e);
                    }
                }

            }
        });
    }

    private void resumeDownload(DownloadTarget downloadTarget, long contentLength, ProgressCallback progressCallback) throws IOException {
        File progressFile;
        if (downloadTarget == null) {
            return;
        }

        // the .cache file keeps the number of bytes already written
        progressFile = new File(downloadTarget.getDirectory(), downloadTarget.getFileName() + ".cache");
        // "rwd" creates the file if it is missing and writes content changes synchronously to
        // storage, so the saved offset survives an abrupt stop; on a new, empty file readLine
        // returns null and start stays 0.
        RandomAccessFile tempRaf = new RandomAccessFile(progressFile, "rwd");
        InputStream is = null;
        RandomAccessFile raf = null;
        ResponseBody responseBody = null;
        try {
            long start = 0;
            String startsPos = "";
            if (progressFile.exists()) {
                // early start position
                startsPos = tempRaf.readLine();
                System.out.println("===" + startsPos + "===");
                if (startsPos != null) {
                    try {
                        // An unparsable line leaves start at 0, so the download starts from the
                        // beginning.
                        start = Integer.parseInt(startsPos.trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            // For example, a 1000-byte file with 400 bytes saved asks for bytes=400-999.
            Request request = new Request.Builder()
                    .header("RANGE", "bytes=" + start + "-" + contentLength)
                    .url(downloadTarget.getUrl())
                    .build();
            Response response = getClient().newCall(request).execute();
            responseBody = response.body();

            // Only 206 Partial Content is accepted; a 200 response that ignores the Range header
            // falls into the exception branch.
            if (response.code() == 206) {
                is = responseBody.byteStream();
                raf = new RandomAccessFile(tempFile, "rw");
                raf.seek(start);
                byte[] buffer = new byte[4096];
                int len;
                int total = 0;
                while ((len = is.read(buffer)) > 0) {
                    raf.write(buffer, 0, len);
                    total += len;
                    long written = total + start;
                    if (progressCallback != null) {
                        // contentLength is the last byte index, so contentLength + 1 is the file
                        // size; 500 of 1000 bytes gives 50.0.
                        progressCallback.onProgress(written * 100.0f / (contentLength + 1));
                    }
                    // The offset is rewritten from the start of the cache file each chunk; written
                    // only grows, so each new number is at least as long as the last and no stale
                    // digits remain.
                    tempRaf.seek(0);
                    tempRaf.write((written + "").getBytes("UTF-8"));
                }
                // close
                closeQuietly(raf, tempRaf, is, responseBody);
                // delete cache
                FileUtils.delete(progressFile);
                // rename file as new name
                File targetFile = new File(downloadTarget.getDirectory(), downloadTarget.getFileName());
                tempFile.renameTo(targetFile);
            } else {
                throw new IOException("Unexpected response code " + response.code());
            }
        } finally {
            // Repeats the close for the error path; Closeable.close has no effect on an already
            // closed stream.
            closeQuietly(raf, tempRaf, is, responseBody);
        }
    }

    /**
     * Null entries are skipped, and an IOException is printed instead of thrown.
     */
    private void closeQuietly(Closeable... closeables) {
        int length = closeables.length;
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            for (int i = 0; i < length; i++) {
                closeables[i] = null;
            }
        }
    }

    private String getFileName(int videoId) {
        return videoId + ".mp4";
    }

    private String getCacheDirectory() {
        // The path is cached after the first successful lookup; if the lookup throws, cacheDir
        // stays empty and the next call tries again.
        if (TextUtils.isEmpty(cacheDir)) {
            try {
                cacheDir = context.getExternalFilesDir("ElmeTecVideos").getAbsolutePath() + File.separator;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cacheDir;
    }

    String getVideoPath(int id) {
        // For example, id 12 gives ".../ElmeTecVideos/12.mp4", the same name the finished download
        // is renamed to.
        return getCacheDirectory() + getFileName(id);
    }
}
