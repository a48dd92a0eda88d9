package app.playback;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.baseui.RootFragment;
import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager;
import com.zentalia.linkplaytuneinsdk.bean.TuneInPlayItem;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.playlist3.PlayMusicListFactory;
import callback.ResultCallback;
import com.galsaza.model.AlarmSourceInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.service.DeviceService;
import login.LoginListener;
import ui.moremusic.MoreMusicPopup;

import v4.AppContext;

/**
 * Holds the roots of the main screen's tab pages (browse, search, favourites) and the screen
 * that hosts them, and hands play requests to the device through the app's DeviceMusicBridge.
 * Callers set the list's start index themselves; the track id is kept as the current track.
 */
public class PlaybackManager {

    private static PlaybackManager instance;

    private RootFragment localContentRoot;

    private RootFragment searchRoot;

    private RootFragment favoritesRoot;

    private RootFragment currentRoot;

    private SourceItemBase currentSource;

    private FragmentManager fragmentManager;

    private PlaybackManager() {
    }

    public static synchronized PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    // ---- tab roots ----

    public RootFragment getLocalContentRoot() {
        return localContentRoot;
    }

    public void setLocalContentRoot(RootFragment root) {
        localContentRoot = root;
    }

    public RootFragment getSearchRoot() {
        return searchRoot;
    }

    public void setSearchRoot(RootFragment root) {
        searchRoot = root;
    }

    public RootFragment getFavoritesRoot() {
        return favoritesRoot;
    }

    public void setFavoritesRoot(RootFragment root) {
        favoritesRoot = root;
    }

    /** Tab 82. */
    public RootFragment getBrowseFragment() {
        return localContentRoot;
    }

    /** Tab 84. */
    public RootFragment getSearchFragment() {
        return searchRoot;
    }

    /** Tab 81. */
    public RootFragment getFavoritesFragment() {
        return favoritesRoot;
    }

    public RootFragment getPrimaryTabFragment() {
        return favoritesRoot;
    }

    public RootFragment getSecondaryTabFragment() {
        return searchRoot;
    }

    /** The root of the page that was created last; its pages open inside it. */
    public void setRootFragment(RootFragment root) {
        currentRoot = root;
    }

    public void bindRootFragment(RootFragment root) {
        setRootFragment(root);
    }

    public RootFragment getRootFragment() {
        return currentRoot;
    }

    /** The fragment manager of the page that was created or destroyed last. */
    public void setFragmentManager(FragmentManager manager) {
        fragmentManager = manager;
    }

    /** The main screen, which hosts the tab pages and the pages opened from them. */
    public FragmentActivity getCurrentActivity() {
        return ActivityStack.getInstance().getMusicContentActivity();
    }

    public FragmentActivity getHostActivity() {
        return getCurrentActivity();
    }

    // ---- the source picked for an alarm ----

    public void setSourceItem(SourceItemBase item) {
        currentSource = item;
    }

    public SourceItemBase getCurrentSource() {
        return currentSource;
    }

    // ---- queue state ----

    public boolean isQueueActive() {
        return AppContext.playQueueActive;
    }

    /** A device without the play queue gets tracks the old way. */
    public boolean isLegacyQueue() {
        return !AppContext.supportsQueue;
    }

    /** The list cut into consecutive pieces of at most size items. */
    public <T> List<List<T>> splitList(List<T> list, int size) {
        List<List<T>> out = new ArrayList<>();
        if (list == null || size <= 0) {
            return out;
        }
        for (int i = 0; i < list.size(); i += size) {
            out.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return out;
    }

    // ---- playing ----

    private static DeviceMusicBridge bridge() {
        return WAApplication.instance.getZentaliaConfig();
    }

    public void playMusicList(Activity activity, LPPlayMusicList list) {
        if (AppContext.useSelectedDevice && activity instanceof AlarmMusicSelectActivity) { // chosen as an alarm's source
            addAlarmItem(activity, list);
            return;
        }
        // a TIDAL, Deezer or Veltabex list goes to the speaker as its page and start, and the speaker loads its tracks
        if (list != null && list.getHeader() instanceof com.zentalia.lpmstidal.bean.TidalPlayHeader) {
            tidal.TidalHelper.playTidalList(activity, list);
        } else if (list != null && list.getHeader() != null && "Veltabex".equals(list.getHeader().getMediaSource())) {
            app.pririlor.VeltabexHelper.INSTANCE.playMusicList(activity, list);
        } else if (list != null && list.getHeader() instanceof com.zentalia.lpmsdeezer.bean.DeezerPlayHeader) {
            deezer.DeezerHelper.playDeezerList(activity, list);
        } else {
            bridge().pushToDevice(list);
        }
    }

    public void playMusicList(Activity activity, LPPlayMusicList list, String trackId) {
        AppContext.currentTrackId = trackId;
        playMusicList(activity, list);
    }

    public void play(Activity activity, LPPlayMusicList list, String trackId) {
        playMusicList(activity, list, trackId);
    }

    public void playList(Activity activity, LPPlayMusicList list, String trackId) {
        playMusicList(activity, list, trackId);
    }

    public void playNow(Activity activity, LPPlayMusicList list) {
        playMusicList(activity, list);
    }

    public void addToQueue(Activity activity, LPPlayMusicList list) {
        bridge().addToQueue(list);
    }

    public void enqueue(Activity activity, LPPlayMusicList list) {
        addToQueue(activity, list);
    }

    public void playLast(Activity activity, LPPlayMusicList list) {
        addToQueue(activity, list);
    }

    public void addToPlayLast(Activity activity, LPPlayMusicList list) {
        addToQueue(activity, list);
    }

    public void playNext(Activity activity, LPPlayMusicList list) {
        bridge().playNext(list);
    }

    public void playListNext(Activity activity, LPPlayMusicList list) {
        playNext(activity, list);
    }

    public void playTrack(Activity activity, LPPlayMusicList list, String trackId) {
        playMusicList(activity, list, trackId);
    }

    public void play(Activity activity, LPPlayMusicList list) {
        playMusicList(activity, list);
    }

    public void play(LPPlayMusicList list) {
        playMusicList((Activity) null, list);
    }

    /**
     * Adds the queue contexts, in order, at the end of the current queue of the current device;
     * an index above 0 then plays that track of the current queue.
     */
    public void playFromList(Activity activity, List<String> contexts, int index) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null || contexts == null) return;
        for (String context : contexts) {
            if (context != null) service.appendTracks(context, null);
        }
        if (index > 0) service.playQueue("CurrentQueue", index);
    }

    public void playMusic(Activity activity, LPPlayMusicList list, String trackId) {
        playMusicList(activity, list, trackId);
    }

    public void playFrom(Activity activity, LPPlayMusicList list, String trackId) {
        playMusicList(activity, list, trackId);
    }

    /** A menu's single track (the list's index marks it) is played next. */
    public void linkPlaylist(Activity activity, LPPlayMusicList list) {
        playNext(activity, list);
    }

    public void openPlaylistPage(Activity activity, LPPlayMusicList list) {
        playNext(activity, list);
    }

    /** A menu's tracks are added to the end of the queue. */
    public void downloadPlaylist(Activity activity, LPPlayMusicList list) {
        addToQueue(activity, list);
    }

    public void openPlayer(Activity activity, LPPlayMusicList list) {
        addToQueue(activity, list);
    }

    /**
     * Hands the list to the alarm music picker as the alarm's source (the list's source, title, search URL, cover, start
     * index and track count); from any other host nothing happens.
     */
    public void addAlarmItem(Fragment fragment, LPPlayMusicList list) {
        if (fragment != null) addAlarmItem(fragment.getActivity(), list);
    }

    private void addAlarmItem(Activity activity, LPPlayMusicList list) {
        if (list == null || !(activity instanceof AlarmMusicSelectActivity)) return;
        LPPlayHeader header = list.getHeader();
        String source = list.getAccount() != null ? list.getAccount().getSource()
                : header != null ? header.getMediaSource() : null;
        AlarmSourceInfo info = new AlarmSourceInfo(header != null ? header.getHeadTitle() : null, source,
                header != null ? header.getSearchUrl() : null);
        info.index = list.getIndex();
        info.trackCount = list.getList() != null ? list.getList().size() : 0;
        if (header != null) {
            info.coverUrl = header.getImageUrl();
            info.requestQuality = header.getRequestQuality();
        }
        AlarmContextItem item = new AlarmContextItem(source, info);
        item.setName(info.name);
        ((AlarmMusicSelectActivity) activity).onContextSelected(item);
    }

    /** The "more" menu of a music list. */
    public void openMusicList(Fragment fragment, LPPlayMusicList list) {
        MoreMusicPopup.showMoreMenu(list, null, fragment);
    }

    // ---- the same, called from a page ----

    public void play(Fragment fragment, LPPlayMusicList list) {
        playMusicList(fragment.getActivity(), list);
    }

    public void playMusicList(Fragment fragment, LPPlayMusicList list) {
        playMusicList(fragment.getActivity(), list);
    }

    public void playList(Fragment fragment, LPPlayMusicList list) {
        playMusicList(fragment.getActivity(), list);
    }

    public void addToQueue(Fragment fragment, LPPlayMusicList list) {
        addToQueue(fragment.getActivity(), list);
    }

    public void addToPlaylist(Fragment fragment, LPPlayMusicList list) {
        addToQueue(fragment.getActivity(), list);
    }

    /** Plays the list for a page that plays inside itself, through the page's activity. */
    public void playInFragment(Fragment fragment, LPPlayMusicList list) {
        playMusicList(fragment.getActivity(), list);
    }

    // ---- accounts and favourites ----

    /** Whether the current device carries the stream service. */
    public boolean isServiceEnabled(String source) {
        DeviceItem device = WAApplication.instance.currentDevice;
        return device != null && device.getServicesCapability() != null
                && device.getServicesCapability().getStreamServiceVersion(source) != null;
    }

    /**
     * Logs the current device in to the account's service with its user name and password; token
     * is the code or token a web login gave, if any.
     */
    public void login(LPAccount account, String token, LoginListener listener) {
        // Deezer's pages: the password goes to the speaker encrypted for it, and the account it reports is kept
        if ("Deezer2".equals(account.getSource())) {
            deezer.DeezerHelper.login(account, listener);
            return;
        }
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) {
            if (listener != null) listener.onError(new Exception("null service provider"));
            return;
        }
        service.loginService(account.getSource(), account.getUserName(), account.getUserPassword(), token,
                new ResultCallback<Map>() {
                    @Override
                    public void onSuccess(Map result) {
                        if (listener != null) listener.onSuccess();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (listener != null) listener.onError(new Exception(error));
                    }
                });
    }

    /** Whether the app's account is signed in (AppContext.isLoggedIn). */
    public boolean isLoggedIn() {
        return AppContext.isLoggedIn;
    }

    /** Whether a current device is there to play on. */
    public boolean isDeviceConnected() {
        return WAApplication.instance.currentDevice != null;
    }

    /** Whether a device is there to take queue requests (play next). */
    public boolean isReady() {
        return isDeviceConnected();
    }

    /** Whether the current device carries the source's stream service (see isServiceEnabled). */
    public boolean isSupported(String source) {
        return isServiceEnabled(source);
    }

    /** The play and pause row of a menu needs a device to control. */
    public boolean isPlayControlEnabled() {
        return isDeviceConnected();
    }

    /** Whether the current device is playing one of the list's tracks (its title is the playing title). */
    public boolean isPlaying(LPPlayMusicList list) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null || list == null || list.getList() == null
                || !"PLAYING".equals(device.devInfoExt.getDlnaPlayStatus())) {
            return false;
        }
        String playing = device.devInfoExt.albumInfo.title;
        for (com.zentalia.lpmdpkit.bean.LPPlayItem item : list.getList()) {
            if (item != null && item.getTrackName() != null && item.getTrackName().equals(playing)) {
                return true;
            }
        }
        return false;
    }

    /** Pauses the current device (the list is the one isPlaying found playing). */
    public void pause(LPPlayMusicList list) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service != null) service.pause();
    }

    /** A track tapped in a list (tablet layout): the list is played from it. */
    public void showList(Fragment fragment, LPPlayMusicList list) {
        playMusicList(fragment.getActivity(), list);
    }

    /** A track tapped in a list: the list is played from that track. */
    public void openList(Activity activity, LPPlayMusicList list, String trackId) {
        playMusicList(activity, list, trackId);
    }

    /** A menu's tracks, as downloadPlaylist takes them. */
    public void download(Activity activity, LPPlayMusicList list) {
        downloadPlaylist(activity, list);
    }

    /** The context the services load with: the application's. */
    public android.content.Context getContext() {
        return WAApplication.instance;
    }

    /** Whether the source's account (PlayMusicListFactory.getAccountBySource) is signed in. */
    public boolean isSourceLoggedIn(String source) {
        return PlayMusicListFactory.INSTANCE.getAccountBySource(source).isLoggedIn();
    }

    /** Following a station needs a TuneIn sign-in. */
    public boolean isFollowEnabled() {
        return LPMSTuneInManager.getInstance().getAccount().isLoggedIn();
    }

    /** The current device signed out of the page's source: its pages go back to the source root. */
    public void onAccountLogout(Fragment fragment, String uuid, LPAccount account) {
        if (uuid != null && uuid.equals(bridge().getCurrentUuid())) {
            FragmentNavigator.popAllBackStack(fragment);
        }
    }

    /** Back from a source's root page (or its login page): the host leaves the source's pages. */
    public void handleBack(Fragment fragment) {
        FragmentNavigator.popAllBackStack(fragment);
    }

    /**
     * The account page of a source's root: the host's list of music services (with their sign-in
     * state), which the source's pages were opened from.
     */
    public void openAccount(Fragment fragment) {
        handleBack(fragment);
    }

    public void showAccount(Fragment fragment) {
        openAccount(fragment);
    }

    /** Signs the current device out of the account's service, then leaves the service's pages. */
    public void logout(Fragment fragment, LPAccount account) {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null || account == null) return;
        service.logout(account.getSource(), new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                onAccountLogout(fragment, bridge().getCurrentUuid(), account);
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /** Another user signed in on the current device: the pages of the old account are left the same way. */
    public void onAccountChange(Fragment fragment, String uuid, LPAccount account) {
        onAccountLogout(fragment, uuid, account);
    }

    /** Tells the play-back side of the current device that the item's follow state changed. */
    public void updateFavorite(TuneInPlayItem item) {
        bridge().notifyStatus(bridge().getCurrentUuid(), JsonUtils.toJson(item));
    }
}
