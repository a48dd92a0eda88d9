/*
 * Builds and keeps current the My Music list of sources: phone, device USB or TF storage, home
 * share, up to two recent folders, all folders, recently played, with spacer entries between
 * groups. onCreate creates the folder, track and last-played helpers, registers with
 * MenuSlideModel and a network callback, and starts RxJava polling that asks the UPnP manager to
 * refresh devices. onCreateView inflates the layout and calls initView, bindSlots, then initUtils;
 * bindSlots needs the adapter that initView creates. onResume rebuilds barItems, the list the
 * adapter was built with, and may fetch the device queue to fill the storage entry. Observer
 * messages refresh the WLAN count or rebuild the list on mainHandler, and clicks open fragments
 * through FragmentNavigator.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.zentalia.baseui.FragmentNavigator;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AlbumInfoDao;
import com.galsaza.action.LastPlayedAction;
import com.galsaza.action.MusicFolderAction;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.adapter.MyMusicBarAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceManager;
import com.galsaza.model.MyMusicBarItem;
import com.galsaza.model.MyMusicBarType;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.InputMethodUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.PermissionUtils;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMain;
import com.galsaza.view.pagesmsccontent.mymusic.usb.FragTabMusicUSBDiskRoot;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient;
import config.AppConfig;
import app.analytics.TrackReporter;
import app.statusbar.StatusBarUtils;
import app.usb.UsbAlbumBrowser;
import app.resources3.ResourceUtils;
import org.lanvalia.mediaserver.MediaLibraryUtils;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

public class FragTabMyMusicBar extends FragTabLocBase {

    View rootView;
    ListView listView;

    TextView titleView;
    Button backButton;
    Button moreButton;

    View headerView;

    MusicFolderAction folderManager;
    AlbumInfoDao folderTracksManager;
    LastPlayedAction lastPlayedManager;

    /**
     * loadBarItems clears and refills this same instance rather than reassigning it, because it is
     * the list handed to the adapter's constructor in initView.
     */
    List<MyMusicBarItem> barItems = new ArrayList<>();
    MyMusicBarAdapter adapter = null;

    private Resources resources = null;
    /**
     * True from onResume until onPause or goBack; the 15 s polling stream refreshes devices only
     * while this is true and the fragment is visible.
     */
    private boolean resumed = false;

    /**
     * Holds both polling subscriptions. startPolling clears it before adding new ones, so repeated
     * calls from the network callback replace the streams instead of stacking them; onDestroy
     * disposes it.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Static, so it is shared by all instances and bound to the looper of the thread that first
     * initializes the class; callbacks from io threads post adapter refreshes and list rebuilds
     * through it.
     */
    static Handler mainHandler = new Handler();


    @Override
    public void bindSlots() {

        // goBack also clears resumed, so periodic refreshes stop as soon as the user leaves.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // The adapter only exists after initView, which is why onCreateView calls initView before
        // bindSlots; without it no entry click would be routed.
        if (adapter != null) {
            adapter.setActionListener(new MyMusicBarClickHandler());
        }

    }

    @Override
    protected void goBack() {

        super.goBack();
        // Cleared here as well as in onPause so the periodic filter isVisibleAndResumed fails
        // right after navigating back.
        resumed = false;

    }

    @Override
    public void initUtils() {

        StatusBarUtils.setStatusBarPadding(rootView, true);

        updateTheme();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        headerView = rootView.findViewById(R.id.vheader);
        listView = (ListView) rootView.findViewById(R.id.vlist);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        // Texts come from ResourceUtils string keys; the Edit button is INVISIBLE rather than
        // GONE, so it still takes its space in the header layout.
        String title = ResourceUtils.getString("mymusic_My_Music");
        titleView.setText(title);
        initPageView(rootView);
        moreButton.setText(ResourceUtils.getString("mymusic_Edit"));
        moreButton.setVisibility(View.INVISIBLE);

        // The adapter starts with an empty list; entries appear only when onResume calls
        // loadBarItems.
        adapter = new MyMusicBarAdapter(this.getActivity(), barItems);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folderManager = new MusicFolderAction();
        lastPlayedManager = new LastPlayedAction();
        folderTracksManager = new AlbumInfoDao();

        // Makes update receive MenuSlideModel notifications; onDestroy removes the observer again.
        MenuSlideModel.getInstance().addObserver(this);
        if (!PermissionUtils.hasStoragePermission()) {
            // Request code 10; onRequestPermissionsResult only passes the result to super, so
            // nothing here reacts to the grant.
            PermissionUtils.requestStoragePermission(getActivity(), 10);
        }

        // Polling starts once here; Android also calls onAvailable for networks that already match
        // when the callback is registered, so startPolling usually runs again soon after, which
        // the clear in startPolling absorbs.
        startPolling();

        NetworkRequest networkRequest;
        // With ethernetMode the callback watches Ethernet networks, otherwise Wi-Fi networks;
        // other transports never trigger it.
        if (AppConfig.ethernetMode) {
            networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                    .build();
        } else {
            networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
        }
        WAApplication.instance.connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_menu_mymusic_bar, null);

        // initView must come first: it creates the adapter that bindSlots wires and finds the
        // views that initUtils pads.
        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!disposables.isDisposed()) {
            // Stops both interval streams so no device refresh runs after the fragment is gone.
            disposables.dispose();
        }

        // Pairs with the registration in onCreate; both live in onCreate and onDestroy, not in
        // view callbacks.
        WAApplication.instance.connectivityManager.unregisterNetworkCallback(networkCallback);
        MenuSlideModel.getInstance().deleteObserver(this);
        InputMethodUtils.clearInputMethodReferences(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
        // Rebuilt on every resume so counts changed on other screens, such as playlists or
        // recently played, show when returning.
        loadBarItems();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    public void startPolling() {
        // With device polling disabled nothing is scheduled; loadBarItems then also marks the WLAN
        // entry valid whatever the device count.
        if (AppConfig.disableDevicePolling) return;
        disposables.clear();
        // intervalRange(0, 5, 0, 1, SECONDS) emits 0 to 4 once per second starting at once: up to
        // five refreshes within about 4 s, each only if the app is in the foreground, the network
        // check passes and upnpService exists. It runs on the io scheduler.
        disposables.add(Flowable.intervalRange(0, 5, 0, 1, TimeUnit.SECONDS, Schedulers.io())
                .filter(FragTabMyMusicBar::isUtilsAvailable)
                .filter(this::isNetworkAvailable)
                .filter(FragTabMyMusicBar::hasDevice)
                .subscribe(FragTabMyMusicBar::refreshDevice));
        // interval(15, 15, SECONDS) first fires after 15 s and then every 15 s until cleared,
        // adding the visible-and-resumed check to the burst stream's filters.
        disposables.add(Flowable.interval(15, 15, TimeUnit.SECONDS, Schedulers.io())
                .filter(FragTabMyMusicBar::isUtilsAvailablePeriodic)
                .filter(this::isNetworkAvailablePeriodic)
                .filter(FragTabMyMusicBar::hasDevicePeriodic)
                .filter(this::isVisibleAndResumed)
                .subscribe(FragTabMyMusicBar::refreshDevicePeriodic));
    }


    final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // Each newly available network of the watched transport restarts both streams, so the
            // five-refresh burst repeats after reconnection.
            startPolling();
        }

        @Override
        public void onLost(Network network) {

            // Losing the watched network drops the UPnP connection; polling keeps running but its
            // network filter then fails.
            WAApplication.disconnectUpnp();
        }
    };

    @Override
    public void updateThemeWisound() {

    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if(data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;

            // A device-count change only updates the WLAN entry instead of rebuilding the whole
            // list.
            if(obj.getType() == MessageMenuType.TYPE_MDS_CHANGED) {
                updateWlanBarItem();
            }
            else if ( obj.getType() == MessageMenuType.TYPE_LOC_MUSIC_BARS )
            {
                if ( mainHandler!= null)
                {
                    // loadBarItems touches the adapter, so the rebuild is posted to mainHandler
                    // rather than run on the notifying thread.
                    mainHandler.post(() -> loadBarItems());
                }
            }
            else if(data instanceof SkinConstants) {

                updateThemeWisound();
            }
        }
    }
    /**
     * Every filter and action below ignores its Long argument, the emission index; the burst and
     * periodic versions make the same checks.
     */
    private static boolean isUtilsAvailable(Long i) {
        return AppUtils.isAppForeground();
    }

    private boolean isNetworkAvailable(Long i) {
        return hasNetwork();
    }

    private static boolean hasDevice(Long i) {
        return WAApplication.instance.upnpService != null;
    }

    private static void refreshDevice(Long i) {
        // Safe to dereference only because hasDevice ran earlier in the same pipeline;
        // refreshDevices is called on an io thread.
        WAApplication.instance.upnpService.getUpnpManager().refreshDevices();
    }

    private static boolean isUtilsAvailablePeriodic(Long i) {
        return AppUtils.isAppForeground();
    }

    private boolean isNetworkAvailablePeriodic(Long i) {
        return hasNetwork();
    }

    private static boolean hasDevicePeriodic(Long i) {
        return WAApplication.instance.upnpService != null;
    }

    private boolean isVisibleAndResumed(Long i) {
        // Fragment.isVisible needs the fragment added, not hidden and its view attached and shown;
        // resumed adds the onResume to onPause window.
        return isVisible() && resumed;
    }

    private static void refreshDevicePeriodic(Long i) {
        WAApplication.instance.upnpService.getUpnpManager().refreshDevices();
    }

    /**
     * In ethernet mode, either check is enough. Otherwise only NetworkUtils.isWifiConnected() counts.
     */
    private boolean hasNetwork() {
        if (AppConfig.ethernetMode) {
            return NetworkUtils.isWifiConnected() || NetworkUtils3.isWifiOrEthernetConnected();
        } else {
            return NetworkUtils.isWifiConnected();
        }
    }

    /**
     * Builds entries in a fixed order: phone, storage, WLAN unless hidden, spacer, recent folders,
     * all folders, spacer, recently played unless hidden, spacer. With no hide flags and two
     * recent folders that is 10 entries; with zero or three names it is 8.
     */
    private void loadBarItems() {

        String strPhone = ResourceUtils.getString("content_Phone");
        final MyMusicBarItem barPhoneItem = new MyMusicBarItem(MyMusicBarType.TYPE_LOCAL_PHONE, strPhone, R.drawable.icon_mymusic_phone, "icon_mymusic_phone");
        MyMusicBarItem barUSBItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, ResourceUtils.getString("mymusic_USB_Disk"), R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
        final MyMusicBarItem barWLANItem = new MyMusicBarItem(MyMusicBarType.TYPE_WLAN, ResourceUtils.getString("mymusic_Home_Music_Share"), R.drawable.icon_mymusic_wlan, "icon_mymusic_wlan");
        // Spacer entries carry an empty name and are still marked valid below.
        final MyMusicBarItem barEmptyItem_1 = new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY, "", R.drawable.icon_local_more_n, "icon_local_more_n");

        // Both recent-folder entries start with the playlists label; it is replaced by folder
        // names only when they are added.
        final MyMusicBarItem barSonglistAItem = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_SONG_LIST, ResourceUtils.getString("mymusic_My_Playlists"), R.drawable.icon_mymusic_define_song, "icon_mymusic_define_song");
        final MyMusicBarItem barSonglistBItem = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_SONG_LIST, ResourceUtils.getString("mymusic_My_Playlists"), R.drawable.icon_mymusic_define_song, "icon_mymusic_define_song");
        final MyMusicBarItem barDefinedAllItem = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_ALL, ResourceUtils.getString("mymusic_My_Playlists"), R.drawable.icon_mymusic_define_song, "icon_mymusic_define_song");
        final MyMusicBarItem barEmptyItem_2 = new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY, "", R.drawable.icon_local_more_n, "icon_local_more_n");

        final MyMusicBarItem barLastPlayedItem = new MyMusicBarItem(MyMusicBarType.TYPE_LAST_PLAYED, ResourceUtils.getStringWithMode(WAApplication.instance, 0, "mymusic_Recently_Played"), R.drawable.icon_mymusic_lastplayed, "icon_mymusic_lastplayed");
        final MyMusicBarItem barEmptyItem = new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY, "", R.drawable.icon_local_more_n, "icon_local_more_n");

        // The adapter is told about the empty list before refilling; the filled list is shown
        // later by refreshVisibleItems.
        barItems.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        barItems.add(barPhoneItem);

        // Read once; with no current device the storage entry stays the default USB entry and its
        // valid flag and capacity are not set here.
        final DeviceItem item = WAApplication.instance.currentDevice;
        if (item != null) {
            // Pick the USB disk or TF card entry from the device's storage state
            String strUSB = ResourceUtils.getString("mymusic_USB_Disk");
            // With both modes on, the TF check runs after the USB check, so when both results
            // match the TF card entry wins; when neither matches, the default USB entry stays with
            // its valid flag untouched.
            if (item.usbMode && item.tfMode) {
                if (item.usbResult.contains("AXX+USB+001")) {
                    barUSBItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, strUSB, R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
                    barUSBItem.valid = true;
                }
                if (item.tfResult.contains("AXX+MMC+001")) {
                    barUSBItem = new MyMusicBarItem(MyMusicBarType.TYPE_TF_CARD, ResourceUtils.getString("mymusic_TF_Card"), R.drawable.icon_mymusic_tf, "icon_mymusic_tf");
                    barUSBItem.valid = true;
                }
            } else if (item.usbMode && !item.tfMode) {
                barUSBItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, strUSB, R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
                barUSBItem.valid = true;
            } else if (!item.usbMode && item.tfMode) {
                barUSBItem = new MyMusicBarItem(MyMusicBarType.TYPE_TF_CARD, ResourceUtils.getString("mymusic_TF_Card"), R.drawable.icon_mymusic_tf, "icon_mymusic_tf");
                barUSBItem.valid = true;
            } else {
                barUSBItem.valid = false;
            }
            // The play medium overrides the mode choice: "songlist-local" forces a valid USB entry
            // and "songlist-local_tf" a valid TF entry, whatever usbMode and tfMode say.
            if (item.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("songlist-local")) {
                barUSBItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, ResourceUtils.getString("mymusic_USB_Disk"), R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
                barUSBItem.valid = true;
            }

            if (item.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("songlist-local_tf")) {
                barUSBItem = new MyMusicBarItem(MyMusicBarType.TYPE_TF_CARD, ResourceUtils.getString("mymusic_TF_Card"), R.drawable.icon_mymusic_tf, "icon_mymusic_tf");
                barUSBItem.valid = true;
            }

            // -1 differs from the 0 that loadTracks sets after its retries run out.
            barUSBItem.barCapacity = -1;
        }
        barItems.add(barUSBItem);

        int wlanCnt = 0;

        if (!AppConfig.hideWlanBar) {
            barItems.add(barWLANItem);

        }

        barEmptyItem_1.setValid(true);
        barItems.add(barEmptyItem_1);

        List<String> songListNames = folderManager.getRecentFolderNames();

        // Only exactly one or two names add entries; an empty list or more than two names add
        // none. Capacity is the playable count for that folder.
        if (songListNames.size() == 1) {
            barSonglistAItem.barName = songListNames.get(0);
            barSonglistAItem.setBarCapacity(folderTracksManager.countPlayableByFolder(songListNames.get(0)));
            barSonglistAItem.setValid(true);
            barItems.add(barSonglistAItem);
        } else if (songListNames.size() == 2) {
            barSonglistAItem.barName = songListNames.get(0);
            barSonglistBItem.barName = songListNames.get(1);
            barSonglistAItem.setBarCapacity(folderTracksManager.countPlayableByFolder(barSonglistAItem.barName));
            barSonglistBItem.setBarCapacity(folderTracksManager.countPlayableByFolder(barSonglistBItem.barName));
            barSonglistAItem.setValid(true);
            barSonglistBItem.setValid(true);
            barItems.add(barSonglistAItem);
            barItems.add(barSonglistBItem);
        }


        barDefinedAllItem.setValid(true);
        barEmptyItem_2.setValid(true);

        barItems.add(barDefinedAllItem);
        barItems.add(barEmptyItem_2);

        barLastPlayedItem.setValid(true);
        barEmptyItem.setValid(true);

        if (!AppConfig.hideLastPlayed)
            barItems.add(barLastPlayedItem);
        barItems.add(barEmptyItem);

        // Capacities are set after the entries are added; the list holds these same objects, so
        // refreshVisibleItems shows the values.
        barPhoneItem.setBarCapacity(MediaLibraryUtils.countAudioFiles());
        barPhoneItem.setValid(true);
        barDefinedAllItem.setBarCapacity(folderManager.getFolderNames().size());
        barLastPlayedItem.setBarCapacity(lastPlayedManager.count());

        // disableWlanBar always invalidates, disableDevicePolling always validates, otherwise the
        // entry is valid only with at least one device; three devices gives capacity 3 and valid.
        // updateWlanBarItem applies the same rules and must stay in step.
        if (!AppConfig.hideWlanBar) {
            wlanCnt = DeviceManager.getInstance().getDeviceCount();
            barWLANItem.setBarCapacity(wlanCnt);
            if (AppConfig.disableWlanBar) {
                barWLANItem.setValid(false);
            } else if (AppConfig.disableDevicePolling) {
                barWLANItem.setValid(true);
            } else {
                if (wlanCnt == 0) {
                    barWLANItem.setValid(false);
                } else {
                    barWLANItem.setValid(true);
                }
            }
        }


        if (adapter != null) {
            adapter.refreshVisibleItems();
        }
        // Tracks are fetched only when the device reports a storage mode and the entry ended
        // valid; an entry made valid by the play medium alone, with neither mode set, is not
        // loaded.
        if (item != null && (item.usbMode || item.tfMode) && barUSBItem.isValid()) {
            loadTracks(barUSBItem);
        }

    }

    private int failureCount = 0;
    private final int maxFailures = 5;

    /**
     * Retries happen inside the failure callback: it sleeps 1 s on the callback's thread, then
     * browses again. For example, five failures in a row take about 4 s of sleeps before the bar
     * gets capacity 0 and is marked invalid. failureCount is a field, so it counts across calls
     * and is reset by a success or when the limit is reached.
     */
    private void loadTracks(MyMusicBarItem bar) {
        DeviceService provider = WAApplication.instance.getServerProvider();
        // Without a provider nothing is fetched and no retry is scheduled.
        if (provider == null) return;
        provider.browseCurrentQueue(new DeviceService.PlayQueueCallback() {
            @Override
            public void onSuccess(SourceCurrentQueueItem queueItem) {
                failureCount = 0;
                List<AlbumInfo> items = queueItem.tracksList;
                // A null track list leaves the entry unchanged, but the adapter is still
                // refreshed.
                if (items != null) {
                    // An empty list does not clear validity; only the failure limit sets it false.
                    if (items.size() > 0)
                        bar.setValid(true);
                    for (AlbumInfo item : items) {
                        // Each track is tagged so later playback code can tell it came from the
                        // device storage queue.
                        item.sourceType = "USBDiskQueue";
                    }
                    bar.setAlbumInfos(items);
                }
                // The callback thread is not the UI thread here, so the adapter refresh goes
                // through mainHandler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.refreshVisibleItems();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                failureCount++;
                if (failureCount >= maxFailures) {
                    failureCount = 0;
                    // After the fifth failure in a row the storage entry shows capacity 0 and
                    // becomes invalid; earlier failures leave it as loadBarItems set it.
                    bar.setBarCapacity(0);
                    bar.valid = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.refreshVisibleItems();
                            }
                        }
                    });
                    return;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    loadTracks(bar);
                }

            }
        });
    }

    /**
     * Routes each entry click to a screen; navigation replaces content in this fragment's parent
     * fragment through FragmentNavigator.
     */
    private class MyMusicBarClickHandler implements MyMusicBarAdapter.MusicBarActionListener {

        @Override
        public void onLocalPhoneClick(MyMusicBarItem barItem) {

            TrackReporter.getInstance().reportUserBrowseSafe("LocalMusic");
            FragNormalLocalPhoneMusicMain frag = new FragNormalLocalPhoneMusicMain();
            frag.setShowFolderTab(true);

            // The config flag overrides the true set just above, so the folder tab shows unless
            // hidePhoneFolderTab is on.
            if (AppConfig.hidePhoneFolderTab) {
                frag.setShowFolderTab(false);
            }

            if (getActivity() == null)
                return;
            FragmentNavigator.replaceFragment(FragTabMyMusicBar.this.getParentFragment(), frag, true);
        }

        @Override
        public void onLastPlayedClick(MyMusicBarItem barItem) {

            openRecentlyPlayed();
        }

        @Override
        public void onSongListClick(MyMusicBarItem barItem) {
            String name = barItem.barName;
            // A null name ignores the click; otherwise the folder name is used as queue name,
            // title and folder name alike.
            if (name != null) {
                FragTabMusicFolderList frag = new FragTabMusicFolderList();
                if (getActivity() == null) {
                    return;
                }
                frag.setQueueName(name);
                frag.setDetailTitle(name);
                frag.setFolderName(name);
                FragmentNavigator.replaceFragment(FragTabMyMusicBar.this.getParentFragment(), frag, true);
            }
        }

        @Override
        public void onExternalDiskClick(MyMusicBarItem barItem) {
            // Root-browser mode hands the albums over through the UsbAlbumBrowser singleton and
            // passes a null track list; the other mode passes the albums directly and opens only
            // when barCapacity is above 0.
            if (AppConfig.usbDiskRootBrowser) {
                FragTabMusicUSBDiskRoot frag = new FragTabMusicUSBDiskRoot();
                if (getActivity() == null) return;
                UsbAlbumBrowser.getInstance().setAlbums(barItem.albumInfos);
                frag.setTrackList(null);
                FragmentNavigator.replaceFragment(FragTabMyMusicBar.this.getParentFragment(), frag, true);

            } else {
                if (barItem.barCapacity > 0) {
                    FragTabMusicUSBFolder frag = new FragTabMusicUSBFolder();
                    if (getActivity() == null)
                        return;
                    frag.setTrackList(barItem.albumInfos);
                    FragmentNavigator.replaceFragment(FragTabMyMusicBar.this.getParentFragment(), frag, true);
                }
            }
        }

        @Override
        public void onWlanClick(MyMusicBarItem barItem) {
            FragmentNavigator.replaceFragment(FragTabMyMusicBar.this.getParentFragment(), HomeMusicClient.createHomeFragment(), true);
        }

        @Override
        public void onDefinedAllClick(MyMusicBarItem barItem) {
            String lpTitle = ResourceUtils.getString("mymusic_My_Playlists");

            FragTabMyLocalFolder frag = new FragTabMyLocalFolder();
            if (getActivity() == null) {
                return;
            }
            frag.setTitle(lpTitle);
            FragmentNavigator.replaceFragment(FragTabMyMusicBar.this.getParentFragment(), frag, true);
        }


        @Override
        public void onDefaultClick(MyMusicBarItem barItem) {
            openRecentlyPlayed();
        }
    }

    private void openRecentlyPlayed() {
        // Same string key and mode 0 as the recently played entry label in loadBarItems, so title
        // and label match.
        String lpTitle = ResourceUtils.getStringWithMode(WAApplication.instance, 0, "mymusic_Recently_Played");
        FragTabMusicHistory frag = new FragTabMusicHistory();
        if (getActivity() == null) {
            return;
        }
        frag.setTitle(lpTitle);
        FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
    }

    /**
     * Updates only the first WLAN entry the adapter reports, without rebuilding; its count is
     * always updated, but validity changes only when the WLAN bar is not hidden. Any exception is
     * printed and swallowed.
     */
    private void updateWlanBarItem() {
        try {
            if (adapter == null) {
                return;
            }
            List<MyMusicBarItem> items = adapter.getItems();

            for (MyMusicBarItem item : items) {
                if (item.musicBarType == MyMusicBarType.TYPE_WLAN) {
                    int count = DeviceManager.getInstance().getDeviceCount();
                    item.setBarCapacity(count);
                    if (!AppConfig.hideWlanBar) {
                        if (AppConfig.disableWlanBar) {
                            item.setValid(false);
                        } else if (AppConfig.disableDevicePolling) {
                            item.setValid(true);
                        } else {
                            item.setValid(count > 0);
                        }
                    }
                    if (mainHandler != null) {
                        // Posted because observer notifications that call this may arrive off the
                        // main thread.
                        mainHandler.post(() -> refreshAdapter());
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.refreshVisibleItems();
        }
    }

    private void updateTheme() {
        RelativeLayout rlLayout = (RelativeLayout) rootView.findViewById(R.id.vcontent);

    }
}
