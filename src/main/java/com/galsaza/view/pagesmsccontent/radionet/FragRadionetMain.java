/*
 * Builds the radio.net home screen. It has three preview lists (editor's picks, top stations,
 * podcasts), a local stations list and five category grids (genres, topics, countries, languages,
 * cities), and an asynchronous RadioNetApi callback fills each one. onCreateView inflates the
 * layout once and then calls initView, bindSlots and initUtils in that order: bindSlots uses the
 * views and repository that initView creates, and initUtils attaches listeners to adapters made
 * there. bindSlots shows a blocking loading dialog and starts the requests. The editor's picks,
 * top stations and podcasts callbacks each count down pendingRequests, and the dialog closes when
 * that count reaches zero or after a six second timeout. List sections keep a full result plus a
 * preview of at most three items: row taps index into the preview, while "See all" links hand the
 * full list to a new fragment pushed into R.id.vfrag.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dlg.LoadingDialog4;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioGridAdapter;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioListAdapter2;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragGenreType;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragRadiodeLogin;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragTypeSeeall;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import callback.ResultCallback;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import app.tidal.adapter.WhatsNewTrackAdapter;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;
import constants.NetConstants;
import radio.RadioAccountState;
import km.RadioDataType;
import radioconfig.RadioNetRequestCodes;
import radiotypes.RadioNetListTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that update() receives messages from AlarmContextManager. onCreateView
 * registers it and onDestroy removes it.
 */
public class FragRadionetMain extends FragTabRadioNetBase implements Observer {

    private Button backButton = null;
    private Button searchButton = null;
    private TextView titleView = null;
    /**
     * Created in initView and used by bindSlots for the top stations, local stations and podcast
     * requests, and again by the top stations retry. The other requests go through static
     * RadioNetApi methods.
     */
    RadioNetApi radioNetRepository;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. It runs the loading timeout, the top stations refresh and the
     * menu-hide refresh.
     */
    private Handler handler = new Handler();
    private Resources resources = null;

    private TextView playlistsTitle = null;
    private TextView seeAllGenres = null;
    private ExpendGridView genresGrid = null;

    private TextView albumsTitle = null;
    private TextView seeAllTopics = null;
    private ExpendGridView albumsGrid = null;

    private TextView tracksTitle = null;
    private TextView seeAllEditorsPicks = null;
    private ExpendListView editorPicksList = null;

    private TextView emptyLocalView = null;


    private TextView tracksTitle2 = null;
    private TextView seeAllTop100 = null;
    private ExpendListView top100List = null;

    private TextView tracksTitle3 = null;
    private TextView seeAllPodcasts = null;
    private ExpendListView podcastsList = null;

    private TextView emptyTextView = null;

    /**
     * The first three editor's picks shown on screen. Taps on editorPicksList index into this
     * list, and it is the same object given to albumAdapter, so a tapped position maps to the row
     * shown.
     */
    private List editorPicksPreview = new ArrayList<>();
    private TextView albumsTitle2 = null;
    private ExpendListView localStationsList = null;
    private TextView seeAllLocalStations = null;

    private TextView albumsTitle3 = null;
    private ExpendGridView countriesGrid = null;
    private TextView seeAllCountries = null;

    private TextView albumsTitle4 = null;
    private ExpendGridView languagesGrid = null;
    private TextView seeAllLanguages = null;

    private TextView albumsTitle5 = null;
    private ExpendGridView citiesGrid = null;
    private TextView seeAllCities = null;

    /**
     * The full editor's picks result, handed to the see-all page. It stays the initial empty list
     * until a non-empty result arrives.
     */
    private List editorPicks = new ArrayList<>();

    /**
     * When top100 has more than three items, this is a subList view of it rather than a separate
     * copy, so it always reflects the backing list's first three entries.
     */
    private List top100Preview = new ArrayList<>();
    private List top100 = new ArrayList<>();

    /**
     * Each category list is the same object given to its grid adapter, so a grid position taken
     * from a click refers to the item drawn at that position.
     */
    private List genresList = new ArrayList<>();
    private List topicsList = new ArrayList<>();
    private List countriesList = new ArrayList<>();
    private List languagesList = new ArrayList<>();
    private List citiesList = new ArrayList<>();

    /**
     * Podcasts and local stations follow the same split as editor's picks: a preview of at most
     * three items for the rows and the full list for the see-all page.
     */
    private List podcastsPreview = new ArrayList<>();
    private List podcasts = new ArrayList<>();
    private List localStationsPreview = new ArrayList<>();
    private List localStations = new ArrayList<>();
    /**
     * Only its more-click listener and notifyDataSetChanged are used here. update() refreshes it
     * when a fragment-hide menu message arrives.
     */
    private WhatsNewTrackAdapter tidalTracksLoader = null;
    RadioListAdapter2 top100Adapter = null;
    RadioGridAdapter countriesAdapter;
    RadioGridAdapter languagesAdapter;
    RadioGridAdapter citiesAdapter;
    RadioGridAdapter genresAdapter = null;
    /**
     * Despite its name, this adapter backs the topics grid.
     */
    RadioGridAdapter albumsGridAdapter = null;
    RadioListAdapter2 localStationsAdapter = null;


    RadioListAdapter2 podcastAdapter;
    /**
     * Despite its name, this adapter backs the editor's picks list, which is why play-status
     * messages refresh it alongside top100Adapter and podcastAdapter.
     */
    RadioListAdapter2 albumAdapter;

    /**
     * Only toggleLoadingDialog touches this field, always from inside runOnUiThread. After a hide
     * it is null again.
     */
    LoadingDialog4 loadingDialog = null;
    /**
     * Handles the more action from tidalTracksLoader. It converts each tidal item to an AlbumInfo,
     * skips items whose conversion returns null, passes the albums and the tapped position to the
     * inherited option setters, and finally calls showDlg with podcastsList.
     */
    WhatsNewTrackAdapter.OnTrackMoreClickListener albumsLoadListener = new WhatsNewTrackAdapter.OnTrackMoreClickListener() {

        @Override
        public void onTrackMoreClick(int position, List listTracks) {
            // A null or empty list opens nothing.
            if (null == listTracks || listTracks.size() <= 0)
                return;

            int count = listTracks.size();
            List<AlbumInfo> listAlbum = new ArrayList<>();

            // Example: three items where the second converts to null give listAlbum with two
            // entries, while position is passed unchanged and still counts in the original list of
            // three.
            for (int index = 0; index < count; index++) {
                AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo((TiDalTracksBaseItem) listTracks.get(index));
                if (null == info)
                    continue;

                listAlbum.add(info);
            }

            // Every option is set before showDlg is called at the end; keep any new option above
            // that call.
            setAlbumInfos(listAlbum, position);
            setDelOption(false);
            setFavoriteOption();
            setTidalInherit(true);
            setSingerOption(true);
            setAlbumOption(true);
            setNextPlayOptionStatus();

            showDlg(podcastsList);
        }
    };

    /**
     * Shared more-click handler for the top stations, editor's picks, podcasts and local stations
     * adapters. It starts playback of the whole list from the tapped position through
     * RadioPlaybackController. Both result callbacks are empty, so success or failure leaves this
     * screen unchanged.
     */
    RadioListAdapter2.OnMoreClickListener cardClickListener = new RadioListAdapter2.OnMoreClickListener() {
        @Override
        public void onMoreClick(int position, List list) {
            RadioPlaybackController.getInstance(activity).playWithCallback(list, position, new ResultCallback<Map>() {
                @Override
                public void onSuccess(Map o) {

                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
    };

    /**
     * Counts the tracked requests still outstanding. showLoading resets it to 3 and onRequestDone
     * lowers it, and the dialog closes only when it equals exactly zero.
     */
    int pendingRequests = 3;

    /**
     * Called once per finished tracked request, on success or error. Example: editor's picks
     * return (3 to 2), podcasts fail (2 to 1), top stations return after retries (1 to 0), and the
     * dialog is hidden.
     */
    void onRequestDone() {
        pendingRequests -= 1;
        if (pendingRequests == 0) {
            toggleLoadingDialog(getActivity(), false, null);
        }
    }

    /**
     * Shows the dialog with the loading text and schedules a hide after 6000 ms on handler, so the
     * dialog closes even if a tracked request never reports back. Whichever of the timeout or the
     * last onRequestDone comes second finds no dialog showing and does nothing.
     */
    synchronized void showLoading() {
        toggleLoadingDialog(activity, true, ResourceUtils.getString("radionet_Loading____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleLoadingDialog(getActivity(), false, null);
            }
        }, 6000);
        // Reset after the timeout is posted. bindSlots starts its requests only after showLoading
        // returns, so no callback can lower the count before this line.
        this.pendingRequests = 3;
    }

    public void setMainFragment(FragMain mainFragment) {
        this.mainFragment = mainFragment;
    }

    FragMain mainFragment;
    /**
     * Assigned in onCreateView before initView, so the list adapters built there receive it. Other
     * calls pass getActivity(), which returns null once the fragment is detached, and then
     * toggleLoadingDialog does nothing.
     */
    Activity activity;
    /**
     * Shows or hides the single loading dialog. It returns without effect when activity is null or
     * the application context is null. A show while a dialog is already showing only replaces its
     * message, and a hide dismisses and clears the dialog only if one is showing, so repeated
     * hides do nothing.
     */
    public void toggleLoadingDialog(Activity activity, boolean show, String message) {
        if (activity == null) {
            return;
        }
        if (WAApplication.instance.getApplicationContext() == null) {
            return;
        }

        // Dialog work must run on the UI thread, and callers include request callbacks and the
        // delayed timeout.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (show) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.setMessage(message);
                            return;
                        }

                        loadingDialog = new LoadingDialog4(activity);
                        loadingDialog.setMessage(message);
                        // Not cancelable by touch outside or the back key, so the dialog stays
                        // until a hide from onRequestDone, the timeout or onDestroy.
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();

                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the category page for the item at index. It casts that item to RadioItem, passes the
     * category type, the item and its title to FragGenreType, pushes the fragment into R.id.vfrag,
     * and reports this fragment to FragmentNavigator. index must be valid for data, which is the
     * list held by the tapped grid's adapter.
     */
    private void openGenreType(String type, int index, List data) {
        FragGenreType fragGenreType = new FragGenreType();

        RadioItem srcData = (RadioItem) data.get(index);
        fragGenreType.setGenre(type, srcData, srcData.title);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragGenreType, true);
        FragmentNavigator.onFragmentAttached(getActivity(), this);
    }

    /**
     * Same pattern as openGenreType for a podcast row, passing the item with the "playlists" tag.
     */
    private void openPodcastDetail(int index, List data) {
        FragPodcastDetail fragPodcastDetail = new FragPodcastDetail();
        RadioItem srcData = (RadioItem) data.get(index);
        fragPodcastDetail.setItemData(srcData, "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragPodcastDetail, true);
        FragmentNavigator.onFragmentAttached(getActivity(), this);
    }

    /**
     * Used for editor's picks, top stations and local stations rows, so data is the preview list
     * whose items are the rows on screen.
     */
    private void openStationDetail(int index, List data) {
        FragStationDetail fragStationDetail = new FragStationDetail();
        RadioItem srcData = (RadioItem) data.get(index);
        fragStationDetail.setStationData(srcData, "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragStationDetail, true);
        FragmentNavigator.onFragmentAttached(getActivity(), this);
    }

    /**
     * Dispatches by comparing the clicked view with the stored fields by identity. The category
     * see-all links open FragTypeSeeall with a list type, a localized title and null data, while
     * the station and podcast see-all links pass the full list this fragment already holds.
     */
    View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.popTopFragment(getActivity());
            }
            else if (v == searchButton) {
                FragSearchMain fragSearchMain = new FragSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragSearchMain, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragRadionetMain.this);
            }
            else if (v == seeAllGenres) {
                FragTypeSeeall fragTypeSeeall = new FragTypeSeeall();
                String title = ResourceUtils.getString("radionet_Genres");
                fragTypeSeeall.initData(RadioNetListTypes.GENRES, null, title);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragTypeSeeall, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragRadionetMain.this);
            }
            else if (v == seeAllTopics) {
                FragTypeSeeall fragTypeSeeall = new FragTypeSeeall();
                String title = ResourceUtils.getString("radionet_Topics");
                fragTypeSeeall.initData(RadioNetListTypes.TOPICS, null, title);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragTypeSeeall, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragRadionetMain.this);
            }
            else if (v == seeAllLocalStations) {
                FragEditorsPicksAll fragEditorsPicksAll = new FragEditorsPicksAll();
                fragEditorsPicksAll.setData(localStations, ResourceUtils.getString("radionet_Local_Stations"), RadioDataType.STATIONS);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragEditorsPicksAll, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragRadionetMain.this);
            }
            else if (v == seeAllCountries) {
                FragTypeSeeall fragTypeSeeall = new FragTypeSeeall();
                String title = ResourceUtils.getString("radionet_Countries");
                fragTypeSeeall.initData(RadioNetListTypes.COUNTRIES, null, title);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragTypeSeeall, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragRadionetMain.this);
            }
            else if (v == seeAllLanguages) {
                FragTypeSeeall fragTypeSeeall = new FragTypeSeeall();
                String title = ResourceUtils.getString("radionet_Languages");
                fragTypeSeeall.initData(RadioNetListTypes.LANGUAGES, null, title);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragTypeSeeall, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragRadionetMain.this);
            }
            else if (v == seeAllCities) {
                FragTypeSeeall fragTypeSeeall = new FragTypeSeeall();
                String title = ResourceUtils.getString("radionet_Cities");
                fragTypeSeeall.initData(RadioNetListTypes.CITIES, null, title);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragTypeSeeall, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragRadionetMain.this);
            }
            else if (v == seeAllEditorsPicks) {
                FragEditorsPicksAll fragEditorsPicksAll = new FragEditorsPicksAll();
                fragEditorsPicksAll.setData(editorPicks, ResourceUtils.getString("radionet_Editor_s_Picks"), RadioDataType.STATIONS);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragEditorsPicksAll, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragRadionetMain.this);
            }
            else if (v == seeAllTop100) {
                // The top stations page gets the full top100 list and the "tracks" tag, not the
                // three-item preview.
                FragTop100All fragTop100All = new FragTop100All();
                fragTop100All.setData(top100, ResourceUtils.getString("radionet_Top_100_on_radio_net"), "tracks");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragTop100All, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragRadionetMain.this);
            }
            else if (v == seeAllPodcasts) {
                FragPodcastsAll fragPodcastsAll = new FragPodcastsAll();
                fragPodcastsAll.setData(podcasts, ResourceUtils.getString("radionet_Podcasts"), "tracks");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragPodcastsAll, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragRadionetMain.this);
            }
        }
    };

    /**
     * Wires every click handler, shows the login page when needed, then starts the loading dialog
     * and all requests. It needs initView to have run first, because it dereferences the views,
     * tidalTracksLoader and radioNetRepository created there.
     */
    @Override
    public void bindSlots() {
        this.backButton.setOnClickListener(viewClickListener);
        this.searchButton.setOnClickListener(viewClickListener);
        this.seeAllGenres.setOnClickListener(viewClickListener);
        this.seeAllTopics.setOnClickListener(viewClickListener);
        this.seeAllCountries.setOnClickListener(viewClickListener);
        this.seeAllEditorsPicks.setOnClickListener(viewClickListener);
        this.seeAllTop100.setOnClickListener(viewClickListener);
        this.seeAllPodcasts.setOnClickListener(viewClickListener);
        this.seeAllLanguages.setOnClickListener(viewClickListener);
        this.seeAllCities.setOnClickListener(viewClickListener);
        this.seeAllLocalStations.setOnClickListener(viewClickListener);

        // Row taps resolve against the preview lists, not the full results.
        editorPicksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStationDetail(position, editorPicksPreview);
            }
        });

        top100List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStationDetail(position, top100Preview);
            }
        });

        podcastsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPodcastDetail(position, podcastsPreview);
            }
        });

        // Routes the tidal more action to albumsLoadListener.
        tidalTracksLoader.setTrackMoreListener(albumsLoadListener);

        genresGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGenreType(RadioNetListTypes.GENRES, position, genresList);
            }
        });

        albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGenreType(RadioNetListTypes.TOPICS, position, topicsList);
            }
        });

        languagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGenreType(RadioNetListTypes.LANGUAGES, position, languagesList);
            }
        });

        countriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGenreType(RadioNetListTypes.COUNTRIES, position, countriesList);
            }
        });

        citiesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGenreType(RadioNetListTypes.CITIES, position, citiesList);
            }
        });

        localStationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStationDetail(position, localStationsPreview);
            }
        });

        String accountState = Util.getRadioNetState(activity);
        //If user never login , display register page
        if (!accountState.equals(RadioAccountState.LOGGED_IN) && (!accountState.equals(RadioAccountState.LOGIN_SKIPPED) && !accountState.equals(RadioAccountState.REGISTERED))) {
            // Any state other than LOGGED_IN, LOGIN_SKIPPED or REGISTERED lands here. The loading
            // dialog and all requests below still start while this page sits on top.
            FragRadiodeLogin fragRadiodeLogin = new FragRadiodeLogin();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragRadiodeLogin, true);
        }

        //Display loading
        this.showLoading();

        // Editor's picks, top stations and podcasts are the three requests counted by
        // pendingRequests. The remaining calls update their grids and the local stations list
        // without touching the count.
        RadioNetApi.getEditorsTips(editorPicksCallback);
        // The top stations callback reissues this same call from its onError for each retry.
        radioNetRepository.getTopStations(top100Callback, 3);

        // Category failures reach empty onError bodies, so a failed grid just stays as it was.
        RadioNetApi.getCustomGenres(genresCallback);
        RadioNetApi.getCustomTopics(topicsCallback);
        RadioNetApi.getCustomCountries(countriesCallback);
        RadioNetApi.getCustomLanguages(languagesCallback);
        RadioNetApi.getCustomCities(citiesCallback);
        // Its callback toggles the empty message and the see-all link itself, independent of the
        // loading dialog.
        radioNetRepository.getLocalStations(localStationsCallback, 50);

        // Podcast data is handled in onPagedResult. The onResult method of podcastsCallback is
        // empty, so only a paged result or an error lowers pendingRequests.
        radioNetRepository.getPodcasts(NetConstants.PODCASTS, "1", 1, podcastsCallback);

    }

    /**
     * Runs after bindSlots. It calls the base initUtils first, then adds status-bar padding, hides
     * the header and attaches cardClickListener to the four list adapters made in initView.
     */
    @Override
    public void initUtils() {
        super.initUtils();
        StatusBarUtils.setStatusBarPadding(cview, true);
        this.updateTheme();

        this.top100Adapter.setOnMoreClickListener(cardClickListener);
        this.albumAdapter.setOnMoreClickListener(cardClickListener);
        this.podcastAdapter.setOnMoreClickListener(cardClickListener);
        this.localStationsAdapter.setOnMoreClickListener(cardClickListener);

    }

    /**
     * Hides the R.id.vheader view; nothing shown here makes it visible again.
     */
    private void updateTheme() {
        cview.findViewById(R.id.vheader).setVisibility(View.GONE);
    }

    /**
     * Looks up every view, creates and attaches all adapters and radioNetRepository, and sets
     * section titles and see-all texts from ResourceUtils strings. The list adapters take the
     * activity field, so onCreateView must assign it before calling this; the grid adapters and
     * tidalTracksLoader use getActivity().
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        searchButton = (Button) cview.findViewById(R.id.vmore);
        searchButton.setVisibility(View.VISIBLE);

        this.initPageView(cview);

        titleView.setText("radio.net");

        playlistsTitle = (TextView) cview.findViewById(R.id.grounp_playlists);
        seeAllGenres = (TextView) cview.findViewById(R.id.vmore_playlists);
        genresGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_genres);
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);

        countriesGrid = (ExpendGridView) cview.findViewById(R.id.grid_countries);
        localStationsList = (ExpendListView) cview.findViewById(R.id.grid_local_stations);
        languagesGrid = (ExpendGridView) cview.findViewById(R.id.grid_languages);
        citiesGrid = (ExpendGridView) cview.findViewById(R.id.grid_cities);
        emptyLocalView  = (TextView) cview.findViewById(R.id.empty_local);

        editorPicksList  = (ExpendListView) cview.findViewById(R.id.listview_editor_picks);

        // All five grid adapters are built with the same "playlists" tag and the same number.
        genresAdapter = new RadioGridAdapter(getActivity(), "playlists", 100);
        genresGrid.setAdapter(genresAdapter);

        albumsGridAdapter = new RadioGridAdapter(getActivity(), "playlists", 100);
        albumsGrid.setAdapter(albumsGridAdapter);

        countriesAdapter = new RadioGridAdapter(getActivity(), "playlists", 100);
        languagesAdapter = new RadioGridAdapter(getActivity(), "playlists", 100);
        citiesAdapter = new RadioGridAdapter(getActivity(), "playlists", 100);

        localStationsAdapter = new RadioListAdapter2(activity, 200);

        countriesGrid.setAdapter(countriesAdapter);
        languagesGrid.setAdapter(languagesAdapter);
        citiesGrid.setAdapter(citiesAdapter);

        localStationsList.setAdapter(localStationsAdapter);

        albumsTitle = (TextView) cview.findViewById(R.id.grounp_albums);
        seeAllTopics = (TextView) cview.findViewById(R.id.vmore_albums);
        seeAllCountries = (TextView) cview.findViewById(R.id.see_all_country);
        seeAllLanguages = (TextView) cview.findViewById(R.id.see_all_languages);
        seeAllCities = (TextView) cview.findViewById(R.id.see_all_cities);
        seeAllLocalStations = (TextView) cview.findViewById(R.id.see_all_localstation);

        albumsTitle2 = (TextView) cview.findViewById(R.id.grounp_albums2);
        albumsTitle3 = (TextView) cview.findViewById(R.id.grounp_albums3);
        albumsTitle4 = (TextView) cview.findViewById(R.id.grounp_albums4);
        albumsTitle5 = (TextView) cview.findViewById(R.id.grounp_albums5);


        tracksTitle = (TextView) cview.findViewById(R.id.grounp_tracks);
        tracksTitle2 = (TextView) cview.findViewById(R.id.grounp_tracks2);
        tracksTitle3 = (TextView) cview.findViewById(R.id.grounp_tracks3);
        seeAllEditorsPicks = (TextView) cview.findViewById(R.id.vmore_tracks);
        seeAllTop100 = (TextView) cview.findViewById(R.id.see_all_top100);
        seeAllPodcasts = (TextView) cview.findViewById(R.id.see_all_podcast);

        podcastsList = (ExpendListView) cview.findViewById(R.id.grid_podcasts);
        top100List = (ExpendListView) cview.findViewById(R.id.listview_top);

        tidalTracksLoader = new WhatsNewTrackAdapter(getActivity(), 10);


        podcastAdapter = new RadioListAdapter2(activity, 20);
        podcastsList.setAdapter(podcastAdapter);

        top100Adapter = new RadioListAdapter2(activity, 20);
        top100List.setAdapter(top100Adapter);

        albumAdapter = new RadioListAdapter2(activity, 200);
        // albumAdapter feeds the editor's picks list, not an albums section.
        editorPicksList.setAdapter(albumAdapter);



        this.emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyTextView.setText(ResourceUtils.getString("radionet_No_Result"));

        // Must exist before bindSlots runs, because that method issues requests through it.
        radioNetRepository = new RadioNetApi();

        tracksTitle.setText(ResourceUtils.getString("radionet_Editor_s_Picks"));

        tracksTitle2.setText(ResourceUtils.getString("radionet_Top_100_on_radio_net"));
        tracksTitle3.setText(ResourceUtils.getString("radionet_Podcasts"));

        playlistsTitle.setText(ResourceUtils.getString("radionet_Genres"));
        albumsTitle.setText(ResourceUtils.getString("radionet_Topics"));

        albumsTitle2.setText(ResourceUtils.getString("radionet_Local_Stations"));
        albumsTitle3.setText(ResourceUtils.getString("radionet_Countries"));
        albumsTitle4.setText(ResourceUtils.getString("radionet_Languages"));
        albumsTitle5.setText(ResourceUtils.getString("radionet_Cities"));

        seeAllEditorsPicks.setText(ResourceUtils.getString("radionet_See_all__"));
        seeAllTop100.setText(ResourceUtils.getString("radionet_See_all__"));
        seeAllGenres.setText(ResourceUtils.getString("radionet_See_all__"));
        seeAllTopics.setText(ResourceUtils.getString("radionet_See_all__"));
        seeAllLocalStations.setText(ResourceUtils.getString("radionet_See_all__"));
        seeAllCountries.setText(ResourceUtils.getString("radionet_See_all__"));
        seeAllLanguages.setText(ResourceUtils.getString("radionet_See_all__"));
        seeAllCities.setText(ResourceUtils.getString("radionet_See_all__"));
        seeAllPodcasts.setText(ResourceUtils.getString("radionet_See_all__"));
        emptyLocalView.setText(ResourceUtils.getString("radionet_There_are_no_local_stations_available_"));
    }

    /**
     * Builds the view only while cview is null. Otherwise the cached view is returned as is, so
     * observer registration, listeners and requests do not run again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radionet_main, null);


            // Registered before the views exist. update() null-checks every adapter it refreshes.
            AlarmContextManager.getInstance().addObserver(this);


            // Set before initView because the list adapters created there take this field.
            activity = getActivity();

            this.initView();
            this.bindSlots();
            this.initUtils();
        }

        return cview;
    }

    /**
     * Removes the observer registered in onCreateView and asks for any loading dialog to be
     * hidden. The hide does nothing when getActivity() is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AlarmContextManager.getInstance().deleteObserver(this);

        toggleLoadingDialog(getActivity(), false, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == RadioNetRequestCodes.PERMISSION_REQUEST) {
            int code = grantResults[0];
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Observer entry from AlarmContextManager, called after the base handler. A fragment-hide menu
     * message refreshes tidalTracksLoader through handler. A play-status update refreshes the top
     * stations, editor's picks and podcasts adapters on the UI thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuObject = (MessageMenuObject)data;
            if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null)
                    return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tidalTracksLoader != null) {
                            tidalTracksLoader.notifyDataSetChanged();
                        }
                    }
                });
            }
        }



        if (data instanceof PlayStatusMessage) {
            PlayStatusMessage statusMessage = (PlayStatusMessage)data;
            if (statusMessage.getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                // Uses the activity field set in onCreateView, not getActivity().
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (top100Adapter != null) {
                            top100Adapter.notifyDataSetChanged();
                        }
                        if (albumAdapter != null) {
                            albumAdapter.notifyDataSetChanged();
                        }

                        if (podcastAdapter != null) {
                            podcastAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

        }
    }




    /**
     * Counts down pendingRequests before looking at the data, so a null or empty result still lets
     * the dialog close. Only a non-empty result replaces editorPicks. Example: 8 picks give a
     * preview of items 0 to 2, and see-all opens all 8.
     */
    RadioNetApi.ResultCallback editorPicksCallback = new RadioNetApi.ResultCallback() {
        @Override
        public void onResult(String tag, int total, List data) {
            onRequestDone();

            if (data != null && data.size() > 0) {
                editorPicks = data;
                if (editorPicks.size() > 3) {
                    editorPicksPreview = editorPicks.subList(0, 3);
                }
                else {
                    editorPicksPreview = editorPicks;
                }

                albumAdapter.setItems(editorPicksPreview);
                albumAdapter.notifyDataSetChanged();
            }
        }

        // Paged results are not used for editor's picks and do not count down.
        @Override
        public void onPagedResult(String tag, int page, int total, List data) {
        }

        @Override
        public void onError(Throwable t) {
            onRequestDone();
        }
    };

    /**
     * retryCount lives in this one anonymous instance and is never reset, so the retry allowance
     * spans every top stations load made through this callback.
     */
    RadioNetApi.ResultCallback top100Callback = new RadioNetApi.ResultCallback() {
        int retryCount = 0;
        @Override
        public void onResult(String tag, int total, List data) {
            // Counted as done before the empty check, matching editor's picks.
            onRequestDone();
            if (data == null || data.size() <= 0)
                return;

            top100 = data;
            if (top100.size() > 3) {
                top100Preview = top100.subList(0, 3);
            }
            else {
                top100Preview = top100;
            }

            top100Adapter.setItems(top100Preview);
            // Only the refresh is posted to handler; setItems runs on the thread that delivers the
            // result.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    top100Adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onPagedResult(String tag, int page, int total, List data) {

        }

        @Override
        public void onError(Throwable t) {
            // Retry a few times before counting the request as finished
            int count = retryCount;
            // Trace: errors seen with retryCount 0, 1, 2 and 3 each reissue getTopStations and
            // raise it to 4, and the fifth error finds 4 and counts the request as done. A success
            // at any point calls onRequestDone instead, so each load lowers the counter once.
            if (count <= 3) {
                ++count;
                retryCount = count;
                radioNetRepository.getTopStations(this, 3);
            }
            else {
                onRequestDone();
            }

        }
    };

    RadioNetApi.ResultCallback podcastsCallback = new RadioNetApi.ResultCallback() {
        @Override
        public void onResult(String tag, int total, List data) {

        }

        // Same preview rule as editor's picks: at most the first three podcasts are shown, and the
        // full list goes to the see-all page.
        @Override
        public void onPagedResult(String tag, int page, int total, List data) {
            onRequestDone();

            if (data != null && data.size() > 0) {
                podcasts = data;
                if (podcasts.size() > 3) {
                    podcastsPreview = podcasts.subList(0, 3);
                }
                else {
                    podcastsPreview = podcasts;
                }

                podcastAdapter.setItems(podcastsPreview);
                podcastAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(Throwable t) {
            onRequestDone();
        }
    };

    /**
     * Not one of the tracked requests, so it never touches pendingRequests.
     */
    RadioNetApi.ResultCallback localStationsCallback = new RadioNetApi.ResultCallback() {
        @Override
        public void onResult(String tag, int total, List data) {
            localStations = data;

            if (localStations.size() > 3) {
                localStationsPreview = localStations.subList(0, 3);
            }
            else {
                localStationsPreview = localStations;
            }

            // Visibility by size: 0 shows the empty message and hides the list and see-all; 1 to 3
            // shows the list without see-all; 4 or more also shows see-all. For example, 10
            // stations show 3 rows plus the link.
            if (localStations.size() == 0) {
                emptyLocalView.setVisibility(View.VISIBLE);
                localStationsList.setVisibility(View.GONE);
                seeAllLocalStations.setVisibility(View.GONE);
            }
            else {
                emptyLocalView.setVisibility(View.GONE);
                localStationsList.setVisibility(View.VISIBLE);
                if (localStations.size() > 3) {
                    seeAllLocalStations.setVisibility(View.VISIBLE);
                }
                else {
                    seeAllLocalStations.setVisibility(View.GONE);
                }
            }

            localStationsAdapter.setItems(localStationsPreview);
            localStationsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPagedResult(String tag, int page, int total, List data) {

        }

        @Override
        public void onError(Throwable t) {
            // Shows the empty message and hides the list, leaving the see-all link as it was.
            emptyLocalView.setVisibility(View.VISIBLE);
            localStationsList.setVisibility(View.GONE);
        }
    };

    /**
     * Replaces the list shared with the genres click handler, then refreshes. The whole result is
     * shown, with no three-item preview.
     */
    RadioNetApi.ResultCallback genresCallback = new RadioNetApi.ResultCallback() {
        @Override
        public void onResult(String tag, int total, List data) {
            genresList = data;
            genresAdapter.setItems(genresList);
            genresAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPagedResult(String tag, int page, int total, List data) {

        }

        @Override
        public void onError(Throwable t) {
        }
    };

    RadioNetApi.ResultCallback topicsCallback = new RadioNetApi.ResultCallback() {
        @Override
        public void onResult(String tag, int total, List data) {
            // Returns without touching the topics grid when handler is null; the other category
            // callbacks have no such check.
            if (handler == null)
                return;

            topicsList = data;
            albumsGridAdapter.setItems(topicsList);
            albumsGridAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPagedResult(String tag, int page, int total, List data) {

        }

        @Override
        public void onError(Throwable t) {
        }
    };

    /**
     * Countries, languages and cities follow the genres pattern: the list field and the adapter
     * get the same object, so taps map to the items drawn.
     */
    RadioNetApi.ResultCallback countriesCallback = new RadioNetApi.ResultCallback() {
        @Override
        public void onResult(String tag, int total, List data) {
            countriesList = data;
            countriesAdapter.setItems(countriesList);
            countriesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPagedResult(String tag, int page, int total, List data) {

        }

        @Override
        public void onError(Throwable t) {
        }
    };

    RadioNetApi.ResultCallback languagesCallback = new RadioNetApi.ResultCallback() {
        @Override
        public void onResult(String tag, int total, List data) {
            languagesList = data;
            languagesAdapter.setItems(languagesList);
            languagesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPagedResult(String tag, int page, int total, List data) {

        }

        @Override
        public void onError(Throwable t) {
        }
    };

    RadioNetApi.ResultCallback citiesCallback = new RadioNetApi.ResultCallback() {
        @Override
        public void onResult(String tag, int total, List data) {
            citiesList = data;
            citiesAdapter.setItems(citiesList);
            citiesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPagedResult(String tag, int page, int total, List data) {

        }

        @Override
        public void onError(Throwable t) {
        }
    };
}
