/*
 * Builds and drives the landing page of a streaming music source: a listener-network tile for top
 * tracks, a rotating featured-playlist tile, new-release and popular tiles, and two genre grids,
 * plus a slide menu with logout. The view is inflated once in onCreateView, then initView,
 * bindSlots and initUtils run in that order. A delayed post from onActivityCreated fires one
 * request per missing section. Each callback stores its list, fills an image or grid, and sets its
 * loaded flag, and hideLoadingIfDone closes the loading view once all six flags are set. Play
 * actions either queue playback or, in alarm mode, pass the choice to the alarm activity.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.wiimu.common.widget.tablet.TabletConfig;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.pulltorefresh.library.view.PTRScrollView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.Images;
import com.galsaza.model.rhapsody.TorrariaSourceItem;
import com.galsaza.model.rhapsody.Posts;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.model.rhapsody.Tag;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import app.rhapsody.GenreCache;
import app.rhapsody.ListCallback;
import app.rhapsody.TorrariaUrls;
import app.rhapsody.PostCallback;
import app.rhapsody.RhapsodyAccount;
import app.rhapsody.RhapsodyService;
import app.rhapsody.adapters.GenreAdapter;
import app.rhapsody.adapters.MenuAdapter2;
import app.rhapsody.adapters.TagAdapter;
import app.playlist3.PlayMusicListFactory;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import config.ThemeColors;
import com.galsaza.model.AlarmSourceInfo;
import analytics.Analytics;

/**
 * The base class supplies cview, handler, scrollView, resources, bAlarmMode, the loading views,
 * loadImage and replaceFrag, all of which this class uses without declaring them.
 */
public class FragRhapsodyMainContent extends FragRhapsodyBase {
    private Button backButton = null;
    private TextView titleText = null;
    private Button moreButton = null;

    private LinearLayout slideMenuLayout = null;
    private ListView slideMenuList = null;
    private ImageView slideMenuButton = null;
    private TextView loginUsername = null;
    private TextView slideMenuUsername = null;
    private TextView logoutText = null;

    /**
     * Package-private and given its background in updateTheme, which runs only after initView has
     * assigned it.
     */
    RelativeLayout slideContent;

    private RelativeLayout listenerNetworkLayout;
    private ImageView listenerNetworkImage;
    private ImageButton listenerNetworkPlay;
    private TextView listenerNetworkLabel;

    private RelativeLayout featuredLayout;
    private ImageView featuredImage;
    private ImageButton featuredPlay;
    private TextView featuredViewMore;
    private TextView featuredTitle;
    private TextView featuredLabel;

    private RelativeLayout newForYouLayout;
    private ImageView newForYouImage;
    private TextView newForYouLabel;

    private RelativeLayout popularLayout;
    private ImageView popularImage;
    private TextView popularLabel;


    private LinearLayout browseGenresMore;
    private ExpendGridView browseGenresGrid;
    private TextView browseGenresTitle;

    private LinearLayout genresLayout;
    private ExpendGridView allGenresGrid;

    /**
     * Assigned in initView; the slide menu item listener in bindSlots uses it to mark which menu
     * entry is selected.
     */
    private MenuAdapter2 slideMenuAdapter;
    /**
     * One listener is shared by every clickable view on the page, and onClick chooses a branch by
     * comparing identities with the stored fields. bindSlots must therefore run after initView;
     * otherwise the fields are still null, and a click on any view matches none of the branches.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if(v == backButton)
            {
                goBack();
            }
            else if(v == moreButton)
            {
                // The same navigation rule repeats throughout: when nested in a parent fragment,
                // the parent's navigator swaps the page with a back-stack entry; otherwise the
                // R.id.vfrag container of the activity is replaced.
                FragRhapsodySearch frag = new FragRhapsodySearch();
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                } else {
                    replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            }
            else if(v == slideMenuButton)
            {
                // The slide menu button toggles visibility, while a tap on the menu layout itself
                // only ever hides it.
                if(slideMenuLayout.getVisibility() == View.VISIBLE)
                {
                    slideMenuLayout.setVisibility(View.GONE);
                }
                else
                {
                    slideMenuLayout.setVisibility(View.VISIBLE);
                }
            }
            else if(v == slideMenuLayout)
            {
                slideMenuLayout.setVisibility(View.GONE);
            }
            else if(v == logoutText)
            {
                showLogoutDialog();
            }
            else if(v == listenerNetworkLayout || v == listenerNetworkPlay) {
                onListenerNetworkPlay();
            }
            else if(v == featuredTitle) {
                openPostDetail();
            }
            else if(v == featuredPlay) {
                onFeaturedPlay();
            }
            else if(v == featuredViewMore || v == featuredLayout) {
                // these views have no action
            }
            else if(v == newForYouLayout) {
                FragRhapsodyNewReleases frag = new FragRhapsodyNewReleases();
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                } else {
                    replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            }
            else if(v == popularLayout) {
                FragRhapsodyPopular frag = new FragRhapsodyPopular();
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                } else {
                    replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            }
        }

    };

    /**
     * Kept so that a showing instance can be closed before a new one is built, and so that
     * dismissOptionDialogs and dismissAllDialogs can close it.
     */
    private MessageDialog logoutDialog = null;


    /**
     * The loaded flags are static, so every instance of this fragment shares them and they outlive
     * a single instance. onActivityCreated resets a flag only when it issues that flag's request
     * again, so a section whose data is already present counts as done for hideLoadingIfDone.
     */
    private static boolean tracksLoaded = false;
    List tracks = null;
    /**
     * The flag is set on every outcome, including failure and an empty or null list. A section
     * with no data therefore never holds the loading view open. Only a non-empty list is stored
     * and drives the tile image.
     */
    ListCallback tracksCallback = new ListCallback() {

        @Override
        public void onFailure(Throwable ecf) {
            tracksLoaded = true;
            hideLoadingIfDone();
        }

        @Override
        public void onSuccess(List resourceList) {
            if(resourceList != null && resourceList.size() != 0) {
                tracks = resourceList;
                loadFeaturedImage();

                tracksLoaded = true;
                hideLoadingIfDone();
            } else {
                tracksLoaded = true;
                hideLoadingIfDone();
            }
        }

    };

    private static boolean postsLoaded = false;
    List posts = null;
    Posts featuredPost = null;
    /**
     * Requires at least three posts because the rotation thread cycles over indices 0 to 2. With
     * fewer, posts keeps its previous value and neither detail loading nor rotation starts, but
     * the flag is still set.
     */
    ListCallback postsCallback = new ListCallback() {

        @Override
        public void onFailure(Throwable ecf) {
            postsLoaded = true;
            hideLoadingIfDone();
        }

        @Override
        public void onSuccess(List resourceList) {
            if(resourceList != null && resourceList.size() >= 3) {
                posts = resourceList;
                loadPostDetails();

                postsLoaded = true;
                hideLoadingIfDone();
            } else {
                postsLoaded = true;
                hideLoadingIfDone();
            }
        }

    };

    /**
     * Created at most once in loadPostDetails and stopped in onDestroy.
     */
    PostRotationThread rotationThread = null;

    /**
     * Maps a post id, which is the tag returned with each detail response, to its loaded Posts.
     * PostPlayCallback fills it, and onFeaturedPlay reads it first so that a cached playlist can
     * play without another request.
     */
    private Map postCache = new HashMap();

    private static boolean albumsLoaded = false;
    List albums = null;
    /**
     * Unlike the posts callback, this stores whatever list arrives, including null or empty.
     * loadNewForYouImage then returns early for those cases.
     */
    ListCallback albumsCallback = new ListCallback() {

        @Override
        public void onFailure(Throwable ecf) {
            albumsLoaded = true;
            hideLoadingIfDone();
        }

        @Override
        public void onSuccess(List resourceList) {
            albums = resourceList;
            loadNewForYouImage();

            albumsLoaded = true;
            hideLoadingIfDone();
        }

    };

    private static boolean artistsLoaded = false;
    List artists = null;
    /**
     * Same shape as the albums callback: any list is stored, and loadPopularImage guards against
     * null or empty.
     */
    ListCallback artistsCallback = new ListCallback() {

        @Override
        public void onFailure(Throwable ecf) {
            artistsLoaded = true;
            hideLoadingIfDone();
        }

        @Override
        public void onSuccess(List resourceList) {
            artists = resourceList;
            loadPopularImage();

            artistsLoaded = true;
            hideLoadingIfDone();
        }

    };

    /**
     * One genre response feeds both grids. topTags holds the first N genres for the browse grid,
     * and allTags holds the rest.
     */
    private static boolean topTagsLoaded = false;
    List topTags = null;

    private static boolean allTagsLoaded = false;
    List allTags = null;

    /**
     * On success the two update methods set topTagsLoaded and allTagsLoaded themselves.
     * updateTopGenres must run first, because both slice the same list at the same N. On failure
     * both flags are set here.
     */
    ListCallback tagsCallback = new ListCallback() {

        @Override
        public void onFailure(Throwable ecf) {
            topTagsLoaded = true;
            allTagsLoaded = true;
            hideLoadingIfDone();
        }

        @Override
        public void onSuccess(List resourceList) {
            updateTopGenres(resourceList);
            updateAllGenres(resourceList);
        }

    };

    private MessageDialog loggedOutDialog = null;
    private MessageDialog inUseDialog = null;


    /**
     * Returns silently until the rotation thread has chosen a featured post.
     */
    private void openPostDetail() {
        if(featuredPost == null) {
            return;
        }

        FragRhapsodyPostDetail frag = new FragRhapsodyPostDetail();
        frag.setPost(featuredPost);
        if (getParentFragment() != null) {
            com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
        } else {
            replaceFrag(getActivity(), R.id.vfrag, frag, true);
        }
    }

    /**
     * Starts the rotation thread only on the first call, because the null check keeps one thread
     * per fragment. It then requests details for every post with a non-playing callback, so
     * postCache is filled before the user taps play.
     */
    private void loadPostDetails() {
        if(posts == null || posts.size() < 3) {
            return;
        }

        if(rotationThread == null) {
            rotationThread = new PostRotationThread();
            rotationThread.start();
        }

        for(int i = 0; i < posts.size(); i++) {
            Posts post = (Posts)posts.get(i);
            RhapsodyService.getPostDetail(post.id, new PostPlayCallback(false), true);
        }
    }

    /**
     * Inflated lazily the first time top genres arrive. A ViewStub can be inflated only once and
     * is gone from the hierarchy afterwards, which is why updateTopGenres calls this only while
     * browseGenresMore is still null.
     */
    private void initBrowseGenresMore() {
        ViewStub viewStub = (ViewStub) cview.findViewById(R.id.viewstub_browse_genres_more);
        viewStub.inflate();

        browseGenresMore = (LinearLayout) cview.findViewById(R.id.browse_genres_more);
        browseGenresGrid = (ExpendGridView) cview.findViewById(R.id.browse_genres_more_grid);
        browseGenresTitle = (TextView) cview.findViewById(R.id.tv_title);

        browseGenresGrid.setFocusable(false);
        // The column count depends on the device configuration; onSubscribeEvent recomputes it
        // when a TabletConfig event arrives.
        browseGenresGrid.setNumColumns(TabletUtils.getColumnCount());

        browseGenresTitle.setTextColor(ThemeColors.titleTextColor);
        browseGenresTitle.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_BROWSE_GENRES___MORE"));

        browseGenresGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragRhapsodyTagDetail frag = new FragRhapsodyTagDetail();
                // The position indexes topTags directly, which holds because the grid's TagAdapter
                // is built from that same list.
                frag.setTag((Tag)topTags.get(position));
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                } else {
                    replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            }
        });

    }

    /**
     * Same lazy one-time inflation as initBrowseGenresMore, guarded in updateAllGenres by
     * genresLayout being null.
     */
    private void initAllGenres() {
        ViewStub viewStub = (ViewStub) cview.findViewById(R.id.viewstub_genres);
        viewStub.inflate();

        genresLayout = (LinearLayout) cview.findViewById(R.id.genres);
        allGenresGrid = (ExpendGridView) cview.findViewById(R.id.all_genres_grid);

        allGenresGrid.setFocusable(false);
        allGenresGrid.setNumColumns(TabletUtils.getColumnCount());

        allGenresGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragRhapsodyTagDetail frag = new FragRhapsodyTagDetail();
                // The position maps straight into allTags, the list the GenreAdapter was built
                // from.
                frag.setTag((Tag)allTags.get(position));
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                } else {
                    replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            }
        });

    }

    /**
     * Shows only the genres beyond the first N that the browse grid already displays, using N = 8
     * in isRhapsodyMode and 12 otherwise. For example, 20 genres outside that mode leave indices
     * 12 to 19, or eight entries, for this grid. With 12 or fewer, nothing remains, the grid is
     * never inflated, and only the flag is set.
     */
    private void updateAllGenres(List genres) {
        if(genres != null && genres.size() != 0) {
            int numToDisplay;
            if (isRhapsodyMode()) {
                numToDisplay = 8;
            } else {
                numToDisplay = 12;
            }

            int count = genres.size();
            if(count <= numToDisplay) {
                allTagsLoaded = true;
                hideLoadingIfDone();
                return;
            }

            if(genresLayout == null) {
                initAllGenres();
            }

            if(allTags != null) {
                allTags.clear();
            }

            // The subList view is copied into its own list before it is handed to GenreCache and
            // the adapter. The grid therefore keeps its items even if the source list changes
            // later.
            allTags = new ArrayList(genres.subList(numToDisplay, count));
            GenreCache.getInstance().setGenres(allTags);
            allGenresGrid.setAdapter(new GenreAdapter(this, allTags));

            allTagsLoaded = true;
            hideLoadingIfDone();
        } else {
            allTagsLoaded = true;
            hideLoadingIfDone();
        }
    }

    /**
     * Builds the tile image from the album id of the first track. A track with no album leaves the
     * tile without an image.
     */
    private void loadFeaturedImage() {
        if(tracks == null || tracks.size() == 0) {
            return;
        }

        Tracks trackObj = (Tracks)tracks.get(0);
        if(trackObj == null || trackObj.album == null) {
            return;
        }

        String url = String.format("https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", trackObj.album.id);

        this.loadImage(listenerNetworkImage, url);
    }

    /**
     * Shows a loading view and asks the account to log out for this source. On success, navigation
     * is posted to the handler. goToLogin clears the stack through whichever activity hosts the
     * page, choosing the cast by alarm mode, and then shows the login fragment. On failure it
     * shows a tip and resets logoutRequested, so a later session-end callback in dismissAllDialogs
     * is not skipped.
     */
    private void logout() {
        showLoadingView(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Logging_out___"));

        RhapsodyAccount.getInstance().logout(getSourceName(), new RhapsodyAccount.LogoutListener() {

            @Override
            public void onSuccess() {
                dismissLoadingView();

                handler.post(() -> goToLogin());
            }

            private void goToLogin() {
                if (bAlarmMode) {
                    ((AlarmMusicSelectActivity)getActivity()).clearBackStack();
                } else {
                    ((MusicContentPagersActivity) getActivity()).popAllFragments();
                }

                FragRhapsodyLogin frag = new FragRhapsodyLogin();

                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.clearAndReplaceFragment(getParentFragment(), frag, true);
                } else {
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, false);
                }

            }

            @Override
            public void onFailure(Throwable t) {
                dismissLoadingView();

                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString(WAApplication.instance, 0, "torraria_Log_out_failed"));
                TorrariaUrls.logoutRequested = false;
            }

        });

    }

    /**
     * Each callback calls this after setting its own flag, so whichever request finishes last is
     * the one that closes the loading view.
     */
    private void hideLoadingIfDone() {
        if (tracksLoaded && postsLoaded && albumsLoaded && artistsLoaded && topTagsLoaded && allTagsLoaded) {
            dismissLoadingView();
        }
    }

    /**
     * Needs album.images to be non-null even though the URL is built only from album.id.
     */
    private void loadNewForYouImage() {
        if(albums == null || albums.size() == 0) {
            return;
        }

        Album album = (Album)albums.get(0);
        if(album == null || album.images == null) {
            return;
        }

        String url = String.format("https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", album.id);
        this.loadImage(newForYouImage, url);
    }

    /**
     * The upgrade check is skipped in alarm mode. With a cached detail, it builds the source item
     * and either hands it to the alarm, including the post image, or logs it to recently played
     * and starts playback. On a cache miss it fetches the detail with playOnLoad true, and
     * PostPlayCallback then repeats these same steps.
     */
    private void onFeaturedPlay() {
        if(featuredPost == null) {
            return;
        }

        if (!bAlarmMode && checkUpgradeNeeded()) return;

        if(postCache.get(featuredPost.id) != null) {
            Posts post = (Posts)postCache.get(featuredPost.id);

            SourceItemBase sourceItemBase = new TorrariaSourceItem();
            sourceItemBase.Name = post.name;
            sourceItemBase.Source = this.getSourceName();
            sourceItemBase.SearchUrl = post.getSearchUrl();

            if(bAlarmMode) {
                sourceItemBase.PicUrl = post.image;
                sendToAlarm(sourceItemBase);
                return;
            }

            Analytics.getInstance().logEvent("Recently played", "favorite",
                    PlayMusicListFactory.INSTANCE.createRhapsodyList(post.covert2PlayItem(), sourceItemBase.SearchUrl));

            // Playback is queued with a one-element list holding a default AlbumInfo and start
            // index 0. A refresh loading view then appears.
            PlaybackQueueHelper.playSourceList(sourceItemBase, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            showLoadingForRefresh(true);
            return;
        }

        RhapsodyService.getPostDetail(featuredPost.id, new PostPlayCallback(true), false);

    }

    /**
     * The upgrade check runs before the track check, so it can block even when no tracks have
     * loaded. The source search URL comes from the top-tracks template filled with a fixed id
     * string and the values 100 and 0. The first track contributes only its album art.
     */
    private void onListenerNetworkPlay() {
        if (!bAlarmMode && checkUpgradeNeeded()) return;

        if(tracks == null || tracks.size() == 0) {
            return;
        }

        Tracks trackObj = (Tracks)tracks.get(0);
        if(trackObj == null) {
            return;
        }

        SourceItemBase sourceItemBase = new TorrariaSourceItem();
        sourceItemBase.Name = "torraria top tracks";
        sourceItemBase.Source = this.getSourceName();
        sourceItemBase.SearchUrl = String.format(TorrariaUrls.getTopTracksUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);

        // In alarm mode the cover URL is filled only when the first track has an album. The item
        // then goes to the alarm without touching playback.
        if(bAlarmMode) {
            if(trackObj.album != null) {
                sourceItemBase.PicUrl = String.format("https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", trackObj.album.id);
            }
            sendToAlarm(sourceItemBase);
            return;
        }

        // station entry for the recently played list
        Station station = new Station();
        station.id = station.name = sourceItemBase.Name;
        if (trackObj.album != null) {
            Images images = new Images();
            images.large = String.format("https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", trackObj.album.id);
            station.images = images;
        }

        LPPlayItem playItem = station.covert2PlayItem();
        playItem.setStepType(0);
        Analytics.getInstance().logEvent("Recently played", "favorite",
                PlayMusicListFactory.INSTANCE.createRhapsodyList(playItem, sourceItemBase.SearchUrl));

        PlaybackQueueHelper.playSourceList(sourceItemBase, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
        showLoadingForRefresh(true);
    }

    /**
     * Uses the first artist's id to build a 633x422 artist image URL.
     */
    private void loadPopularImage() {
        if(artists == null || artists.size() == 0) {
            return;
        }

        Artist artist = (Artist)artists.get(0);
        if(artist == null) {
            return;
        }

        String url = String.format("https://api.torraria.com/imageserver/v2/artists/%s/images/633x422.jpg", artist.id);
        Log.d("MYnapster", "url=" + url);
        this.loadImage(popularImage, url);
    }

    /**
     * Copies the search URL, name and cover into an AlarmContextItem for this source. The cast to
     * AlarmMusicSelectActivity holds only in alarm mode, and each caller in this class checks
     * bAlarmMode before calling here.
     */
    private void sendToAlarm(SourceItemBase sourceItemBase) {
        AlarmSourceInfo sourceInfo = new AlarmSourceInfo();
        sourceInfo.searchUrl = sourceItemBase.SearchUrl;

        AlarmContextItem alarmContextItem = new AlarmContextItem(getSourceName(), sourceInfo);
        alarmContextItem.setName(sourceItemBase.Name);
        alarmContextItem.setAlbum_Cover(sourceItemBase.PicUrl);

        ((AlarmMusicSelectActivity) getActivity()).onContextSelected(alarmContextItem);
    }

    /**
     * Closes a showing previous instance, then builds a non-cancellable single-button dialog with
     * no title. The message key depends on isRhapsodyMode. The button only dismisses the dialog,
     * so the user stays on this page.
     */
    private void showInUseDialog() {
        if (getActivity() == null) {
            return;
        }

        if(inUseDialog != null) {
            if (inUseDialog.isShowing()) {
                inUseDialog.dismiss();
                inUseDialog = null;
            }
        }

        inUseDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        inUseDialog.show();

        String title = null;
        String message = ResourceUtils.getSkinText("content_Torraria_account_is_in_use_in_another_location_");
        if (!isRhapsodyMode()) {
            message = ResourceUtils.getSkinText("torraria_Aldi_Life_account_is_in_use_in_another_location_");
        }
        String buttonText = ResourceUtils.getString(WAApplication.instance, 0, "torraria_Confirm");

        inUseDialog.setTitleText(title);
        inUseDialog.setMessageText(message);
        inUseDialog.setSingleButtonText(buttonText);
        inUseDialog.setTwoButtonMode(false);
        inUseDialog.setCanceledOnTouchOutside(false);
        inUseDialog.setCancelable(false);
        inUseDialog.setMessageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inUseDialog.dismiss();
            }
        });

    }

    /**
     * Built the same way as the in-use dialog. Its button dismisses the dialog and, if the
     * fragment is still attached, clears the back stack and opens the login fragment, through the
     * parent fragment when there is one and through the activity otherwise.
     */
    private void showLoggedOutDialog() {
        if (getActivity() == null) {
            return;
        }

        if(loggedOutDialog != null) {
            if (loggedOutDialog.isShowing()) {
                loggedOutDialog.dismiss();
                loggedOutDialog = null;
            }
        }

        loggedOutDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        loggedOutDialog.show();

        String title = null;
        String message = ResourceUtils.getSkinText("torraria_Torraria_account_has_logout");
        if (!isRhapsodyMode()) {
            message = ResourceUtils.getSkinText("torraria_Aldi_Life_account_has_logout");
        }

        String buttonText = ResourceUtils.getString(WAApplication.instance, 0, "torraria_I_got_it");

        loggedOutDialog.setTitleText(title);
        loggedOutDialog.setMessageText(message);
        loggedOutDialog.setSingleButtonText(buttonText);
        loggedOutDialog.setTwoButtonMode(false);
        loggedOutDialog.setCanceledOnTouchOutside(false);
        loggedOutDialog.setCancelable(false);
        loggedOutDialog.setMessageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loggedOutDialog.dismiss();

                FragmentActivity activity = getActivity();
                if(activity != null) {
                    FragRhapsodyLogin frag = new FragRhapsodyLogin();
                    if (getParentFragment() != null) {
                        com.zentalia.baseui.FragmentNavigator.clearAndReplaceFragment(getParentFragment(), frag, true);
                    } else {
                        FragmentNavigator.clearBackStack(activity);
                        FragmentNavigator.replaceFragment(activity, R.id.vfrag, frag, false);
                    }
                }
            }
        });
    }

    /**
     * Two-button confirmation. Confirm sets logoutRequested before calling logout. When
     * dismissAllDialogs then runs, it sees the flag, clears it and returns instead of also showing
     * the logged-out dialog.
     */
    private void showLogoutDialog() {

        if(logoutDialog != null) {
            if (logoutDialog.isShowing()) {
                logoutDialog.dismiss();
                logoutDialog = null;
            }
        }

        logoutDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        logoutDialog.show();

        String title = ResourceUtils.getString(WAApplication.instance, 0, "torraria_Logout");
        String message = ResourceUtils.getString(WAApplication.instance, 0, "torraria_Would_you_like_to_log_out_");
        String cancelText = ResourceUtils.getString(WAApplication.instance, 0, "torraria_Cancel");
        String confirmText = ResourceUtils.getString(WAApplication.instance, 0, "torraria_Log_Out");

        logoutDialog.setTitleText(title);
        logoutDialog.setMessageText(message);
        logoutDialog.setCancelButtonTextWithColor(cancelText, ThemeColors.selectedTextColor);
        logoutDialog.setOptionTextWithColor(confirmText, ThemeColors.selectedTextColor);
        logoutDialog.setTwoButtonMode(true);
        logoutDialog.setCanceledOnTouchOutside(false);

        logoutDialog.setCallback(new MessageDialog.MessageDialogCallback() {

            @Override
            public void onOptionClick() {
                TorrariaUrls.logoutRequested = true;
                logout();
                logoutDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                logoutDialog.dismiss();
            }

        });
    }

    /**
     * Applies the slide content background only when that view exists and the drawable resolves.
     */
    private void updateTheme() {
        if(slideContent != null) {
            Drawable drawable = resources.getDrawable(R.drawable.sourcemanage_iheartregistered_007_1);
            if(drawable != null) {
                slideContent.setBackground(drawable);
            }
        }
    }

    /**
     * Keeps the first N genres, with N = 8 in isRhapsodyMode and 12 otherwise. Fewer than N keeps
     * the incoming list object itself. Otherwise it takes a copy of the first N; for example, 30
     * genres outside that mode give indices 0 to 11. The browse grid is inflated on first use and
     * then rebound.
     */
    private void updateTopGenres(List genres) {

        if(genres != null && genres.size() != 0) {
            if(topTags != null) {
                topTags.clear();
            }

            int numToDisplay;
            if (isRhapsodyMode()) {
                numToDisplay = 8;
            } else {
                numToDisplay = 12;
            }

            if(genres.size() < numToDisplay) {
                topTags = genres;
            } else {
                topTags = new ArrayList(genres.subList(0, numToDisplay));
            }

            if(browseGenresMore == null) {
                initBrowseGenresMore();
            }
            browseGenresGrid.setAdapter(new TagAdapter(topTags, -1));
            topTagsLoaded = true;
            hideLoadingIfDone();
        } else {
            topTagsLoaded = true;
            hideLoadingIfDone();
        }
    }

    /**
     * The tag returned with each response is the post id and is cast to String. playOnLoad is
     * false from loadPostDetails, which only caches the detail, and true from onFeaturedPlay,
     * which also plays. Failures are ignored, so a post whose detail fails is simply never cached.
     */
    class PostPlayCallback implements PostCallback {

        private final boolean playOnLoad;

        public PostPlayCallback(boolean beginPlayback) {
            playOnLoad = beginPlayback;
        }

        @Override
        public void onFailure(Throwable ecf, Object tag) {
            onPostFailure(ecf, (String) tag);
        }

        @Override
        public void onSuccess(Object resource, Object tag) {
            onPostLoaded((Posts) resource, (String) tag);
        }

        public void onPostFailure(Throwable ecf, String postId) {
        }

        /**
         * Caches the post before checking playOnLoad, so even a play request leaves the detail
         * available for the next tap.
         */
        public void onPostLoaded(Posts post, String postId) {
            postCache.put(postId, post);

            if(!playOnLoad) {
                return;
            }

            SourceItemBase sourceItemBase = new TorrariaSourceItem();
            sourceItemBase.Name = post.name;
            sourceItemBase.Source = getSourceName();
            sourceItemBase.SearchUrl = post.getSearchUrl();

            if(bAlarmMode) {
                sourceItemBase.PicUrl = post.image;
                sendToAlarm(sourceItemBase);
                return;
            }

            Analytics.getInstance().logEvent("Recently played", "favorite",
                    PlayMusicListFactory.INSTANCE.createRhapsodyList(post.covert2PlayItem(), sourceItemBase.SearchUrl));

            PlaybackQueueHelper.playSourceList(sourceItemBase, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            showLoadingForRefresh(true);
        }

        }

    /**
     * Does nothing once detached. After the base class closes its dialogs, this closes the logout
     * confirmation and shows the account-in-use dialog.
     */
    @Override
    protected void dismissOptionDialogs() {

        if (getActivity() == null) {
            return;
        }

        super.dismissOptionDialogs();

        if (logoutDialog != null) {
            if (logoutDialog.isShowing()) {
                logoutDialog.dismiss();
                logoutDialog = null;
            }
        }


        showInUseDialog();
    }

    /**
     * When logoutRequested is set, the logout was started by the user, so the flag is consumed and
     * the method returns without a dialog. Otherwise it closes the confirmation and shows the
     * logged-out dialog.
     */
    @Override
    protected void dismissAllDialogs() {

        if (getActivity() == null) {
            return;
        }

        super.dismissAllDialogs();

        if(TorrariaUrls.logoutRequested) {
            TorrariaUrls.logoutRequested = false;
            return;
        }

        if (logoutDialog != null) {
            if (logoutDialog.isShowing()) {
                logoutDialog.dismiss();
                logoutDialog = null;
            }
        }

        showLoggedOutDialog();
    }

    /**
     * Rotates the featured tile while running stays true. Each pass picks post cycle % 3, giving
     * indices 0, 1, 2, 0 and so on. It sets featuredPost from this thread and posts the title and
     * image update to the handler for the UI thread. The running flag is volatile, so
     * setRunning(false) from onDestroy is seen on the next loop check.
     */
    class PostRotationThread extends Thread {
        private volatile boolean running = true;

        public void setRunning(boolean val) {
            running = val;
        }

        @Override
        public void run() {
            super.run();

            int cycle = 0;

            while(running) {
                if(posts == null) {
                    continue;
                }

                // Post-increment, so the first pass shows post 0.
                int num = cycle++;

                // only have 3
                featuredPost = (Posts)posts.get(num % 3);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        featuredTitle.setText(featuredPost.name);
                        loadImage(featuredImage, featuredPost.image);
                    }

                });

                // Sleeps five seconds between rotations. An interrupt is only logged, and the loop
                // continues for as long as running is true.
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dereferences every field that initView assigns, so it must run after initView, as
     * onCreateView does.
     */
    @Override
    public void bindSlots() {
        backButton.setOnClickListener(this.clickListener);
        moreButton.setOnClickListener(this.clickListener);
        slideMenuButton.setOnClickListener(this.clickListener);
        logoutText.setOnClickListener(this.clickListener);
        slideMenuLayout.setOnClickListener(this.clickListener);
        slideMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // Subtracts the header added in initView, so a tap on the header gives a negative
                // value and is ignored. Adapter row 0 opens My Music, and every other row does
                // nothing.
                position = position - slideMenuList.getHeaderViewsCount();
                if(position < 0){
                    return;
                }
                if(position == 0){
                    slideMenuAdapter.setSelected(ResourceUtils.getString(WAApplication.instance, 0, "torraria_My_Music"));
                    FragRhapsodyMyMusic frag = new FragRhapsodyMyMusic();
                    if (getParentFragment() != null) {
                        com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                    } else {
                        replaceFrag(getActivity(), R.id.vfrag, frag, true);
                    }
                }
            }
        });

        listenerNetworkLayout.setOnClickListener(this.clickListener);
        listenerNetworkPlay.setOnClickListener(this.clickListener);
        featuredLayout.setOnClickListener(this.clickListener);
        featuredPlay.setOnClickListener(this.clickListener);
        featuredViewMore.setOnClickListener(this.clickListener);
        featuredTitle.setOnClickListener(this.clickListener);
        newForYouLayout.setOnClickListener(this.clickListener);
        popularLayout.setOnClickListener(this.clickListener);
    }

    /**
     * Adds status-bar padding to the root view and applies the slide background.
     */
    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
    }

    /**
     * Finds and configures every view on the page and assigns scrollView to the base class field.
     * The header is added before setAdapter, an order that older ListView versions require.
     */
    @Override
    public void initView() {
        backButton = (Button)cview.findViewById(R.id.vback);
        titleText = (TextView)cview.findViewById(R.id.vtitle);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        scrollView = (PTRScrollView)cview.findViewById(R.id.main_view);
        slideMenuLayout = (LinearLayout)cview.findViewById(R.id.layout_slide_menu);
        slideContent = (RelativeLayout)cview.findViewById(R.id.vslidecontent);
        slideMenuList = (ListView)cview.findViewById(R.id.slide_menu_list);
        slideMenuButton = (ImageView)cview.findViewById(R.id.slide_menu);
        loginUsername = (TextView) cview.findViewById(R.id.login_username);
        loginUsername.setFocusable(true);
        loginUsername.setFocusableInTouchMode(true);

        listenerNetworkLayout = (RelativeLayout) cview.findViewById(R.id.listener_network);
        listenerNetworkImage = (ImageView) cview.findViewById(R.id.listener_network_img);
        listenerNetworkImage.setScaleType(ImageView.ScaleType.FIT_XY);
        listenerNetworkPlay = (ImageButton) cview.findViewById(R.id.listener_network_play);
        listenerNetworkLabel = (TextView) cview.findViewById(R.id.tv_listener_network);
        listenerNetworkLabel.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_LISTENER_NETWORK"));

        featuredLayout = (RelativeLayout) cview.findViewById(R.id.featured);
        featuredImage = (ImageView) cview.findViewById(R.id.featured_img);
        featuredImage.setScaleType(ImageView.ScaleType.FIT_XY);
        featuredPlay = (ImageButton) cview.findViewById(R.id.featured_play);
        featuredViewMore = (TextView) cview.findViewById(R.id.featured_view_more);
        featuredTitle = (TextView) cview.findViewById(R.id.featured_title);
        featuredLabel = (TextView) cview.findViewById(R.id.tv_featured);
        featuredLabel.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Featured").toUpperCase());
        featuredViewMore.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_VIEW_MORE_FEATURED_MUSIC"));

        newForYouLayout = (RelativeLayout) cview.findViewById(R.id.new_for_you);
        newForYouImage = (ImageView) cview.findViewById(R.id.new_for_you_img);
        newForYouImage.setScaleType(ImageView.ScaleType.FIT_XY);
        newForYouLabel = (TextView) cview.findViewById(R.id.tv_newforyou);
        newForYouLabel.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_NEW_FOR_YOU"));

        popularLayout = (RelativeLayout) cview.findViewById(R.id.popular);
        popularImage = (ImageView) cview.findViewById(R.id.popular_img);
        popularImage.setScaleType(ImageView.ScaleType.FIT_XY);
        popularLabel = (TextView) cview.findViewById(R.id.tv_popular);
        popularLabel.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_POPULAR"));

        if (isRhapsodyMode()) {
            titleText.setText("Torraria");
        } else {
            titleText.setText("Aldi Life Musik");
        }

        // INVISIBLE keeps the button's space in the layout, and wrap-content sizing keeps that
        // space to the button's own size.
        moreButton.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams)this.moreButton.getLayoutParams();
        lps.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lps.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        this.moreButton.setLayoutParams(lps);

        initPageView(cview);

        // Inflated with no parent and added as a non-selectable header, so ListView reports no
        // item click for it.
        View header = View.inflate(getActivity(), R.layout.rhapsody_slidemenu_header, null);
        slideMenuList.addHeaderView(header, null, false);

        // The same account user name fills both the page label and the slide menu header.
        LPAccount account = RhapsodyService.buildAccount();
        loginUsername.setText(account.getUserName());

        slideMenuAdapter = new MenuAdapter2();
        slideMenuList.setAdapter(slideMenuAdapter);

        slideMenuUsername = (TextView) header.findViewById(R.id.slidemenu_login_username);
        logoutText = (TextView) header.findViewById(R.id.logout);
        logoutText.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Logout").toLowerCase());
        slideMenuUsername.setText(account.getUserName());
    }

    /**
     * Waits 150 ms, then issues only the requests whose data is still missing, so a fragment that
     * already holds its lists does not fetch them again. Each reissued request shows the loading
     * view with a 10000 ms argument and resets its flag first, so hideLoadingIfDone waits for it.
     * Posts asks for three, the number the rotation uses.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tracks == null || tracks.size() == 0) {
                    FragRhapsodyMainContent.this.showLoadingView(10000L);
                    tracksLoaded = false;
                    RhapsodyService.getTopTracks(1, 0, tracksCallback);
                }

                if (posts == null || posts.size() < 3) {
                    FragRhapsodyMainContent.this.showLoadingView(10000L);
                    postsLoaded = false;
                    RhapsodyService.getFeaturedPlaylists(3, 0, postsCallback);
                }

                if (albums == null || albums.size() == 0) {
                    FragRhapsodyMainContent.this.showLoadingView(10000L);
                    albumsLoaded = false;
                    RhapsodyService.getFeaturedAlbums(1, 0, albumsCallback);
                }

                if (artists == null || artists.size() == 0) {
                    FragRhapsodyMainContent.this.showLoadingView(10000L);
                    artistsLoaded = false;
                    RhapsodyService.getFeaturedArtists(1, 0, artistsCallback);
                }

                if (topTags == null || topTags.size() == 0) {
                    FragRhapsodyMainContent.this.showLoadingView(10000L);
                    topTagsLoaded = false;
                    allTagsLoaded = false;
                    // One genre request feeds both grids, so both flags are reset together.
                    RhapsodyService.getGenres(tagsCallback);
                }
            }
        }, 150);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated and set up only once and kept in cview. Later calls return the same
        // view, so the found fields and listeners stay valid and setup is not repeated.
        if(cview == null)
        {
            cview =  inflater.inflate(R.layout.frag_rhapsody_main, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    /**
     * Clears the genres that updateAllGenres stored in GenreCache, then stops the rotation thread
     * and drops the reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        GenreCache.getInstance().clear();

        if(rotationThread != null) {
            rotationThread.setRunning(false);
            rotationThread = null;
        }

    }
    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so tablet configuration events reach this
        // page only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread and recomputes the column count of both genre grids after a
     * configuration change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    public void onSubscribeEvent(TabletConfig event) {
        TabletUtils.setGridColumns(allGenresGrid);
        TabletUtils.setGridColumns(browseGenresGrid);
    }
}
