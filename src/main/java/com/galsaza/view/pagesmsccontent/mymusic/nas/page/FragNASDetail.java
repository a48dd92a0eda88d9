/*
 * Shows the contents of one media-server folder as a track list under a header with a cover, a
 * title and two menu buttons, and starts playback, queueing or alarm selection from it.
 * populateList reads the device, parent item, title and three item lists stored by the setters, so
 * those setters take effect only before the refresh posted in onActivityCreated runs or before
 * scheduleRefresh is called again. populateList picks the list matching
 * NasSourceUtil.getTracksOrder, sets the cover and menu visibility, and hands the data to the
 * adapter. Taps on type-5 items build AlbumInfo lists. These are played through
 * PlaybackQueueHelper or, inside AlarmMusicSelectActivity, passed to the alarm screen; other items
 * are browsed further through NasSourceUtil. A main-looper handler carries the posted view updates
 * and, for message 1, a Browse of the parent container.
 */
package com.galsaza.view.pagesmsccontent.mymusic.nas.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import analytics.Analytics;
import upnp.BrowseAction;
import k7.HeaderAdapter;
import app.loadmore.LoadMoreListener;
import app.playback.PlaybackManager;
import app.playback.StreamServiceManager;
import share.ShareHelper;
import p9.ThreadUtils2;
import tracklist.TrackListAdapter;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.zentalia.widget.CustomDetailView;
import com.galsaza.AudioPro.R;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmSourceInfo;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.nas.utils.NasSourceUtil;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import logging.Logger2;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UpnpDeviceType;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import app.resources3.ResourceUtils;

import v4.AppContext;

public class FragNASDetail extends FragTabLocBase {
    /**
     * Wraps listAdapter with a header row. Both are created in initView, and notifyAdapterChanged
     * skips the call while this is still null.
     */
    private HeaderAdapter adapter;
    /**
     * Unsorted list, shown when the tracks order is neither 1 nor 2.
     */
    private List allItems = new ArrayList();
    /**
     * Set in onCreate. initView applies the title only once this is true.
     */
    private boolean created = false;
    private TrackListAdapter listAdapter;
    
    /**
     * Folder whose children are listed. Its track id becomes the Browse object id, and it also
     * seeds every play list built by NasSourceUtil.buildPlayList here. When it is null,
     * loadContent browses id "0".
     */
    private LPPlayItem parentItem;
    /**
     * Recomputed by each populateList that finds a non-empty list. Together with the service
     * version and source checks, it controls both the header add-to-queue button and the
     * add-to-queue song option.
     */
    private boolean hasAudioItems;
    /**
     * Item whose more button was tapped last; optionAddToQueue queues only this item.
     */
    private LPPlayItem clickedItem;

    /**
     * A null or empty title is ignored and the previous one, initially empty, is kept.
     */
    public void setDetailTitle(String detailTitle2) {
        if (!TextUtils.isEmpty(detailTitle2)) {
            this.detailTitle = detailTitle2;
        }
    }

    public void setParentItem(LPPlayItem item) {
        this.parentItem = item;
    }

    public void setDevice(Device device2) {
        this.device = device2;
    }

    /**
     * Alternative orderings chosen when NasSourceUtil.getTracksOrder returns 1 or 2. The setters
     * below replace the references, and a null list makes populateList show the empty view.
     */
    private List firstSortList = new ArrayList();
    private List secondSortList = new ArrayList();
    

    public void setSecondSortList(List secondSortList2) {
        this.secondSortList = secondSortList2;
    }

    public void setFirstSortList(List firstSortList2) {
        this.firstSortList = firstSortList2;
    }

    
    
    
    private LPRecyclerView recyclerView;
    private CustomDetailView detailView;
    
    /**
     * Page for message 1. loadContent requests 2000 entries starting at page * 2000. It stays 0
     * within this class.
     */
    private int pageIndex = 0;
    /**
     * Add-to-queue entry appended to moptionList in onCreate; showSongOptions recomputes its
     * visibility each time the dialog opens.
     */
    private SongOptionItem songOption = new SongOptionItem();

    /**
     * Only a fragment-hide menu message triggers a refresh. It is posted to the main handler so
     * notifyDataSetChanged runs on the main thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (!(data instanceof SkinConstants) && (data instanceof MessageMenuObject) && ((MessageMenuObject) data).getType().equals(MessageMenuType.TYPE_FRAGMENT_HIDE) && this.handler != null) {
            this.handler.post(() -> notifyAdapterChanged());
        }
    }

    private void notifyAdapterChanged() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the list as a TrackListAdapter inside a HeaderAdapter and turns off pull refresh and
     * load more. It then makes the detail toolbar the activity's action bar with an up arrow.
     * Finally it shows the content container and hides the progress one, both painted in the theme
     * background.
     */
    @Override
    public void initView() {
        this.detailView = (CustomDetailView) this.cview.findViewById(R.id.nas_detail);
        this.recyclerView = detailView.getRecyclerView();
        
        this.detailView.setMenuOneImage(R.drawable.select_lpms_detail_header_add_to_queue);
        this.detailView.setMenuTwoImage(R.drawable.select_lpms_detail_header_sort);
        
        detailView.setMenuTwoVisible(true);

        this.listAdapter = new TrackListAdapter();
        this.adapter = new HeaderAdapter(this.listAdapter);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setPullRefreshEnabled(false);
        this.recyclerView.setLoadMoreEnabled(false);

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.setSupportActionBar(this.detailView.getToolbar());
            setHasOptionsMenu(true);
            // When the window does not fit system windows, the toolbar's top margin is set to the
            // status bar height so it starts below the status bar.
            if (!AppContext.fitsSystemWindows) {
                ViewGroup.LayoutParams params = this.detailView.getToolbar().getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).setMargins(0, ThreadUtils2.getStatusBarHeight(), 0, 0);
                    this.detailView.getToolbar().requestLayout();
                }
            }
            ActionBar ab = appCompatActivity.getSupportActionBar();
            if (ab != null) {
                ab.setHomeAsUpIndicator(R.drawable.select_lpms_header_back);
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }

        ViewUtils.applyStyle((ViewGroup) this.cview);
        if (this.created) {
            applyTitle(true);
        }
        if (this.contentContainer != null) {
            this.contentContainer.setBackgroundColor(ThemeColors.backgroundColor);
            this.contentContainer.setVisibility(View.VISIBLE);
        }
        if (this.progressContainer != null) {
            this.progressContainer.setBackgroundColor(ThemeColors.backgroundColor);
            this.progressContainer.setVisibility(View.GONE);
        }

    }

	/**
	 * In the same non-fitsSystemWindows case the root padding is cleared. The touch listener
	 * always returns true, so the root consumes every touch it receives.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!AppContext.fitsSystemWindows) {
            view.setPadding(0, 0, 0, 0);
        }
        view.requestLayout();
        view.setOnTouchListener((v, event) -> consumeTouch(v, event));
    }

    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void bindSlots() {
        recyclerView.setOnLoadMoreListener(new LoadMoreListener() {
			@Override
			public void onLoadMore() {
				
			}
		});
        // A type-5 item starts playback of every type-5 item in the list. Any other item is opened
        // as a deeper folder through NasSourceUtil.browseItem in the R.id.vfrag container.
        listAdapter.setTrackClickListener(new TrackListAdapter.TrackClickListener() {
            @Override
            public void onItemClick(LPPlayItem item, int position) {
                int clickedPosition = position;
                if(item.getItemType() == 5){

                    List<LPPlayItem> allItems = listAdapter.getData();
                    if (allItems == null) {
                        return;
                    }
                    List<AlbumInfo> list = new ArrayList<>();
                    for (LPPlayItem it : allItems) {
                        if (it != null && it.getItemType() == 5) {
                            // clickedPosition is remapped from the adapter position to the tapped
                            // item's index among type-5 items only, matched by identity. Example:
                            // data [folder, folder, track A, track B] and a tap on B at position 3
                            // gives clickedPosition 1. If no identical item is found, the adapter
                            // position is kept.
                            if (item == it) {
                                clickedPosition = list.size();
                            }
                            AlbumInfo sub = AlbumInfo.convertFromItem(it);
                            list.add(sub);
                        }
                    }

                    // Nothing happens without a device. The source is named after the server's
                    // friendly name; a failure reading the model name is printed and leaves
                    // modelName unset.
                    if (device != null) {
                        String albumName = device.getDetails().getFriendlyName();
                        SourceItemBase itemBase = new SourceItemBase();
                        itemBase.Name = albumName;
                        try {
                            itemBase.modelName = device.getDetails().getModelDetails().getModelName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        itemBase.Source = "UPnPServer";
                        itemBase.SearchUrl = "";
                        itemBase.isRadio = false;
                        itemBase.userID = "";
                        // 闹钟添加
                        if (getActivity() instanceof AlarmMusicSelectActivity) {
                            addToAlarm(list, albumName, itemBase, clickedPosition);
                        } else {
                            // Records the folder under recently played, then starts playback at
                            // the remapped index.
                            Analytics.getInstance().addRecord("Recently played", "favorite", NasSourceUtil.buildPlayList(device, parentItem));
                            PlaybackQueueHelper.playAlbumList(itemBase, list, clickedPosition);
                            withWaiting3sShowing();
                        }
                    }

                }else {
                    NasSourceUtil.browseItem(device, item, FragNASDetail.this, getActivity(), R.id.vfrag);
                }
            }

            @Override
            public void onItemTap(LPPlayItem item){
            }

            @Override
            public void onMoreClick(LPPlayItem item, int position) {
                // Unlike playback, the options dialog receives every adapter item converted to
                // AlbumInfo, not only type-5 ones, and the position is passed unchanged.
                List<LPPlayItem> dataList = listAdapter.getData();
                if (dataList == null) {
                    return;
                }
                clickedItem = item;

                List<AlbumInfo> list = new ArrayList<>();
                for (LPPlayItem playItem : dataList) {
                    AlbumInfo sub = AlbumInfo.convertFromItem(playItem);
                    list.add(sub);
                }
                showSongOptions(position, list);
            }

           
        });

        detailView.setOnMenuItemClickListener(new CustomDetailView.OnMenuItemClickListener() {
            @Override
            public void onBackClick() {

            }

            @Override
            public void onSearchClick() {

            }

            @Override
            public void onMenuOneClick() {
                // Queues every type-5 item in adapter order under a play list built from the
                // device and parent item.
                List<LPPlayItem> allItems = listAdapter.getData();
                if(allItems==null){
                    return;
                }
                List<LPPlayItem> list = new ArrayList<>();
                for(LPPlayItem item : allItems){
                    if(item == null || item.getItemType() != 5){
                        continue;
                    }
                    list.add(item);
                }
                LPPlayMusicList playMusicList = NasSourceUtil.buildPlayList(device, parentItem);
                playMusicList.setList(list);
                PlaybackManager.getInstance().addToQueue(getActivity(), playMusicList);
            }

            @Override
            public void onShuffleClick() {

            }

            @Override
            public void onMenuTwoClick() {
                ShareHelper.show(FragNASDetail.this);
            }

            @Override
            public void onPlayClick() {
                // Uses the same conversion as a track tap but always starts at index 0. If there
                // are no type-5 items, the list passed on is empty; with no device, nothing is
                // played.
                List<LPPlayItem> allItems = listAdapter.getData();
                if(allItems==null){
                    return;
                }
                List<AlbumInfo> list = new ArrayList<>();
                for(LPPlayItem item : allItems){
                    if(item == null || item.getItemType() != 5){
                        continue;
                    }
                    AlbumInfo sub = AlbumInfo.convertFromItem(item);
                    list.add(sub);
                }
                if (device != null) {
                    String albumName = device.getDetails().getFriendlyName();
                    SourceItemBase itemBase = new SourceItemBase();
                    itemBase.Name = albumName;
                    try {
                        itemBase.modelName = device.getDetails().getModelDetails().getModelName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    itemBase.Source = "UPnPServer";
                    itemBase.SearchUrl = "";
                    itemBase.isRadio = false;
                    itemBase.userID = "";
                    // 闹钟添加
                    if (getActivity() instanceof AlarmMusicSelectActivity) {
                        addToAlarm(list, albumName, itemBase, 0);
                    } else {
                        Analytics.getInstance().addRecord("Recently played", "favorite", NasSourceUtil.buildPlayList(device, parentItem));
                        PlaybackQueueHelper.playAlbumList(itemBase, list, 0);
                        withWaiting3sShowing();
                    }
                }
            }
        });
    }

    public void initUtils() {
    }

    /**
     * Delete, singer and album options are switched off. The add-to-queue entry is shown only when
     * the folder holds type-5 items, the stream service is at least version 1.2 and the current
     * source is UPnPServer, which is the same test that shows the header add-to-queue button.
     */
    public void showSongOptions(int id, List list) {
        setAlbumInfos(list, id);
        setDelOption(false);
        setFavoriteOption();
        setSingerOption(false);
        setAlbumOption(false);
        if(hasAudioItems && StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2") && "UPnPServer".equals(AppContext.currentSource)){
            songOption.bVisible = true;
        }else{
            songOption.bVisible = false;
        }
        showDlg(cview);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_nas_music_track;
    }

    
    String detailTitle = "";
    Device device;
    private boolean isDeviceMissing() {
        return device == null;
    }

    /**
     * The first render is posted to the handler, so it runs after the current main-thread work. It
     * shows the lists the setters supplied without any network call.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        scheduleRefresh();
    }

    public void scheduleRefresh() {
        this.handler.post(() -> populateList());
    }

    /**
     * Picks the first sorted list for order 1, the second for order 2, and otherwise the unsorted
     * list. For a null or empty choice it updates the empty view and returns, leaving the adapter
     * data and header untouched.
     */
    private void populateList() {
        List<LPPlayItem> dataList = this.allItems;
        int order = NasSourceUtil.getTracksOrder();
        if (order == 1) {
            dataList = this.firstSortList;
        } else if (order == 2) {
            dataList = this.secondSortList;
        }
        if (dataList == null || dataList.size() == 0) {
            updateEmptyView();
            Logger2.e("MediaServer", "contentItems empty");
            return;
        }

        hasAudioItems = false;
        String imgUrl = "";
        // Looks for the first type-5 item with a non-empty track image to use as the cover.
        // hasAudioItems turns true at the first type-5 item even if no image is found. Example:
        // [folder, track without image, track with image X] gives true and cover X. If no type-5
        // item has an image, the cover is the last one's empty or null value.
        for(LPPlayItem item : dataList){
            if(item.getItemType() != 5){
                continue;
            }
            hasAudioItems = true;
            imgUrl = item.getTrackImage();
            if(TextUtils.isEmpty(imgUrl)){
                continue;
            }
            break;
        }
        this.detailView.setMenuOneVisible(hasAudioItems && StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2") && "UPnPServer".equals(AppContext.currentSource));
        this.detailView.setCover(imgUrl);

        this.listAdapter.setData(dataList);
        this.adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Any exception from dismiss, including a null dialog, is printed and ignored.
     */
    private void dismissSongOptions() {
        try {
            dlgSongOptions.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing until a more button has been tapped. The play list holds only the clicked item.
     */
    public void optionAddToQueue() {
        if(clickedItem != null){
            LPPlayMusicList playMusicList = NasSourceUtil.buildPlayList(device, parentItem);
            playMusicList.setList(Collections.singletonList(clickedItem));
            PlaybackManager.getInstance().addToQueue(getActivity(), playMusicList);
            ThreadUtils2.runOnUiThread(this::dismissSongOptions);
        }
    }


    /**
     * Main-looper handler used for all posted UI work in this fragment.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                FragNASDetail.this.loadContent(FragNASDetail.this.pageIndex);
            }
        }
    };

    /**
     * Browses up to 2000 children of the parent item's container, or of root id "0" when there is
     * no parent, starting at pg * 2000; page 1 starts at 2000. A missing device or UPnP service
     * also ends the load-more state, while a missing ContentDirectory service only logs.
     */
    private void loadContent(final int pg) {
        if (isDeviceMissing()) {
            loadmoreCompleted();
            Logger2.e("MediaServer", "Music Remote Media Server Null.");
            return;
        }
        if(device == null){
            Logger2.e("MediaServer", "Music Remote device Null.");
            return;
        }
        Service contentDirectoryService = device.findService(new UDAServiceType(UpnpDeviceType.ContentDirectory.getHeaderString()));
        if (contentDirectoryService == null) {
            Logger2.e("MediaServer", "Music Remote service Null.");
            return;
        }
        AndroidUpnpService upnpService = WAApplication.instance.upnpService;
        if (upnpService == null) {
            loadmoreCompleted();
            Logger2.e("MediaServer", "Music Remote upnpService Null.");
            return;
        }

        Container container = new Container();
        container.setId("0");
        if(parentItem != null){
            container.setId(parentItem.getTrackId());
            container.setTitle(parentItem.getTrackName());
        }
        Logger2.debug("MediaServer", "FragNASDetail:loadContent:objectId="+container.getId()+",title="+container.getTitle());
        // The received items are counted only in the log. On success, refresh and load-more are
        // ended and the list is re-rendered from the lists already held. On failure, they are
        // ended and the empty view is updated.
        upnpService.getControlPoint().execute(new BrowseAction(contentDirectoryService, pg * 2000, 2000, container) {
            private void completeRefreshOnFailure() {
                recyclerView.refreshComplete(listAdapter.getItemCount());
            }

            private void completeRefreshOnSuccess() {
                recyclerView.refreshComplete(listAdapter.getItemCount());
            }

            @Override
            public void onItemsLoaded(ArrayList contentItems) {
                Logger2.e("MediaServer", "FragNASDetail:ContentBrowseActionCallbackImpl receive callback size:" + (contentItems != null ? contentItems.size() : 0));
                ThreadUtils2.runOnUiThread(this::completeRefreshOnSuccess);
                FragNASDetail.this.loadmoreCompleted();
                FragNASDetail.this.scheduleRefresh();
            }

            
            public void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String defaultMsg) {
                super.failure(actionInvocation, upnpResponse, defaultMsg);
                Logger2.e("MediaServer", "FragNASDetail:ContentBrowseActionCallbackImpl failure:" + (upnpResponse != null ? upnpResponse.toString() : "" + defaultMsg));
                ThreadUtils2.runOnUiThread(this::completeRefreshOnFailure);
                FragNASDetail.this.loadmoreCompleted();
                FragNASDetail.this.updateEmptyView();
            }
        });
    }

    /**
     * Restores the title from the detailTitle key of the saved state when it is present. When the
     * more dialog is enabled, it appends the add-to-queue option of type 10, hidden until
     * showSongOptions shows it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.created = true;
        if (savedInstanceState != null) {
            String title = savedInstanceState.getString("detailTitle");
            if (!TextUtils.isEmpty(title)) {
                this.detailTitle = title;
            }
        }
        if (hasMoreDialog() && this.moptionList != null) {
            this.songOption.strTitle = ResourceUtils.getString("NewPlayView_Add_to_queue");
            this.songOption.bVisible = false;
            this.songOption.bEnable = true;
            this.songOption.option_Type = 10;
            this.songOption.icon_ID = R.drawable.icon_option9;
            this.moptionList.add(this.songOption);
        }
    }

    /**
     * The flag is not read; the title always comes from detailTitle.
     */
    private void applyTitle(boolean z) {
        this.detailView.setTitle(this.detailTitle);
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Up navigation pops the parent fragment's back stack when the fragment is nested, otherwise
     * the activity's top fragment. Every item, home or not, is reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getParentFragment() != null) {
                FragmentNavigator.popFragmentBackStack(getParentFragment());
            } else {
                FragmentNavigator.popTopFragment(getActivity());
            }
        }
        return true;
    }

    /**
     * The list becomes an alarm source named after the server. The preset index is one-based, so a
     * start at list index 0 becomes 1. The activity must be an AlarmMusicSelectActivity, which
     * both callers check before calling.
     */
    private void addToAlarm(List list, String dirName, SourceItemBase item, int id) {
        if (this.device != null) {
            AlarmSourceInfo alarmSourceInfo = new AlarmSourceInfo(item, list);
            AlarmContextItem alarmContextItem = new AlarmContextItem("UPnPServer", alarmSourceInfo);
            alarmContextItem.setName(dirName);
            alarmContextItem.setPresetIndex(id + 1);
            ((AlarmMusicSelectActivity) getActivity()).onContextSelected(alarmContextItem);
        }
    }

    /**
     * Deferred to the main handler. The empty view follows the adapter's current data and shows
     * the no-songs text when that data is null or empty.
     */
    private void updateEmptyView() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                List<LPPlayItem> dataList = listAdapter.getData();
                if (dataList != null && dataList.size() > 0) {
                    detailView.getEmptyView().setVisibility(View.GONE);
                } else {
                	detailView.getEmptyView().setText(ResourceUtils.getString("mymusic_NO_Songs"));
                	detailView.getEmptyView().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Replaces the unsorted list reference; it is shown on the next populateList.
     */
    public void setAllItems(List allItems) {
        this.allItems = allItems;
    }
}
