/*
 * Drives the side menu of music services and device inputs. It fills a recycler list from
 * MenuSlideModel messages and turns a tapped row into a service page, an external app, or an input
 * switch on the current device. Menu messages reach the Observer update method and are applied on
 * the UI thread. A tap reaches onMenuItemSelected, which either opens a page at once or starts an
 * account query whose callback posts to the main handler, often ending in openServiceByName. Most
 * openings follow one order: setSelectedIndex, post pagerRunnable, clear the stacks and
 * resetPager, place the fragment, then set content visibility.
 */
package com.galsaza.view.pagesmsccontent;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.ToastUtils;
import com.zentalia.baseui.RootFragment;
import com.zentalia.linkplayradioui.page.FragZentaliaRadioIndex;
import com.zentalia.lpmsamazonmusicui.page.FragAMIndex;
import com.zentalia.lpmsamazonmusicui.page.FragAMLogin;
import com.zentalia.lpmscalmradioui.page.FragElmeTecIndex;
import com.zentalia.lpmscalmradioui.page.FragElmeTecLogin;
import com.zentalia.lpmsdeezerui.page.FragDeezerIndex;
import com.zentalia.lpmsdeezerui.page.FragDeezerLogin;
import com.zentalia.lpmspandoraui.page.FragmentPandoraIndex;
import com.zentalia.lpmspandoraui.page.FragmentPandoraLogin;
import com.zentalia.lpmsplex.LPMSPlexManager;
import com.zentalia.lpmsplexui.page.FragPlexLogin;
import com.zentalia.lpmsplexui.utils.PlexSourceUtil;
import com.zentalia.lpmsradioparadiseui.page.FragRadioParadiseIndex;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudIndex;
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudLogin;
import com.zentalia.lpmssoundmachineui.page.FragIxsaVexIndex;
import com.zentalia.lpmssoundmachineui.page.FragIxsaVexLogin;
import com.zentalia.lpmsspotifyui.page.FragSpotifyHome;
import com.zentalia.lpmsspotifyui.page.SpotifyLoginActivity;
import com.zentalia.lpmstuneinui.page.FragTuneInIndex;
import com.zentalia.observer.LPMSNotification;
import com.zentalia.observer.NotificationCenter;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.zentalia.wiimu.common.widget.tablet.TabletConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.adapter.BrowsePresetAdapter;
import com.galsaza.adapter.MenuSlideAdapter;
import com.galsaza.adapter.PresetAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.local_music.LocalMusicHelper;
import com.galsaza.model.menubar.MenuBarCapability;
import com.galsaza.model.menubar.MenuBarUtils;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.playviewmore.MessageMoreObject;
import com.galsaza.model.playviewmore.PlayViewMoreManager;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.utils.ThemeUtils;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesdevcenter.AddMoreServicesActivity;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;
import com.galsaza.view.pagesdevcenter.DeviceMuzo2PresetContentActivity;
import com.galsaza.view.pagesdevcenter.local.LocalSettingActivity;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragEvnonexSkillWebView;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerMainContent;
import com.galsaza.view.pagesmsccontent.menu_favorite.FragMenuContentFavorite;
import com.galsaza.view.pagesmsccontent.help.HelpMainActivity;
import com.galsaza.view.pagesmsccontent.menu_favorite.FragRecentlyPlayed;
import com.galsaza.view.pagesmsccontent.menu_favorite.lpmusic.page.FragFavoriteMix;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicHistory;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.UsbMediaHelper;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DlnaDeviceUtils;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.NasHomeFragment;
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.MyMusicHomeFragment;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNewNormalLocalPhoneMusicMainSearch;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMainSearch;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragPrivateMainContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabIndexPage;
import com.galsaza.view.pagesmsccontent.newpandora.FragPandoraIndex;
import com.galsaza.view.pagesmsccontent.newpandora.FragPandoraLogin;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragQingTingFMMain;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexLoginWeb;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexMainContent;
import com.galsaza.view.pagesmsccontent.qqfm.view.FragQQFMMain;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanAppChls;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanLogin;
import com.galsaza.view.pagesmsccontent.radionet.FragMain;
import com.galsaza.view.pagesmsccontent.radiotune.FragTabRadioTuneMain;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyBase;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyLogin;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyMainContent;
import com.galsaza.view.pagesmsccontent.soundtrack.page.FragSoundtrackIndex;
import com.galsaza.view.pagesmsccontent.thingstotry.FragThingsToTry;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalInit;
import com.galsaza.view.pagesmsccontent.bralavio.FragTabBralaVioMain;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewMain;

import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import account.AccountManager;
import account.DeezerAuth;
import app.activity.ActivityHooks;
import app.activity.ActivityRouter;
import app.analytics.TrackReporter;
import app.banner.BannerWrapperAdapter;
import app.elmetec.ElmeTecService;
import app.evnonex.EvnonexAccount;
import app.net.retry.ResponseCallback;
import pandora.PandoraHelper;
import pandora2service.Pandora2Helper;
import app.pririlor.VeltabexHelper;
import app.resources3.ResourceUtils;
import app.rhapsody.TorrariaUrls;
import app.rhapsody.adapters.BaseRhapsodyAdapter;
import app.rhapsody2.RhapsodyController;
import app.socket.SocketThread;
import app.statusbar.StatusBarUtils;
import deezer.DeezerHelper;
import douban.ui.DoubanPlaylistManager;
import douban.ui.DoubanPrefs;
import iheart.JalsaLinHelper;
import tidal.TidalHelper;
import alexa.AlexaAccountService;
import k7.HeaderAdapter;
import lp.callback.StringCallback;
import utils.AppUtils2;
import p9.ThreadUtils2;
import v4.AppContext;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;
import pin.AccessPinMessages;
import tunein.TuneInHelper;
import ixsavex.IxsaVexHelper;
import app.soundcloud.SoundCloudHelper;
import amazonmusic.AmazonMusicHelper;
import res.ids.SpotifyService;
import f8.SpotifyAuth;
import app.playback.PlaybackManager;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import alexa.AlexaAccountCallback;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonLogout;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragEvnonexReadyInfo;
import com.zentalia.lpmstidalui.page.FragTidalIndex;
import com.zentalia.lpmstidalui.page.FragTidalLogin;

/**
 * Implements java.util.Observer so it can receive messages from MenuSlideModel and, when the
 * AppConfig flags allow, from the alarm and play-view managers. NotificationCenter notifications
 * arrive separately through refreshUI. Most account queries call showLoadingView before they start
 * and call dismissLoadingView in each callback branch, so a new query path should keep that
 * pairing.
 */
public class FragMenuContentLT extends RUDY_BaseFragment implements Observer {
    public static boolean menuVisible = true;

    RelativeLayout contentLayout;
    ImageView alarmIcon;

    Button settingsButton;
    TextView internetStatusText;
    LinearLayout headerBox;
    /**
     * Holds the last list applied by initMenuBarWithAdapter. onActivityCreated and setupMenuList
     * rebuild the menu from it when the view is recreated, and ask MenuSlideModel to refresh
     * instead when it is null or empty.
     */
    List menuItems;
    /**
     * menuAdapter holds the rows. initView wraps it in dataAdapter, either directly or through
     * playQueueAdapter when the banner layout is off, and then wraps dataAdapter in
     * recyclerAdapter, which is the adapter actually set on menuList. Item or selection changes
     * made on menuAdapter only show once recyclerAdapter is notified.
     */
    MenuSlideAdapter menuAdapter;
    BrowsePresetAdapter playQueueAdapter;
    BannerWrapperAdapter dataAdapter;
    HeaderAdapter recyclerAdapter;
    LPRecyclerView menuList;
    /**
     * Inflated once and kept across onCreateView calls. When the view is reused, onCreateView
     * first detaches it from its old parent.
     */
    View rootView;
    /**
     * Assigned in onAttach. getHostActivity returns it cast to FragmentActivity, so it is null
     * until the fragment is attached.
     */
    Activity hostActivity;
    private View topTitleView;
    TextView titleText;

    /**
     * Looked up only for the Muzo2 layout and otherwise left null. setContentVisible null-checks
     * it before toggling it.
     */
    private FrameLayout sourceFrame = null;
    /**
     * Created the first time openDouban runs and reused for every later Douban tap.
     */
    private DoubanPlaylistManager doubanManager = null;
    TextView searchText;
    TextView recentlyPlayedText;
    TextView likedSongsText;
    TextView playlistsText;
    TextView stationsText;
    TextView albumsText;
    TextView artistsText;
    TextView browseText;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread, whichever thread
     * an account callback arrived on.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built in onCreate and posted with zero delay by each page-opening path. It shows the left
     * page and hides the right menu, but only when the host is a MusicContentPagersActivity.
     */
    Runnable pagerRunnable = null;
    /**
     * Becomes true on the first onMenuItemSelected call. From then on, setContentVisible(false) on
     * Muzo2 also resets the status bar color.
     */
    private boolean itemClicked = false;
    // -1 means no item is selected
    int selectedIndex = -1;
    Resources resources = null;

    /**
     * Set to true when onMenuItemSelected is reached from a tap, and to false when it is reached
     * from a TYPE_SOURCE_LOGIN message.
     */
    private boolean clickPending = false;

    /**
     * onMenuItemSelected calls this when isServiceSupported rejects a service. The toast uses the
     * application context rather than the host activity, so it needs no attached activity.
     */
    public void showFirmwareOutdated() {
        String mString;
        mString = (ResourceUtils.getString("content_Current_version_is_out_of_date__Please_upgrade_your_firmware_"));
        Toast.makeText(WAApplication.instance.getApplicationContext(), mString, Toast.LENGTH_SHORT).show();
    }
    public FragMenuContentLT() {
    }

    /**
     * Recreates the handler if the field is null. Callers go through this getter; onPlayModeClick
     * is the one place that posts to the field directly.
     */
    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }


    /**
     * Returns null before onAttach. The Alexa, Evnonex and shared menu-selection paths check this
     * value and the vfrag view before placing a fragment there.
     */
    public FragmentActivity getHostActivity() {
        FragmentActivity mAct = (FragmentActivity) hostActivity;
        return (mAct);
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for getHostActivity, which many navigation paths use in place of getActivity.
        hostActivity = activity;
    }

    /**
     * When this fragment is hosted inside a RootFragment, that parent becomes the root registered
     * with PlaybackManager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() instanceof RootFragment) {
            PlaybackManager.getInstance().setRootFragment((RootFragment) getParentFragment());
        }
        // Each of these registrations has a matching removal in onDestroy, guarded by the same
        // AppConfig flags.
        NotificationCenter.getInstance().register(this);
        MenuSlideModel.getInstance().addObserver(this);
        if (AppConfig.useAlarmContext) {
            AlarmContextManager.getInstance().addObserver(this);
        }
        if (AppConfig.showPlayViewMore) {
            PlayViewMoreManager.getInstance().addObserver(this);
        }
        // Posted with zero delay rather than run inline, so the pager change happens only after
        // the calling navigation code has returned to the main loop.
        pagerRunnable = new Runnable() {
            @Override
            public void run() {
                if (getHostActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getHostActivity()).showLeftPage(true);
                    ((MusicContentPagersActivity) getHostActivity()).setRightMenuShown(false);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating with a null parent means the root element's layout params are not resolved
        // against container. Reusing rootView keeps any state held by the views between calls.
        if (rootView == null) {
            if (AppConfig.isMuzo2) {
                rootView = inflater.inflate(R.layout.frag_menu_content_left_muzo2,
                        null);
            } else {
                rootView = inflater.inflate(R.layout.frag_menu_content_left,
                        null);
            }
        } else {
            // A view that is still attached to its previous container cannot be returned from
            // onCreateView again, because Android rejects adding a child that already has a
            // parent.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }


        // The order matters. initView finds settingsButton, contentLayout and rootView's children,
        // which bindSlots and initUtils then use; calling those two first would dereference null
        // fields.
        initView();
        bindSlots();
        initUtils();

        // Muzo2 fills its list here. The other layouts fill theirs in onActivityCreated.
        if (AppConfig.isMuzo2) {
            setupMenuList();
        }
        return rootView;
    }

    /**
     * Launch menu-side settings.
     */
    private void onSettingsClick(View view) {
        Intent i = new Intent(getActivity(), LocalSettingActivity.class);
        getActivity().startActivity(i);
    }

    /**
     * Open the light alarm page for the current device.
     */
    private void onAlarmClick(View view) {
        // Copies currentDevice into selectedDevice before the container starts, the same handoff
        // that openPresets performs.
        WAApplication.instance.selectedDevice = WAApplication.instance.currentDevice;
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        // The FRAGMENT_TAG extra names the page to show. openChromecast and
        // openSpotifyInstructions pass other values under the same key.
        intent.putExtra("FRAGMENT_TAG", "Light_alarm");
        getActivity().startActivity(intent);
    }

    /**
     * settingsButton must already be found by initView. alarmIcon is optional and gets a listener
     * only when it is non-null.
     */
    public void bindSlots() {
        settingsButton.setOnClickListener(view -> onSettingsClick(view));

        if (alarmIcon != null) {
            alarmIcon.setOnClickListener(view -> onAlarmClick(view));
        }
    }


    // INITIALIZE THE MENU UI STATE
    public void initUtils() {

        // Pads contentLayout for the status bar, then applies the theme. The theme can replace the
        // settings icon and the text that initView set.
        StatusBarUtils.setStatusBarPadding(contentLayout, true);
        updateTheme();
    }

    public void initView() {
        resources = WAApplication.instance.getResources();
        headerBox = (LinearLayout) (rootView
                .findViewById(R.id.vmenu_headerbox));


        // SIDE PANEL
        menuList = (LPRecyclerView) (rootView.findViewById(R.id.vlist));
        // A fresh MenuSlideAdapter is made on every view creation. The previous dataAdapter is
        // released before it is replaced, and onDestroy releases the last one.
        menuAdapter = new MenuSlideAdapter(this);
        if (dataAdapter != null) dataAdapter.release();
        // With the banner layout, dataAdapter wraps menuAdapter directly and playQueueAdapter
        // stays null. Every preset-queue path checks for a null playQueueAdapter as well as the
        // flags, so those paths do nothing in this layout.
        if(AppConfig.useBannerLayout){
            dataAdapter = new BannerWrapperAdapter(getContext(), menuAdapter);
        } else {
            playQueueAdapter = new BrowsePresetAdapter(getHostActivity(), menuAdapter);
            dataAdapter = BannerWrapperAdapter.create(getContext(), playQueueAdapter);
        }
        recyclerAdapter = new HeaderAdapter(dataAdapter);
        // Uses the AppContext application context for the layout manager. setupMenuList later
        // swaps in a new vertical LinearLayoutManager for Muzo2.
        menuList.setLayoutManager(new LinearLayoutManager(AppContext.context));
        menuList.setAdapter(recyclerAdapter);
        // Pull-to-refresh and load-more are both turned off. The list changes only through adapter
        // notifications.
        menuList.setPullRefreshEnabled(false);
        menuList.setLoadMoreEnabled(false);

        // HEADER BOX ELEMENTS
        settingsButton = (Button) (rootView.findViewById(R.id.vset_local));
        internetStatusText = (TextView) (rootView
                .findViewById(R.id.vmenu_internet));
        contentLayout = (RelativeLayout) (rootView
                .findViewById(R.id.vcontent));
        // sourceFrame and titleText exist only in the Muzo2 layout, so they are looked up only
        // when isMuzo2 is set.
        if (AppConfig.isMuzo2) {
            sourceFrame = (FrameLayout) (rootView
                    .findViewById(R.id.vsource_frame));
        }
        if (AppConfig.isMuzo2) {
            titleText = (TextView) (rootView.findViewById(R.id.vtitle));
            if (titleText != null) {
                titleText.setText(ResourceUtils.getString("NewDeviceList_Browse"));
                titleText.setTextColor(ThemeColors.surfaceColor);
            }
        }

        settingsButton.setText(ResourceUtils.getString("content_Settings"));
        internetStatusText.setText(ResourceUtils.getString("content_The_device_isn_t_connected_to_the_internet"));
        topTitleView = rootView.findViewById(R.id.top_title);
        // The top title keeps its inflated visibility unless showTopTitle forces it to be visible.
        if (topTitleView != null && AppConfig.showTopTitle) {
            topTitleView.setVisibility(View.VISIBLE);
        }
        // The header box, which holds the settings button and the internet text, is hidden
        // whenever a device is selected. With no device it keeps its inflated state.
        if (WAApplication.instance.currentDevice != null) {
            headerBox.setVisibility(View.GONE);
        }
    }

    /**
     * Check whether the current device supports the given service; true when no device is selected.
     */
    public boolean isServiceSupported(int category) {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            int category1 = deviceItem.devStatus.streams;
            int category2 = deviceItem.devStatus.plm_support;
            int category3 = deviceItem.devStatus.capability;
            int category4 = deviceItem.devStatus.streamAll;
            // When streamAll is not -1, it replaces streams as the third capability value. For
            // example, streamAll = 5 builds MenuBarCapability(capability, plm_support, 5), while
            // streamAll = -1 with streams = 3 builds MenuBarCapability(capability, plm_support,
            // 3).
            if (category4 != -1) {
                MenuBarCapability capability = new MenuBarCapability(category3, category2, category4);
                return MenuBarUtils.isSupported(capability, category);
            } else {
                MenuBarCapability capability = new MenuBarCapability(category3, category2, category1);
                return MenuBarUtils.isSupported(capability, category);
            }
        }
        // With no current device, every category counts as supported, so taps open pages without
        // the firmware toast.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Non-Muzo2 layouts rebuild the menu from cached menuItems when there are any. Otherwise
        // they ask MenuSlideModel to refresh the sources and leave the list empty for now.
        if (!AppConfig.isMuzo2) {
            if (menuItems != null && !menuItems.isEmpty()) {
                menuAdapter = initMenuBar(menuItems);
            } else {
                MenuSlideModel.getInstance().refreshMusicSources(false);
            }
        }
    }

    /**
     * Initialize the menu with the provided source items.
     */
    private MenuSlideAdapter initMenuBar(List menuList) {
        // Always passes true, so building from cached items also pops the parent's back stack.
        return this.initMenuBarWithAdapter(menuList, true);
    }

    /**
     * Apply menu items to the adapter. When resetting the stack, pop the parent's back stack first.
     */
    private MenuSlideAdapter initMenuBarWithAdapter(List menuList, boolean resetStack) {
        // menuItems is replaced first, so a later onActivityCreated or setupMenuList rebuilds from
        // this same list.
        AppUtils2.logTrace("FragMenuContentLT.updateByMessageObject.initMenuBarWithAdapter");
        menuItems = menuList;
        // On Muzo2 this shows the menu list again and hides the source frame. On other layouts it
        // does nothing.
        this.setContentVisible(false);
        if (resetStack) {
            com.zentalia.baseui.FragmentNavigator.popAllBackStack(getParentFragment());
        }

        // setItems changes menuAdapter, but the RecyclerView is bound to recyclerAdapter, so that
        // outer wrapper is the one notified.
        menuAdapter.setItems(menuList);
        recyclerAdapter.notifyDataSetChanged();
        // The listeners are set again each time the list is applied, because initView creates a
        // new menuAdapter with no listeners whenever the view is built.
        menuAdapter.setItemClickListener((payload, menuItem) -> onMenuItemClick(payload, menuItem));
        menuAdapter.setSourceClickListener(source -> onPlayModeClick(source));
        menuAdapter.setManageClickListener(source -> openAddServices(source));

        // The preset queue loads only when it is enabled, the banner layout is off and
        // playQueueAdapter exists. The queue callback goes through notifyAdapterIfAlive, which
        // moves the notification onto the UI thread.
        if(AppConfig.showPresetQueue && !AppConfig.useBannerLayout && playQueueAdapter !=null){
            playQueueAdapter.loadPresetKeyMapping();
            playQueueAdapter.loadCurrentQueue(adapter -> notifyAdapterIfAlive(adapter));
            playQueueAdapter.setSeeAllListener(() -> openPresets());
        }
        // Restores the highlighted row after the items change. updateFromMessage sets
        // selectedIndex to -1 before passing a new list, so a new list starts with no highlight.
        if (selectedIndex != -1){
            menuAdapter.setSelectedPosition(selectedIndex);
            recyclerAdapter.notifyDataSetChanged();
        }

        menuAdapter.setOptionalListener(new MenuSlideAdapter.OptionalListener() {
        });
        menuAdapter.setLibraryItemClickListener(menuItem -> onSlideItemClick(menuItem));

        return menuAdapter;
    }

    /**
     * Notify an adapter on the main thread if both the adapter and activity are still available.
     *
     * @param adapter preset queue adapter
     */
    private void notifyAdapterIfAlive(PresetAdapter2 adapter) {
        // A null activity means the fragment is detached, so nothing is notified. A null adapter
        // is skipped as well.
        if (adapter == null || getActivity() == null) {
            return;
        }

        ThreadUtils2.runOnUi(() -> adapter.notifyDataSetChanged());
    }

    /**
     * Handle a tap on a menu item.
     */
    private void onMenuItemClick(int pos, MenuSlideItem menuItem) {
        // Negative positions and null items are dropped before clickPending changes.
        // onMenuItemSelected itself accepts -1, which the TYPE_SOURCE_LOGIN message path passes.
        if (pos < 0) {
            return;
        }

        if (menuItem == null) {
            return;
        }

        clickPending = true;
        onMenuItemSelected(pos, menuItem);
    }

    /**
     * Maintain selected menu index for adapter state.
     */
    final void setSelectedIndex(int payload) {
        // The index is stored even when menuAdapter is null, so initMenuBarWithAdapter or
        // setupMenuList can apply it later. Passing -1 clears the highlight. The method is
        // package-visible and final so the static callback classes below can call it.
        selectedIndex = payload;
        if (menuAdapter == null) {
            return;
        }
        menuAdapter.setSelectedPosition(payload);
        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Activate the preset browsing experience.
     */
    private void openPresets() {
        // With no device this returns without any effect. Otherwise it hands currentDevice over as
        // selectedDevice and starts the Muzo2 or the standard preset activity.
        if (WAApplication.instance.currentDevice == null) {
            return;
        }

        WAApplication.instance.selectedDevice = WAApplication.instance.currentDevice;
        if (AppConfig.isMuzo2) {
            Intent intent = new Intent(getHostActivity(), DeviceMuzo2PresetContentActivity.class);
            getHostActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(getHostActivity(), DeviceContentActivity.class);
            getHostActivity().startActivity(intent);
        }
    }

    /**
     * Apply a menu model message to the menu list.
     */
    private void updateFromMessage(MessageMenuObject object) {
        int payload;
        // A new supported-source list replaces the whole menu and clears the highlight. The
        // message's boolean extra decides whether the parent's back stack is popped as well.
        if (object.getType() == MessageMenuType.TYPE_SUPPORT_MENU) {
            AppUtils2.logTrace("FragMenuContentLT.updateByMessageObject.TYPE_SUPPORT_MENU");
            List menuList = (List) object.getMessage();
            selectedIndex = -1;
            menuAdapter = initMenuBarWithAdapter(menuList, object.getBooleanExtras());
        } else if (object.getType() == MessageMenuType.TYPE_UUID_CHANGED) {
            // A device UUID change clears only the highlight and keeps the current items.
            if(menuAdapter != null){
                selectedIndex = -1;
                menuAdapter.setSelectedPosition(selectedIndex);
                recyclerAdapter.notifyDataSetChanged();
            }
        } else if (object.getType() == MessageMenuType.TYPE_SUPPORT_PLM_CHANGED) {
            // A source-capability change keeps the highlight by position. It reads the adapter's
            // index, swaps in the items and applies the same index again. For example, if row 3 is
            // highlighted and the new list has one more row at the top, row 3 now highlights the
            // item that used to be row 2.
            if (menuAdapter != null) {
                selectedIndex = menuAdapter.getSelectedPosition();
                List list = (List) object.getMessage();
                menuAdapter.setItems(list);
                menuAdapter.setSelectedPosition(selectedIndex);
                recyclerAdapter.notifyDataSetChanged();
            } else {
                List list = (List) object.getMessage();
                selectedIndex = -1;
                menuAdapter = initMenuBarWithAdapter(list, object.getBooleanExtras());
            }
        } else if (object.getType() == MessageMenuType.TYPE_INTERNET_CHANGED) {
            // An internet-status change hides the header box, but only while a device is selected.
            if (WAApplication.instance.currentDevice == null) {
                return;
            }

            headerBox.setVisibility(View.GONE);
        } else if (object.getType() == MessageMenuType.TYPE_SOURCE_LOGIN) {
            // The message carries an Integer service key, not a row. findItemByKey maps that key
            // to an item, and onMenuItemSelected receives -1 as the position. Any page opened this
            // way therefore clears the highlight instead of selecting a row.
            if (WAApplication.instance.currentDevice == null) {
                return;
            }

            payload = (Integer) object.getMessage();
            clickPending = false;
            onMenuItemSelected(-1, findItemByKey(payload));
        } else if (object.getType() == MessageMenuType.TYPE_PLAYQUEUE_CHANGED && AppConfig.showPresetQueue && !AppConfig.useBannerLayout ) {
            if(playQueueAdapter!=null){
                playQueueAdapter.loadCurrentQueue(adapter -> notifyAdapterLater(adapter));
            }
        }
    }

    /**
     * Open the Soundtrack index page.
     */
    private void openSoundtrack(int pos) {
        // Follows the shared opening order and then places the page by passing this fragment, not
        // its parent, to replaceFragment.
        setSelectedIndex(pos);
        getMainHandler().postDelayed(pagerRunnable, 0);
        FragmentNavigator.noOp();
        FragmentNavigator.clearBackStack(this.getActivity());
        FragmentNavigator.showMenu(this.getActivity());
        this.resetPager();
        this.setContentVisible(false);
        FragmentNavigator.replaceFragment(this, new FragSoundtrackIndex(), true);
        FragMenuContentCT.setHeaderVisible(false);
    }

    /**
     * Show the loading view and attach an empty listener for the Tencent TVS entry.
     */
    private void openTencentTvs(int pos) {
        this.showLoadingView();
        ActivityHooks hooks = ActivityHooks.getInstance();
        hooks.attachListener(this.getActivity(), new ActivityHooks.HookListener() {
        });
    }

    /**
     * Open the things-to-try page in the content frame.
     */
    private void openThingsToTry(int pos) {
        // Unlike most pages, this one goes into the host's vfrag container with content shown. It
        // skips clearBackStack and showMenu and only calls resetPager.
        setSelectedIndex(pos);
        getMainHandler().postDelayed(pagerRunnable, 0);
        resetPager();
        FragThingsToTry thingsToTry = new FragThingsToTry();
        FragmentNavigator.replaceFragmentWithAnim(getHostActivity(), R.id.vfrag, thingsToTry, false, false);
        this.setContentVisible(true);
    }

    /**
     * Query the voice account state for the Baidu voice entry.
     */
    private void openBaiduVoice(int pos) {
        // Uses the same account query as the EvnoNex skill store; EvnonexLoginCallback carries the
        // row position.
        showLoadingView();
        EvnonexAccount.getUserInfo(WAApplication.instance.currentDevice, "ALEXA", new EvnonexLoginCallback(this, pos));
    }

    /**
     * Refresh the active menu adapter from an outside payload event.
     */
    private void handleMenuMessage(Object message) {
        // update routes only MessageMenuObject instances here, so the cast holds.
        updateFromMessage((MessageMenuObject) message);
    }

    /**
     * Apply the theme to the settings button and the background.
     */
    private void updateTheme() {
        // The settings drawable passes through mutateDrawable and is then tinted with a two-state
        // color list built from progressColor and seekBarColor.
        if (AppConfig.useSkinIcons) {
            Drawable settingD = ResourceUtils.tintDrawable(
                    ResourceUtils.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.selector_sourcemanage_setting)),
                    ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));
            // setCompoundDrawables draws at the drawable's current bounds, so the bounds are set
            // to its minimum size first; without this the icon would not be sized.
            settingD.setBounds(0, 0, settingD.getMinimumWidth(), settingD.getMinimumHeight());
            settingsButton.setCompoundDrawables(settingD, null, null, null);

            // With skin icons, this text replaces the content_Settings string that initView set.
            settingsButton.setText(ResourceUtils.getString("setting_Settings"));
            settingsButton.setTextColor(Color.GRAY);
        }
        // Muzo2 gets either a flat color or an image background and hides the settings bar. A null
        // drawable leaves the layout's own background in place.
        if (AppConfig.isMuzo2) {
            Drawable mBGDrawable;
            if (AppConfig.useColorBackground) {
                mBGDrawable = new ColorDrawable(ThemeColors.backgroundColor);
            } else {
                mBGDrawable = WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an);
            }
            if (mBGDrawable != null) {
                rootView.setBackground(mBGDrawable);
            }
            RelativeLayout settingsBar = (RelativeLayout) rootView.findViewById(R.id.vsettings_bar);
            if (settingsBar != null) {
                settingsBar.setVisibility(View.GONE);
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Registers only while the fragment is resumed. The isRegistered check stops EventBus from
        // throwing when the same subscriber registers twice.
        if (EventBus.getDefault().isRegistered(this) == false) {
            EventBus.getDefault().register(this);
        }
        // Labels and the dark background are applied again on every resume, so a language change
        // made elsewhere appears when the fragment comes back to the foreground.
        updateAppLan();
        ThemeUtils.INSTANCE.applyDarkBackground(rootView);
    }

    /**
     * Any TabletConfig event rebinds every row through menuList's adapter, which is
     * recyclerAdapter. Delivery on ThreadMode.MAIN allows notifying it directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    public void onSubscribeEvent(TabletConfig tablet) {
        if (menuList != null && menuList.getAdapter() != null) {
            menuList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so TabletConfig events are not delivered while the fragment is paused.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last dataAdapter and removes every observer added in onCreate. The
        // AppConfig conditions must match the ones in onCreate, or a singleton would keep a
        // reference to this destroyed fragment.
        if (dataAdapter != null) dataAdapter.release();
        NotificationCenter.getInstance().unregister(this);
        MenuSlideModel.getInstance().deleteObserver(this);
        if (AppConfig.useAlarmContext) {
            AlarmContextManager.getInstance().deleteObserver(this);
        }
        if (AppConfig.showPlayViewMore) {
            PlayViewMoreManager.getInstance().deleteObserver(this);
        }
    }

    /**
     * Switch the device to the tapped input source and record it locally.
     */
    private void onPlayModeClick(String playMode) {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return;
        }
        // pm is the play-medium name stored locally after a switch. Branches that leave it null,
        // such as the separator row and the USB library entry, store nothing.
        String pm = null;
        Logger2.logInfo("MUZO-UI", "click mode: " + playMode);
        // The separator row matches here so that it neither switches nor records anything.
        if (playMode.equals("plm_sperator")) {
        } else if (playMode.equals("plm_line-in")) {
            pm = "line-in";
            DeviceItem dev;
            dev = deviceItem;
            DeviceSettingAction.switchMode(dev, "line-in", "browse");
        } else if (playMode.equals("plm_line-in2")) {
            // The first switchMode argument is the device-side mode, and pm is the name stored
            // locally; the two can differ. For example, line-in2 records secord_linein, and
            // PLM_CLOUD_PLAY switches to wifi but records none.
            DeviceItem dev;
            dev = deviceItem;
            DeviceSettingAction.switchMode(dev, "line-in2", "browse");
            pm = "secord_linein";
        } else if (playMode.equals("plm_radio")) {
            DeviceItem dev;
            dev = deviceItem;
            DeviceSettingAction.switchMode(dev, "FM", "browse");
            pm = "fm";
        } else if (playMode.equals("plm_bluetooth")) {
            DeviceItem dev;
            dev = deviceItem;
            String playMedium = "bluetooth";
            // When capability checks are on and hasCapability(model, 14) is true, extern_bluetooth
            // replaces bluetooth both in the switch and in the stored name.
            if (AppConfig.checkMenuCapability) {
                int streams = deviceItem.devStatus.streams;
                int capability = deviceItem.devStatus.capability;
                int plm_support = deviceItem.devStatus.plm_support;
                int status = deviceItem.devStatus.external;
                MenuBarCapability model = new MenuBarCapability(capability, plm_support, streams);
                if (MenuBarUtils.hasCapability(model, 14)) {
                    playMedium = "extern_bluetooth";
                }
            }
            pm = playMedium;
            DeviceSettingAction.switchMode(dev, playMedium, "browse");
        } else if (playMode.equals("plm_udisk")) {
            // Returns early when the device already plays songlist-local, so tapping the active
            // USB source does not switch again. After a switch, refreshUsbTfStatus(true, false)
            // adjusts the card flags one second later.
            String curPlayMedium = deviceItem.devInfoExt.getDlnaPlayMedium();
            pm = "songlist-local";
            if (curPlayMedium.equalsIgnoreCase("songlist-local")) {
                return;
            }

            DeviceItem dev;
            dev = deviceItem;
            DeviceSettingAction.switchMode(dev, "udisk", "browse");
            refreshUsbTfStatus(true, false);
        } else if (playMode.equals("plm_tfcard")) {
            // The card source works the same way, with songlist-local_tf as the active value and
            // (false, true) passed to the status refresh.
            String curPlayMedium = deviceItem.devInfoExt.getDlnaPlayMedium();
            pm = "songlist-local_tf";
            if (curPlayMedium.equalsIgnoreCase("songlist-local_tf")) {
                return;
            }
            DeviceItem dev;
            dev = deviceItem;
            DeviceSettingAction.switchMode(dev, "TFcard", "browse");
            refreshUsbTfStatus(false, true);
        } else if (playMode.equals("plm_optical")) {
            DeviceItem dev;
            dev = deviceItem;
            DeviceSettingAction.switchMode(dev, "optical", "browse");
            pm = "optical";
        } else if (playMode.equals("plm_rca")) {
            DeviceItem dev;
            dev = deviceItem;
            DeviceSettingAction.switchMode(dev, "RCA", "browse");
            pm = "RCA";
        } else if (playMode.equals("plm_ext_usb") || playMode.equals("plm_pc_usb")) {
            // Both USB entries default to external_usb. When capability checks are on and
            // hasCapability(model, 15) is true, PCUSB is used instead.
            DeviceItem dev;
            dev = deviceItem;
            String playMedium = "external_usb";
            if (AppConfig.checkMenuCapability) {
                int streams = deviceItem.devStatus.streams;
                int capability = deviceItem.devStatus.capability;
                int plm_support = deviceItem.devStatus.plm_support;
                int status = deviceItem.devStatus.external;
                MenuBarCapability model = new MenuBarCapability(capability, plm_support, streams);
                if (MenuBarUtils.hasCapability(model, 15)) {
                    playMedium = "PCUSB";
                }
            }
            pm = playMedium;
            DeviceSettingAction.switchMode(dev, playMedium, "browse");
        } else if (playMode.equals("plm_coaxial")) {
            DeviceItem dev;
            dev = deviceItem;
            DeviceSettingAction.switchMode(dev, "co-axial", "browse");
            pm = "CO_AXIAL";
        } else if (playMode.equals("plm_xlr")) {
            DeviceItem dev;
            dev = deviceItem;
            DeviceSettingAction.switchMode(dev, "XLR", "browse");
            pm = "XLR";
        } else if (playMode.equals("PLM_HDMI")) {
            DeviceItem dev;
            dev = deviceItem;
            DeviceSettingAction.switchMode(dev, "HDMI", "browse");
            pm = "HDMI";
        } else if (playMode.equals("PLM_CLOUD_PLAY")) {
            DeviceItem dev;
            dev = deviceItem;
            DeviceSettingAction.switchMode(dev, "wifi", "browse");
            pm = "none";
        } else if (playMode.equals("PLM_CD")) {
            DeviceItem dev;
            dev = deviceItem;
            // The device receives cd in lowercase, while CD is what gets stored locally.
            DeviceSettingAction.switchMode(dev, "CD".toLowerCase(), "browse");
            pm = "CD";
        } else if (playMode.equals("plm_phono")) {
            DeviceItem dev;
            dev = deviceItem;
            DeviceSettingAction.switchMode(dev, "phono", "browse");
            pm = "phono";
        } else if (playMode.equals("plm_optical2")) {
            DeviceItem dev;
            dev = deviceItem;
            DeviceSettingAction.switchMode(dev, "optical2", "browse");
            pm = "SECOND_OPTICAL";
        } else if (playMode.equals("plm_coaxial2")) {
            DeviceItem dev;
            dev = deviceItem;
            DeviceSettingAction.switchMode(dev, "co-axial2", "browse");
            pm = "SECOND_CO_AXIAL";
        } else if (playMode.equals("plm_arc")) {
            DeviceItem dev;
            dev = deviceItem;
            DeviceSettingAction.switchMode(dev, "ARC", "browse");
            pm = "ARC";
        } else if (playMode.equals("DAB")) {
            DeviceItem dev;
            dev = deviceItem;
            DeviceSettingAction.switchMode(dev, "DAB", "browse");
            pm = "DAB";
        } else if (playMode.equals("plm_index_usb")) {
            // The USB library entry switches nothing. It hands the parent fragment and the current
            // DLNA device to UsbMediaHelper.
            UsbMediaHelper.bindFragmentClick(this.getParentFragment(), DlnaDeviceUtils.getCurrentDevice());
        }
        // The stored name is upper-cased first. For example, songlist-local_tf becomes
        // SONGLIST-LOCAL_TF and optical becomes OPTICAL. Nothing is stored when devInfoExt is
        // null.
        if (pm != null) {
            DeviceInfoExt extItem = deviceItem.devInfoExt;
            if (extItem != null) {
                extItem.setDlnaPlayMediumByLocal(pm.toUpperCase(), false);
                // With skin icons, every row is rebound on the main handler after the local medium
                // changes.
                if (AppConfig.useSkinIcons) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Must run on the UI thread. notifyAdapterLater wraps it in runOnUi.
     */
    private static void notifyAdapter(PresetAdapter2 adapter) {
        adapter.notifyDataSetChanged();
    }

    public void updateThemeWisound() {
    }

    /**
     * Reset the pages when the play status message asks for it.
     */
    private void onPlayerEvent(PlayStatusMessage playStatusMessage) {
        // Acts only when the alarm-context flag is on, the same flag that controls observing
        // AlarmContextManager. Only TYPE_SEARCH_DOSSTINGBA_MUSICS resets the pages.
        if (!AppConfig.useAlarmContext) {
            return;
        }
        MessageAlbumType msgType = playStatusMessage.getType();
        if (msgType == MessageAlbumType.TYPE_SEARCH_DOSSTINGBA_MUSICS) {
            this.resetPager();
        }
    }

    /**
     * Pop the parent's back stack and the host activity's pages.
     */
    final synchronized void resetPager() {
        // The parent's back stack is popped even when the fragment is detached; the host's pages
        // are popped only when an activity is present. synchronized serializes calls on this
        // fragment's monitor.
        com.zentalia.baseui.FragmentNavigator.popAllBackStack(this.getParentFragment());
        if (getActivity() == null) {
            return;
        }

        ((MusicContentPagersActivity) getActivity()).popAllFragments();
    }


    /**
     * Open the screen for adding music services.
     */
    private void openAddServices(String str) {
        Intent i = new Intent(getActivity(), AddMoreServicesActivity.class);
        startActivity(i);
    }


    /**
     * Open the service page on the main thread.
     */
    private void openServiceAfterLogin(int pos, String payload, boolean login) {
        // Account callbacks call this method. Posting moves the fragment transaction onto the UI
        // thread. Callers pass true from onProgress and false from onSuccess, and openPlex also
        // passes true on failure. The page opened depends on the name that getServiceName returns
        // for the row's Key.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                openServiceByName(pos, payload, login);
            }
        });
    }

    /**
     * Open the login or main page of the named service.
     */
    private void openServiceByName(int pos, String payload, boolean login) {
        // pos is highlighted before navigation starts. On the TYPE_SOURCE_LOGIN path it is -1,
        // which clears the highlight.
        setSelectedIndex(pos);
        getMainHandler().postDelayed(pagerRunnable, 0);

        FragmentNavigator.noOp();
        FragmentNavigator.clearBackStack(this.getActivity());
        FragmentNavigator.showMenu(this.getActivity());
        resetPager();
        this.setContentVisible(false);

        // Pages assigned to nextFragment open in the parent fragment's container at the end.
        // Branches that call replaceFragment themselves use this fragment's container, except the
        // Veltabex web login, which also goes to the parent. KKBOX opens nothing, but the navigation
        // reset above has still taken place.
        Fragment nextFragment = null;
        // Names are compared with String.equals, so the case must match exactly, and Deezer and
        // Deezer2 lead to different pages.
        if ("Veltabex".equals(payload)) {
            // A true login flag selects the login page and false the main page. For Veltabex, the web
            // login is used when VeltabexHelper.isDefaultVersion14Supported() is true.
            if (!login) {
                nextFragment = new FragVeltabexMainContent();
            } else if (VeltabexHelper.INSTANCE.isDefaultVersion14Supported()) {
                FragmentNavigator.replaceFragment(this.getParentFragment(), new FragVeltabexLoginWeb(), true);
            } else {
                nextFragment = new FragVeltabexLoginWeb();
            }
        } else if ("KKBOX".equals(payload)) {
            // KKBOX has no page to open
        } else if ("Plex".equals(payload)) {
            if (login) {
                FragmentNavigator.replaceFragment(this, new FragPlexLogin(), true);
            } else {
                PlexSourceUtil.openPlexPage(this);
            }
        } else if ("Prime".equals(payload)) {
            if (login) {
                FragmentNavigator.replaceFragment(this, new FragAMLogin(), true);
            } else {
                FragmentNavigator.replaceFragment(this, new FragAMIndex(), true);
            }
        } else if ("Deezer2".equals(payload)) {
            if (login) {
                FragmentNavigator.replaceFragment(this, new FragDeezerLogin(), true);
            } else {
                FragmentNavigator.replaceFragment(this, new FragDeezerIndex(), true);
            }
        } else if ("Pandora".equals(payload)) {
            if (login) {
                FragmentNavigator.replaceFragment(this, new FragPandoraLogin(), true);
            } else {
                FragmentNavigator.replaceFragment(this, new FragPandoraIndex(), true);
            }
        } else if ("Pandora2".equals(payload)) {
            if (login) {
                FragmentNavigator.replaceFragment(this, new FragmentPandoraLogin(), true);
            } else {
                FragmentNavigator.replaceFragment(this, new FragmentPandoraIndex(), true);
            }
        } else if ("IxsaVex".equals(payload)) {
            if (login) {
                FragmentNavigator.replaceFragment(this, new FragIxsaVexLogin(), true);
            } else {
                FragmentNavigator.replaceFragment(this, new FragIxsaVexIndex(), true);
            }
        } else if ("ElmeTec".equals(payload)) {
            if (login) {
                FragmentNavigator.replaceFragment(this, new FragElmeTecLogin(), true);
            } else {
                // The ElmeTec main page is built first so that setSettingsVisible(true) is applied
                // before it is placed.
                FragElmeTecIndex elmeTecIndex = new FragElmeTecIndex();
                elmeTecIndex.setSettingsVisible(true);
                FragmentNavigator.replaceFragment(this, elmeTecIndex, true);
            }
        } else if ("jalsaLin".equals(payload)) {
            if (login) {
                nextFragment = new NFragTabIndexPage();
            } else {
                nextFragment = new NFragPrivateMainContent();
            }
        } else if ("AldiLife".equals(payload) || "Rhapsody".equals(payload)) {
            // AldiLife and Rhapsody share these pages. onMenuItemSelected sets the catalog
            // parameter and the Rhapsody mode flags before openRhapsody, and those settings tell
            // the two apart.
            if (login) {
                nextFragment = new FragRhapsodyLogin();
            } else {
                nextFragment = new FragRhapsodyMainContent();
            }
        } else if ("Deezer".equals(payload)) {
            if (login) {
                nextFragment = new FragDeezerLogin();
            } else {
                nextFragment = new FragDeezerMainContent();
            }
        }

        if (nextFragment != null) {
            FragmentNavigator.replaceFragment(this.getParentFragment(), nextFragment, true);
        }

        // The header is hidden after every branch, the KKBOX branch included.
        FragMenuContentCT.setHeaderVisible(false);
    }

    /**
     * Open the Spotify home page.
     */
    private void openSpotifyHome(int pos) {
        // Reached through openSpotifyDelayed only once an access token is present. The home page
        // is built with a null argument.
        setSelectedIndex(pos);
        getMainHandler().postDelayed(pagerRunnable, 0);

        FragmentNavigator.noOp();
        FragmentNavigator.clearBackStack(this.getActivity());
        FragmentNavigator.showMenu(this.getActivity());
        resetPager();
        this.setContentVisible(false);

        FragmentNavigator.replaceFragment(this, new FragSpotifyHome(null), true);
        FragMenuContentCT.setHeaderVisible(false);
    }

    /**
     * Dispatch messages from the observed models.
     */
    @Override
    public void update(Observable o, final Object arg) {
        // Observable.notifyObservers calls update on the notifying thread, so menu messages are
        // moved onto the UI thread. The other branches run on that notifying thread directly.
        if (arg instanceof MessageMenuObject) {
            ThreadUtils2.runOnUi(() -> handleMenuMessage(arg));
        } else if (arg instanceof PlayStatusMessage) {
            // resetPager and any pop it triggers run on whichever thread sent the play status.
            onPlayerEvent((PlayStatusMessage) arg);
        } else if (arg instanceof SkinConstants) {
            updateThemeWisound();
        } else if (arg instanceof MessageMoreObject && AppConfig.showPlayViewMore) {
            // Hides the source frame only under showPlayViewMore, the same flag that controls
            // observing PlayViewMoreManager.
            setContentVisible(false);
        }
    }

    public void updateAppLan() {
        // Does nothing when language switching is off. Otherwise it relabels whichever text views
        // are set and refreshes dataAdapter, which initView assigned during onCreateView, before
        // onResume calls this method.
        if (!AppConfig.supportsLanguageSwitch) {
            return;
        }
        if (this.browseText != null) {
            this.browseText.setText(ResourceUtils.getString("newtuneIn_Browse"));
            this.browseText.setTextColor(ThemeColors.surfaceColor);
        }
        if (this.searchText != null) {
            this.searchText.setText(ResourceUtils.getString("search_Search"));
        }
        if (this.recentlyPlayedText != null) {
            this.recentlyPlayedText.setText(ResourceUtils.getString("NewFavorite_Recently_played"));
        }
        if (this.likedSongsText != null) {
            this.likedSongsText.setText(ResourceUtils.getString("NewFavorite_Liked_Songs"));
        }
        if (this.playlistsText != null) {
            this.playlistsText.setText(ResourceUtils.getString("NewFavorite_Playlists"));
        }
        if (this.stationsText != null) {
            this.stationsText.setText(ResourceUtils.getString("NewFavorite_Stations"));
        }
        if (this.albumsText != null) {
            this.albumsText.setText(ResourceUtils.getString("search_Albums"));
        }
        if (this.artistsText != null) {
            this.artistsText.setText(ResourceUtils.getString("search_Artists"));
        }

        dataAdapter.refresh();

    }

    /**
     * Open the Chromecast settings page.
     */
    private void openChromecast() {
        Intent i = new Intent(getHostActivity(), ContainerActivity.class);
        i.putExtra("FRAGMENT_TAG", "Chromecast enable manager");
        startActivity(i);
    }

    /**
     * Open the page or service for the selected menu item, or switch the device source.
     */
    private void onMenuItemSelected(int pos, final MenuSlideItem menuItem) {
        // These two steps run for every key, and before the null check.
        FragMenuContentCT.setHeaderVisible(false);
        itemClicked = true;
        if (menuItem == null) {
            return;
        }

        // A branch either returns after opening something itself, or sets one of two fragments for
        // the shared code at the end. nextFragment goes into the parent's container with content
        // hidden, and nextTabsFragment goes into vfrag with content shown. A key that sets neither
        // and does not return reaches onPlayModeClick as an input source.
        Fragment nextFragment = null;
        Fragment nextTabsFragment = null;
        String key = menuItem.type;
        Logger2.logDebug("FragMenuContentLT onclick:" + key);
        // The analytics name does not always equal the key. Amazon reports Alexa, Rhapsody reports
        // Torraria, and Internet Radio reports BBCRadio.
        if (key.equals("Amazon")) {
            TrackReporter.getInstance().reportUserBrowseSafe("Alexa");
            openAmazonAlexa(menuItem, pos);
            return;
        } else if (key.equals("tencent tvs")) {
            openTencentTvs(pos);
            return;
        } else if (key.equals("baiduvoice")) {
            openBaiduVoice(pos);
            return;
        } else if (key.equals("duerosskillsstore")) {
            openEvnonexSkills(pos);
            return;
        } else if (key.equals("things_to_try")) {
            openThingsToTry(pos);
            return;
        } else if (key.equals("favorite")) {
            nextFragment = new FragMenuContentFavorite();
        } else if (key.equals("music")) {
            // When a DLNA helper and its socket thread exist, a fixed command string is sent over
            // the socket before the My Music home opens. With no current device, nothing opens.
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem == null) {
                return;
            }

            DeviceService deviceHelper = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid);
            if (deviceHelper != null) {
                SocketThread st = deviceHelper.getSocketThread();
                if (st != null) {
                    st.send("MCU+USB+GET&MCU+MMC+GET&");
                }
            }

            nextFragment = MyMusicHomeFragment.getFragment();
        } else if (key.equals("recentPlay")) {
            nextFragment = new FragTabMusicHistory();
            ((FragTabMusicHistory) nextFragment).setTitle(ResourceUtils.getString("mymusic_Recently_Played"));
            ((FragTabMusicHistory) nextFragment).setListMode(true);
        } else if (key.equals("HymShop")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(ResourceUtils.getString("hym_shop_url")));
            startActivity(intent);
        } else if (key.equals("HymMusic")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(ResourceUtils.getString("hym_music_url")));
            startActivity(intent);
        } else if (key.equals("search")) {
            // Search always goes into vfrag. useNewLocalSearch chooses between the new page,
            // marked embedded, and the old page, marked as coming from the pager.
            if (AppConfig.useNewLocalSearch) {
                nextTabsFragment = new FragNewNormalLocalPhoneMusicMainSearch();
                ((FragNewNormalLocalPhoneMusicMainSearch) nextTabsFragment).setEmbedded(true);
            } else {
                nextTabsFragment = new FragNormalLocalPhoneMusicMainSearch();
                ((FragNormalLocalPhoneMusicMainSearch) nextTabsFragment).setFromPager(true);
            }
        } else if (key.equals("douban")) {
            // Each gated service passes a fixed category to isServiceSupported. On false, the
            // firmware toast shows and the method returns with the highlight unchanged.
            boolean isOK = isServiceSupported(11);
            if (isOK) {
                // Douban and QQFM set the highlight here because their open methods take no
                // position.
                setSelectedIndex(pos);
                openDouban();
            } else {
                showFirmwareOutdated();

                return;
            }
        } else if (key.equals("pandora")) {
            TrackReporter.getInstance().reportUserBrowseSafe("Pandora");
            boolean isOK = isServiceSupported(21);
            if (isOK) {
                openPandora(pos, menuItem);
            } else {
                showFirmwareOutdated();

                return;
            }
        } else if (key.equals("pandora2")) {
            TrackReporter.getInstance().reportUserBrowseSafe("Pandora2");
            openPandora2(pos, menuItem);
        } else if (key.equals("TuneIn")) {
            TrackReporter.getInstance().reportUserBrowseSafe("TuneIn");
            final boolean isOK = isServiceSupported(16);
            if (isOK) {
                nextTabsFragment = new FragTabRadioTuneMain();
            } else {
                showFirmwareOutdated();
                return;
            }
        } else if (key.equals("newTuneIn")) {
            TrackReporter.getInstance().reportUserBrowseSafe("TuneIn");
            openTuneInWithLocation(pos);
        } else if (key.equals("Internet Radio")) {
            TrackReporter.getInstance().reportUserBrowseSafe("BBCRadio");
            openInternetRadio(pos);
        } else if (key.equals("Ximalaya")) {
            // With the SDK flag on, any exception from openXimalaya is only printed. Without it,
            // the tabs page requires support for category 15.
            if (AppConfig.useXimalayaSdk) {
                try {
                    openXimalaya(pos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                final boolean isOK = isServiceSupported(15);
                if (isOK) {
                    nextTabsFragment = new FragTabXmlyNewMain();
                } else {
                    showFirmwareOutdated();
                    return;
                }
            }
        } else if (key.equals("spotify")) {
            // This entry opens an instructions screen and returns. The Zentalia Spotify entry
            // checks for an access token instead.
            TrackReporter.getInstance().reportUserBrowseSafe("Spotify");
            boolean isOK = isServiceSupported(22);
            if (isOK) {
                openSpotifyInstructions(pos);
            } else {
                showFirmwareOutdated();

                return;
            }
            return;
        } else if (key.equals("RoonReady")) {
            TrackReporter.getInstance().reportUserBrowseSafe("Roon");
            openRoonApp(pos);
            return;
        } else if (key.equals("Soundtrack")) {
            TrackReporter.getInstance().reportUserBrowseSafe("Soundtrack");
            openSoundtrack(pos);
            return;
        } else if (key.equals("Zentalia Spotify")) {
            openZentaliaSpotify(pos);
        } else if (key.equals("IxsaVex")) {
            TrackReporter.getInstance().reportUserBrowseSafe("IxsaVex");
            openIxsaVex(pos, menuItem);
        } else if (key.equals("Calm Radio")) {
            TrackReporter.getInstance().reportUserBrowseSafe("ElmeTec");
            openElmeTec(pos, menuItem);
        } else if (key.equals("Sound Cloud")) {
            TrackReporter.getInstance().reportUserBrowseSafe("SoundCloud");
            openSoundCloud(pos);
        } else if (key.equals("RadioParadise")) {
            TrackReporter.getInstance().reportUserBrowseSafe("RadioParadise");
            openRadioParadise(pos);
        } else if (key.equals("light_ctrl")) {
            return;
        } else if (key.equals("JalsaLin")) {
            TrackReporter.getInstance().reportUserBrowseSafe("jalsaLin");
            boolean isOK = isServiceSupported(17);
            if (isOK) {
                openJalsaLin(pos, menuItem);
            } else {
                showFirmwareOutdated();

                return;
            }
            return;
        } else if (key.equals("Qingtingfm")) {
            boolean isOK = isServiceSupported(14);
            if (isOK) {
                nextTabsFragment = new FragQingTingFMMain();
            } else {
                showFirmwareOutdated();
                return;
            }
        } else if (key.equals("tfcard") || key.equals("downloaded")) {


        } else if (key.equals("QQPlayer")) {
            // getLaunchIntentForPackage returns null when the package is not installed, and in
            // that case a download prompt dialog is shown.
            boolean isOK = isServiceSupported(3);
            if (isOK) {
                PackageManager pm;
                Intent intent = new Intent();
                pm = WAApplication.instance.getApplicationContext().getPackageManager();
                intent = pm.getLaunchIntentForPackage("com.tencent.qqmusic");
                if (intent == null) {
                    WAApplication.instance.showDialogTip(this.getActivity(), true, ResourceUtils.getString("content_Find_no_QQMusic__would_like_to_download_"));
                    return;
                }
                startActivity(intent);
            } else {
                showFirmwareOutdated();
                return;
            }
        } else if ("NetEase".equals(key)) {
            // If the app is missing, an ACTION_VIEW intent opens its store listing instead.
            PackageManager pm;
            Intent intent = new Intent();
            pm = WAApplication.instance.getApplicationContext().getPackageManager();
            intent = pm.getLaunchIntentForPackage("com.netease.cloudmusic");
            if (intent == null) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.netease.cloudmusic");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            } else {
                startActivity(intent);
            }
        } else if (key.equals("TiDal")) {
            // Devices for which isTidal2Device is false get FragTidalInit in vfrag, with
            // needsReload set first. The others query the account through openNewTidal.
            TrackReporter.getInstance().reportUserBrowseSafe("Tidal");
            final boolean isOK = isServiceSupported(18);
            if (isOK) {
                if (!TidalHelper.isTidal2Device(WAApplication.instance.currentDevice, true)) {
                    nextTabsFragment = new FragTidalInit();
                    FragTidalInit.needsReload = true;
                } else {
                    LogUtils.warn("LPMSTidalUI", "click new TIDAL...");
                    openNewTidal(pos, menuItem);

                }
            } else {
                showFirmwareOutdated();
                LogUtils.warn("LPMSTidalUI", "device not support tidal...");
                return;
            }
        } else if (key.equals("radiode")) {
            nextTabsFragment = new FragMain();
        } else if (key.equals("add_musice_service")) {
            Intent i = new Intent(getActivity(), AddMoreServicesActivity.class);
            getActivity().startActivity(i);
            return;
        } else if (key.equals("about_us")) {
            Intent i = new Intent(getActivity(), LocalSettingActivity.class);
            getActivity().startActivity(i);
            return;
        } else if (key.equals("bralaVio")) {
            TrackReporter.getInstance().reportUserBrowseSafe("bralaVio");
            nextFragment = new FragTabBralaVioMain();
        } else if (key.equals("Rhapsody")) {
            // catalogParam is a static field, so the empty value set here, or the catalog value
            // set by the Aldi Life entry, stays until the other entry is tapped.
            TrackReporter.getInstance().reportUserBrowseSafe("Torraria");

            final boolean isOK = isServiceSupported(23);
            if (isOK) {
                TorrariaUrls.catalogParam = "";
                FragRhapsodyBase.setRhapsodyMode(true);
                BaseRhapsodyAdapter.setRhapsodyMode(true);
                openRhapsody(pos, "Rhapsody", menuItem);
                return;
            } else {
                showFirmwareOutdated();
                return;

            }
        } else if (key.equals("QQFM")) {
            // If category 24 is supported, the row is highlighted and the QQFM page opens in the
            // parent's container.
            final boolean isOK = isServiceSupported(24);
            if (isOK) {
                setSelectedIndex(pos);
                openQqFm();
            } else {
                showFirmwareOutdated();
                return;

            }
        } else if (key.equals("Aldi Life Muisk")) {
            if (!isServiceSupported(31)) {
                showFirmwareOutdated();
                return;
            }
            TorrariaUrls.catalogParam = "&catalog=DE_ALDI_BOLT";
            FragRhapsodyBase.setRhapsodyMode(false);
            BaseRhapsodyAdapter.setRhapsodyMode(false);
            openRhapsody(pos, "AldiLife", menuItem);
            return;
        } else if (key.equals("deezer")) {
            TrackReporter.getInstance().reportUserBrowseSafe("Deezer");
            final boolean isOk = isServiceSupported(28);
            if (isOk) {
                openDeezer(pos, menuItem);
            } else {
                showFirmwareOutdated();
            }
            return;
        } else if (key.equals("deezer2")) {
            TrackReporter.getInstance().reportUserBrowseSafe("Deezer");
            openDeezer2(pos, menuItem);
            return;
        } else if (key.equals("kkbox")) {
            TrackReporter.getInstance().reportUserBrowseSafe("KKBOX");
            openKkbox(pos, menuItem);
            return;
        } else if (key.equals("plex")) {
            TrackReporter.getInstance().reportUserBrowseSafe("Plex");
            openPlex(pos, menuItem);
            return;
        } else if (key.equals("Veltabex")) {
            TrackReporter.getInstance().reportUserBrowseSafe("Veltabex");
            final boolean isOK = isServiceSupported(27);
            if (isOK) {
                openVeltabex(pos, menuItem);
            } else {
                showFirmwareOutdated();
            }
            return;
        } else if (key.equals("help")) {
            nextFragment = null;
            startActivity(new Intent(getHostActivity(), HelpMainActivity.class));
        } else if (key.equals("Settings")) {
            Intent i = new Intent(getActivity(), LocalSettingActivity.class);
            startActivity(i);
            return;
        } else if (key.equals("IOTAccount")) {
            // The account screen receives the current device. In setting mode it opens IOT
            // SETTING; otherwise it opens SIGN IN when no email is stored and SWITCH ACCOUNT when
            // one is.
            Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
            intent.putExtra("IOT_FROM_LOCAL_SETTING", true);
            intent.putExtra("IOT_CURRENT_DEVICE", WAApplication.instance.currentDevice);
            if (AppConfig.useIotSettingMode) {
                intent.putExtra("FRAGMENT_TAG", "IOT SETTING");
            } else {
                String email = IOTLocalPreference.Companion.getEmail();
                if (StringUtils.isBlank(email)) {
                    //Sign in to an account.
                    intent.putExtra("FRAGMENT_TAG", "SIGN IN");
                } else {
                    //Switch to a different account.
                    intent.putExtra("FRAGMENT_TAG", "SWITCH ACCOUNT");
                }
            }
            startActivity(intent);
        } else if (key.equals("SourceControl")) {
        } else if (key.equals("Prime")) {
            TrackReporter.getInstance().reportUserBrowseSafe("AmazonMusic");

            openAmazonMusic(pos, menuItem);
        } else if (key.equals("preset")) {
            TrackReporter.getInstance().reportUserBrowseSafe("Preset");
            openPresets();
        } else if (key.equals("recently")) {
            // Opens the recently played page through openFavorites, without touching the highlight
            // or the activity back stack.
            TrackReporter.getInstance().reportUserBrowseSafe("RecentlyPlayed");
            this.openFavorites("Recently played");
        } else if (key.equals("homeshareMusic")) {
            TrackReporter.getInstance().reportUserBrowseSafe("UPnPServer");
            nextFragment = HomeMusicClient.createFragment(true);
        } else if (key.equals("usbMediaLibrary")) {
            TrackReporter.getInstance().reportUserBrowseSafe("USB");
            nextFragment = NasHomeFragment.createFragment(DlnaDeviceUtils.getCurrentDevice());
        } else if (key.equals("OpenStream")) {
            TrackReporter.getInstance().reportUserBrowseSafe("OpenStream");
            nextFragment = new FragOpenNetWorkStream();
        } else if (key.equals("ChromeCast")) {
            openChromecast();
        }

        // The row is highlighted and the stacks are cleared before the new page is placed. No
        // branch sets both fragments, so only one of the two placements below runs.
        if (nextTabsFragment != null || nextFragment != null) {
            setSelectedIndex(pos);

            getMainHandler().postDelayed(pagerRunnable, 0);

            FragmentNavigator.noOp();
            FragmentNavigator.clearBackStack(this.getActivity());
            FragmentNavigator.showMenu(this.getActivity());
            resetPager();

            if (nextFragment != null) {
                FragmentNavigator.replaceFragment(this.getParentFragment(), nextFragment, true);
                this.setContentVisible(false);
            } else {
                // The tabs page is placed only when the host has a vfrag view, but content is
                // shown in either case.
                if (getHostActivity() != null && getHostActivity().findViewById(R.id.vfrag) != null) {
                    FragmentNavigator.replaceFragmentWithAnim(getHostActivity(), R.id.vfrag, nextTabsFragment, false, false);
                }
                this.setContentVisible(true);
            }
            if (!key.equals("JalsaLin")
                    && !key.equals("Rhapsody")
                    && !key.equals("Amazon")) {
                key.equals("SourceControl");
            }
        } else {
            // Otherwise try to select the source on the device.
            DeviceItem device = WAApplication.instance.currentDevice;
            // With no selected device the key is dropped. Otherwise it is treated as an input
            // source name.
            boolean empty = device == null;
            if (empty) {
                return;
            }
            Logger2.logInfo("MUZO-UI", "click mode: " + key);
            onPlayModeClick(key);
        }
    }

    /**
     * Open the EvnoNex skill store page after querying the login state.
     */
    private void openEvnonexSkills(int pos) {
        // Unlike EvnonexLoginCallback, which shows the ready-info page, this callback opens the
        // skill web view. Both queries pass the same ALEXA argument.
        showLoadingView();
        EvnonexAccount.LoginCallback callback = new EvnonexAccount.LoginCallback() {
            @Override
            public void onLoginSuccess(EvnonexLoginInfo info) {
                dismissLoadingView();
                getMainHandler().post(() -> openSkillWebView(info, pos));
            }

            private void openSkillWebView(EvnonexLoginInfo info, int pos) {
                FragEvnonexSkillWebView fragment = new FragEvnonexSkillWebView();
                EvnonexDataInfo dataInfo = new EvnonexDataInfo(0);
                dataInfo.deviceItem = WAApplication.instance.currentDevice;
                dataInfo.frameId = R.id.vfrag;
                fragment.setDataInfo(dataInfo);
                // Only a msg exactly equal to login marks the page as logged in. Any other value
                // opens it logged out.
                boolean hasLogin = info.msg.equals("login");
                fragment.setLoginStatus(hasLogin);

                setSelectedIndex(pos);
                getMainHandler().postDelayed(pagerRunnable, 0);
                resetPager();
                FragMenuContentCT.setHeaderVisible(false);
                // The selection and the stack reset still take effect when vfrag is missing; only
                // the page placement and the content switch are skipped.
                if (getHostActivity() != null && getHostActivity().findViewById(R.id.vfrag) != null) {
                    FragmentNavigator.replaceFragmentWithAnim(getHostActivity(), R.id.vfrag, fragment, false, false);
                    setContentVisible(true);
                }
            }

            @Override
            public void onLoginFailed(int state, Exception error) {
                dismissLoadingView();
                WAApplication.instance.showDialogTip(FragMenuContentLT.this.getActivity(), true, ResourceUtils.getString("evnonex_Fail"));
            }
        };
        EvnonexAccount.getUserInfo(WAApplication.instance.currentDevice, "ALEXA", callback);
    }

    /**
     * Open TuneIn when location permissions are granted, else request them.
     */
    private void openTuneInWithLocation(int pos) {
        // The row is highlighted before the permission check, so it stays selected while the
        // permission dialog is showing.
        setSelectedIndex(pos);
        boolean coarseLocationAllowed = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // The fine-location permission is checked only when coarse location is already granted.
        boolean fineLocationAllowed = coarseLocationAllowed && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (coarseLocationAllowed && fineLocationAllowed) {
            Logger2.logInfo("Location", "FragMenuContentLT:requestLocationPermison: authorized");
            openTuneIn();
        } else {
            Logger2.logInfo("Location", "FragMenuContentLT:requestLocationPermison: notDetermined");
            // Request code 1 links this request to onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes only from openTuneInWithLocation, so the result leads on to openTuneIn.
        if (requestCode == 1) {
            openTuneIn();
        }
    }

    /**
     * Open the recently played page or a favorites page of the given kind.
     */
    private void openFavorites(String favType) {
        // pagerRunnable is posted first and content is hidden before any page is placed. The
        // activity back stack is not cleared here, only resetPager runs.
        getMainHandler().postDelayed(pagerRunnable, 0);

        Fragment nextFragment = null;
        int category;
        this.setContentVisible(false);

        FragmentNavigator.noOp();
        resetPager();

        // Recently played goes into the parent's container. Every other kind builds
        // FragFavoriteMix and places it in this fragment's container.
        if ("Recently played".equals(favType)) {
            FragRecentlyPlayed frag = new FragRecentlyPlayed();
            FragmentNavigator.replaceFragment(this.getParentFragment(), frag, true);
            nextFragment = null;
        } else {
            // The category starts at 0 and is then set by kind: Liked songs 5, Playlists 1, Albums
            // 2, Artists 3, Station 4. An unknown kind keeps 0 and sets no source id.
            nextFragment = new FragFavoriteMix();
            category = 0;
            if ("Liked songs".equals(favType)) {
                ((FragFavoriteMix) nextFragment).setSourceId(ResourceUtils.getString("NewFavorite_Liked_Songs"));
                category = 5;
            } else if ("Playlists".equals(favType)) {
                ((FragFavoriteMix) nextFragment).setSourceId(ResourceUtils.getString("NewFavorite_Playlists"));
                category = 1;
            } else if ("Station".equals(favType)) {
                ((FragFavoriteMix) nextFragment).setSourceId(ResourceUtils.getString("NewFavorite_Stations"));
                category = 4;
            } else if ("Albums".equals(favType)) {
                ((FragFavoriteMix) nextFragment).setSourceId(ResourceUtils.getString("search_Albums"));
                category = 2;
            } else if ("Artists".equals(favType)) {
                ((FragFavoriteMix) nextFragment).setSourceId(ResourceUtils.getString("search_Artists"));
                category = 3;
            }

            ((FragFavoriteMix) nextFragment).setSourceType(category);
            FragmentNavigator.replaceFragment(this, nextFragment, true);
        }
    }

    private void openZentaliaSpotify(int pos) {
        // Resets SpotifyService first. With a token present the home page opens at once; otherwise
        // the login flow launches and the loading view stays up until it returns.
        SpotifyService.INSTANCE.reset();
        String accessToken = SpotifyAuth.getAccessToken();
        if (accessToken != null) {
            openSpotifyDelayed(pos);
        } else {
            showLoadingView();
            SpotifyLoginActivity.launchLogin(() -> onSpotifyLoggedIn(pos));
        }
    }

    /**
     * Checks the token again, so a login that ends without one closes the loading view and opens
     * nothing.
     */
    private void onSpotifyLoggedIn(int pos) {
        dismissLoadingView();
        String accessToken = SpotifyAuth.getAccessToken();
        if (accessToken != null) {
            openSpotifyDelayed(pos);
        }
    }

    /**
     * Open a library page from the menu's library entries.
     */
    private void onSlideItemClick(MenuSlideItem menuItem) {
        // Library rows share three keys with onMenuItemSelected, but they never change the
        // highlight and never fall back to switching sources.
        if (menuItem == null) {
            return;
        }

        Fragment nextFragment = null;
        String key = menuItem.type;
        if (key.equals("favorite")) {
            nextFragment = new FragMenuContentFavorite();
        } else if (key.equals("music")) {
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem == null) {
                return;
            }

            DeviceService deviceHelper = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid);
            if (deviceHelper != null) {
                SocketThread st = deviceHelper.getSocketThread();
                if (st != null) {
                    st.send("MCU+USB+GET&MCU+MMC+GET&");
                }
            }

            nextFragment = MyMusicHomeFragment.getFragment();
        } else if (key.equals("homeshareMusic")) {
            TrackReporter.getInstance().reportUserBrowseSafe("UPnPServer");
            nextFragment = HomeMusicClient.createFragment(true);
        }

        if (nextFragment != null) {
            getMainHandler().postDelayed(pagerRunnable, 0);

            FragmentNavigator.noOp();
            FragmentNavigator.clearBackStack(this.getActivity());
            FragmentNavigator.showMenu(this.getActivity());
            resetPager();
            FragmentNavigator.replaceFragment(this.getParentFragment(), nextFragment, true);
            this.setContentVisible(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Launch ElmeTec and open the service page.
     */
    private void openElmeTec(int pos, MenuSlideItem menuItem) {
        // onSuccess opens the main page and onProgress opens the login page. onFailure only closes
        // the loading view.
        showLoadingView();
        ElmeTecService.INSTANCE.loadStreamInfo(WAApplication.instance.currentDevice, false, new StringCallback() {
            @Override
            public void onSuccess(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), false);
            }

            @Override
            public void onProgress(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), true);
            }

            @Override
            public void onFailure(Exception e) {
                dismissLoadingView();
            }
        });
    }

    /**
     * Open the QQFM main page.
     */
    private void openQqFm() {
        // Goes into the parent's container with content hidden. The caller has already set the
        // highlight.
        resetPager();
        getMainHandler().postDelayed(pagerRunnable, 0);

        FragmentNavigator.noOp();
        FragmentNavigator.clearBackStack(this.getActivity());
        FragmentNavigator.showMenu(this.getActivity());
        resetPager();

        Fragment nextFragment = new FragQQFMMain();
        FragmentNavigator.replaceFragment(this.getParentFragment(), nextFragment, true);
        this.setContentVisible(false);
    }

    /**
     * Open the Ximalaya pages through the activity router.
     */
    private void openXimalaya(int pos) {
        // On Muzo2 the content frame is shown before the router runs. On success, the router
        // launches on the main handler after a further resetPager. On failure, the stack trace is
        // printed and the loading view closed.
        setSelectedIndex(pos);
        getMainHandler().postDelayed(pagerRunnable, 0);
        FragmentNavigator.clearBackStack(this.getActivity());
        FragmentNavigator.showMenu(this.getActivity());
        resetPager();
        if (AppConfig.isMuzo2) {
            this.setContentVisible(true);
            FragmentNavigator.noOp();
        }
        showLoadingView();
        ActivityRouter.getInstance().launchWithCallback(getActivity(), new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                FragMenuContentLT.this.dismissLoadingView();
            }

            @Override
            public void onSuccess(Object result) {
                FragMenuContentLT.this.dismissLoadingView();
                FragMenuContentLT.this.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        FragMenuContentLT.this.resetPager();
                        ActivityRouter.getInstance().launch(FragMenuContentLT.this.getActivity());
                        FragMenuContentCT.setHeaderVisible(false);
                    }
                });
            }
        });
    }

    /**
     * Query the Deezer account and open the Deezer page.
     */
    private void openDeezer(int pos, MenuSlideItem menuItem) {
        showLoadingView();
        // A msg of Auto_Define saves the user through AccountManager and opens the main page. Any
        // other msg opens the login page.
        DeezerAuth.getInstance().getUserInfo("Deezer", new DeezerAuth.DeezerAuthCallback() {
            @Override
            public void onSuccess(DeezerUserInfoItem data) {
                LogUtils.info("MUZO-UI", "Deezer getUserInfo result = " + JsonUtils.toJson(data));
                String msg = data.msg;
                if ("Auto_Define".equals(msg)) {
                    dismissLoadingView();
                    AccountManager.getInstance().saveUser(data);
                    openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), false);
                } else {
                    dismissLoadingView();
                    openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), true);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Logger2.logInfo("MUZO-UI", "RHAPSODY \u4ece\u76d2\u5b50\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25\uff01\uff01\uff01");
                dismissLoadingView();
                // A failed Deezer query shows the torraria_Fail dialog.
                WAApplication.instance.showDialogTip(FragMenuContentLT.this.getActivity(), true, ResourceUtils.getString("torraria_Fail"));
            }
        });
    }

    private void openDeezer2(int pos, MenuSlideItem menuItem) {
        // Uses DeezerHelper and a StringCallback instead of DeezerAuth. No user is saved, and a
        // failure only closes the loading view.
        showLoadingView();
        DeezerHelper.INSTANCE.fetchUserInfo(WAApplication.instance.currentDevice, new StringCallback() {
            @Override
            public void onSuccess(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), false);
            }

            @Override
            public void onProgress(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), true);
            }

            @Override
            public void onFailure(Exception e) {
                dismissLoadingView();
            }
        });
    }

    /**
     * Query the Pandora login state and open the Pandora page.
     */
    private void openPandora(int pos, MenuSlideItem menuItem) {
        showLoadingView();
        PandoraHelper.INSTANCE.fetchUserInfo(WAApplication.instance.currentDevice, new StringCallback() {
            @Override
            public void onSuccess(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), false);
            }

            @Override
            public void onProgress(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), true);
            }

            @Override
            public void onFailure(Exception e) {
                dismissLoadingView();
            }
        });
    }

    /**
     * Query the Pandora2 login state and open the Pandora2 page.
     */
    private void openPandora2(int pos, MenuSlideItem menuItem) {
        showLoadingView();
        Pandora2Helper.INSTANCE.fetchUserInfo(WAApplication.instance.currentDevice, new StringCallback() {
            @Override
            public void onSuccess(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), false);
            }

            @Override
            public void onProgress(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), true);
            }

            @Override
            public void onFailure(Exception e) {
                dismissLoadingView();
            }
        });
    }

    /*
     * Fill the menu list for the Muzo2 layout, or request the sources when none are known yet.
     */
    public void setupMenuList() {
        if (menuItems == null || menuItems.isEmpty()) {
            MenuSlideModel.getInstance().refreshMusicSources(false);
            return;
        }

        // onCreateView calls this only under isMuzo2, the same condition under which initView
        // looks up sourceFrame.
        sourceFrame.setVisibility(View.GONE);
        com.zentalia.baseui.FragmentNavigator.popAllBackStack(getParentFragment());

        menuList.setVisibility(View.VISIBLE);
        // The list gets a new vertical LinearLayoutManager, which replaces the one set in
        // initView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppContext.context);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        new GridLayoutManager(AppContext.context, 1).setOrientation(GridLayoutManager.HORIZONTAL);
        menuList.setLayoutManager(layoutManager);

        menuAdapter.setItems(menuItems);
        menuList.setAdapter(recyclerAdapter);
        // These listeners mirror initMenuBarWithAdapter, but without the manage listener or preset
        // queue loading, and the back stack is popped here unconditionally.
        menuAdapter.setItemClickListener(new MenuSlideAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos, final MenuSlideItem menuItem) {
                clickPending = true;
                onMenuItemSelected(pos, menuItem);
            }
        });

        menuAdapter.setSourceClickListener(new MenuSlideAdapter.SourceClickListener() {
            @Override
            public void onSourceClick(String source) {
                onPlayModeClick(source);
            }
        });

        // Puts back a highlight that was kept from before the view was recreated.
        if (selectedIndex != -1) {
            menuAdapter.setSelectedPosition(selectedIndex);
            recyclerAdapter.notifyDataSetChanged();
        }

        menuAdapter.setOptionalListener(new MenuSlideAdapter.OptionalListener() {
        });
       menuAdapter.setLibraryItemClickListener(menuItem -> onSlideItemClick(menuItem));
    }

    /**
     * Show the source frame instead of the menu list, or the other way round.
     */
    final void setContentVisible(final boolean visible) {
        // Only the Muzo2 layout has the source frame, so other layouts ignore this call. The
        // switch is posted, so it runs after the caller's own fragment transaction has been
        // issued.
        if(AppConfig.isMuzo2){
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (visible == false) {
                        // Until some row has been tapped, hiding the frame leaves the status bar
                        // color as it is. initMenuBarWithAdapter hides the frame before any tap.
                        if (itemClicked) {
                            StatusBarUtils.setStatusBarColor(getHostActivity(), false, -1);
                        }

                        if(menuList != null){
                            menuList.setVisibility(View.VISIBLE);
                        }


                        if(sourceFrame != null){
                            sourceFrame.setVisibility(View.GONE);
                        }
                    } else {
                        StatusBarUtils.setStatusBarColor(getHostActivity(), true, ThemeColors.headerBackgroundColor);

                        if(menuList != null){
                            menuList.setVisibility(View.GONE);
                        }

                        if(sourceFrame != null){
                            sourceFrame.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Query the Veltabex login state and open the Veltabex page.
     */
    private void openVeltabex(int pos, MenuSlideItem menuItem) {
        // onSuccess opens the main page. onProgress takes the login route, which openServiceByName
        // splits further using isDefaultVersion14Supported.
        showLoadingView();
        VeltabexHelper.INSTANCE.getUserInfo(WAApplication.instance.currentDevice, new StringCallback() {
            @Override
            public void onSuccess(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), false);
            }

            @Override
            public void onProgress(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), true);
            }

            @Override
            public void onFailure(Exception e) {
                // A Veltabex failure shows a short failure toast before the loading view is hidden.
                ToastUtils2.show(AppContext.context, ResourceUtils.getString("content_Fail"));
                dismissLoadingView();
            }
        });
    }

    private void openKkbox(int pos, MenuSlideItem menuItem) {
    }

    /**
     * Query the Plex login state and open the Plex page.
     */
    private void openPlex(int pos, MenuSlideItem menuItem) {
        // onSuccess opens the main page and onProgress the login route.
        showLoadingView();
        LPMSPlexManager.INSTANCE.fetchUserInfo(WAApplication.instance.currentDevice, new StringCallback() {
            @Override
            public void onSuccess(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), false);
            }

            @Override
            public void onProgress(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), true);
            }

            @Override
            public void onFailure(Exception e) {
                // Unlike the other services, a failed Plex query still opens the login route.
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), true);
            }
        });
    }

    /**
     * Query the Amazon Music login state and open the Amazon Music page.
     */
    private void openAmazonMusic(int pos, MenuSlideItem menuItem) {
        showLoadingView();
        AmazonMusicHelper.INSTANCE.fetchUserInfo(WAApplication.instance.currentDevice, new StringCallback() {
            @Override
            public void onSuccess(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), false);
            }

            @Override
            public void onProgress(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), true);
            }

            @Override
            public void onFailure(Exception e) {
                dismissLoadingView();
            }
        });
    }

    /**
     * Query the Alexa account state for the current device, unless its access PIN is not checked yet.
     */
    private void openAmazonAlexa(MenuSlideItem menuItem, int pos) {
        // With access PINs required, a device whose PIN is not yet checked only shows the PIN
        // message. With no device, the check is skipped and the query is sent with a null device.
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (AppConfig.requireAccessPin && deviceItem != null) {
            if (deviceItem.checkAccessPin == false) {
                ToastUtils.showLong(AccessPinMessages.pinRequiredMessage);
                return;
            }
        }
        // AlexaLoginCallback keeps this fragment and the row, so the result can highlight the row
        // once it arrives.
        showLoadingView();
        AlexaAccountService.fetchUserInfo(WAApplication.instance.currentDevice, new AlexaLoginCallback(FragMenuContentLT.this, pos));
    }

    private void refreshUsbTfStatus(boolean usb, boolean tf) {

        // After 1000 ms, a device still in USB mode gets a fixed USB tfResult string unless the
        // switch was to USB, and the same applies to the card. For example, switching to udisk
        // passes (true, false), so only a device with tfMode set gets AXX+MMC+FFF.
        // notifyLocMusicBars runs in every case.
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceItem deviceItem = WAApplication.instance.currentDevice;
                if (deviceItem != null) {
                    if (deviceItem.usbMode && !usb) {
                        deviceItem.tfResult = "AXX+USB+FFF";
                    }
                    if (deviceItem.tfMode && !tf) {
                        deviceItem.tfResult = "AXX+MMC+FFF";
                    }
                }
                MenuSlideModel.getInstance().notifyLocMusicBars();
            }
        }, 1000);
    }

    private void openTuneIn() {
        showLoadingView();
        // Only onSuccess opens a page. onProgress and onFailure just close the loading view, so
        // TuneIn has no login route here.
        TuneInHelper.INSTANCE.fetchUserInfo(WAApplication.instance.currentDevice, new StringCallback() {
            @Override
            public void onSuccess(String value) {
                dismissLoadingView();
                getMainHandler().post(() -> openTuneInIndex());
            }

            private void openTuneInIndex() {
                getMainHandler().postDelayed(pagerRunnable, 0);

                FragmentNavigator.noOp();
                FragmentNavigator.clearBackStack(FragMenuContentLT.this.getActivity());
                FragmentNavigator.showMenu(FragMenuContentLT.this.getActivity());
                resetPager();
                setContentVisible(false);
                // FragTuneInIndex opens in place of this fragment.
                FragTuneInIndex.show(FragMenuContentLT.this);
                FragMenuContentCT.setHeaderVisible(false);
            }

            @Override
            public void onProgress(String value) {
                dismissLoadingView();
            }

            @Override
            public void onFailure(Exception e) {
                dismissLoadingView();
            }
        });
    }

    private void openJalsaLin(int PS, MenuSlideItem menuItem) {
        showLoadingView();

        // Both outcomes go through openServiceByName, which chooses NFragTabIndexPage for login
        // and NFragPrivateMainContent otherwise when the name is jalsaLin.
        JalsaLinHelper.INSTANCE.fetchUserInfo(WAApplication.instance.currentDevice, new StringCallback() {
            @Override
            public void onSuccess(String value) {
                dismissLoadingView();
                openServiceAfterLogin(PS, LocalMusicHelper.getServiceName(menuItem.Key), false);
            }

            @Override
            public void onProgress(String value) {
                dismissLoadingView();
                openServiceAfterLogin(PS, LocalMusicHelper.getServiceName(menuItem.Key), true);
            }

            @Override
            public void onFailure(Exception e) {
                dismissLoadingView();
                // An jalsaLin failure shows a dialog with the jalsalin_Fail text.
                WAApplication.instance.showDialogTip(FragMenuContentLT.this.getActivity(), true, ResourceUtils.getString("jalsalin_Fail"));
            }
        }, true);
    }

    private void openIxsaVex(int pos, MenuSlideItem menuItem) {
        showLoadingView();
        IxsaVexHelper.INSTANCE.fetchUserInfo(WAApplication.instance.currentDevice, false, new StringCallback() {
            @Override
            public void onSuccess(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), false);
            }

            @Override
            public void onProgress(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), true);
            }

            @Override
            public void onFailure(Exception e) {
                dismissLoadingView();

            }
        });
    }

    private void openSoundCloud(final int pos) {
        showLoadingView();
        // SoundCloud opens its pages itself instead of going through openServiceByName. onSuccess
        // places the index page and onProgress the login page, both in this fragment's container
        // after the usual stack reset.
        SoundCloudHelper.INSTANCE.fetchUserInfo(WAApplication.instance.currentDevice, false, new StringCallback() {
            @Override
            public void onSuccess(String value) {
                dismissLoadingView();
                getMainHandler().post(() -> openSoundCloudIndex(pos));
            }

            @Override
            public void onProgress(String value) {
                dismissLoadingView();
                getMainHandler().post(() -> openSoundCloudLogin(pos));
            }

            @Override
            public void onFailure(Exception e) {
                dismissLoadingView();

            }

            private void openSoundCloudIndex(int pos) {
                setSelectedIndex(pos);
                getMainHandler().postDelayed(pagerRunnable, 0);

                FragmentNavigator.noOp();
                FragmentNavigator.clearBackStack(FragMenuContentLT.this.getActivity());
                FragmentNavigator.showMenu(FragMenuContentLT.this.getActivity());
                resetPager();
                setContentVisible(false);
                FragmentNavigator.replaceFragment(FragMenuContentLT.this, new FragSoundCloudIndex(), true);
                FragMenuContentCT.setHeaderVisible(false);
            }

            private void openSoundCloudLogin(int pos) {
                setSelectedIndex(pos);
                getMainHandler().postDelayed(pagerRunnable, 0);

                FragmentNavigator.noOp();
                FragmentNavigator.clearBackStack(FragMenuContentLT.this.getActivity());
                FragmentNavigator.showMenu(FragMenuContentLT.this.getActivity());
                resetPager();
                setContentVisible(false);
                FragmentNavigator.replaceFragment(FragMenuContentLT.this, new FragSoundCloudLogin(), true);
                FragMenuContentCT.setHeaderVisible(false);
            }
        });
    }

    private void openInternetRadio(int pos) {
        // There is no account query. Posting runs the navigation after the current tap handler has
        // returned.
        getMainHandler().post(() -> openZentaliaRadio(pos));
    }


    private void openNewTidal(int pos, MenuSlideItem menuItem){
        showLoadingView();

        // The static callback keeps the fragment, the row and the item. onSuccess leads to
        // FragTidalIndex and onProgress to FragTidalLogin.
        TidalHelper.getUserInfo(WAApplication.instance.currentDevice, new TidalUserInfoCallback(FragMenuContentLT.this,pos, menuItem));
    }


    private void openRhapsody(int pos, String service, MenuSlideItem menuItem) {
        showLoadingView();
        // service is either Rhapsody or AldiLife and is sent to connectService. A failure shows
        // the dialog and opens no page.
        RhapsodyController.INSTANCE.connectService(WAApplication.instance.currentDevice, service, new StringCallback() {
            @Override
            public void onSuccess(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), false);
            }

            @Override
            public void onProgress(String value) {
                dismissLoadingView();
                openServiceAfterLogin(pos, LocalMusicHelper.getServiceName(menuItem.Key), true);
            }

            @Override
            public void onFailure(Exception e) {
                dismissLoadingView();
                // A failed connection shows a dialog with the torraria_Fail text; nothing opens.
                WAApplication.instance.showDialogTip(FragMenuContentLT.this.getActivity(), true, ResourceUtils.getString("torraria_Fail"));
            }
        });

    }


    private void openRadioParadise(final int pos) {
        // Like the internet radio entry, this has no account query, and the index opens on the
        // next turn of the main loop.
        getMainHandler().post(() -> showRadioParadiseIndex(pos));
    }

    /**
     * Launch the Zentalia radio index.
     */
    private void openZentaliaRadio(int pos) {
        setSelectedIndex(pos);
        getMainHandler().postDelayed(pagerRunnable, 0);

        FragmentNavigator.noOp();
        FragmentNavigator.clearBackStack(this.getActivity());
        FragmentNavigator.showMenu(this.getActivity());
        resetPager();
        this.setContentVisible(false);

        FragmentNavigator.replaceFragment(this, new FragZentaliaRadioIndex(), true);
        FragMenuContentCT.setHeaderVisible(false);
    }

    /**
     * Query the Douban state and open the channel page, or the login page when not logged in.
     */
    private void openDouban() {
        // The manager is created once. resetPager and pagerRunnable run before the query, and each
        // outcome resets the stacks again before placing a page.
        if (doubanManager == null) {
            doubanManager = new DoubanPlaylistManager();
        }

        resetPager();
        getMainHandler().postDelayed(pagerRunnable, 0);
        showLoadingView();
        doubanManager.fetchTotal(WAApplication.instance.currentDevice, new DeviceService.BrowseTotalCallback() {
            @Override
            public void onFailure(Throwable t) {
                // A failed query still resets the stacks right away, on the callback's thread.
                FragmentNavigator.noOp();
                FragmentNavigator.clearBackStack(FragMenuContentLT.this.getActivity());
                FragmentNavigator.showMenu(FragMenuContentLT.this.getActivity());
                FragMenuContentLT.this.resetPager();
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The stored Douban credentials are cleared inside the posted runnable,
                        // before the activity check, so they are cleared even when no page opens.
                        DoubanPrefs.clearCredentials();

                        Fragment nextFragment = new FragTabDoubanLogin();
                        if(getActivity() == null){
                            return;
                        }
                        FragmentNavigator.replaceFragmentWithAnim(FragMenuContentLT.this.getActivity(), R.id.vfrag, nextFragment, false, false);
                        FragMenuContentLT.this.setContentVisible(true);
                    }
                });

                // The loading view closes right after the post, so it can disappear before the
                // page is placed.
                dismissLoadingView();
            }

            @Override
            public void onTotal(SourceItemDouban item) {

                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Fragment nextFragment;

                        FragmentNavigator.noOp();
                        FragmentNavigator.clearBackStack(FragMenuContentLT.this.getActivity());
                        FragmentNavigator.showMenu(FragMenuContentLT.this.getActivity());
                        resetPager();

                        // isLoginOK chooses the channel page, which receives the fetched item, or
                        // the login page. Both go into vfrag with content shown.
                        if (item.isLoginOK()) {

                            nextFragment = new FragTabDoubanAppChls();
                            ((FragTabDoubanAppChls) nextFragment).setSourceItem(item);
                            FragmentNavigator.replaceFragmentWithAnim(FragMenuContentLT.this.getHostActivity(), R.id.vfrag, nextFragment, false, false);
                            FragMenuContentLT.this.setContentVisible(true);
                        } else {
                            nextFragment = new FragTabDoubanLogin();
                            if(getActivity() == null){
                                return;
                            }
                            FragmentNavigator.replaceFragmentWithAnim(FragMenuContentLT.this.getActivity(), R.id.vfrag, nextFragment, false, false);
                            FragMenuContentLT.this.setContentVisible(true);
                        }
                    }
                });

                dismissLoadingView();
            }
        });

    }


    private void showRadioParadiseIndex(int pos) {
        setSelectedIndex(pos);
        getMainHandler().postDelayed(pagerRunnable, 0);

        FragmentNavigator.noOp();
        FragmentNavigator.clearBackStack(this.getActivity());
        FragmentNavigator.showMenu(this.getActivity());
        resetPager();
        this.setContentVisible(false);

        FragmentNavigator.replaceFragment(this, new FragRadioParadiseIndex(), true);
        FragMenuContentCT.setHeaderVisible(false);
    }


    private void openSpotifyInstructions(final int pos) {
        // Returns when detached. Otherwise it highlights the row and opens the
        // spotify_instructions page in ContainerActivity.
        if (this.getActivity() == null) {
            return;
        }
        setSelectedIndex(pos);
        Intent i = new Intent(getHostActivity(), ContainerActivity.class);
        i.putExtra("FRAGMENT_TAG", "spotify_instructions");
        this.startActivity(i);
    }

    private void openRoonApp(final int pos) {
        if (this.getActivity() == null) {
            return;
        }

        setSelectedIndex(pos);
        // Opens the installed Roon app if there is one; otherwise it opens its store listing
        // through ACTION_VIEW.
        Intent intent = WAApplication.instance.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.roon.mobile");
        if (intent != null) {
            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.roon.mobile")));
        }
    }


    private void openSpotifyDelayed(final int pos) {
        getMainHandler().post(() -> openSpotifyHome(pos));
    }

    /**
     * Notify the adapter on the main thread when it is present.
     */
    private static void notifyAdapterLater(PresetAdapter2 adapter) {
        // Static, so unlike notifyAdapterIfAlive it does not check whether the fragment is still
        // attached.
        if (adapter != null) {
            ThreadUtils2.runOnUi(() -> notifyAdapter(adapter));
        }
    }

    /**
     * Refresh the list, ignoring failures.
     */
    private void refreshAdapter() {
        // An exception from notifyDataSetChanged, such as the IllegalStateException RecyclerView
        // throws while computing a layout, is printed instead of propagated.
        if (recyclerAdapter != null) {
            try {
                recyclerAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Find the menu item whose key matches the provided value.
     */
    private MenuSlideItem findItemByKey(int pos) {
        // Compares the pos argument with each item's Key, not with its row. The first match wins,
        // and null means no match. For example, a key of 7 returns the row whose Key is 7,
        // wherever that row sits in the list.
        List menuList = menuAdapter.getItems();
        for (int i = 0; i < menuList.size(); i++) {
            MenuSlideItem item = (MenuSlideItem) menuList.get(i);
            if (((MenuSlideItem) menuList.get(i)).Key == pos) {
                return item;
            }
        }

        return null;
    }

    @Override
    public void refreshUI(LPMSNotification notification) {
        if (notification == null) return;

        // Types 7 and 12 rebind the list on the UI thread. Types 10 and 11 reload the preset
        // mapping and queue under the same flags as initMenuBarWithAdapter. Every other type, and
        // a null notification, has no effect.
        if (notification.getType() == 7
            || notification.getType() == 12) {
            ThreadUtils2.runOnUi(() -> refreshAdapter());
        } else if (notification.getType() == 11
                || notification.getType() == 10) {
            if(AppConfig.showPresetQueue && !AppConfig.useBannerLayout){
                if (playQueueAdapter != null) {
                    playQueueAdapter.loadPresetKeyMapping();
                    playQueueAdapter.loadCurrentQueue(adapterRef -> notifyAdapterOnMain(adapterRef));
                }
            }
        }
    }

    /**
     * Static counterpart of notifyAdapterIfAlive, with no check on the fragment's activity.
     */
    private static void notifyAdapterOnMain(PresetAdapter2 adapter) {
        if (adapter != null) {
            ThreadUtils2.runOnUi(() -> adapter.notifyDataSetChanged());
        }
    }

    /**
     * Each outcome closes the loading view first. A profile opens FragAlexaSplash directly on the
     * callback's thread, while the ready and logout outcomes post runnables to the main handler.
     * Errors show the alexa_Fail dialog.
     */
    static class AlexaLoginCallback implements AlexaAccountCallback {
        final FragMenuContentLT menu;
        final int index;

        AlexaLoginCallback(FragMenuContentLT fragMenuContentLT, int index) {
            this.menu = fragMenuContentLT;
            this.index = index;
        }

        @Override
        public void onProfileLoaded(AlexaProfileInfo alexaProfileInfo) {
            this.menu.dismissLoadingView();
            // A null profile leaves the menu unchanged after the loading view closes.
            if (alexaProfileInfo == null) {
                return;
            }
            FragAlexaSplash fragAlexaSplash = new FragAlexaSplash();
            DataInfo dataInfo = new DataInfo();
            dataInfo.deviceItem = WAApplication.instance.currentDevice;
            dataInfo.frameId = R.id.vfrag;
            fragAlexaSplash.setDataInfo(dataInfo);
            fragAlexaSplash.setProfileInfo(alexaProfileInfo);
            this.menu.setSelectedIndex(this.index);
            this.menu.getMainHandler().postDelayed(this.menu.pagerRunnable, 0L);
            this.menu.resetPager();
            FragMenuContentCT.setHeaderVisible(false);
            // The selection, pagerRunnable and stack reset have already run, so a missing host or
            // vfrag skips only the page placement and the content switch.
            if (this.menu.getHostActivity() == null || this.menu.getHostActivity().findViewById(R.id.vfrag) == null) {
                return;
            }
            FragmentNavigator.replaceFragmentWithAnim(this.menu.getHostActivity(), R.id.vfrag, fragAlexaSplash, false, false);
            this.menu.setContentVisible(true);
        }

        @Override
        public void onReady() {
            this.menu.dismissLoadingView();
            // The same selection and navigation sequence as for a profile runs, but it is posted
            // to the main handler and shows the ready-info page.
            this.menu.getMainHandler().post(new AlexaLoginCallback.AlexaReadyRunnable(this));
        }

        @Override
        public void onLogout() {
            this.menu.dismissLoadingView();
            this.menu.getMainHandler().post(new AlexaLoginCallback.AlexaLogoutRunnable(this));
        }

        @Override
        public void onError(Exception exc) {
            this.menu.dismissLoadingView();
            WAApplication.instance.showDialogTip(this.menu.getActivity(), true, ResourceUtils.getString("alexa_Fail"));
        }

        /**
         * Shows the logout page for the current device. When the host or vfrag is missing, it
         * stops after the stack reset.
         */
        static class AlexaLogoutRunnable implements Runnable {
            final AlexaLoginCallback this$1;

            AlexaLogoutRunnable(AlexaLoginCallback alexaLoginCallback) {
                this.this$1 = alexaLoginCallback;
            }

            @Override
            public void run() {
                FragAmazonLogout fragAmazonLogout = new FragAmazonLogout();
                DataInfo dataInfo = new DataInfo();
                dataInfo.deviceItem = WAApplication.instance.currentDevice;
                dataInfo.frameId = R.id.vfrag;
                fragAmazonLogout.setDataInfo(dataInfo);
                this.this$1.menu.setSelectedIndex(this.this$1.index);
                this.this$1.menu.getMainHandler().postDelayed(this.this$1.menu.pagerRunnable, 0L);
                this.this$1.menu.resetPager();
                FragMenuContentCT.setHeaderVisible(false);
                if (this.this$1.menu.getHostActivity() == null || this.this$1.menu.getHostActivity().findViewById(R.id.vfrag) == null) {
                    return;
                }
                FragmentNavigator.replaceFragmentWithAnim(this.this$1.menu.getHostActivity(), R.id.vfrag, fragAmazonLogout, false, false);
                this.this$1.menu.setContentVisible(true);
            }
        }

        /**
         * Shows the ready-info page for the current device, using the same guard as the logout
         * runnable.
         */
        static class AlexaReadyRunnable implements Runnable {
            final AlexaLoginCallback this$1;

            AlexaReadyRunnable(AlexaLoginCallback alexaLoginCallback) {
                this.this$1 = alexaLoginCallback;
            }

            @Override
            public void run() {
                FragAmazonAlexaReadyInfo fragAmazonAlexaReadyInfo = new FragAmazonAlexaReadyInfo();
                DataInfo dataInfo = new DataInfo();
                dataInfo.deviceItem = WAApplication.instance.currentDevice;
                dataInfo.frameId = R.id.vfrag;
                fragAmazonAlexaReadyInfo.setDataInfo(dataInfo);
                this.this$1.menu.setSelectedIndex(this.this$1.index);
                this.this$1.menu.getMainHandler().postDelayed(this.this$1.menu.pagerRunnable, 0L);
                this.this$1.menu.resetPager();
                FragMenuContentCT.setHeaderVisible(false);
                if (this.this$1.menu.getHostActivity() == null || this.this$1.menu.getHostActivity().findViewById(R.id.vfrag) == null) {
                    return;
                }
                FragmentNavigator.replaceFragmentWithAnim(this.this$1.menu.getHostActivity(), R.id.vfrag, fragAmazonAlexaReadyInfo, false, false);
                this.this$1.menu.setContentVisible(true);
            }
        }
    }

    /**
     * Evnonex login callback for one menu row. index is the row that gets selected once login succeeds.
     */
    static class EvnonexLoginCallback implements EvnonexAccount.LoginCallback {
        final FragMenuContentLT menu;
        final int index;

        EvnonexLoginCallback(FragMenuContentLT fragMenuContentLT, int index) {
            this.menu = fragMenuContentLT;
            this.index = index;
        }

        @Override
        public void onLoginSuccess(EvnonexLoginInfo evnonexLoginInfo) {
            this.menu.dismissLoadingView();
            // The login info is passed into the runnable, which reads its msg once it runs on the
            // main handler.
            this.menu.getMainHandler().post(new EvnonexLoginCallback.EvnonexReadyRunnable(this, evnonexLoginInfo));
        }

        @Override
        public void onLoginFailed(int i, Exception exc) {
            // Any failure shows the same evnonex_Fail dialog, whatever state value is passed.
            this.menu.dismissLoadingView();
            WAApplication.instance.showDialogTip(this.menu.getActivity(), true, ResourceUtils.getString("evnonex_Fail"));
        }

        /**
         * Runs on the menu's main handler, posted by the Evnonex login callback. It shows the ready-info
         * page for the current device in the vfrag container.
         */
        static class EvnonexReadyRunnable implements Runnable {
            final EvnonexLoginCallback this$1;
            final EvnonexLoginInfo val$loginInfo;

            EvnonexReadyRunnable(EvnonexLoginCallback evnonexLoginCallback, EvnonexLoginInfo evnonexLoginInfo) {
                this.this$1 = evnonexLoginCallback;
                this.val$loginInfo = evnonexLoginInfo;
            }

            @Override
            public void run() {
                FragEvnonexReadyInfo fragEvnonexReadyInfo = new FragEvnonexReadyInfo();
                EvnonexDataInfo evnonexDataInfo = new EvnonexDataInfo(0);
                evnonexDataInfo.deviceItem = WAApplication.instance.currentDevice;
                evnonexDataInfo.frameId = R.id.vfrag;
                fragEvnonexReadyInfo.setDataInfo(evnonexDataInfo);
                // The logged-in flag is set only when msg equals login exactly.
                fragEvnonexReadyInfo.setLoginStatus(this.val$loginInfo.msg.equals("login"));
                this.this$1.menu.setSelectedIndex(this.this$1.index);
                this.this$1.menu.getMainHandler().postDelayed(this.this$1.menu.pagerRunnable, 0L);
                this.this$1.menu.resetPager();
                FragMenuContentCT.setHeaderVisible(false);
                if (this.this$1.menu.getHostActivity() == null || this.this$1.menu.getHostActivity().findViewById(R.id.vfrag) == null) {
                    return;
                }
                FragmentNavigator.replaceFragmentWithAnim(this.this$1.menu.getHostActivity(), R.id.vfrag, fragEvnonexReadyInfo, false, false);
                this.this$1.menu.setContentVisible(true);
            }
        }
    }

    /**
     * Tidal account result for one row. onProgress posts the login runnable and onSuccess the
     * index runnable, while a failure logs the message and only closes the loading view.
     */
    static class TidalUserInfoCallback implements StringCallback {
        final FragMenuContentLT menu;
        final int index;
        final MenuSlideItem menuItem;

        TidalUserInfoCallback(FragMenuContentLT fragMenuContentLT, int index, MenuSlideItem menuSlideItem) {
            this.menu = fragMenuContentLT;
            this.index = index;
            this.menuItem = menuSlideItem;
        }

        @Override
        public void onProgress(String str) {
            this.menu.dismissLoadingView();
            this.menu.getMainHandler().post(new TidalUserInfoCallback.TidalLoginRunnable(this));
        }

        @Override
        public void onSuccess(String str) {
            this.menu.dismissLoadingView();
            this.menu.getMainHandler().post(new TidalUserInfoCallback.TidalIndexRunnable(this));
        }

        @Override
        public void onFailure(Exception exc) {
            // The exception's message is logged as well as printed. The user sees only the loading
            // view closing.
            exc.printStackTrace();
            Logger2.e("MUZO-UI", "get user info error = " + exc.getMessage());
            this.menu.dismissLoadingView();
        }

        /**
         * Both Tidal runnables perform the full stack reset, hide the content frame and place
         * their page through replaceFragment on the menu fragment itself; they differ only in the
         * page they place.
         */
        static class TidalIndexRunnable implements Runnable {
            final TidalUserInfoCallback this$1;

            TidalIndexRunnable(TidalUserInfoCallback tidalUserInfoCallback) {
                this.this$1 = tidalUserInfoCallback;
            }

            @Override
            public void run() {
                this.this$1.menu.setSelectedIndex(this.this$1.index);
                this.this$1.menu.getMainHandler().postDelayed(this.this$1.menu.pagerRunnable, 0L);
                FragmentNavigator.noOp();
                FragmentNavigator.clearBackStack(this.this$1.menu.getActivity());
                FragmentNavigator.showMenu(this.this$1.menu.getActivity());
                this.this$1.menu.resetPager();
                this.this$1.menu.setContentVisible(false);
                FragmentNavigator.replaceFragment(this.this$1.menu, new FragTidalIndex(), true);
                FragMenuContentCT.setHeaderVisible(false);
            }
        }

        static class TidalLoginRunnable implements Runnable {
            final TidalUserInfoCallback this$1;

            TidalLoginRunnable(TidalUserInfoCallback tidalUserInfoCallback) {
                this.this$1 = tidalUserInfoCallback;
            }

            @Override
            public void run() {
                this.this$1.menu.setSelectedIndex(this.this$1.index);
                this.this$1.menu.getMainHandler().postDelayed(this.this$1.menu.pagerRunnable, 0L);
                FragmentNavigator.noOp();
                FragmentNavigator.clearBackStack(this.this$1.menu.getActivity());
                FragmentNavigator.showMenu(this.this$1.menu.getActivity());
                this.this$1.menu.resetPager();
                this.this$1.menu.setContentVisible(false);
                FragmentNavigator.replaceFragment(this.this$1.menu, new FragTidalLogin(), true);
                FragMenuContentCT.setHeaderVisible(false);
            }
        }
    }
}
