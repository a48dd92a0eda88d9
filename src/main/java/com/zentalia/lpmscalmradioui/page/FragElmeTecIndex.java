/*
 * Lists Calm Radio content in one of three modes, chosen by what was set before the view was
 * built: a single LPPlayMusicList shown as the only item, the channels of an ElmeTecPlayItem, or,
 * with neither, whatever loadAll returns. The same choice picks the title, the layout type given
 * to PlayListAdapter, and a grid or linear layout manager. Every load result, including failures,
 * reaches showItems on the main thread through postItems. The list is redrawn on video state
 * broadcasts, queue or track source changes and TabletConfig events, and a favorites item is
 * reloaded on ElmeTec notifications.
 */
package com.zentalia.lpmscalmradioui.page;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ListCallback;
import app.callbacks.ListLoadCallback;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.lpmscalmradio.LPMSElmeTecManager;
import com.zentalia.lpmscalmradio.bean.ElmeTecHeader;
import com.zentalia.lpmscalmradio.bean.ElmeTecPlayItem;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.zentalia.observer.LPMSNotification;
import com.zentalia.wiimu.common.widget.tablet.TabletConfig;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;

import app.res.groupB.Ids;
import d6.Layouts;
import res.Strings;

import amazon.adapter.PlayListAdapter;

import k7.HeaderAdapter;

import p9.ThreadUtils2;

import v4.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragElmeTecIndex extends FragElmeTecBase implements LPDeviceMediaInfoObservable {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ElmeTecPlayItem playItem;
    private LPPlayMusicList playlist;

    /**
     * Read only in initViews, so setSettingsVisible must be called before the view is built.
     */
    private boolean settingsVisible;

    //outlets
    private LPRecyclerView recyclerView;
    private PlayListAdapter dataSource;
    private HeaderAdapter adapter;

    private View backButton, settingsButton;

    private VideoStateReceiver videoStateReceiver;

    private RecyclerView.LayoutManager createLayoutManager() {
        RecyclerView.LayoutManager layoutManager;
        // A grid is used for playlist or item mode, and a single-column list for root mode.
        if (playlist != null || playItem != null) {
            layoutManager = new GridLayoutManager(getContext(), TabletUtils.getColumnCount());
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }
        return layoutManager;
    }

    /**
     * Shared by the channel and root loads. An error still posts null, so showItems runs and the
     * loading view is dismissed.
     */
    ListLoadCallback loadCallback = new ListLoadCallback() {
        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            postItems(null);
        }

        @Override
        public void onSuccess(List items) {
            postItems(items);
        }
    };

    private void loadItems() {
        if (playlist != null) {
            // Playlist mode sends no request: the playlist itself is posted as the only item.
            List<LPPlayMusicList> list = new ArrayList<>();
            list.add(playlist);
            postItems(list);
        } else if (playItem != null) {
            if (playItem.isFavoriteItem()) {
                LPMSElmeTecManager.getInstance().fetchFavoriteIds(new ListCallback() {
                    @Override
                    public void onError(Exception e) {
                        postItems(null);
                    }

                    @Override
                    public void onSuccess(List list) {
                        // An empty or null id list is routed through onError, which posts null
                        // instead of loading channels.
                        if (list == null || list.isEmpty()) {
                            onError(new Exception("null favorites"));
                            return;
                        }

                        // The item receives the fetched ids through setChannels before
                        // loadChannels is called with it.
                        playItem.setChannels(list);
                        LPMSElmeTecManager.getInstance().loadChannels(playItem, false, loadCallback);
                    }
                });
            } else {
                LPMSElmeTecManager.getInstance().loadChannels(playItem, false, loadCallback);
            }
        } else {
            // The root mode requires AppContext.accountService to be set; it is dereferenced without a
            // check.
            LPMSElmeTecManager.getInstance().loadAll(AppContext.accountService.getContext(), loadCallback);
        }
    }

    private String getTitleText() {
        // Example: a playlist whose header is null falls through to the next check, so with no
        // item the title is Calm Radio.
        if (playlist != null && playlist.getHeader() != null) {
            return playlist.getHeader().getHeadTitle();
        } else if (playItem != null) {
            return playItem.getTrackName();
        } else {
            return "Calm Radio";
        }
    }

    /**
     * Only a ElmeTecHeader supplies its own layout type; any other header falls through to
     * "Channel" or "Reveal".
     */
    private String getLayoutType2() {
        if (playlist != null && playlist.getHeader() instanceof ElmeTecHeader) {
            return ((ElmeTecHeader) playlist.getHeader()).getLayoutType();
        } else if (playItem != null) {
            return "Channel";
        } else {
            return "Reveal";
        }
    }

    @Override
    protected void loadData() {
        // Clears any earlier tip and shows the loading view before each load; showItems undoes
        // both.
        showTip(false, "");
        showLoadingView();
        loadItems();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this::onBackClick);
        settingsButton.setOnClickListener(this::onSettingsClick);
    }

    private void onBackClick(View view) {
        // In root mode, with queue support and an account service, back calls openAccount instead
        // of popping; every other case pops this fragment.
        if (AppContext.supportsQueue && AppContext.accountService != null && playlist == null && playItem == null) {
            AppContext.accountService.openAccount(this);
        } else {
            FragmentNavigator.popFragmentBackStack(FragElmeTecIndex.this);
        }
    }

    private void onSettingsClick(View view) {
        FragmentNavigator.replaceFragment(FragElmeTecIndex.this, new FragElmeTecSetting(), true);
    }

    @Override
    protected void initViews() {
        recyclerView = contentView.findViewById(Ids.channelList);
        TextView titleText = contentView.findViewById(Ids.headerTitle);
        backButton = contentView.findViewById(Ids.back);
        settingsButton = contentView.findViewById(Ids.settings);
        // Visibility is fixed here from settingsVisible and is not updated later.
        settingsButton.setVisibility(settingsVisible ? View.VISIBLE : View.GONE);
        setTipView((TextView) contentView.findViewById(Ids.tip));

        // Both the layout type and the layout manager depend on playlist and playItem, so the
        // setters must run before this point.
        dataSource = new PlayListAdapter(new factory.CalmRadioHolderFactory(this), getLayoutType2());
        adapter = new HeaderAdapter(dataSource);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(false);

        titleText.setText(getTitleText());

        //检测视频变化
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zentalia.lpmscalmradioui.VideoStateChangeNotify");
        intentFilter.setPriority(Integer.MAX_VALUE);
        // Registered here and unregistered in onDestroy; on the matching action it only redraws
        // the adapter.
        videoStateReceiver = new VideoStateReceiver();
        LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(videoStateReceiver, intentFilter);
    }

    private class VideoStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zentalia.lpmscalmradioui.VideoStateChangeNotify".equals(intent.getAction())) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void setPlayItem(ElmeTecPlayItem playItem) {
        this.playItem = playItem;
    }

    public void setPlaylist(LPPlayMusicList playlist) {
        this.playlist = playlist;
    }

    public void setSettingsVisible(boolean settingsVisible) {
        this.settingsVisible = settingsVisible;
    }

    @Override
    protected int getLayoutId() {
        return Layouts.index;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AppContext.context).unregisterReceiver(videoStateReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(TabletConfig tabletConfig) {
        TabletUtils.setGridLayoutColumns(recyclerView);
        // Unlike the browse detail page, the adapter is also redrawn after the columns change.
        adapter.notifyDataSetChanged();
    }

    private void showItems(List items) {
        ThreadUtils2.hideLoading(getActivity());
        // refreshComplete receives the item count from before setItems replaces the items.
        recyclerView.refreshComplete(dataSource.getItemCount());
        dismissLoadingView();
        dataSource.setItems(items);
        adapter.notifyDataSetChanged();
        // The tip shows only when the adapter holds no items after the update.
        showTip(dataSource.getItemCount() == 0, AppContext.getString(Strings.emptyTip));
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void postItems(List items) {
        mainHandler.post(() -> showItems(items));
    }

    @Override
    public void refreshUI(LPMSNotification notification) {
        // Only ElmeTec notifications count, the source FragElmeTecDetail sets on its
        // notifications, and only a favorites item reloads its list.
        if (notification == null || !"ElmeTec".equals(notification.getSource())) {
            return;
        }
        if (playItem != null && playItem.isFavoriteItem()) {
            loadItems();
        }
    }

    @Override
    public void updateMediaInfo(LPNotification lpNotification) {
        // Queue and track source changes only redraw the existing items on the main thread;
        // nothing is reloaded.
        if (lpNotification.getType() == LPNotificationType.CURRENT_QUEUE_CHANGED
                || lpNotification.getType() == LPNotificationType.TRACK_SOURCE_CHANGED) {
            mainHandler.post(this::refreshAdapter);
        }
    }
}
