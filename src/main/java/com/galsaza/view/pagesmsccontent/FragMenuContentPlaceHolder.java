/*
 * Shows the current device's playback queue as a list, or a hint text when the device has no
 * playable song list. The fragment observes AlarmContextManager from onCreate to onDestroy.
 * update() hands each notification to a new background thread, which waits until
 * FragMenuContentCT.panelOpenPending is false and then dispatches queue, hide and album-info
 * messages. Every load goes through loadCurrentQueue, whose callback also waits on that flag and
 * then posts list or empty-state changes to uihd. Tapping a row plays that index through
 * PlaybackQueueHelper.playUri and shows the CT page.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.adapter.CurrentPlayingQueueAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

import audio.PlayUriEncoder;
import audio.SourceTypeUtils;
import config.ThemeColors;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;
import app.resources3.ResourceUtils;
import v4.AppContext;

public class FragMenuContentPlaceHolder extends FragTabBackBase {
    CurrentPlayingQueueAdapter adapter = null;
    Button backButton;
    Button moreButton;
    View headerView;
    TextView hintView;
    TextView titleView;
    ListView listView;
    /**
     * Filled in onCreate with one localized line; initView joins the lines into the hint text.
     */
    String[] hintLines = new String[0];
    TextView listHeaderView = null;
    private List tracks = new ArrayList();
    private Resources resources = null;
    /**
     * True for two seconds after setUserVisibleHint starts a load, so repeated visibility calls in
     * that window start no second request; loads started from update() ignore it.
     */
    private boolean loadingGuard = false;

    @Override
    public void bindSlots() {
        bindSlotsForBackView(this.backButton);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_content_placeholder;
    }

    @Override
    public void initUtils() {
        // Reads hintView, so initView must already have run or this throws.
        updateTheme();
    }

    @Override
    public void initView() {
        this.resources = WAApplication.instance.getResources();
        this.headerView = this.cview.findViewById(R.id.vheader);
        this.backButton = (Button) this.cview.findViewById(R.id.vback);
        this.moreButton = (Button) this.cview.findViewById(R.id.vmore);
        this.hintView = (TextView) this.cview.findViewById(R.id.vhint);
        this.titleView = (TextView) this.cview.findViewById(R.id.vtitle);
        this.listView = (ListView) this.cview.findViewById(R.id.vlist);
        // INVISIBLE rather than GONE keeps the button's space in the header.
        this.moreButton.setVisibility(View.INVISIBLE);
        String str = "";
        // Each line gets a trailing newline, so the single line "X" from onCreate becomes "X\n".
        for (int i = 0; i < this.hintLines.length; i++) {
            str = str + this.hintLines[i] + "\n";
        }
        this.hintView.setText(str);
        // Kept hidden until onActivityCreated shows it with the list hidden, so the page starts in
        // the no-queue state until a load succeeds.
        this.hintView.setVisibility(View.GONE);
        this.titleView.setText(ResourceUtils.getString("playview_Current"));
        initPageView(this.cview);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.hintView.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.INVISIBLE);
        showContentView(false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AlarmContextManager.getInstance().addObserver(this);
        this.hintLines = new String[]{ResourceUtils.getString("playview_No_playlist_info_available")};
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlarmContextManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forcing the hint to true makes every resume re-run the playable-list check and possibly
        // reload the queue.
        setUserVisibleHint(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With no device or no song list, the 10 ms delayed task shows the hint and empty view and
        // clears any adapter items left from an earlier queue.
        if (!hasPlayableList()) {
            this.uihd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = FragMenuContentPlaceHolder.this.hintView;
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    FragMenuContentPlaceHolder.this.showEmptyView(true);
                    FragMenuContentPlaceHolder.this.showContentView(true);
                    CurrentPlayingQueueAdapter currentPlayingQueueAdapter = FragMenuContentPlaceHolder.this.adapter;
                    if (currentPlayingQueueAdapter != null) {
                        currentPlayingQueueAdapter.setItems(null);
                        FragMenuContentPlaceHolder.this.adapter.notifyDataSetChanged();
                    }
                }
            }, 10L);
        } else if (this.loadingGuard) {
        } else {
            // Set before the request so a second call arriving during the load takes the empty
            // branch above instead.
            this.loadingGuard = true;
            loadCurrentQueue();
            // The guard is cleared by time, not by the callback, so a reply slower than 2000 ms
            // can overlap a new load.
            this.uihd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragMenuContentPlaceHolder.this.loadingGuard = false;
                }
            }, 2000L);
        }
    }

    /**
     * True when SourceTypeUtils reports a local medium or the medium is exactly "SONGLIST-LOCAL"
     * or "SONGLIST-NETWORK". A "spotify" medium in any case clears the song-list result, leaving
     * only the local-medium test. Example: "SONGLIST-NETWORK" gives true through the song-list
     * test.
     */
    private boolean hasPlayableList() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return false;
        }
        String dlnaPlayMedium = deviceItem.devInfoExt.getDlnaPlayMedium();
        boolean isSongList = dlnaPlayMedium.equals("SONGLIST-LOCAL") || dlnaPlayMedium.equals("SONGLIST-NETWORK");
        if (deviceItem.devInfoExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY")) {
            isSongList = false;
        }
        return SourceTypeUtils.isLocalMedium(dlnaPlayMedium) ? true : isSongList;
    }

    private void loadCurrentQueue() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        // Returns without touching the UI, so the previous list or hint stays as it was.
        if (deviceItem == null || deviceItem.devInfoExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY")) {
            return;
        }
        PlaybackQueueHelper.replaceLocalQueue(false, new DeviceService.PlayQueueCallback() {
            @Override
            public void onSuccess(final SourceCurrentQueueItem sourceCurrentQueueItem) {
                // Polls every 100 ms on the callback's thread until the panel flag clears; an
                // interrupt is only printed and the loop keeps waiting.
                while (FragMenuContentCT.panelOpenPending) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (sourceCurrentQueueItem != null && !TextUtils.isEmpty(sourceCurrentQueueItem.Name)) {
                    AppContext.log(PlayUriEncoder.encode(sourceCurrentQueueItem.Name));
                }
                // A null queue item is treated like an empty track list.
                final List list = sourceCurrentQueueItem != null ? sourceCurrentQueueItem.tracksList : null;
                FragMenuContentPlaceHolder.this.tracks = list;
                // Empty or missing tracks reuse onFailure(null), so the hint and empty view are
                // shown instead of a blank list.
                if (list == null || list.size() <= 0) {
                    onFailure(null);
                    return;
                }
                Handler handler = FragMenuContentPlaceHolder.this.uihd;
                // Without a UI handler the result is dropped, since views may only be changed on
                // that thread.
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The header view is removed only when the list already has rows, before
                        // the new adapter is attached.
                        if (FragMenuContentPlaceHolder.this.listView.getChildCount() > 0) {
                            FragMenuContentPlaceHolder fragMenuContentPlaceHolder = FragMenuContentPlaceHolder.this;
                            fragMenuContentPlaceHolder.listView.removeHeaderView(fragMenuContentPlaceHolder.listHeaderView);
                        }
                        FragMenuContentPlaceHolder fragMenuContentPlaceHolder2 = FragMenuContentPlaceHolder.this;
                        // createAdapter also stores the new adapter in the field, so the lines
                        // below act on the instance just attached.
                        fragMenuContentPlaceHolder2.listView.setAdapter(fragMenuContentPlaceHolder2.createAdapter());
                        FragMenuContentPlaceHolder.this.adapter.setItems(list);
                        String str = sourceCurrentQueueItem.LastPlayIndex;
                        if (str != null) {
                            // An unparsable index such as "abc" falls back to 0, and a parsable
                            // one such as "5" highlights row 5; a null value leaves the adapter's
                            // own default.
                            try {
                                FragMenuContentPlaceHolder.this.adapter.setPlayingIndex(Integer.parseInt(str));
                            } catch (Exception unused) {
                                FragMenuContentPlaceHolder.this.adapter.setPlayingIndex(0);
                            }
                        }
                        FragMenuContentPlaceHolder.this.adapter.notifyDataSetChanged();
                        FragMenuContentPlaceHolder.this.showContentView(true);
                        View view = FragMenuContentPlaceHolder.this.hintView;
                        if (view != null) {
                            view.setVisibility(View.INVISIBLE);
                        }
                        View view2 = FragMenuContentPlaceHolder.this.listView;
                        if (view2 != null) {
                            view2.setVisibility(View.VISIBLE);
                            DeviceItem deviceItem2 = WAApplication.instance.currentDevice;
                            if (deviceItem2 != null) {
                                // Scrolls so the playing track has two rows above it. Example: a
                                // match at index 7 selects row 5; any index below 2, including a
                                // negative one, selects row 0.
                                int indexOfUri = FragMenuContentPlaceHolder.this.adapter.indexOfUri(deviceItem2.devInfoExt.getDlnaTrackURI());
                                if (indexOfUri >= 2) {
                                    FragMenuContentPlaceHolder.this.listView.setSelection(indexOfUri - 2);
                                } else {
                                    FragMenuContentPlaceHolder.this.listView.setSelection(0);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable th) {
                // Also reached directly from onSuccess with a null argument when the queue is
                // empty.
                Handler handler = FragMenuContentPlaceHolder.this.uihd;
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FragMenuContentPlaceHolder.this.showEmptyView(true);
                        FragMenuContentPlaceHolder.this.showContentView(true);
                        View view = FragMenuContentPlaceHolder.this.hintView;
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        View view2 = FragMenuContentPlaceHolder.this.listView;
                        if (view2 != null) {
                            view2.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only repaints the existing adapter without refetching; used when the fragment is reported
     * hidden.
     */
    private void refreshAdapter() {
        Handler handler = this.uihd;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                BaseAdapter baseAdapter = FragMenuContentPlaceHolder.this.adapter;
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void update(Observable observable, final Object obj) {
        super.update(observable, obj);
        // A fresh thread per notification keeps the panel wait off the notifying thread; several
        // threads may wait and then run in any order.
        new Thread() {
            @Override
            public void run() {
                while (FragMenuContentCT.panelOpenPending) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (obj instanceof MessageMenuObject) {
                    MessageMenuObject messageMenuObject = (MessageMenuObject) obj;
                    MessageMenuType type = messageMenuObject.getType();
                    if (type == MessageMenuType.TYPE_PLAYQUEUE_CHANGED) {
                        // Runs on this background thread, so any load it triggers starts its
                        // request from here.
                        FragMenuContentPlaceHolder.this.handlePlayQueueMessage((PlayQueueMessage) messageMenuObject.getMessage());
                    } else if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                        FragMenuContentPlaceHolder.this.refreshAdapter();
                    }
                } else if (obj instanceof PlayQueueMessage) {
                    FragMenuContentPlaceHolder.this.handlePlayQueueMessage((PlayQueueMessage) obj);
                } else if (obj instanceof SkinConstants) {
                    // updateThemeWisound is empty in this class, so skin changes cause no visible
                    // update here.
                    FragMenuContentPlaceHolder.this.updateThemeWisound();
                } else if (obj instanceof PlayStatusMessage) {
                    PlayStatusMessage playStatusMessage = (PlayStatusMessage) obj;
                    if (playStatusMessage.getType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                        // Album-info updates reload the whole queue; the reload is posted so
                        // loadCurrentQueue starts on the UI thread.
                        FragMenuContentPlaceHolder.this.uihd.post(() -> reloadQueue());
                    }
                }
            }

            private void reloadQueue() {
                FragMenuContentPlaceHolder.this.loadCurrentQueue();
            }
        }.start();
    }

    private void updateTheme() {
        this.hintView.setTextColor(ThemeColors.titleTextColor);
    }

    @Override
    public void updateThemeWisound() {
    }

    private void handlePlayQueueMessage(PlayQueueMessage playQueueMessage) {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        // Ignores messages whose uuid differs from the current device's, and all messages while no
        // device is selected.
        if (deviceItem == null || !playQueueMessage.getUuid().equals(deviceItem.uuid)) {
            return;
        }
        PlayQueueMessage.PlayQueueMessageType type = playQueueMessage.getType();
        // Only a changed current index or playlist name triggers a reload; other queue message
        // types are dropped.
        if (type == PlayQueueMessage.PlayQueueMessageType.CurrentIndex
                || type == PlayQueueMessage.PlayQueueMessageType.CurretPlayListName) {
            loadCurrentQueue();
        }
    }

    private CurrentPlayingQueueAdapter createAdapter() {
        // Each call builds a new adapter, replacing the field, so the click listener and items
        // belong to the latest load.
        CurrentPlayingQueueAdapter currentPlayingQueueAdapter = new CurrentPlayingQueueAdapter(getActivity());
        this.adapter = currentPlayingQueueAdapter;
        currentPlayingQueueAdapter.setListener(new CurrentPlayingQueueAdapter.OnQueueItemClickListener() {
            @Override
            public void onQueueItemClick(int i, List list) {
                FragMenuContentPlaceHolder.this.playItem(i);
            }
        });
        return this.adapter;
    }

    /**
     * The tapped AlbumInfo's sourceType and position go to playUri. The host must be a
     * MusicContentPagersActivity, because the cast below requires it.
     */
    private void playItem(int i) {
        AlbumInfo albumInfo = (AlbumInfo) this.adapter.getItems().get(i);
        String str = albumInfo.sourceType;
        PlaybackQueueHelper.playUri(str, i);
        ((MusicContentPagersActivity) getActivity()).setCtPageVisible(true);
    }
}
