/*
 * Shows one container of a UPnP media server and lets the user open its subcontainers, play its
 * tracks, or pick them for an alarm. Browsing goes through the device's ContentDirectory service
 * in pages of 2000 entries. On activity creation either a preset pending list is used, or message
 * 1 is posted to the main-thread handler, which calls loadPage. The browse callback passes results
 * to handleBrowseResult, which filters them, appends them to items and posts message 2 to rebuild
 * the adapter. Pulling up to load more advances page and repeats the cycle. setDevice,
 * setContainerId and setPendingList are read when the page first loads, so they must be set before
 * onActivityCreated.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.DeviceServerDetailsMultiXAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmSourceInfo;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ContentItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.nas.page.FragNASSearch;
import com.galsaza.view.pagesmsccontent.mymusic.nas.utils.NasSourceUtil;
import config.ThemeColors;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UpnpDeviceType;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;
import upnp.BrowseAction;

public class FragTabMusicRemoteDetailsMultiX extends FragTabLocBase {

    String title = "";
    View header = null;
    Button searchButton, backButton;
    private ImageView selectLine = null;
    TextView titleView = null;
    DeviceServerDetailsMultiXAdapter adapter;
    /**
     * Id of the container to browse; "0" is the ContentDirectory root id unless setContainerId
     * supplies another.
     */
    private String containerId = "0";
    /**
     * Set in onCreate; initView writes the title only when this is true.
     */
    private boolean firstCreate = false;
    /**
     * Browse results already fetched by the caller; when non-null, onActivityCreated shows them
     * instead of starting a browse.
     */
    private ArrayList pendingList;

    Device device;
    /**
     * Runs on the main looper so adapter changes happen on the UI thread. Message 1 loads the
     * current page; message 2 replaces the adapter's contents with the whole accumulated items
     * list, so earlier pages are redrawn too.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadPage(page);
                    break;
                case 2:
                    adapter.clear();
                    adapter.addAll(items);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    private TextView emptyLabel = null;

    private boolean isDeviceNull() {
        return device == null;
    }

    private void onSearchClick(View v) {
        FragNASSearch fragNasSearch = new FragNASSearch();
        fragNasSearch.setDevice(device);

        if (getParentFragment() != null) {
            com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), fragNasSearch, true);
        } else {
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragNasSearch, true);
            FragmentNavigator.onFragmentAttached(getActivity(), this);
        }
    }

    /**
     * Browses one page of the container asynchronously; every early exit ends the load-more
     * spinner so pull-up does not stay stuck.
     */
    private void loadPage(int newPage) {
        if (isDeviceNull()) {
            loadmoreCompleted();
            Logger2.e("MediaServer", "Music Remote Media Server Null.");
            return;
        }
        if (device == null) {
            Logger2.e("MediaServer", "Music Remote device Null.");
            return;
        }

        // Looks up the ContentDirectory service; a server without it cannot be browsed.
        Service contentDirectory = device.findService(new UDAServiceType(UpnpDeviceType.ContentDirectory.getHeaderString()));
        if (contentDirectory == null) {
            dismissLoadingView();
            loadmoreCompleted();
            Logger2.e("MediaServer", "Music Remote service Null.");
            return;
        }

        AndroidUpnpService service = WAApplication.instance.upnpService;
        if (service == null) {
            loadmoreCompleted();
            Logger2.e("MediaServer", "Music Remote upnpService Null.");
            return;
        }
        Container container = new Container();
        container.setId(containerId);
        // Requests entries starting at newPage * 2000, 2000 at a time; for example newPage 2 asks
        // for entries 4000 to 5999.
        BrowseAction getRootContentCallback = new BrowseAction(contentDirectory, newPage * 2000, 2000, container) {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                super.failure(invocation, operation, defaultMsg);
                Logger2.e("MediaServer", "FragTabMusicRemoteDetailsMultiX:ContentBrowseActionCallbackImpl failure:" + (operation != null ? operation.toString() : (defaultMsg + "")));
                // Rolls page back so the next load-more retries the same page: a failure on
                // newPage 3 leaves page at 2, and the next pull-up increments it to 3 again.
                page = newPage - 1;
                dismissLoadingView();
                loadmoreCompleted();
                updateEmptyView();
            }

            @Override
            public void onItemsLoaded(final ArrayList receiveItems) {
                @SuppressWarnings("unchecked") final ArrayList<ContentItem> contentItems = receiveItems;
                Logger2.e("MediaServer", "FragTabMusicRemoteDetailsMultiX:ContentBrowseActionCallbackImpl receive callback size:" + ((contentItems != null) ? contentItems.size() : 0));
                // An empty or null page also rolls page back, so pulling past the end keeps
                // requesting the same offset rather than climbing further.
                if (contentItems == null || contentItems.isEmpty()) {
                    page = newPage - 1;
                }
                dismissLoadingView();
                loadmoreCompleted();
                handleBrowseResult(contentItems);

            }
        };

        service.getControlPoint().execute(getRootContentCallback);
    }

    /**
     * Keeps the music-relevant entries of one browse result, appends them to items and schedules a
     * redraw.
     */
    private void handleBrowseResult(ArrayList items) {
        if (items != null && items.size() != 0) {
            ArrayList<ContentItem> contentItems = items;


            List filterList = new ArrayList<>();
            for (ContentItem cItem : contentItems) {
                // containers are kept only when they hold music or neither video nor images
                if(cItem.isContainer()){
                    Container container = cItem.getContainer();
                    // Container entries whose container object is null are dropped entirely.
                    if (container != null){
                        boolean isMusic = DIDLContentScanner.isMusicContainer(container);
                        boolean isVideo = DIDLContentScanner.isVideoContainer(container);
                        boolean isImage = DIDLContentScanner.isImageContainer(container);

                        if(isMusic){
                            filterList.add(cItem);
                        }else if (!isVideo && !isImage){
                            filterList.add(cItem);
                        }
                    }
                }
                else {
                    // Non-container entries are kept without any media-type check.
                    filterList.add(cItem);
                }
            }
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            // Appends rather than replaces, so items holds every kept entry of all pages loaded so
            // far.
            this.items.addAll(filterList);

            updateEmptyView();
            handler.sendEmptyMessage(2);
        } else {
            // An empty result leaves items and the adapter unchanged; only the empty label is
            // refreshed.
            updateEmptyView();
            Logger2.e("MediaServer", "contentItems empty");
        }
    }

    /**
     * Shared by handleBrowseResult, the handler and updateEmptyView; in this class it is only ever
     * appended to.
     */
    List items = new ArrayList();

    /**
     * Zero-based page index: incremented before each load-more, decremented when a page fails or
     * comes back empty.
     */
    private int page = 0;

     @Override
    public void initUtils() {

        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();

    }

    private void updateTitle(boolean isReturn) {
        String strTitle = title;
        // A missing title falls back to an empty string before it is shown.
        if (StringUtils.isEmpty(strTitle)) {
            strTitle = "";
        }
        titleView.setText(strTitle);

    }

    @Override
    public void initView() {
        selectLine = (ImageView)cview.findViewById(R.id.tv_select_line);
        // titleBar
        header = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        emptyLabel = (TextView) cview.findViewById(R.id.id_emptylabel);
        searchButton = (Button) cview.findViewById(R.id.vmore);
        searchButton.setVisibility(View.INVISIBLE);

        // The search button is shown only for a remote device whose ContentDirectory service
        // declares a Search action and whose custom attribute reports search support.
        if(device instanceof RemoteDevice){
            RemoteDevice remoteDevice = (RemoteDevice) device;
            RemoteService[] services = remoteDevice.getServices();
            if (services != null) {
                for (RemoteService service : services) {
                    if(service != null && service.getServiceType() != null && "ContentDirectory".equals(service.getServiceType().getType())) {
                        if(service.getDeclaredAction("Search") != null){
                            if(remoteDevice.customAttribute.isbSupportSearch()) {
                                searchButton.setVisibility(View.VISIBLE);
                                searchButton.setBackgroundResource(R.drawable.select_lpms_header_search);
                            }
                        }
                    }
                }
            }
        }


        ViewUtils.setupViewGroup((ViewGroup) cview);
        if (firstCreate) {
            updateTitle(true);
        }

       initPageView(cview);
       selectLine.setVisibility(View.VISIBLE);
        // ptrbox
        initPTRBox(cview);

        // Starts empty; it is filled from items when message 2 is handled.
        adapter = new DeviceServerDetailsMultiXAdapter(getActivity(), android.R.layout.simple_list_item_1);
        vptrList.setAdapter(adapter);

        // empty label
        emptyLabel.setText(ResourceUtils.getString("mymusic_NO_Songs"));

        showContentView(true);
    }

    @Override
    public void bindSlots() {
         searchButton.setOnClickListener(v -> onSearchClick(v));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(FragTabMusicRemoteDetailsMultiX.this.getParentFragment());
                } else {

                    FragmentNavigator.popTopFragment(getActivity());
                }
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            // Pull-down refresh only closes the indicator and does not reload the container.
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page index is raised before the load is posted, so loadPage requests the
                // next offset.
                page++;
                handler.sendEmptyMessage(1);
            }
        });

        adapter.setCallback(new DeviceServerDetailsMultiXAdapter.Callback2() {
        });


        adapter.setItemClickListener(new DeviceServerDetailsMultiXAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int index, ContentItem item) {
                Adapter ad = adapter;
                // Ignores clicks on an empty or missing adapter.
                if (ad == null || ad.getCount() == 0 || adapter.getCount() < index) {
                    return;
                }
                // The clicked entry is re-read from the adapter by index, which later identity
                // comparisons rely on.
                item = (ContentItem) adapter.getItem(index);
                if (item.isContainer()) {
                    // Containers open a nested browse of that container instead of playing.
                    NasSourceUtil.browseItem(device, NasSourceUtil.toPlayItem(item), FragTabMusicRemoteDetailsMultiX.this, getActivity(), R.id.vfrag);
                } else {

                    // Builds the play list from playable items only, skipping containers, null
                    // entries and excluded items. newPos is the clicked track's position in that
                    // filtered list: with [folder, trackA, trackB] and index 2, the folder is
                    // skipped, so newPos becomes 1.
                    List<AlbumInfo> albumInfos = new ArrayList<>();
                    int newPos = index;
                    int cnt = adapter.getCount();
                    for (int i = 0; i < cnt; i++) {
                        ContentItem content = (ContentItem) adapter.getItem(i);
                        if (content == null || content.isContainer() || content.isExcluded()) {
                            continue;
                        }
                        // Reference comparison: the clicked entry is the same object held by the
                        // adapter.
                        if (item == content) {
                            newPos = albumInfos.size();
                        }

                        AlbumInfo info = AlbumInfo.convertFromItem(content.getItem());
                        albumInfos.add(info);
                    }

                    if (device != null) {
                        String sourceName = device.getDetails().getFriendlyName();
                        SourceItemBase sourceItem = new SourceItemBase();
                        sourceItem.Name = sourceName;
                        sourceItem.Source = "UPnPServer";
                        sourceItem.SearchUrl = "";
                        sourceItem.isRadio = false;
                        // Model details can be absent; an exception here leaves modelName unset
                        // and the play request still goes ahead.
                        try {
                            sourceItem.modelName = device.getDetails().getModelDetails().getModelName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sourceItem.userID = "";

                        // In the alarm picker the list becomes an alarm source; anywhere else it
                        // is sent to the playback queue.
                        if (getActivity() instanceof AlarmMusicSelectActivity) {
                            sendToAlarm(albumInfos, sourceName, sourceItem, newPos);
                        } else {
                            PlaybackQueueHelper.playAlbumList(sourceItem, albumInfos, newPos);

                            withWaiting3sShowing();
                        }
                    }
                }
            }
        });
    }

    /**
     * Wraps the track list as a UPnP server alarm source. The preset index is one-based, so a
     * newPos of 0 is stored as 1.
     */
    private void sendToAlarm(List list, String name, SourceItemBase sourceItem, int index) {
        if (device != null) {
            AlarmSourceInfo sourceInfo = new AlarmSourceInfo(sourceItem, list);
            AlarmContextItem alarmItem = new AlarmContextItem("UPnPServer", sourceInfo);
            alarmItem.setName(name);
            alarmItem.setPresetIndex(index + 1);
            ((AlarmMusicSelectActivity) getActivity()).onContextSelected(alarmItem);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_music_remote_details_multix;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public void setPendingList(ArrayList pendingList) {
        this.pendingList = pendingList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a pending list, a loading view is shown and page 0 is browsed through the
        // handler.
        if (pendingList == null) {
            showLoadingView();
            handler.sendEmptyMessage(1);
        } else {
            handleBrowseResult(pendingList);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstCreate = true;
        // Restores the title when the fragment is recreated from saved state.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("detailTitle");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posted through the handler because it is called from the browse callbacks. The label is
     * shown whenever items is empty.
     */
    private void updateEmptyView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(items != null && items.size() > 0){
                    emptyLabel.setVisibility(View.GONE);
                }
                else {
                    emptyLabel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateTheme() {

        setEmptyViewColor(cview, ThemeColors.titleTextColor);
    }

    @Override
    public void updateThemeWisound() {
    }

    /**
     * A skin change calls updateThemeWisound, which does nothing here. A fragment-hide menu
     * message redraws the list on the handler's thread.
     */
    @SuppressWarnings("unused")
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof SkinConstants) {
            updateThemeWisound();
        }
        else if (data != null && data instanceof MessageMenuObject) {
            MessageMenuObject menuMsg = (MessageMenuObject) data;
            if (menuMsg.getType().equals(MessageMenuType.TYPE_FRAGMENT_HIDE)) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }
    }
}
