package yk;

/**
 * Follows a long job on a music server (indexing a NAS, scanning a USB disk): onStart, any number of
 * onProgress, then onSuccess with the result, onFailure, or onCancel. onLowMemory tells that the
 * job stopped for want of memory.
 */
public interface ProgressListener {

    void onStart();

    void onProgress(Object progress);

    void onSuccess(Object data);

    void onFailure(Throwable failure);

    void onCancel();

    void onLowMemory();
}
