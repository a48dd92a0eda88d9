/*
 * Shows the local audio items that MediaLibraryUtils returns for a MusicSplitPageItem built from
 * the fragment's title, under a header with a play/pause button and a blurred banner. onCreateView
 * builds the views and the header, and onActivityCreated installs a LocalAlbumAdapter and calls
 * loadData. A worker thread queries and sorts the items, stores them in albumList and posts the
 * display step to the handler. It then starts AlbumArtUpdater, which fills in art URIs and posts
 * AlbumRefreshRunnable to refresh the header and rows. albumList is shared between these threads
 * and the UI, and playback commands go to WAApplication's current device.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.SelectableBaseAdapter;
import com.galsaza.adapter.VisibleItemScrollListener;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.dlg.LocalMusicHintDialog;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;

import audio.SourceConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.MediaLibraryUtils;
import org.lanvalia.mediaserver.MediaServerConfig;
import org.lanvalia.mediaserver.MusicSplitPageItem;

import blur.BannerBlur;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import config.AppConfig;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import localmusic.adapter.LocalAlbumAdapter;
import pinyin.PinyinUtils;
import ui.moremusic.MoreMusicPopup;
import cache.PinyinCache;
import com.galsaza.action.skin.SkinConstants;

public class FragNormalLocalMusicArtistDetails extends FragTabLocBase {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    protected TextView emptyTextView = null;
    /**
     * Created when the fragment is constructed, so posted runnables run on that thread's looper;
     * the worker threads use it to hand results back for view changes.
     */
    protected Handler handler = new Handler();

    private Resources resources = null;

    /**
     * Untyped list of AlbumInfo items; assigned on the loading thread, read by UI code and walked
     * by AlbumArtUpdater, which writes albumArtURI into its entries.
     */
    List albumList = null;
    private String title = "";
    /**
     * Query and paging state for MediaLibraryUtils; built in onActivityCreated, its page counter
     * advances after each non-empty load, and onDestroy clears it.
     */
    private MusicSplitPageItem pageItem = null;

    View headerView = null ;
    private View headerLayout = null ;
    private ImageView headerBgImage = null ;
    private ImageView playImage = null ;
    private ImageView presetImage = null ;

    /**
     * Takes effect only if called before initView sets the title text and onActivityCreated builds
     * the query from it.
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    public void initView()
    {
        resources = WAApplication.instance.getResources();
        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button)cview.findViewById(R.id.vback);
        titleView = (TextView)cview.findViewById(R.id.vtitle);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);
        emptyTextView = (TextView)cview.findViewById(R.id.emtpy_textview);

        initPTRBox(cview);
        titleView.setText(title);

        initPageView(cview);

        // Adds the header to vptrList here, so it is in place before onActivityCreated calls
        // setAdapter, which older ListView versions require.
        initHeaderView();

        String str_no_result = ResourceUtils.getString("search_NO_Result");

        setEmptyText(cview, str_no_result);
        // The empty text stays hidden until a load finishes, and the load shows it only when the
        // result is empty.
        showEmptyView(false);
    }

    @Override
    public void initUtils()
    {
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
    }

    private void updateTheme()
    {

    }

    @Override
    public void updateThemeWisound()
    {

    }



    @Override
    public void bindSlots()
    {
        // Relies on the views looked up in initView, so onCreateView calls initView first.
        backButton.setOnClickListener((view)->{onBackClick(view);});
        moreButton.setOnClickListener((view)->{onMoreClick(view);});
        // Both callbacks only end the gesture; pulling is disabled in onActivityCreated and the
        // data comes from loadData instead.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        vptrList.setOnScrollListener(new VisibleItemScrollListener() {
            @Override
            public void onItemVisible(AbsListView view, int position) {
                // Loads each row's thumbnail when the row scrolls into view; each early return
                // skips a row whose adapter, icon view or item is missing.
                LocalAlbumAdapter adapter = getAdapter() ;
                if ( adapter==null ) return;
                ImageView thumb = FragTabPTRBase.getDestImageView(vptrList, position, R.id.vicon);
                if ( thumb==null ) return;
                AlbumInfo albumInfo = (AlbumInfo)adapter.getItem( position );
                if ( albumInfo==null ) return;
                String albumArtURI = albumInfo.albumArtURI ;
                albumArtURI = albumArtURI.replaceAll("http://##:"+ MediaServerConfig.hostAndPort,"") ;
                // Both sides use the width_80 dimension, so the loader requests a square bitmap
                // sized for the row icon.
                int wh = WAApplication.instance.getResources().getDimensionPixelSize( R.dimen.width_80) ;
                ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(wh, wh);
                ImageLoadConfig cfg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(adapter.getPlaceholderResId())
                        .setErrorResId(adapter.getPlaceholderResId())
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setSize(overrideSize)
                        .build();
                GlideMgtUtil.loadStringRes(getActivity(), thumb, albumArtURI, cfg, null);
            }

            @Override
            public void onScrollStateUpdated(AbsListView view, int scrollState) {
                SelectableBaseAdapter adapter = getAdapter() ;
                if ( adapter==null ) return;
                // Any scroll state change marks the adapter selectable again; loadDataInBackground
                // turns this off after each load.
                adapter.setSelectable( true );
            }
            @Override
            public void onScrolled(AbsListView view, int first, int count, int total) {
            }
        });
    }

    private void onBackClick(View view)
    {
        // When the fragment is nested, the pop goes through the parent's back stack; otherwise it
        // removes the activity's top fragment.
        if ( getParentFragment()!=null )
        {
            com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
        } else {
            FragmentNavigator.popTopFragment( getActivity() );
        }
    }

    private void onMoreClick(View view)
    {
        LocalAlbumAdapter adapter = getAdapter() ;
        if ( adapter==null ) return;
        // Builds a play list from every non-null adapter item, with the visible title and the
        // local source in its header, and hands it to the more-menu popup.
        LPPlayMusicList playMusicList = new LPPlayMusicList() ;
        LPPlayHeader header = new LPPlayHeader() ;
        header.setHeadTitle(titleView.getText().toString());
        header.setMediaSource(SourceConstants.LOCAL_SOURCE);
        header.setHeadType(3);
        List list = new ArrayList<>() ;
        playMusicList.setHeader( header );
        List tracks = adapter.getItems() ;
        if ( tracks!=null )
            for ( int j = 0, tracksLen = tracks.size(); j < tracksLen; j++ ) {
                AlbumInfo album = (AlbumInfo)tracks.get(j);
                if ( album==null ) continue;
                list.add( album.covert2PlayItem() );
            }
        playMusicList.setList(list);

        MoreMusicPopup.showMoreMenu(playMusicList, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void playSongAt(int index, List albums)
    {
        SourceItemBase sourceItem = new SourceItemBase() ;
        // Source and Name share the local source constant; the queue is then played starting at
        // index within albums.
        sourceItem.Source = sourceItem.Name = SourceConstants.LOCAL_SOURCE;
        sourceItem.SearchUrl = "";
        sourceItem.isRadio = false;

        PlaybackQueueHelper.playSourceList(sourceItem, albums, index) ;

        ((MusicContentPagersActivity)getActivity()).setCtPageVisible( true );
    }

    public void showSongOptions(int position, List tracks)
    {
        // Prepares the options dialog for the item at position: delete is off, and singer and
        // album entries are on only for known values.
        setAlbumInfos( tracks, position );
        setDelOption(false);
        setFavoriteOption();

        AlbumInfo albumInfo = (AlbumInfo) tracks.get( position );
        String artist =  albumInfo.artist ;
        // The check ignores case and blanks, e.g. "<unknown>" or "   " disables the singer option,
        // while "Band" enables it.
        if ( artist!=null && !artist.toUpperCase().equals( "<UNKNOWN>" ) && albumInfo.artist.trim().length()!=0) {
            setSingerOption(true);
        } else setSingerOption(false);

        String album = albumInfo.album;
        if ( album!=null && !album.toUpperCase().equals( "<UNKNOWN>" ) && albumInfo.album.trim().length()!=0 ) {
            setAlbumOption(true);
        } else setAlbumOption(false);

        showDlg( vptrList );
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Observer callback: a fragment-hide message refreshes the header and list, and a skin
        // change calls the theme hook.
        if (data instanceof MessageMenuObject)
        {
            if ( ((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                onFragmentHide();
            }
        }
        else if (data instanceof SkinConstants)
        {
            updateThemeWisound();
        }
    }

    /**
     * Static and synchronized, so every instance and the loading threads share one map from a
     * title, artist or album string to its pinyin.
     */
    public static final Map pinyinCache = Collections.synchronizedMap(new HashMap());

    /**
     * Computes the pinyin of one field per item into pinyinCache; items are skipped when pageItem
     * or the item is null, when the chosen field is null, or when it is already cached.
     */
    private void cacheAlbumArt(Collection albumInfos) {
        for ( Iterator<AlbumInfo> itr = albumInfos.iterator() ; itr.hasNext() ; ) {
            AlbumInfo albumInfo = itr.next() ;
            if ( pageItem==null || albumInfo==null ) continue;
            String title = null ;
            // classify picks the field: 2 uses title, 0 artist, 1 album, and any other value
            // leaves title null, so the item is skipped.
            int classify = pageItem.classify ;
            if ( classify == 2 ) title = albumInfo.title;
            else if ( classify == 0 ) title = albumInfo.artist;
            else if ( classify == 1 ) title = albumInfo.album;
            if ( title == null) continue;

            if ( pinyinCache.containsKey( title ) ) continue ;

            // Checks the PinyinCache store first and computes only on a miss, writing the result
            // back there before adding it to the local map.
            String pinyin = PinyinCache.get( title ) ;
            if ( pinyin==null ) {
                pinyin = PinyinUtils.toPinyinWithSeparator( title, "" ) ;
                if ( pinyin!=null ) PinyinCache.put( title, pinyin );
            }
            if ( pinyin!= null) pinyinCache.put( title, pinyin);
        }
    }

    private LocalAlbumAdapter createAdapter() {
        // Row clicks show the local-music hint dialog and then queue the whole list from the
        // clicked index; the more button opens the song options dialog.
        LocalAlbumAdapter adapter = new LocalAlbumAdapter(getActivity());
        adapter.setOnMoreClickListener(new LocalAlbumAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick( int index, List albums ) {
                showSongOptions( index, albums );
            }
        });
        adapter.setOnItemClickListener((index, albums)->{
            new LocalMusicHintDialog(getActivity()).show();
            playSongAt( index, albums );
        });
        return adapter;
    }

    private void loadData() {
        // The loading view is shown on the calling thread; the query runs on a new thread, and the
        // posted display step dismisses the view.
        showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadDataInBackground() ;
            }
        }).start();
    }

    private void loadDataInBackground() {
        // Returns early if the views were already released, e.g. after onDestroy cleared vptrList.
        LocalAlbumAdapter adapter = getAdapter() ;
        if ( adapter==null ) return;
        Collection databaseRs = MediaLibraryUtils.listAudioItems( pageItem) ;
        List albumInfos = adapter.getItems() ;
        List newAlbums = new ArrayList() ;
        // With no existing items the results go into a fresh list; otherwise they are appended to
        // the list getItems returned, so a later load extends the current one.
        if ( albumInfos==null ) albumInfos = newAlbums;
        if ( albumInfos.size()<=0 ) albumInfos = newAlbums;
        if ( databaseRs!=null ) {
            albumInfos.addAll( databaseRs );
            cacheAlbumArt( databaseRs );
        }

        // Ascending by trackValue, e.g. values 3, 1, 2 end up ordered 1, 2, 3; every element must
        // be an AlbumInfo for this comparator.
        albumInfos.sort( Comparator.comparingInt( AlbumInfo::trackValue) );
        albumList = albumInfos ;

        final MusicSplitPageItem page = pageItem ;
        // The page number only advances when the query returned at least one item.
        if ( databaseRs!=null && databaseRs.size()>0 && page!=null ) page.page++ ;

        adapter.setSelectable( false );
        final LocalAlbumAdapter adapter1 = adapter ;
        // The display step runs on the handler's thread, since views may only be touched there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoadingView();
                adapter1.setMode( 0 );
                adapter1.setItems( albumList );
                adapter1.notifyDataSetChanged();
                adapter1.setSelectable( false );
                if ( vptrBox!=null ) vptrBox.loadmoreCompleted();
                // The empty view appears for a null or zero-length result and is hidden otherwise.
                if ( albumList!=null&&albumList.size()>0) showEmptyView(false);
                else showEmptyView(true);
            }
        });
        // Started after the post above, so its own AlbumRefreshRunnable is queued behind the
        // initial display and redraws the rows with resolved art.
        new Thread( new AlbumArtUpdater(this, adapter) ).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A retained view is detached from its old parent before being returned, because Android
        // rejects adding a view that already has a parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_normal_local_music_artist_details, null);
        } else {
            if (this.cview.getParent() != null) {
                ViewGroup parent = (ViewGroup) this.cview.getParent() ;
                parent.removeView(this.cview);
            }
        }

        initView() ;
        bindSlots() ;
        initUtils() ;

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((PullableListViewWithControl)vptrList).setCanPullDown( false );
        ((PullableListViewWithControl)vptrList).setCanPullUp( false );
        vptrList.setAdapter(createAdapter());
        // Doubles each apostrophe in the title, e.g. Rock 'n' Roll becomes Rock ''n'' Roll.
        pageItem = new MusicSplitPageItem(true, 50, 1, 0, title.replace("'", "''") , true);

        loadData() ;
    }

    @Override
    public void onDestroy() {
        // Releases view references; background code then sees getAdapter return null and stops
        // before touching them.
        super.onDestroy();
        pageItem = null ;
        title = null ;
        cview = null;
        resources = null;
        backButton = null;
        moreButton = null;
        titleView = null;
        emptyTextView = null;
        dlgSongOptions = null;

        vptrBox = null ;
        vptrList = null ;
        vptrGrid = null ;
        vptrView = null ;
    }

    private LocalAlbumAdapter getAdapter() {
        if ( vptrList==null ) return null;
        // addHeaderView wraps the list adapter in a HeaderViewListAdapter, so the
        // LocalAlbumAdapter is unwrapped from it when present.
        return vptrList.getAdapter() instanceof HeaderViewListAdapter?(LocalAlbumAdapter)((HeaderViewListAdapter)vptrList.getAdapter()).getWrappedAdapter():(LocalAlbumAdapter)vptrList.getAdapter();
    }

    private void initHeaderView()
    {
        headerLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_favorite_head_layout,null) ;
        // Width is menuMarginTop and height two fifths of it, e.g. 1000 gives 1000 by 400.
        int height = WAApplication.instance.menuMarginTop ;
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(height, height * 2 / 5) ;
        headerLayout.setLayoutParams(layoutParams);

        headerBgImage = (ImageView) headerLayout.findViewById(R.id.vhead_favorite_bg) ;
        playImage = (ImageView) headerLayout.findViewById(R.id.vplay) ;
        presetImage = (ImageView) headerLayout.findViewById(R.id.vpreset) ;
        if(presetImage != null)
        {
            // presetInvisible picks INVISIBLE over GONE, and presetVisible, when set, overrides
            // both with VISIBLE.
            if(AppConfig.presetInvisible)
            {
                presetImage.setVisibility(View.INVISIBLE);
            } else {
                presetImage.setVisibility(View.GONE);
            }
            if(AppConfig.presetVisible)
            {
                presetImage.setVisibility(View.VISIBLE);
            }
        }
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });
        presetImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onPresetClick();
            }
        });

        vptrList.addHeaderView(headerLayout);
    }

    private void togglePlayback()
    {
        // When this list is already playing, the button toggles play and pause on the device;
        // otherwise it queues the whole list from the first item.
        DeviceItem device = WAApplication.instance.currentDevice ;
        if ( device==null ) return;
        DeviceInfoExt devInfoExt = device.devInfoExt;

        if (isPlayingAlbum())   //需要判断当前设备是不是相同歌单
        {
            String status = devInfoExt.getDlnaPlayStatus();
            // STOPPED and PAUSED_PLAYBACK lead to play, and PLAYING leads to pause; any other
            // status sends no command and keeps its value.
            if (status.equals("STOPPED"))
            {
                DeviceService service = WAApplication.instance.getServerProvider();
                if (service == null)
                    return;
                service.play();
                status = "PLAYING";
            } else {
                if (status.equals("PLAYING"))
                {
                    DeviceService service = WAApplication.instance.getServerProvider();
                    if (service == null)
                        return;
                    service.pause();
                    status = "PAUSED_PLAYBACK";
                } else {
                    if (status.equals("PAUSED_PLAYBACK"))
                    {
                        DeviceService service = WAApplication.instance.getServerProvider();
                        if (service == null)
                            return;
                        service.play();
                        status = "PLAYING";
                    }
                }
            }
            // Records the expected status locally right away, so the icon changes before the
            // device reports back.
            devInfoExt.setDlnaPlayStatusByLocal( status );
            updatePlayIcon( status );
        } else {

            List audios = null ;
            LocalAlbumAdapter adapter = getAdapter() ;
            // Plays whatever the adapter currently holds, starting at index 0.
            List albums = adapter.getItems() ;
            audios = albums ;

            SourceItemBase sourceItem = new SourceItemBase() ;
            sourceItem.Source = sourceItem.Name = SourceConstants.LOCAL_SOURCE;
            sourceItem.SearchUrl = "";
            sourceItem.isRadio = false;

            PlaybackQueueHelper.playSourceList( sourceItem, audios, 0 ) ;
            withWaiting3sShowing();
        }

    }

    private void onPresetClick() {

    }

    private boolean isPlayingAlbum()
    {
        boolean flag = false;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if(deviceItem == null) {
            return flag;
        }
        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;

        List albums = albumList;
        // Returns false when there is no device, no loaded list or no album info on the device.
        if (albums == null || devInfoExt.albumInfo == null) {
            return flag;
        }
        for(Object item : albums) {
            AlbumInfo albumInfo = (AlbumInfo) item ;
            // Matches when the device's current title, album and artist all equal those of any
            // item in albumList.
            if (devInfoExt.albumInfo.title != null &&
                    devInfoExt.albumInfo.title.equals(albumInfo.title) &&
                    devInfoExt.albumInfo.album.equals(albumInfo.album) &&
                    devInfoExt.albumInfo.artist.equals(albumInfo.artist)) {
                flag = true;
                break;
            }

        }

        return flag;
    }

    final void updateHeader() {
        // An empty or missing list removes the header entirely; without a current device the icon
        // and banner are left as they are.
        if ( albumList==null || albumList.size()==0) {
            vptrList.removeHeaderView(headerLayout);
            return;
        }
        DeviceItem device = WAApplication.instance.currentDevice ;
        if ( device==null ) return;
        DeviceInfoExt devInfoExt = device.devInfoExt;
        boolean playing = isPlayingAlbum() ;
        // The icon follows the device status only when this list is playing; otherwise it shows
        // the stopped state.
        if ( playing) updatePlayIcon(devInfoExt.getDlnaPlayStatus());
        else updatePlayIcon("STOPPED");
        loadHeaderImage();
    }

    private void loadHeaderImage() {
        // The banner uses the first item's art URI, or an empty string when the list is empty.
        String albumUri = albumList!=null && albumList.size()>0?((AlbumInfo)albumList.get(0)).albumArtURI:"";

        int wh = WAApplication.instance.menuMarginTop ;
        float dp112 = WAApplication.appResources.getDimension( R.dimen.width_150);
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(wh, (int)dp112);
        ImageLoadConfig conf = ImageLoadConfig.parseBuilder( GlideMgtUtil.defConfig )
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_banner)
                .setErrorResId(R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        // A loaded bitmap is blurred into the banner; a failed load shows the global_banner
        // drawable instead.
        GlideMgtUtil.loadBitmap(getContext(), albumUri, conf, new BitmapLoadingListener() {
            @Override
            public void onError() {
                ImageLoader.showErrorImage( headerBgImage, getActivity(), R.drawable.global_banner);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                BannerBlur.setBlurredBannerScaled( headerBgImage, bitmap, ImageView.ScaleType.FIT_XY) ;
            }
        } ) ;
    }

    private void onFragmentHide()
    {
        // Posts the refresh so it runs on the handler's thread, whichever thread delivered the
        // hide message.
        if ( handler==null ) {
            return ;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocalAlbumAdapter adapter = getAdapter() ;
                if ( adapter==null ) return;
                updateHeader();
                adapter.setSelectable( false );
                adapter.notifyDataSetChanged();
                if ( adapter.getItems()!=null && adapter.getItems().size()>0) showEmptyView(false);
                else showEmptyView(true);
            }
        });
    }

    private void updatePlayIcon(String status) {
        if(headerLayout != null){
            // STOPPED and PAUSED_PLAYBACK show the pause drawable and PLAYING the play drawable;
            // any other status leaves the icon unchanged.
            if (status.equals("STOPPED"))
            {
                playImage.setImageResource(R.drawable.select_icon_mymusic_pause);
            } else {
                if (status.equals("PLAYING"))
                {
                    playImage.setImageResource(R.drawable.select_icon_mymusic_play);
                } else {
                    if (status.equals("PAUSED_PLAYBACK"))
                    {
                        playImage.setImageResource(R.drawable.select_icon_mymusic_pause);
                    }
                }
            }
        }
    }
}
