/*
 * Builds the Tidal home screen: a pull-to-refresh list of six fixed browse entries plus a final
 * user entry, each opening a child fragment in R.id.vfrag through FragmentNavigator. onCreateView
 * reuses one inflated view and runs initView, bindSlots and initUtils in that order, so the
 * adapter exists before listeners are attached to it. Taps on list rows go through openItem, while
 * the adapter's own item callback starts logout. Logout shows an optional loading dialog and calls
 * TidalUserService; on success it swaps in the login fragment and has the host activity clear its
 * fragments. Static callbacks filled by loadMusicLists write FragTabMyMusicMain's static caches,
 * which onDestroyView clears.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import com.zentalia.lpmstidalui.page.FragTidalLogin;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.discovery.FragTidalDiscovery;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresMain;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTabMyMusicMain;
import com.galsaza.view.pagesmsccontent.tidal.playlists.FragTabPlayLists;
import com.galsaza.view.pagesmsccontent.tidal.rising.FragTidalRising;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;
import com.galsaza.view.pagesmsccontent.tidal.whatnew.FragTidalWhatsNew;

import app.tidal.adapter.TidalMainAdapter;
import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import tidal.api.TidalApi;
import tidal.api.TidalSession;
import tidal.api.TidalUserService;

/**
 * Tidal home page. It shows a fixed list of six browse entries plus one user entry, and opens each
 * entry as a child fragment in R.id.vfrag.
 */
public class FragTiDalMain extends FragTidalBase implements Observer {

    private Button backButton = null;

    private Button searchButton = null;

    private TextView titleView = null;

    /**
     * Bound to the Looper of the thread that constructs the fragment; the list and logout
     * callbacks post through it so their UI work runs on that thread.
     */
    private Handler handler = new Handler();

    private TidalMainAdapter listAdapter = null;

    /**
     * Row model for the list, rebuilt in initView; row positions map onto it after subtracting
     * header views, and openItem picks a page by each entry's name.
     */
    private List<TiDalMainBaseItem> items = new ArrayList<TiDalMainBaseItem>();

    private Resources resources = null;

    /**
     * Read only when addMainItems runs, so setUserInfo must be called before the view is created
     * or recreated for the last entry to show the user's name and picture.
     */
    private TiDalGetUserInfoItem userInfo = null;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Buttons are matched by reference, so only the two views wired in bindSlots trigger
            // anything here.
            if (v == backButton) {
                if (AppConfig.useSpecialSourceDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                goBack();
            } else if (v == searchButton) {
                FragTiDalSearchMain frg = new FragTiDalSearchMain();
                // The search page is added into the same container, and
                // FragmentNavigator.onFragmentAttached is then given this fragment, as in openItem
                // and the logout success path.
                FragmentNavigator.addFragment(getActivity(),
                        R.id.vfrag, frg, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTiDalMain.this);
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; when reused it is first detached from
        // its old parent, because Android throws if a view that already has a parent is added to
        // another.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_home, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }

        // Order matters: initView creates the adapter and rows that bindSlots attaches listeners
        // to, and initUtils themes views that initView has already set up.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        searchButton = (Button) cview.findViewById(R.id.vmore);
        searchButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        titleView.setText("Tidal");
        initPTRBox(cview);
        setEmptyText(cview, ResourceUtils.getString("tidal_NO_Result"));
        showEmptyView(false);

        listAdapter = new TidalMainAdapter(getActivity());
        // Clearing first keeps a reused view from doubling the rows, since initView runs on every
        // onCreateView.
        items.clear();
        addMainItems();
        listAdapter.setItems(items);
        vptrList.setAdapter(listAdapter);
        // Pulling up is disabled because the list has a fixed length and there is nothing more to
        // load.
        vptrList.setCanPullUp(false);
    }

    @Override
    public void bindSlots() {
        searchButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // The position argument is ignored: any call from the adapter's own listener starts
        // logout, posted to the handler so it runs after the current event finishes.
        listAdapter.setOnItemClickListener(new TidalMainAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        onLogout();
                    }
                });
            }
        });

        // Both handlers complete at once without reloading anything, since the rows are built
        // locally by addMainItems.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();

            }

            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();

            }
        });

        vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // List positions include header views, so subtracting them gives the index into
                // items; with one header, position 1 maps to index 0 (What's New), while position
                // 0, the header, gives -1 and is ignored.
                int index = position - vptrList.getHeaderViewsCount();

                if (index < 0) {
                    return;
                }

                // Positions past the last entry, such as any footer rows, are ignored as well.
                if (index >= items.size()) {
                    return;
                }

                TiDalMainBaseItem item = items.get(index);
                openItem(item);
            }
        });
    }

    public void setUserInfo(TiDalGetUserInfoItem userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void initUtils() {

        // Each container is themed only if the layout has it, so a layout lacking some of these
        // ids still works.
        View headView = cview.findViewById(R.id.head_view);
        if (headView != null)
            headView.setBackgroundColor(ThemeColors.backgroundColor);

        View loadmoreView = cview.findViewById(R.id.loadmore_view);
        if (loadmoreView != null) {
            loadmoreView.setBackgroundColor(ThemeColors.backgroundColor);
        }

        View contentView = cview.findViewById(R.id.content_view);
        if (contentView != null) {
            contentView.setBackgroundColor(ThemeColors.backgroundColor);
        }

        View refreshView = cview.findViewById(R.id.refresh_view);
        if (refreshView != null) {
            refreshView.setBackgroundColor(ThemeColors.backgroundColor);
        }

        View boxView = cview.findViewById(R.id.vprt_list_box);
        if (boxView != null) {
            boxView.setBackgroundColor(ThemeColors.backgroundColor);
        }
    }

    /**
     * Entries are added in display order; openItem later matches on these same localized names, so
     * a name change must be made in both places.
     */
    private void addMainItems() {
        TiDalMainBaseItem item = new TiDalMainBaseItem();
        item.name = ResourceUtils.getString("tidal_What_s_New");
        item.img_id = R.drawable.sourcemanage_tidalhome_002;

        items.add(item);

        item = new TiDalMainBaseItem();
        item.name = ResourceUtils.getString("tidal_TIDAL_Rising");
        item.img_id = R.drawable.sourcemanage_tidalhome_003;
        items.add(item);

        item = new TiDalMainBaseItem();
        item.name = ResourceUtils.getString("tidal_TIDAL_Discovery");
        item.img_id = R.drawable.sourcemanage_tidalhome_004;
        items.add(item);

        item = new TiDalMainBaseItem();
        item.name = ResourceUtils.getString("tidal_Playlists");
        item.img_id = R.drawable.sourcemanage_tidalhome_005;
        items.add(item);

        item = new TiDalMainBaseItem();
        item.name = ResourceUtils.getString("tidal_Genres");
        item.img_id = R.drawable.sourcemanage_tidalhome_006;
        items.add(item);

        item = new TiDalMainBaseItem();
        item.name = ResourceUtils.getString("tidal_My_Music");
        item.img_id = R.drawable.sourcemanage_tidalhome_007;
        items.add(item);

        // Last entry shows the logged-in user and acts as the logout item
        TiDalMainBaseItem ub = new TiDalMainBaseItem();

        // Without user info the entry is still added, but its name, picture and bLogitem keep the
        // item's default values.
        if (userInfo != null) {
            ub.name = userInfo.username;
            ub.imgUrl = userInfo.picture;
            ub.bLogitem = true;
        }

        items.add(ub);
    }

    /**
     * Stores whatever list the playlists request returns into
     * FragTabMyMusicMain.cachedMyMusicTracks; errors are ignored, leaving that cache as it was.
     */
    public static TidalApi.ItemListCallback playlistsCallback = new TidalApi.ItemListCallback() {
        @Override
        public void onError(final Throwable e) {
        }

        @Override
        public void onListLoaded(String title, int count, List items) {
            FragTabMyMusicMain.cachedMyMusicTracks = items;
        }
    };

    /**
     * Stores the albums search result into FragTabMyMusicMain.cachedMyMusicArtists in the same
     * way, also ignoring errors.
     */
    public static TidalApi.ItemListCallback albumsCallback = new TidalApi.ItemListCallback() {
        @Override
        public void onError(final Throwable e) {
        }

        @Override
        public void onListLoaded(String title, int count, List items) {
            FragTabMyMusicMain.cachedMyMusicArtists = items;
        }
    };

    /**
     * Starts both requests with the current session's user id and session id; the session must
     * already hold user info, since it is dereferenced without a check. Results arrive only
     * through the two static callbacks above.
     */
    public static void loadMusicLists() {
        TiDalGetUserInfoItem userItem = TidalSession.getInstance().getUserInfo();
        TidalApi.fetchCachedAlbumPage(userItem.userId, "playlists", userItem.sessionId,
                "320x214", 0, 40, playlistsCallback);
        TidalApi.fetchCachedSearch(userItem.userId, "albums", userItem.sessionId,
                "160x160", 0, 40, albumsCallback);
    }

    private void openItem(TiDalMainBaseItem item) {
        // Pages are chosen by comparing the entry's display name with the same localized strings
        // used in addMainItems; a user entry whose name equals none of them opens nothing, though
        // onFragmentAttached is still called below.
        if (item.name.equals(ResourceUtils.getString("tidal_What_s_New"))) {
            FragTidalWhatsNew currentFragment = new FragTidalWhatsNew();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, currentFragment, true);
        } else if (item.name.equals(ResourceUtils.getString("tidal_TIDAL_Rising"))) {
            FragTidalRising currentFragment = new FragTidalRising();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, currentFragment, true);
        } else if (item.name.equals(ResourceUtils.getString("tidal_TIDAL_Discovery"))) {
            FragTidalDiscovery currentFragment = new FragTidalDiscovery();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, currentFragment, true);
        } else if (item.name.equals(ResourceUtils.getString("tidal_Playlists"))) {
            FragTabPlayLists currentFragment = new FragTabPlayLists();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, currentFragment, true);
        } else if (item.name.equals(ResourceUtils.getString("tidal_Genres"))) {
            FragTabGenresMain currentFragment = new FragTabGenresMain();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, currentFragment, true);
        } else if (item.name.equals(ResourceUtils.getString("tidal_My_Music"))) {
            FragTabMyMusicMain currentFragment = new FragTabMyMusicMain();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, currentFragment, true);
        }

        FragmentNavigator.onFragmentAttached(getActivity(), FragTiDalMain.this);
    }

    private void onLogout() {
        // progItem is the inherited dialog item, reused here to show the loading dialog only when
        // the special source dialog is enabled.
        if (AppConfig.useSpecialSourceDialog) {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }

        // Hide the loading dialog again after 20 seconds
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // This fallback hide is never removed when the logout callback arrives, so it
                // still runs 20000 ms later even if a callback already hid the dialog.
                if (AppConfig.useSpecialSourceDialog) {
                    CusDialogProgItem item = new CusDialogProgItem();
                    item.cxt = getActivity();
                    item.message = "";
                    item.visible = false;
                    item.bNavigationBackClick = true;
                    item.bAutoDefineDialog = true;
                    showMusicSourceSpecialLoadingDialog(item);
                }
            }
        }, 20000);

        // The request starts after the dialog and its fallback hide are set up; selectedUUID comes
        // from the base class, and the result returns through logoutCallback.
        TidalUserService.getInstance().logout(
                selectedUUID, "Tidal", logoutCallback);
    }

    /**
     * Both outcomes hide the loading dialog first, then post the flag change and any UI work to
     * the handler.
     */
    TidalUserService.LoginCallback logoutCallback = new TidalUserService.LoginCallback() {

        @Override
        public void onFailure(Throwable e) {

            // The hide runs directly inside the callback, not through the handler, and before
            // anything is posted.
            if (AppConfig.useSpecialSourceDialog) {
                CusDialogProgItem item = new CusDialogProgItem();
                item.cxt = getActivity();
                item.message = "";
                item.visible = false;
                item.bNavigationBackClick = true;
                item.bAutoDefineDialog = true;
                showMusicSourceSpecialLoadingDialog(item);
            }

            if (handler == null) {
                return;
            }

            handler.post(new Runnable() {

                @Override
                public void run() {
                    // isMeLogout is set false on failure and true on success, recording the
                    // outcome of this logout in the inherited flag.
                    isMeLogout = false;
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("tidal_Log_out_failed"));
                }
            });
        }

        @Override
        public void onSuccess(final TiDalLoginBaseItem userInfo) {

            if (AppConfig.useSpecialSourceDialog) {
                CusDialogProgItem item = new CusDialogProgItem();
                item.cxt = getActivity();
                item.message = "";
                item.visible = false;
                item.bNavigationBackClick = true;
                item.bAutoDefineDialog = true;
                showMusicSourceSpecialLoadingDialog(item);
            }

            if (handler == null) {
                return;
            }

            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The flag is set before the activity check, so it records success even if the
                    // fragment has already been detached.
                    isMeLogout = true;

                    if (getActivity() == null) {
                        return;
                    }

                    // The login page replaces the container's content and is passed false as the
                    // last argument, unlike the true used when browse and search pages are added.
                    FragTidalLogin currentFragment = new FragTidalLogin();
                    FragmentNavigator.replaceFragment(getActivity(),
                            R.id.vfrag, currentFragment, false);
                    // The cast depends on bAlarmMode matching the host: AlarmMusicSelectActivity
                    // in alarm mode, where clearBackStack is called, and
                    // MusicContentPagersActivity otherwise, where popAllFragments is called.
                    if(bAlarmMode) {
                        ((AlarmMusicSelectActivity) getActivity()).clearBackStack();
                    } else {
                        ((MusicContentPagersActivity) getActivity()).popAllFragments();
                    }
                    FragmentNavigator.onFragmentAttached(getActivity(), FragTiDalMain.this);
                }
            });
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The static My Music caches are dropped together with this view, so loadMusicLists has to
        // run again to fill them.
        FragTabMyMusicMain.cachedMyMusicTracks = null;
        FragTabMyMusicMain.cachedMyMusicArtists = null;
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Observer notifications are passed straight to the base class; this page adds no handling
        // of its own.
        super.update(observable, data);
    }
}
