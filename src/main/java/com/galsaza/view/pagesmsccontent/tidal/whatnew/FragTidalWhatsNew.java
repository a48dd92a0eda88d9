/*
 * Shows a page of newly featured music-service content in three sections: playlists, albums and
 * tracks. Each time the page resumes, it fetches the cached main list and picks the first entry
 * flagged for each kind. It then requests up to 50 entries for each picked kind and redraws the
 * sections once every request has answered or failed. Tapping a track plays the whole loaded track
 * list from that row through the playback queue, or sets an alarm in alarm mode. Tapping a
 * playlist or album, a More link or the search button pushes another page on top and hides this
 * one. The view tree is inflated once and kept in cview, so initView, bindSlots and initUtils run
 * in that order only on the first onCreateView.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatnew;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import app.tidal.adapter.TidalListAdapter;
import app.tidal.adapter.WhatsNewTrackAdapter;
import com.galsaza.service.PlaybackQueueHelper;
import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;
import tidal.api.TidalApi;
import tidal.api.TidalSession;
import tidal.api.TidalUrlBuilder;

/**
 * Implements Observer so menu messages reach update. It uses the inherited cview, progItem and
 * bAlarmMode fields and the inherited dialog and option helpers.
 */
public class FragTidalWhatsNew extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Carries UI work posted by the load callbacks and the delayed runnables that close the
     * loading dialog after a timeout.
     */
    private Handler handler = new Handler();
    private Resources resources = null;
    
    private LinearLayout  playlistsContent = null;
    private RelativeLayout playlistsTitleLayout = null;
    private TextView       playlistsGroupTitle = null;
    private TextView       playlistsMore = null;
    private ExpendGridView playlistsGrid = null;
    
    private LinearLayout  albumsContent = null;
    private RelativeLayout albumsTitleLayout = null;
    private TextView       albumsGroupTitle = null;
    private TextView       albumsMore = null;
    private ExpendGridView albumsGrid = null;
    
    private LinearLayout  tracksContent = null;
    private RelativeLayout tracksTitleLayout = null;
    private TextView       tracksGroupTitle = null;
    private TextView       tracksMore = null;
    private ExpendListView tracksList = null;
    
    private LinearLayout contentLayout = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;
    
    /**
     * Main list from the last successful fetch. playTrackAt scans it for the tracks path, and the
     * More links hand it to their pages.
     */
    private List featuredItems = null;
    
    /**
     * Each list is replaced only when an answer of its type arrives. A failed request leaves the
     * list from an earlier load unchanged.
     */
    private List playlistItems = null;
    private List albumItems = null;
    private List trackItems = null;
    
    private TidalListAdapter playlistAdapter = null;
    private TidalListAdapter albumAdapter = null;
    private WhatsNewTrackAdapter trackAdapter = null;
    
    // paging start, and number of section requests sent / answered
    private static int startIndex = 0;
    /**
     * These counters belong to this page and start again from 0 for each load. Each section request
     * adds one to expectedLoadCount, and each answer or error adds one to loadedCount. The
     * sections are redrawn once loadedCount reaches expectedLoadCount.
     */
    private int expectedLoadCount = 0;
    private int loadedCount = 0;
    
    /**
     * Handles the per-row more button. It converts every loaded track to AlbumInfo, keeping list
     * order and skipping null conversions. It then opens the options dialog anchored on the track
     * list, with favorite, artist, album and play-next options and no delete option.
     */
    WhatsNewTrackAdapter.OnTrackMoreClickListener trackSelectListener = new WhatsNewTrackAdapter.OnTrackMoreClickListener() {
        @Override
        public void onTrackMoreClick(int postion, List listItems) {

            // An empty or null list gives the dialog nothing to act on, so it is not opened.
            if(listItems == null || listItems.size() <= 0) return;
            
            int count = listItems.size();
            List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem aItem = (TiDalTracksBaseItem) listItems.get(i);
                AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(aItem);
                if(info != null) infos.add(info);
            }

            setAlbumInfos(infos, postion);

            setDelOption(false);
            setFavoriteOption();
            setTidalInherit(true);
            setSingerOption(true);
            setAlbumOption(true);
            setNextPlayOptionStatus();
            showDlg(tracksList);
        }
        
    };
    
    /**
     * One listener serves the back button, the search button and the three More links, and tells
     * them apart by comparing the view with each field by identity.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == backButton)
            {
                // With the special loading dialog in use, a dialog that is still showing is closed
                // before the page is popped.
                if(AppConfig.useSpecialLoadingDialog)
                {
                    dismissMusicSourceSpecialDialog();
                }
                
                FragmentNavigator.popTopFragment(getActivity());
            }
            else if (v == moreButton)
            {
                // The search page is pushed on top and this page is only hidden, not removed, so
                // its views and loaded lists are still there when it is shown again.
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalWhatsNew.this);
            }
            else if (v == playlistsMore)
            {
                // Each More page gets the whole main list plus a kind key, not the loaded section
                // items. Its title is the page title, a colon and the section name; for example,
                // page title T and section name S give "T: S".
                FragTabWhatsNewGridViewTracks frag = new FragTabWhatsNewGridViewTracks();
                String text = ResourceUtils.getString("tidal_Playlists");
                frag.setGridItems(featuredItems, titleView.getText().toString() + ": " + text, "playlists");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalWhatsNew.this);
            }
            else if (v == albumsMore)
            {
                FragTabWhatsNewGridViewTracks frag = new FragTabWhatsNewGridViewTracks();
                String text = ResourceUtils.getString("tidal_Albums");
                frag.setGridItems(featuredItems, titleView.getText().toString() + ": " + text, "albums");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalWhatsNew.this);
            }
            else if (v == tracksMore)
            {
                FragTabWhatsNewListViewTracks frag = new FragTabWhatsNewListViewTracks();
                String text = ResourceUtils.getString("tidal_Tracks");
                frag.setTabData(featuredItems, titleView.getText().toString() + ": " + text, "tracks");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalWhatsNew.this);
            }
        }
    };
    
    
    @Override
    public void initUtils()
    {
        super.initUtils();
        
        updateTheme();
    }
    
    @Override
    public void initView()
    {
        // Taken from the application so updateTheme can load drawables from it.
        resources = WAApplication.instance.getResources();
        
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The top-bar more button is made visible here because this page uses it to open search.
        moreButton.setVisibility(View.VISIBLE);
        
        titleView.setText(ResourceUtils.getString("tidal_What_s_New"));
        
        initPageView(cview);
        
        playlistsContent = (LinearLayout) cview.findViewById(R.id.content_playlists);
        playlistsTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_playlists);
        playlistsGroupTitle = (TextView) cview.findViewById(R.id.grounp_playlists);
        playlistsMore = (TextView) cview.findViewById(R.id.vmore_playlists);
        playlistsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_playlists);
        
        // setup title
        playlistsMore.setText(ResourceUtils.getString("tidal_More"));
        
        
        // setup grid
        playlistAdapter = new TidalListAdapter(getActivity(), "playlists", 4);
        // The grid starts empty; refreshSections later hands it the loaded playlists.
        playlistsGrid.setAdapter(playlistAdapter);
        
        playlistsGroupTitle.setText(ResourceUtils.getString("tidal_Playlists").toUpperCase());

        // Every section starts hidden and is shown only when refreshSections finds items for it.
        playlistsContent.setVisibility(View.GONE);
        
        albumsContent = (LinearLayout) cview.findViewById(R.id.content_albums);
        albumsTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_albums);
        albumsGroupTitle = (TextView) cview.findViewById(R.id.grounp_albums);
        albumsMore = (TextView) cview.findViewById(R.id.vmore_albums);
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
        
        // setup title
        albumsMore.setText(ResourceUtils.getString("tidal_More"));
        
        // setup grid
        albumAdapter = new TidalListAdapter(getActivity(), "albums", 4);
        albumsGrid.setAdapter(albumAdapter);
        
        albumsGroupTitle.setText(ResourceUtils.getString("tidal_Albums").toUpperCase());
        
        albumsContent.setVisibility(View.GONE);

        tracksContent = (LinearLayout) cview.findViewById(R.id.content_tracks);
        tracksTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_tracks);
        tracksGroupTitle = (TextView) cview.findViewById(R.id.grounp_tracks);
        tracksMore = (TextView) cview.findViewById(R.id.vmore_tracks);
        tracksList = (ExpendListView) cview.findViewById(R.id.vgrid_tracks);

        // setup title
        tracksMore.setText(ResourceUtils.getString("tidal_More"));
        
        // setup grid
        trackAdapter = new WhatsNewTrackAdapter(getActivity(),10);
        // In alarm mode the per-row more button is hidden, so a row tap only picks the track
        // through playTrackAt.
        trackAdapter.setHideMoreButton(bAlarmMode);
        tracksList.setAdapter(trackAdapter);
        
        tracksGroupTitle.setText(ResourceUtils.getString("tidal_Tracks").toUpperCase());

        tracksContent.setVisibility(View.GONE);
        
        
        // setEmptyState toggles these two layouts as a pair, so exactly one of them is visible.
        contentLayout = (LinearLayout) cview.findViewById(R.id.layout_content);
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyTextView.setText(ResourceUtils.getString("tidal_NO_Result"));
        
    }
    
    @Override
    public void bindSlots()
    {
        // Runs after initView, because every listener here is attached to a view or adapter that
        // initView created.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        
        playlistsMore.setOnClickListener(clickListener);
        albumsMore.setOnClickListener(clickListener);
        tracksMore.setOnClickListener(clickListener);
        
        playlistAdapter.setOnItemClickListener(new TidalListAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(int postion)
            {
                // The position is an index into playlistItems, the list last handed to this
                // adapter.
                showPlaylistDetail(postion);
            }
        });
        
        albumAdapter.setOnItemClickListener(new TidalListAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(int postion)
            {
                showAlbumDetail(postion);
            }
        });
        
        trackAdapter.setRowClickListener(new WhatsNewTrackAdapter.OnRowClickListener() {
            @Override
            public void onRowClick(int postion)
            {
               // The row index points into trackItems, the list last handed to the track adapter.
               playTrackAt(postion);
            }
        });

       trackAdapter.setTrackMoreListener(trackSelectListener);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // On later calls the kept view is returned unchanged, so initialisation and listener
        // binding happen only once per fragment instance.
        if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_tidal_universe, null);
            
            initView();
            
            bindSlots();
            
            // Runs last because updateTheme styles the title and More views that initView looked
            // up.
            initUtils();
        }
        
        return cview;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Loads again on every resume, so coming back to the page refetches the lists and resets
        // the answer counters.
        searching();
    }
    
    /**
     * Shows the loading dialog, schedules a 20-second fallback that closes it, hides the inherited
     * empty view and posts the main-list fetch.
     */
    private void searching()
    {
        if(AppConfig.useSpecialLoadingDialog)
        {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }

        // Fires after 20000 ms whatever the loading state, so a request that never answers cannot
        // leave the dialog open. If the dialog has already closed, the call is repeated.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(AppConfig.useSpecialLoadingDialog)
                {
                    dismissMusicSourceSpecialDialog();
                }
            }
        }, 20000);

        showEmptyView(false);
        
        // Posted rather than called directly, so the fetch starts only after the current onResume
        // has returned.
        handler.post(new Runnable()
            {
            @Override
            public void run()
            {
                TidalApi.fetchCachedMainList(searchCallback);
            }
            });
    }
    
    /**
     * On a non-empty list, it shows the content layout, keeps the list and starts the section
     * requests; the dialog stays open until refreshSections closes it. On an empty list or an
     * error, it closes the dialog and shows the empty layout.
     */
    TidalApi.ListCallback searchCallback = new TidalApi.ListCallback()
    {
        @Override
        public void onSuccess(final List items)
        {
            // With no handler there is nowhere to post the UI work, so only the dialog is closed.
            if(handler == null) {
                if(AppConfig.useSpecialLoadingDialog) dismissMusicSourceSpecialDialog();
                return;
                }
            
            // items is final so the posted runnable can read it. The list is handled later, on the
            // handler's thread.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(items != null && items.size() > 0)
                    {
                        setEmptyState(false);
                        // Stored before the requests go out, so taps and More links act on the
                        // same list the sections were requested from.
                        featuredItems = items;
                        requestFeatured(items);
                    }
                    else
                    {
                        if(AppConfig.useSpecialLoadingDialog) dismissMusicSourceSpecialDialog();
                        setEmptyState(true);
                    }
                }
                
            });
        }

        @Override
        public void onError(Throwable t) {

            if(handler == null) {
                if(AppConfig.useSpecialLoadingDialog) dismissMusicSourceSpecialDialog();
                return;
            }
            
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(AppConfig.useSpecialLoadingDialog)
                    {
                        dismissMusicSourceSpecialDialog();
                    }
                    
                    setEmptyState(true);
                }
            });
        }

    };

    /**
     * For each of playlists, albums and tracks, only the first main item whose flag is set is
     * used, so zero to three requests go out. Each asks for 50 entries from startIndex, with an
     * image size per kind. If no item has any flag, nothing is requested and refreshSections
     * shows the empty view at once.
     */
    private void requestFeatured(List items)
    {
        boolean hasPlaylistsItem = false;
        boolean hasAlbumsItem = false;
        boolean hasTracksItem = false;
        int playlistItemPos = -1;
        int albumItemPos = -1;
        int trackItemPos = -1;
        // Both counters are set back to 0 before the scan, so expectedLoadCount counts only the
        // requests this call sends.
        expectedLoadCount = 0;
        loadedCount = 0;
        
        if(items != null && items.size() > 0)
        {
            int count = items.size();
            
            // Example: for items A (tracks), B (playlists and albums) and C (playlists),
            // expectedLoadCount becomes 3. Tracks come from A at 0, and playlists and albums come
            // from B at 1. C is ignored because playlists was already taken.
            for (int i = 0; i < count; i++)
            {
                TiDalMainBaseItem aItem = (TiDalMainBaseItem)items.get(i);
                if(aItem != null)
                {
                    if(!hasPlaylistsItem && aItem.hasPlaylists) {
                        expectedLoadCount++;
                        hasPlaylistsItem = true;
                        playlistItemPos = i;
                    }

                    if(!hasAlbumsItem && aItem.hasAlbums) {
                        expectedLoadCount++;
                        hasAlbumsItem = true;
                        albumItemPos = i;
                    }

                    if(!hasTracksItem && aItem.hasTracks) {
                        expectedLoadCount++;
                        hasTracksItem = true;
                        trackItemPos = i;
                    }
                    
                }
            }
            
        }
        
        // With no requests sent, no callback will ever trigger the redraw, so it is done here.
        if(expectedLoadCount == 0) {
            refreshSections();
        }

        // All three requests share featuredCallback, which tells them apart by the kind string it
        // gets back.
        if(hasPlaylistsItem) {
            TiDalMainBaseItem aItem = (TiDalMainBaseItem) items.get(playlistItemPos);
            TidalApi.fetchCachedTrackPage("featured", aItem.path, "playlists", "320x214", startIndex, 50, featuredCallback);
        }

        if(hasAlbumsItem) {
            TiDalMainBaseItem aItem = (TiDalMainBaseItem) items.get(albumItemPos);
            TidalApi.fetchCachedTrackPage("featured", aItem.path, "albums", "160x160", startIndex, 50, featuredCallback);
        }
        
        if(hasTracksItem) {
            TiDalMainBaseItem aItem = (TiDalMainBaseItem) items.get(trackItemPos);
            TidalApi.fetchCachedTrackPage("featured", aItem.path, "tracks", "320x320", startIndex, 50, featuredCallback);
        }
    }
        
    /**
     * Answers may arrive in any order. Each one, success or failure, is counted, and the sections
     * are redrawn once the count reaches expectedLoadCount.
     */
    TidalApi.ItemListCallback featuredCallback = new TidalApi.ItemListCallback()
            {
        @Override
        public void onListLoaded(String type, int itemCount, List items)
        {
            // Counted before the handler check, so an answer is counted even when its items are
            // then dropped.
            loadedCount++;
            
            if(handler == null)
            {
                return;
            }
            
            // The type matches the kind string passed to fetchCachedTrackPage. An unknown type is
            // counted but stored nowhere.
            if(type.equals("playlists")) {
                playlistItems = items;
            } else if(type.equals("albums")) {
                albumItems = items;
            } else if(type.equals("tracks")) {
                trackItems = items;
            }
            
            // refresh once every requested section has answered
            if(loadedCount >= expectedLoadCount) {
                refreshSections();
            }
            
        }
        
        @Override
        public void onError(Throwable t) {
            // A failure still counts as an answer, so one failed section does not stop the others
            // from being shown.
            loadedCount++;

            if(loadedCount >= expectedLoadCount) {
                refreshSections();
            }
        }
    };
    
    /**
     * When all three lists are null or empty, it closes the dialog and shows the empty layout.
     * Otherwise it shows each section that has items, hides the others and hands the lists to
     * their adapters.
     */
    private void refreshSections() {
        boolean playlistEmpty = (playlistItems == null || playlistItems.size() == 0);
        boolean albumEmpty = (albumItems == null || albumItems.size() == 0);
        boolean trackEmpty = (trackItems == null || trackItems.size() == 0);
        
        if(playlistEmpty && albumEmpty && trackEmpty) {
            if(AppConfig.useSpecialLoadingDialog) dismissMusicSourceSpecialDialog();
            
            setEmptyState(true);
            
            return;
        }
        
        if(playlistEmpty) {
            playlistsContent.setVisibility(View.GONE);
        } else {
            playlistsContent.setVisibility(View.VISIBLE);
            
            // The adapter gets the new list before notifyDataSetChanged, so the grid redraws with
            // these items.
            playlistAdapter.setItems(playlistItems);
            playlistAdapter.notifyDataSetChanged();
        }
        
        if(albumEmpty) {
            albumsContent.setVisibility(View.GONE);
        } else {
            albumsContent.setVisibility(View.VISIBLE);
            
            albumAdapter.setItems(albumItems);
            albumAdapter.notifyDataSetChanged();
        }
        
        if(trackEmpty) {
            tracksContent.setVisibility(View.GONE);
        } else {
            tracksContent.setVisibility(View.VISIBLE);
            
            trackAdapter.setTracks(trackItems);
            trackAdapter.notifyDataSetChanged();
        }
        
        if(AppConfig.useSpecialLoadingDialog) dismissMusicSourceSpecialDialog();
    }
    
    /**
     * true shows only the empty layout; false shows only the content layout.
     */
    private void setEmptyState(boolean bEmpty)
    {
        if(bEmpty)
        {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    
    /**
     * Tints each section's icon with the primary text color and the More arrow with the title
     * color, then sets the text colors. It needs the resources and views set up by initView.
     */
    private void updateTheme()
    {
        int primary = ThemeColors.titleTextColor;
        int primaryTwo = ThemeColors.primaryTextColor;
        
        Drawable drawable = resources.getDrawable(R.drawable.sourcemanage_tidalhome_005);
        drawable = ResourceUtils.tintDrawable(WAApplication.instance, drawable, primaryTwo);
        if(drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playlistsGroupTitle.setCompoundDrawables(drawable, null, null, null);
        }
        
        playlistsGroupTitle.setTextColor(primary);

        // One tinted arrow drawable is shared by all three More links. Its bounds are set again
        // before each use with the same values.
        Drawable moreDrawable = resources.getDrawable(R.drawable.select_icon_menu_local_more);
        moreDrawable = ResourceUtils.tintDrawable(WAApplication.instance, moreDrawable, ThemeColors.titleTextColor);
        if(moreDrawable != null)
        {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            playlistsMore.setCompoundDrawables(null, null, moreDrawable, null);
        }
        
        playlistsMore.setTextColor(primary);

        drawable = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
        drawable = ResourceUtils.tintDrawable(WAApplication.instance, drawable, primaryTwo);
        if(drawable != null)
        {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            albumsGroupTitle.setCompoundDrawables(drawable, null, null, null);
        }
        
        albumsGroupTitle.setTextColor(primary);

        if(moreDrawable != null)
        {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            albumsMore.setCompoundDrawables(null, null, moreDrawable, null);
        }
        
        albumsMore.setTextColor(primary);

        drawable = resources.getDrawable(R.drawable.sourcemanage_tidalhome_010);
        drawable = ResourceUtils.tintDrawable(WAApplication.instance, drawable, primaryTwo);
        if(drawable != null)
        {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tracksGroupTitle.setCompoundDrawables(drawable, null, null, null);
        }
        
        tracksGroupTitle.setTextColor(primary);

        if(moreDrawable != null)
        {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            tracksMore.setCompoundDrawables(null, null, moreDrawable, null);
        }
        
        tracksMore.setTextColor(primary);
    }
    
    /**
     * Casts the host activity to MusicContentPagersActivity and makes its content page visible.
     * When asked to, it also shows the loading dialog and closes it after 3000 ms.
     */
    private void showLoading(boolean bCheckTimeout)
    {
        MusicContentPagersActivity parent = (MusicContentPagersActivity) getActivity();
        parent.setCtPageVisible(true);
     
        if(bCheckTimeout)
        {
            if(AppConfig.useSpecialLoadingDialog)
            {
                progItem.cxt = getActivity();
                progItem.message = "";
                progItem.visible = true;
                progItem.bNavigationBackClick = true;
                progItem.bAutoDefineDialog = true;
                showMusicSourceSpecialLoadingDialog(progItem);
            }
            
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if(AppConfig.useSpecialLoadingDialog)
                    {
                        dismissMusicSourceSpecialDialog();
                    }

                }
            }, 3000);
        }
     
    }
    
    /**
     * If the chosen track already matches what the current device is playing, it only shows the
     * page. Otherwise it converts all loaded tracks to AlbumInfo, points the source at the tracks
     * page of the main list, and then sets an alarm or starts playback from the chosen row.
     */
    private void playTrackAt(int position) 
    {
        if(!bAlarmMode)
        {
            // Skipped in alarm mode, so a track can be picked for an alarm even while it is
            // playing.
            boolean bPlaying = isCurrentTrackPlaying((TiDalTracksBaseItem)trackItems.get(position));
            if(bPlaying) {
                showLoading(false);
                return;
            }            
        }

        List items = trackItems;
        if(items == null || items.size() <= 0) return;
        
        int count = items.size();
        List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
        for (int i = 0; i < count; i++) {
            TiDalTracksBaseItem aItem = (TiDalTracksBaseItem) items.get(i);
            AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(aItem);
            if(info != null) infos.add(info);
        }

        String requestURL = "";
        
        String title = titleView.getText().toString();
        
        TiDalMainBaseItem aItem = null;
        
        boolean bHasPath = false;

            // Picks the first main item with hasTracks, the same rule requestFeatured uses, so the
            // source URL names the list that was shown. If nothing matches, aItem is left at the
            // last item examined, which is why bHasPath is checked.
            for (int i = 0; i < featuredItems.size(); i++)
            {
                aItem = (TiDalMainBaseItem)featuredItems.get(i);
                if(aItem != null)
                {
                    if(aItem.hasTracks) {
                    bHasPath = true;
                        break;
                    }
                }
            }

        if(!bHasPath) return;
        if(aItem == null) return;
        
        // Asks for the same window of 50 entries from startIndex that requestFeatured loaded, so
        // the queue matches the shown rows.
        requestURL = TidalUrlBuilder.tracksPageUrl("featured", aItem.path, "tracks", startIndex, 50);

        // The source carries the page title as its name, a fixed source label and the tracks page
        // URL. It is marked as not a radio source.
        SourceItemBase source = new SourceItemBase();
        source.Name = title;
        source.Source = "Tidal";
        source.SearchUrl = requestURL;
        source.isRadio = false;
        
        // In alarm mode the name becomes the chosen track's title, a dash and the localized page
        // title, for example "Song - T".
        if(bAlarmMode)
        {
            String s = ResourceUtils.getString("tidal_What_s_New");
            source.Name = ((TiDalTracksBaseItem) items.get(position)).title + " - " + s;
            setAlarm(source, infos, position);
        }
        else
        {
            // A user id is attached only when the session's user info exists and its msg equals
            // "Auto_Define".
            TiDalGetUserInfoItem userInfo = TidalSession.getInstance().getUserInfo();
            if(userInfo != null)
            {
                String msg = userInfo.msg;
                if(msg != null && msg.equals("Auto_Define"))
                {
                    source.userID = userInfo.userId;
                }
            }
            
            // Playback starts at position in the converted list, and a 3-second loading dialog
            // follows.
            PlaybackQueueHelper.playSourceList(source, infos, position);
            showLoading(true);
        }
    }
    
    /**
     * Converts the tapped album entry into a track item and copies its song_id into album_id. It
     * then opens the detail page with the kind "albums" and hides this page.
     */
    private void showAlbumDetail(int position) 
    {
        FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
        
        TiDalTracksBaseItem aItem = new TiDalTracksBaseItem();
        TiDalTracksBaseItem tItem = TiDalTracksBaseItem.covert2TracksBaseItem((AlbumInfo)albumItems.get(position));
        
        tItem.album_id = tItem.song_id;
        frag.setDetailItem(tItem, "albums");
        
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragmentNavigator.hideFragment(getActivity(), FragTidalWhatsNew.this);
    }
    
    /**
     * Passes the tapped playlist entry unchanged to the detail page with the kind "playlists",
     * then hides this page.
     */
    private void showPlaylistDetail(int position) 
    {
        FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
        
        TiDalTracksBaseItem aItem = new TiDalTracksBaseItem();
        aItem = (TiDalTracksBaseItem)playlistItems.get(position);
        
        frag.setDetailItem(aItem, "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragmentNavigator.hideFragment(getActivity(), FragTidalWhatsNew.this);
    }
    
    /**
     * Returns true only when the title, album and artist of the current device's album info all
     * equal the given track's. It returns false when there is no current device.
     */
    private boolean isCurrentTrackPlaying(TiDalTracksBaseItem aItem) 
    {
        boolean bPlaying = false;
        
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if(currentDevice == null) return false;
        
        DeviceInfoExt info = currentDevice.devInfoExt;
        if(info.albumInfo.title.equals(aItem.title)) {
            if(info.albumInfo.album.equals(aItem.album)) {
                if(info.albumInfo.artist.equals(aItem.artist)) {
                    bPlaying = true;
                }
            }
        }

        return bPlaying;
    }
    
    /**
     * After the base class has handled the message, a fragment-hide message posts a
     * notifyDataSetChanged so the track rows are redrawn on the handler's thread.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        
        if (data instanceof MessageMenuObject)
        {
            MessageMenuObject messageMenuObject = (MessageMenuObject) data;
            if(messageMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
            {
                if(handler == null) return;

                handler.post(new Runnable()
                    {
                    @Override
                    public void run()
                    {
                        if(trackAdapter != null) {
                            trackAdapter.notifyDataSetChanged();
                        }
                    }
                    });
            }
        }
    }
}
