/*
 * Reports loading progress as two flags: whether loading is still running and whether it failed.
 */
package app.listener;

public interface LoadStateListener {

    void onLoadStateChanged(boolean isLoading, boolean isLoadFailed);
}
