/*
 * Handles clicks on a remote video's download icon. A click swaps the icon for the progress ring,
 * registers a VideoProgressCallback and asks the video manager to download the track URL. The
 * fields keep the holder, item and list that the callback needs.
 */
package elmetec.ui;

import android.text.TextUtils;
import android.view.View;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmscalmradio.bean.ElmeTecPlayItem;
import com.zentalia.lpmscalmradio.utils.ElmeTecVideoManager;

class VideoClickListener implements View.OnClickListener
{
    final ElmeTecVideoHolder holder;
    /**
     * Holds the parsed track id from bind, or -1 when the id was not a number.
     */
    final int position;
    final ElmeTecPlayItem item;
    final LPPlayMusicList list;

    VideoClickListener(ElmeTecVideoHolder holder, int position, ElmeTecPlayItem item, LPPlayMusicList list)
    {
        this.holder = holder;
        this.position = position;
        this.item = item;
        this.list = list;
    }

    @Override
    public void onClick(View view)
    {
        // A download starts only when the id parsed, the URL is non-empty (TextUtils.isEmpty
        // treats null as empty) and isIdle() returns false; otherwise the click does nothing.
        if (position != -1
                && !TextUtils.isEmpty(item.getTrackUrl())
                && !ElmeTecVideoManager.getInstance().isIdle())
        {
            holder.statusIcon.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            // The listener is registered before download is called, so callbacks fired during that
            // call can still reach it.
            ElmeTecVideoManager.getInstance().addListener(new VideoProgressCallback(this));
            ElmeTecVideoManager.getInstance().download(position, item.getTrackUrl());
        }
    }
}
