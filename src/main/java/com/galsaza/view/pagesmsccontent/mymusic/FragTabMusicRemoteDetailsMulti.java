/*
 * Shows one level of a UPnP media server's ContentDirectory per fragment instance. setDevice,
 * setParentItem and setTitle are called before the page is shown, and initView then browses the
 * parent item's container, or a root container when no parent item is given. The result is
 * filtered on the callback thread and applied to the adapter in a runnable posted to the handler,
 * and the empty view is then updated. Tapping a folder opens a new instance for that folder;
 * tapping a track queues the list's playable rows for playback. Both opening and going back use
 * the parent fragment's navigator when nested and the activity's otherwise.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.adapter.DeviceServerDetailsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ContentItem;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UpnpDeviceType;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

import config.ThemeColors;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import upnp.BrowseAction;

public class FragTabMusicRemoteDetailsMulti extends FragTabLocBase {
    ListView listView;


    DeviceServerDetailsAdapter adapter;




    String title = "";
    private ImageView selectLine = null;
    TextView titleView = null;
    Button moreButton;
    Button backButton;
    View headerView;
    /**
     * Handed to each child page on a folder tap and named in the queued source. loadContent stops
     * silently when it is null.
     */
    Device device;

    /**
     * Set to true in every onCreate, so initView always shows title.
     */
    private boolean titleRestored = false;
    Handler handler = new Handler();


    /**
     * Container row this page lists; null means the server root. It must be set before initView
     * runs, since initView starts the load.
     */
    private ContentItem parentItem = null;

    private Resources resources = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleRestored = true;
        if (savedInstanceState != null) {
            this.title = savedInstanceState.getString("detailTitle");

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getLayoutId() {
        // initView and initUtils look up their views in cview, so the ids they use must exist in
        // this layout.
        return R.layout.frag_music_folder_playing_details;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof SkinConstants) {
            updateThemeWisound();
        }
    }

    @Override
    public void updateThemeWisound() {

    }

    private boolean isDeviceMissing() {

        return device == null;
    }


    /**
     * A page nested in a parent fragment pops that parent's back stack, matching the
     * replaceFragment call used to open folders there; otherwise the activity's top fragment is
     * popped. The view argument is unused.
     */
    private void goBack2(View v) {
        if (getParentFragment() != null) {
            com.zentalia.baseui.FragmentNavigator.popBackStack(getParentFragment());
        } else {
            FragmentNavigator.popTopFragment(getActivity());
        }
    }

    /**
     * Each early return for a missing device or UPnP service leaves the list and the empty view as
     * they were.
     */
    private void loadContent(ContentItem parentItem) {
        if (isDeviceMissing()) {
            return;
        }
        Service service = device
                .findService(new UDAServiceType(
                        UpnpDeviceType.ContentDirectory
                                .getHeaderString()));
        AndroidUpnpService upnpService = WAApplication.instance.upnpService;
        if (upnpService == null) {
            return;
        }
        Container currentContainer = null;
        // With no parent item, the root is browsed. A null container (no ContentDirectory service,
        // or no device on it) shows the empty view instead of browsing.
        if (parentItem == null) {
            currentContainer = createRootContainer(service);
        } else {
            currentContainer = parentItem.getContainer();
        }
        if (currentContainer == null) {
            showContentView(true);
            showEmptyView(cview, true);
            return;
        }
        // The content view is hidden while the browse runs, and shown again in both the failure
        // runnable and the success runnable.
        showContentView(false);
        upnpService.getControlPoint().execute(new BrowseAction(service, currentContainer) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                super.failure(invocation, operation, defaultMsg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showContentView(true);
                        updateEmptyState();
                    }
                });
            }

            @Override
            public void onItemsLoaded(ArrayList loaded) {
                // Filtered into a new list that the posted runnable captures. Example: a folder
                // matched only by isVideoContainer is dropped, while a folder matched by none of
                // the three checks is kept.
                final List<ContentItem> items = new ArrayList<>();
                // folders the scanner filters out are left out of the list
                for (ContentItem item : (ArrayList<ContentItem>) loaded) {
                    // A container whose getContainer() is null is dropped too. isMusicContainer is checked
                    // first, so a folder it matches is kept even if isVideoContainer or isImageContainer also match.
                    // Non-container items are always kept.
                    if (item.isContainer()) {
                        Container cont = item.getContainer();
                        if (cont != null) {
                            if (DIDLContentScanner.isMusicContainer(cont)) {
                                items.add(item);
                            } else if (DIDLContentScanner.isVideoContainer(cont)
                                    || DIDLContentScanner.isImageContainer(cont)) {
                                continue;
                            } else {
                                items.add(item);
                            }
                        }
                    } else {
                        items.add(item);
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clear();
                        adapter.addAll(items);
                        adapter.notifyDataSetChanged();
                        showContentView(true);
                        // Runs after the items are added, so the empty check sees the new count.
                        updateEmptyState();
                    }
                });

            }

        });
    }

    private void updateTitle(boolean on) {
        titleView.setText(title);

    }

    private void updateEmptyState() {
        // The check is posted again even when called from a handler runnable, so it runs after the
        // current message has finished. A null adapter, as before initView, is skipped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    boolean empty = adapter.getCount() == 0;
                    showEmptyView(cview, empty);
                }
            }
        });
    }

    private void updateTheme() {

        // The empty-view text takes the theme's title colour.
        setEmptyViewColor(cview, ThemeColors.titleTextColor);
    }

    /**
     * Returns null when the service or its getDevice() is null, and loadContent then shows the empty view.
     */
    protected Container createRootContainer(Service service) {

        Container rootContainer = new Container();
        rootContainer.setId("0");
        if (service == null || service.getDevice() == null) {
            return null;
        }
        rootContainer.setTitle("Content Directory on " + service.getDevice().getDisplayString());

        return rootContainer;
    }

    /**
     * Read only when initView calls loadContent, so setting it after the view is built does not
     * reload the list.
     */
    public void setParentItem(ContentItem parentItem) {
        this.parentItem = parentItem;
    }

    public void setTitle(String title) {
        // Shown only when initView calls updateTitle; a later change does not reach titleView.
        this.title = title;
    }

    @Override
    public void bindSlots() {

        this.listView.setLongClickable(false);
        bindListViewOnScrollListener(this.listView);
        this.backButton.setOnClickListener(view -> {
            goBack2(view);
        });
        this.listView.setOnItemClickListener(itemClickListener);

    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);


        updateTheme();

    }

    @Override
    public void initView() {
        this.resources = WAApplication.instance.getResources();
        // The tab bar in the shared layout is hidden on this page.
        cview.findViewById(R.id.vTabLayout).setVisibility(View.GONE);
        this.selectLine = ((ImageView) this.cview.findViewById(R.id.tv_select_line));

        this.listView = ((ListView) this.cview.findViewById(R.id.vlist));
        this.headerView = this.cview.findViewById(R.id.vheader);

        this.backButton = ((Button) this.cview.findViewById(R.id.vback));
        this.titleView = ((TextView) this.cview.findViewById(R.id.vtitle));
        ImageView emptyView = (ImageView) cview.findViewById(R.id.img_empty);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        this.moreButton = ((Button) this.cview.findViewById(R.id.vmore));

        // INVISIBLE, unlike GONE, keeps the button's space in the header.
        moreButton.setVisibility(View.INVISIBLE);

        ViewUtils.applyStyle((ViewGroup) this.cview);
        if (titleRestored) {
            updateTitle(true);
        }

        initPageView(this.cview);
        this.selectLine.setVisibility(View.VISIBLE);

        // The adapter is attached before loadContent, so the posted update always has an adapter
        // to fill.
        this.adapter = new DeviceServerDetailsAdapter(getActivity(), android.R.layout.simple_list_item_1);
        this.listView.setAdapter(this.adapter);

        // The empty text comes from the resource key "mymusic_NO_Songs".
        setEmptyText(cview, ResourceUtils.getString("mymusic_NO_Songs"));

        loadContent(this.parentItem);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            ContentItem item = (ContentItem) adapter
                    .getItem(position);
            // The new page gets the tapped folder, the same device, and the folder's getTitle() as title.
            if (item.isContainer()) {
                // A new page is opened for the tapped folder, with the same device and the
                // folder's title.
                FragTabMusicRemoteDetailsMulti detailsFragment = new FragTabMusicRemoteDetailsMulti();
                detailsFragment.setParentItem(item);
                detailsFragment.setDevice(device);
                detailsFragment.setTitle(item.getContainer().getTitle());
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), detailsFragment, true);
                } else {
                    // At top level the page goes into the activity's vfrag container, and this
                    // fragment is passed to onFragmentAttached.
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detailsFragment, true);
                    FragmentNavigator.onFragmentAttached(getActivity(), FragTabMusicRemoteDetailsMulti.this);
                }
            } else {
                // The row is marked even when device is null and nothing ends up queued.
                item.select();

                // The playable rows are queued in display order; position is moved to the tapped
                // track's place among them (folders and excluded rows are skipped).
                final List<AlbumInfo> items = new ArrayList<>();
                // The raw adapter position is kept only if the tapped row is not queued, for
                // example when it is excluded. Example: rows [folder, T1, excluded X, T2] with T2
                // tapped at position 3 queue [T1, T2] with playPos 1.
                int playPos = position;

                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    ContentItem content = (ContentItem) adapter.getItem(i);
                    if (content == null || content.isContainer() || content.isExcluded()) {
                        continue;
                    }
                    if (content == item) {
                        playPos = items.size();
                    }
                    items.add(AlbumInfo.convertFromItem(content.getItem()));
                }
                // Without a device, nothing is queued.
                if (device != null) {
                    String deviceName = device.getDetails().getFriendlyName();
                    SourceItemBase sourceItemBase = new SourceItemBase();
                    // The queue source is named after the server's friendly name, with source type
                    // "UPnPServer" and radio off.
                    sourceItemBase.Name = deviceName;
                    sourceItemBase.Source = "UPnPServer";
                    sourceItemBase.SearchUrl = "";

                    sourceItemBase.isRadio = false;
                    PlaybackQueueHelper.playAlbumList(sourceItemBase, items, playPos);

                    withWaiting3sShowing();
                }


            }
        }


    };


}
