/*
 * Relays one download's events to the holder's views, posting each update through the holder's
 * main-thread handler. An error restores the download icon, and a progress event sets the ring. An
 * onCount event runs completion: it clears the selection across the list, marks the item local and
 * selected, and broadcasts.
 */
package elmetec.ui;

import android.view.View;

import app.callbacks.ProgressCallback;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmscalmradio.bean.ElmeTecPlayItem;

/**
 * Download listener added by VideoClickListener; it mirrors the listener inside
 * ElmeTecVideoHolder.bind.
 */
class VideoProgressCallback extends ProgressCallback
{
    /**
     * Every piece of state comes through the click listener: the holder for views and
     * broadcasting, plus the bound list and item.
     */
    final VideoClickListener clickListener;

    VideoProgressCallback(VideoClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public void onError(Exception e)
    {
        // Unlike the other two overrides, this one does not call the superclass method before
        // posting.
        clickListener.holder.mainHandler.post(this::showReadyState);
    }

    @Override
    public void onProgress(float progress)
    {
        super.onProgress(progress);
        // The value is truncated when applied, so 99.9 shows as 99.
        clickListener.holder.mainHandler.post(() -> updateProgress(progress));
    }

    @Override
    public void onCount(int count)
    {
        super.onCount(count);
        clickListener.holder.mainHandler.post(() -> onDownloadComplete(clickListener.list, clickListener.item));
    }

    private void showReadyState()
    {
        clickListener.holder.progressView.setVisibility(View.GONE);
        clickListener.holder.statusIcon.setVisibility(View.VISIBLE);
    }

    private void updateProgress(float progress)
    {
        if (clickListener.holder.progressView != null)
            clickListener.holder.progressView.setProgress((int) progress);

    }

    /**
     * Expects a non-null item list, which bind checked; after the loop, this item is the only one
     * in the list flagged as selected.
     */
    private void onDownloadComplete(LPPlayMusicList playMusicList, ElmeTecPlayItem elmeTecPlayItem)
    {
        for (int i = 0; i < playMusicList.getList().size(); i++)
        {
            Object object = playMusicList.getList().get(i);
            if (object instanceof ElmeTecPlayItem)
            {
                ElmeTecPlayItem playItem = (ElmeTecPlayItem) object;
                if (playItem.isSelectedVideo())
                {
                    playItem.setSelectedVideo(false);
                }
            }
        }
        elmeTecPlayItem.setLocalVideo(true);
        elmeTecPlayItem.setSelectedVideo(true);
        // Broadcasts through the holder; the holder's own views are not refreshed here.
        clickListener.holder.notifyVideoStateChanged();
    }
}
