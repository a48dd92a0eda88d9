/*
 * Binds one video row and drives its local download state. Bind reads the item's local and
 * selected flags. A selected local video shows a selected badge and background. An unselected
 * local video gets a remove button and a row click that makes it the selected one. A remote video
 * shows a download icon, and either attaches a listener to the download the manager reports for
 * its id or gets a VideoClickListener that starts one. Download callbacks post their view changes
 * to mainHandler. Every change to the local or selected flags ends in notifyVideoStateChanged, a
 * local broadcast.
 */
package elmetec.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmscalmradio.LPMSElmeTecManager;
import com.zentalia.lpmscalmradio.bean.ElmeTecPlayItem;
import com.zentalia.lpmscalmradio.utils.ElmeTecVideoManager;
import com.king.view.circleprogressview.CircleProgressView;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;

import app.callbacks.ProgressCallback;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import v4.AppContext;

import app.res.groupB.Drawables;
import app.res.groupB.Ids;
import calmres.Images;

import base.BaseViewHolder2;

public class ElmeTecVideoHolder extends BaseViewHolder2
{

    private ImageView thumbnail;
    /**
     * Package-private, with progressView below, so VideoClickListener and VideoProgressCallback
     * can swap them during a download.
     */
    ImageView statusIcon;
    CircleProgressView progressView;
    private TextView titleText;
    /**
     * Bound to the main looper, so download callbacks can post view updates to the main thread;
     * VideoProgressCallback posts through this same handler.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private Fragment fragment;
    private View rootView;
    private View selectedBg;
    private View downloadBtn;

    public ElmeTecVideoHolder(Fragment fragment, View view)
    {
        super(view);
        this.fragment = fragment;
        this.rootView = view;
        selectedBg = view.findViewById(Ids.video_selected_bg);
        thumbnail = view.findViewById(Ids.video_thumbnail);
        downloadBtn = view.findViewById(Ids.video_download_btn);
        statusIcon = view.findViewById(Ids.video_status_icon);
        progressView = view.findViewById(Ids.video_progress);
        titleText = view.findViewById(Ids.video_title);
    }


    /**
     * Removes the downloaded copy for playId from the video manager, clears the item's local flag
     * and broadcasts; bind wires it to the download button of an unselected local row.
     */
    private void playLocalVideo(int playId, ElmeTecPlayItem elmeTecPlayItem, View view)
    {
        ElmeTecVideoManager.getInstance().removeLocalVideo(playId);
        elmeTecPlayItem.setLocalVideo(false);
        notifyVideoStateChanged();
    }


    /**
     * Clears the selected flag on every ElmeTecPlayItem in the list and skips other entry types.
     * It then records playId as selected in the manager and marks this item, so at most one item
     * in the list ends up selected.
     */
    private void selectLocalVideo(LPPlayMusicList playMusicList, int playId, ElmeTecPlayItem elmeTecPlayItem, View view)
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
        ElmeTecVideoManager.getInstance().selectLocalVideo(playId);

        elmeTecPlayItem.setSelectedVideo(true);
        notifyVideoStateChanged();
    }

    // tells the video pages that the local video state has changed
    final void notifyVideoStateChanged()
    {
        Intent localIntent = new Intent();
        localIntent.setAction("com.zentalia.lpmscalmradioui.VideoStateChangeNotify");
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // LocalBroadcastManager delivers only inside this process, using the context held by
        // LPMSElmeTecManager.
        LocalBroadcastManager.getInstance(LPMSElmeTecManager.getInstance().getContext()).sendBroadcast(localIntent);
    }


    @Override
    public void bind(LPPlayMusicList playMusicList, int position)
    {
        if (playMusicList != null && playMusicList.getList() != null)
        {
            int playId;
            // The cast assumes the entry at this position is an ElmeTecPlayItem.
            ElmeTecPlayItem elmeTecPlayItem = (ElmeTecPlayItem) playMusicList.getList().get(position);
            try
            {
                // The track id becomes the int id used by the video manager; "42" gives 42, while
                // a null or non-numeric id throws and is caught below.
                playId = Integer.parseInt(elmeTecPlayItem.getTrackId());
            } catch (Exception e)
            {
                e.printStackTrace();
                // -1 marks a track id that is not a number
                playId = -1;
            }
            titleText.setText(elmeTecPlayItem.getTrackName());
            ImageLoader.load(AppContext.context, thumbnail, elmeTecPlayItem.getTrackImage(), Images.default_cover, null);

            // Every optional view and the row click are reset before a state is chosen, so a
            // recycled row shows nothing left over from the previous item.
            selectedBg.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
            // Rows that are selected local videos or remote videos keep the null row listener set
            // above.
            if (elmeTecPlayItem.isLocalVideo())
            {
                statusIcon.setVisibility(View.VISIBLE);
                if (elmeTecPlayItem.isSelectedVideo())
                {
                    statusIcon.setImageResource(Drawables.video_selected);
                    selectedBg.setVisibility(View.VISIBLE);
                } else
                {
                    downloadBtn.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(Drawables.video_local);
                    // playId is assigned in both the try and the catch, so it is not effectively
                    // final; this copy lets the lambdas capture it.
                    int videoId = playId;
                    downloadBtn.setOnClickListener(view ->
                            playLocalVideo(videoId, elmeTecPlayItem, view));
                    rootView.setOnClickListener(view -> {
                        selectLocalVideo(playMusicList, videoId, elmeTecPlayItem, view);
                    });
                }
            } else
            {
                // A remote video always starts with the download icon; the branch below decides
                // between progress and click.
                statusIcon.setImageResource(Images.video_download);
                statusIcon.setVisibility(View.VISIBLE);
                // When isIdle() returns true and getCurrentId() equals playId, the row shows the
                // progress ring and registers a listener instead of a click handler. An id of -1
                // matches a current id of -1.
                if (ElmeTecVideoManager.getInstance().isIdle() &&
                        ElmeTecVideoManager.getInstance().getCurrentId() == playId)
                {
                    statusIcon.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    // A new listener is added each time a bind takes this branch; each callback
                    // posts its view work to mainHandler.
                    ElmeTecVideoManager.getInstance().addListener(new ProgressCallback()
                    {
                        @Override
                        public void onError(Exception e)
                        {
                            super.onError(e);
                            // An error hides the ring and shows the download icon again.
                            mainHandler.post(this::showReadyState);
                        }

                        @Override
                        public void onProgress(float progress)
                        {
                            super.onProgress(progress);
                            // Progress is truncated to an int, so 37.8 shows as 37.
                            mainHandler.post(() -> updateProgress(progress));
                        }

                        @Override
                        public void onCount(int count)
                        {
                            super.onCount(count);
                            // Any onCount call, whatever the count, runs the completion step.
                            mainHandler.post(() -> onDownloadComplete(playMusicList, elmeTecPlayItem));
                        }

                        private void showReadyState()
                        {
                            progressView.setVisibility(View.GONE);
                            statusIcon.setVisibility(View.VISIBLE);
                        }

                        private void updateProgress(float progress)
                        {
                            if (progressView != null)
                                progressView.setProgress((int) progress);

                        }

                        private void onDownloadComplete(LPPlayMusicList playMusicList, ElmeTecPlayItem elmeTecPlayItem)
                        {
                            // Clears every other selection, then marks this item as local and
                            // selected and broadcasts; this row's icons change only on its next
                            // bind.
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
                            notifyVideoStateChanged();
                        }
                    });
                } else
                {
                    // All other remote rows get a click handler on the icon, which receives playId
                    // as its position argument.
                    statusIcon.setOnClickListener(new VideoClickListener(this, playId, elmeTecPlayItem, playMusicList));
                }

            }
        }
    }
}
