/*
 * Shows the detail page of one radio podcast: header art, station facts, play, preset and
 * favourite buttons, three short lists (other episodes, similar podcasts, podcasts in the same
 * family), a track list and an album grid. A caller must pass the podcast through setItemData
 * before the view is built, because initView, onResume and onActivityCreated all read currentItem.
 * onActivityCreated starts the track, album and bookmark loads, and onResume starts the three
 * podcast list loads. Their callbacks fill the shared list fields and bump loadedCount until
 * updateListViews can refresh the sections. The play icon follows the current device's state and
 * is refreshed whenever AlarmContextManager, which this fragment observes from onCreate to
 * onDestroy, delivers a play-status message.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioListAdapter2;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.tidal.FragTiDalMain;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabOtherAlbumsMoreInfo;

import app.statusbar.StatusBarUtils;
import app.resources3.ResourceUtils;
import app.tidal.adapter.TidalListAdapter;
import app.tidal.adapter.TidalTracksDetailAdapter;
import config.AppConfig;
import callback.ResultCallback;
import radio.FamilyQueryType;
import radio.RadioAccountState;
import km.RadioDataType;
import tidal.api.TidalApi;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;
import playlist.PlaylistPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

/**
 * Each instance shows one podcast; all loaded lists, adapters and view references live in its own
 * fields, apart from the static pageIndex.
 */
public class FragPodcastDetail extends FragTabRadioNetBase implements Observer{

	/**
	 * Cached in onCreate and used as the context for bookmark, image and playback calls, and as
	 * the thread target in update.
	 */
	Activity activity;
	/**
	 * This instance is used only for the family query; the other RadioNet calls in this class go
	 * through static methods.
	 */
	RadioNetApi presenter;
	
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	private LinearLayout tabLayout = null;
	/**
	 * Created with the fragment, so it runs on the creating thread's looper; network callbacks
	 * post their view changes and timed spinner dismissals through it.
	 */
	private Handler handler = new Handler();

    /**
     * These counters belong to this instance. Calling setItemData resets them to 2 and 0 for
     * this instance only.
     */
    private int expectedLoads = 0;
    /**
     * Bumped on both outcomes by the track, album, other-episodes and similar callbacks, and by
     * the family callback only on error; once it reaches expectedLoads, every later arrival also
     * refreshes the lists.
     */
    private int loadedCount = 0;
    /**
     * Static, so it is shared by every instance; no shown code changes it, so loadTrackList
     * requests page 0.
     */
    private static int pageIndex = 0;

    /**
     * Built in initView; it backs trackListView and carries the per-track "more" hook that opens
     * the options dialog.
     */
    private TidalTracksDetailAdapter trackAdapter = null;
    private RadioItem currentItem = null;

    /**
     * Context label from setItemData, such as "playlists" when opened from a list row; it picks
     * the favourite and preset key branches and whether track rows show covers.
     */
    private String listType = "";
	private Resources resources = null;
	/**
	 * Set from the bookmark list on load and flipped by each successful add or delete; the heart
	 * button reads it to choose between adding and removing.
	 */
	private boolean isFavorite = false;
	/**
	 * Holds the last bookmark list passed to containsCurrentItem.
	 */
	private List currentList = null;
	private View headerView = null;
	private ImageView headerImage = null;
	private ImageView littleHeaderImage = null;
	private Button heartButton = null;
	private Button presetButton = null;
	private Button playButton = null;
	private ExpendListView trackListView = null;
	private TidalListAdapter albumAdapter = null;
	private LinearLayout albumsContainer = null;
	private TextView albumsHeader = null;
	private TextView moreAlbumsView = null;
	private ExpendGridView albumGridView = null;
	/**
	 * Artist albums from albumCallback with the current album removed; read by the grid click and
	 * the "more albums" page.
	 */
	private List albumList = null;
    /**
     * Tracks from trackCallback; updateListViews hides trackListView when this is null or empty.
     */
    private List trackList = null;

	ScrollView scrollView;
	private TextView stationTitleView;
	private TextView stationContentView;
	private TextView locationView;
	private TextView genresView;
	private TextView bitrateView;
	private TextView emptyView1;
	private TextView emptyView2;
	private TextView emptyView3;
	private TextView seeAllView1;
	private TextView seeAllView2;
	private TextView seeAllView3;
	private TextView tracksHeader1;
	private TextView tracksHeader2;
	private TextView tracksHeader3;

	private ExpendListView otherPodcastsView;
	private ExpendListView similarView;
	private ExpendListView familyView;
	private RadioListAdapter2 otherPodcastsAdapter;
	private RadioListAdapter2 familyAdapter;
	private RadioListAdapter2 similarAdapter;
	/**
	 * Preview lists hold at most three rows each and are what the three list views show. A preview
	 * made with subList shares its element objects with the matching full list.
	 */
	private List otherPodcastsPreview = new ArrayList();
	private List similarPreview = new ArrayList();
	private List familyPreview = new ArrayList();
	/**
	 * Full result lists that the "See all" links pass on; they start empty, so a tap before a
	 * response arrives passes an empty list.
	 */
	private List otherPodcasts = new ArrayList();
	private List similarPodcasts = new ArrayList();
	private List familyPodcasts = new ArrayList();
    private LinearLayout contentLayout;

    /**
     * Registers here and deregisters in onDestroy, so menu and play-status messages reach update
     * for the fragment's whole life.
     */
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
		AlarmContextManager.getInstance().addObserver(this);
		this.activity = getActivity();
		presenter = new RadioNetApi();
    }
    
    /**
     * The inflated view is reused across view recreations, and a reused view is first detached
     * from its old parent because Android will not add a view that already has one. initView and
     * bindSlots rerun each time, rebuilding adapters and listeners on the same views.
     */
    @Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
    	if(cview == null){
            this.cview = inflater.inflate(R.layout.frag_radiode_podcast_detail, null);
        }else{
            if(cview.getParent()!=null){
                ((ViewGroup)cview.getParent()).removeView(cview);
            }
        }

		// initView must come first, because bindSlots attaches listeners to the buttons, list
		// views and adapters it creates.
		initView();
		bindSlots();
		initUtils();
        return cview;
    }
    
    /**
     * Each resume reissues the requests for other episodes, similar podcasts and the family, and
     * their results replace the previous lists and previews.
     */
    @Override
	public void onResume()
    {
	    super.onResume();
		RadioNetApi.getPodcastEpisodes(((AlbumInfo) currentItem).id, otherPodcastsCallback);
		RadioNetApi.getSimilarStations(RadioDataType.PODCAST, ((AlbumInfo) currentItem).id, similarCallback);
		// The family query is keyed by currentItem.family and goes through the presenter instance.
		presenter.getStationsByFamily(currentItem.family, FamilyQueryType.FAMILY, familyCallback);
    }
    
    /**
     * Pairs with the registration in onCreate so the manager stops delivering messages to a
     * destroyed fragment.
     */
    @Override
	public void onDestroy()
    {
	    super.onDestroy();
		AlarmContextManager.getInstance().deleteObserver(this);
    }
    // 更新页面主题
	private void updateTheme()
    {
		
    }

    /**
     * Every button shares clickListener, which dispatches on view identity, while each list view
     * gets its own item listener. updatePlayStatus runs here so the play icon matches the device
     * as soon as the view is bound.
     */
    @Override
  	public void bindSlots(){
  		moreButton.setOnClickListener(clickListener);
  		backButton.setOnClickListener(clickListener);
  		playButton.setOnClickListener(clickListener);
  		presetButton.setOnClickListener(clickListener);
  		heartButton.setOnClickListener(clickListener);
  		moreAlbumsView.setOnClickListener(clickListener);
		seeAllView1.setOnClickListener(clickListener);
		seeAllView2.setOnClickListener(clickListener);
		seeAllView3.setOnClickListener(clickListener);

		updatePlayStatus();
		
		// Tapping an episode row only toggles that row's isCustomHeight flag and redraws the list;
		// playback from these lists goes through itemActionListener.
		otherPodcastsView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				((RadioItem) otherPodcastsPreview.get(position)).isCustomHeight = !((RadioItem) otherPodcastsPreview.get(position)).isCustomHeight;
				otherPodcastsAdapter.notifyDataSetChanged();
			}
			
		});
		
		// Rows in the similar and family lists open another instance of this page for the tapped
		// podcast, indexed into the preview list.
		similarView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				openPlaylist(position, similarPreview);
			}
			
		});
		
		familyView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				openPlaylist(position, familyPreview);
			}
			
		});
				
		// Grid positions index albumList directly, which is also what albumAdapter was given in
		// updateListViews.
		albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openAlbumDetail(position);
			}
		});
        
		trackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// playFromIndex queues only the current item, so any row plays entry 0.
				int index = 0;
				playFromIndex(index);
			}
		});
		
		// Converts every track in the tapped list to AlbumInfo, dropping any that convert to null,
		// then sets up the shared options dialog with delete off and favourite, singer and album
		// entries on, and anchors it on trackListView. A null or empty list opens nothing, and
		// position is passed on unchanged.
		trackAdapter.setTrackMoreListener(new TidalTracksDetailAdapter.OnTrackMoreClickListener(){
			@SuppressWarnings("unchecked")
			@Override
			public void onTrackMoreClick(int position, final List list)
            {
                if(list == null || list.size() <= 0)
                    return;

                final int size = list.size();
                List<AlbumInfo> albumList = new ArrayList<>();
                for(int i = 0; i < size; i++)
                {
                    AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo((TiDalTracksBaseItem) list.get(i));
                    if(albumInfo != null)
                    {
                        albumList.add(albumInfo);
                    }
                }
                
                setAlbumInfos(albumList, position);
                setDelOption(false);
                setFavoriteOption();
                setTidalInherit(true);
                setSingerOption(true);
                setAlbumOption(true);

                showDlg(trackListView);
			}
			
		});
	}

  	/**
  	 * The device's DLNA status is shown only while the device is playing this podcast; anything
  	 * else shows as STOPPED. With no current device the icon is left untouched.
  	 */
  	public void updatePlayStatus()
    {
  		DeviceItem playDevice = WAApplication.instance.currentDevice;
        if(playDevice == null)
            return;

        DeviceInfoExt devExt = playDevice.devInfoExt;
        if(isPlayingItem(currentItem))
        {
            String status = devExt.getDlnaPlayStatus();
            updatePlayIcon(status);
        }
        else
        {
            updatePlayIcon("STOPPED");
        }
  	}

  	/**
  	 * Reads the tapped entry from albumList as a TiDalTracksBaseItem and copies song_id into
  	 * album_id, matching how albumCallback keys albums, then pushes the album detail page in
  	 * "albums" mode.
  	 */
  	private void openAlbumDetail(int position)
    {
  		FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
      	AlbumInfo tracksBaseItem = new TiDalTracksBaseItem();
      	tracksBaseItem = (TiDalTracksBaseItem) albumList.get(position);
      	tracksBaseItem.album_id = tracksBaseItem.song_id;
      	frag.setDetailItem((TiDalTracksBaseItem) tracksBaseItem, "albums");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
    }

  	/**
  	 * Pushes a fresh detail page for list[position] with listType "playlists" and reports this
  	 * fragment as the one it was attached over.
  	 */
  	private void openPlaylist(int position, List list){
  		FragPodcastDetail frag = new FragPodcastDetail();
      	frag.setItemData((RadioItem) list.get(position), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragmentNavigator.onFragmentAttached(getActivity(), this);
  	}

  	// OnClickListener 点击事件 Slots
  	View.OnClickListener clickListener = new View.OnClickListener(){
  		// moreButton opens the search page, and the three "See all" links open the full episode,
  		// similar and family lists in FragEditorsPicksAll with their section titles.
  		@Override
		public void onClick(View view)
        {
  			if(view == backButton)
            {
				FragmentNavigator.popTopFragment(getActivity());
  			}
  			else if (view == moreButton)
            {
  				FragSearchMain searchMain = new FragSearchMain();
      			FragmentNavigator.addFragment(getActivity(), R.id.vfrag, searchMain, true);
      			FragmentNavigator.onFragmentAttached(getActivity(), FragPodcastDetail.this);
  			}
            else if (view == playButton)
            {
				togglePlayback();
			}
            else if (view == presetButton)
            {
              	addToPresets(view);
  			}
            else if (view == heartButton)
            {
				// isFavorite changes only when a callback succeeds, so a second tap while a
				// request is pending repeats the same action.
				if(isFavorite)
                {
					removeFromFavorites();
				}
                else
                {
					addToFavorites();
				}
  			}
            else if (view == moreAlbumsView)
            {
				FragTabOtherAlbumsMoreInfo frag = new FragTabOtherAlbumsMoreInfo();
				frag.setInitData(albumList, listType);
		        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
			}
            else if (view == seeAllView1)
            {
				FragEditorsPicksAll frag = new FragEditorsPicksAll();
				// Clears isCustomHeight on every episode before handing the full list over,
				// because preview rows share these objects and may still carry a toggled flag.
				for(Object item : otherPodcasts) {
					((RadioItem) item).isCustomHeight = false;
				}
				frag.setData(otherPodcasts, ((AlbumInfo)currentItem).title, RadioDataType.EPISODE);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragPodcastDetail.this);
			}
            else if (view == seeAllView2)
            {
				FragEditorsPicksAll frag = new FragEditorsPicksAll();
				frag.setData(similarPodcasts, ResourceUtils.getString("radionet_Similar_podcasts"), RadioDataType.PODCAST);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragPodcastDetail.this);
			}
            else if (view == seeAllView3)
            {
				FragEditorsPicksAll frag = new FragEditorsPicksAll();
				frag.setData(familyPodcasts, ResourceUtils.getString("radionet_Podcasts_in_Family"), RadioDataType.PODCAST);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragPodcastDetail.this);
			}
  		}
  	};
  	
  	// 播放/暂停切换
  	private void togglePlayback(){
  		// Acts on the device only when it is already playing this podcast: STOPPED and
  		// PAUSED_PLAYBACK resume, and PLAYING pauses. For any other item it starts this podcast
  		// through playFromIndex(0). With no device or no server provider it does nothing.
  		DeviceItem playDevice = WAApplication.instance.currentDevice;
        if(playDevice == null)
            return;

        DeviceInfoExt devExt = playDevice.devInfoExt;

        if(isPlayingItem(currentItem))
        {
        	String status = devExt.getDlnaPlayStatus();
            if(status.equals("STOPPED"))
            {
                DeviceService play = WAApplication.instance.getServerProvider();
                if(play == null)
                    return;

                play.play();
                status = "PLAYING";
            }
            else if(status.equals("PLAYING"))
            {
                DeviceService play = WAApplication.instance.getServerProvider();
                if(play == null)
                    return;

                play.pause();
                status = "PAUSED_PLAYBACK";
            }
            else if(status.equals("PAUSED_PLAYBACK"))
            {
                DeviceService play = WAApplication.instance.getServerProvider();
                if(play == null)
                    return;

                play.play();
                status = "PLAYING";
            }

            // The expected state is written locally so the icon changes at once, before the device
            // reports it; an unrecognised status is written back unchanged.
            devExt.setDlnaPlayStatusByLocal(status);
            updatePlayIcon(status);
        }
        else
        {
        	playFromIndex(0);
        }
  	}
  	
  	/**
  	 * Posted to handler so network callbacks can call it. STOPPED and PAUSED_PLAYBACK both show
  	 * the pause drawable, PLAYING shows the play drawable, and any other string leaves the button
  	 * as it was.
  	 */
  	private void updatePlayIcon(final String status){
  		handler.post(new Runnable() {
  			@Override
  			public void run()
  	        {
  	        	// 全部停止
  	            if(status.equals("STOPPED"))
  	            {
  	            	playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
  	            }
  	            else if(status.equals("PLAYING"))
  	            {
  	            	playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
  	            }
  	            else if(status.equals("PAUSED_PLAYBACK"))
  	            {
  	            	playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
  	            }
  	        }
  		});
  		
  	}
  	
  	// 从收藏移除
  	private void removeFromFavorites(){
  		// The deleting spinner gets a 15-second fallback dismissal in case no callback arrives;
  		// deleteCallback dismisses it sooner on either outcome.
  		showLoadingView(ResourceUtils.getString("radionet_Deleting____"));
  		handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				dismissLoadingView();
			}
		}, 15000);
		
		showEmptyView(false);
		long objId = 0;
		String tempUuid;
		if(listType.equals("albums")) {
			if(((AlbumInfo) currentItem).album_id == 0) {
				objId = currentItem.song_id;
			}
		} else {
			tempUuid = currentItem.uuid;
		}
		// The bookmark is removed by the podcast's id, and the outcome is handled in
		// deleteCallback.
		RadioNetApi.removeStationBookmark(activity, ((AlbumInfo) currentItem).id, deleteCallback);
  	}
  	
  	/**
  	 * Builds a one-element album list from currentItem and a PresetModeItem anchored on the tapped
  	 * view, then hands it to doPresetAlbums.
  	 */
  	private void addToPresets(View anchorView){
		List list = new ArrayList();
		list.add(currentItem);
 		if(list == null || list.size() <= 0)
            return;
 		
     	final int size = list.size();
		final List<AlbumInfo> albumList = new ArrayList<>();
		for(int i = 0; i < size; i++) {
		    AlbumInfo albumInfo = RadioItem.covert2AlbumInfo((RadioItem) list.get(i));
		    if(albumInfo != null) {
		    	albumList.add(albumInfo);
		    }
		}
		Object parent;
        if(this.currentItem != null) {
            parent = this.currentItem.uuid;
        } else {
        	if(this.listType.equals("albums"))// 专辑列表
            {
                parent = ((AlbumInfo)this.currentItem).album_id;
            }
            else if(this.listType.equals("ALBUMS")) // 艺人专辑列表
            {
                parent = this.currentItem.song_id;
            }
            else if(this.listType.equals("EPSANDSINGLES"))
            {
                parent = this.currentItem.song_id;
            }
            else if(this.listType.equals("COMPILATIONS"))
            {
                parent = this.currentItem.song_id;
            }
            else
            {
                parent = this.currentItem.song_id;
            }
        }
        // The play URI, title and album art all come from currentItem, so a preset always captures
        // this podcast rather than a selected episode.
        String strUrl = ((AlbumInfo)currentItem).playUri;
        String strName = ((AlbumInfo)currentItem).title;
        String metadata = XmlAlbumInfo.convert2Xml(RadioItem.covert2AlbumInfo(currentItem), true);

		PresetModeItem item = new PresetModeItem();
		item.activity = getActivity();
		item.parent = anchorView;
		item.search_id = 0L;
		item.searchUrl = strUrl;
		item.title = strName;
		item.search_page = 0;
		item.page_count = 0;
		item.strImgUrl = ((AlbumInfo)currentItem).albumArtURI;
		item.albumlist = albumList;
		item.queueName = strName;
		item.sourceType = "RadioNet";
		// Url is the play URI passed through PlaylistPlayer.UrlHelper.convertUrl while searchUrl
		// keeps the raw URI; Metadata is the item serialised by XmlAlbumInfo.
		item.Url = PlaylistPlayer.UrlHelper.convertUrl(strUrl);
		item.Metadata = metadata;
		item.isRadio = false;
		doPresetAlbums(item);
  	}
  	
  	// 添加到收藏
  	private void addToFavorites(){
		// Shows a spinner that addCallback dismisses on either outcome; the bookmark is added by
		// the podcast's id.
		showLoadingView(ResourceUtils.getString("radionet_Add____"));
		showEmptyView(false);
		Object parent;
		if(listType.equals("albums")) {
			parent = currentItem.song_id;
		} else {
			parent = currentItem.uuid;
		}
		RadioNetApi.addStationBookmark(activity, ((AlbumInfo) currentItem).id, addCallback);
  	}
  	
  	// 是否正在播放当前项
  	private boolean isPlayingItem(RadioItem fromService){
  		// Both checks must match: the device's album title against the item's streamTitle, and the
  		// device's playUri against the item's playUri. For example, the same URI with a different
  		// title returns false. It expects the device to have albumInfo with a title and playUri
  		// set.
  		DeviceItem playDevice = WAApplication.instance.currentDevice;
        if(playDevice == null) return false;

        DeviceInfoExt devExt = playDevice.devInfoExt;
        return devExt.albumInfo.title.equals(fromService.streamTitle) && 
        		devExt.albumInfo.playUri.equals(fromService.playUri);
  	}
  	
  	// 播放列表项
  	private void playFromIndex(int index)
  	{
  		// Queues only currentItem, so index must be 0. The stream start is reported before the
  		// already-playing check, so tapping the playing podcast still reports it, and in that case
  		// only the page visibility is restored.
  		List list = new ArrayList();
  		list.add(currentItem);
  		if(list == null || list.size() <= 0)
            return;

        new RadioNetApi().reportStreamStart(activity, currentItem, null);
        RadioItem item = (RadioItem) list.get(index);
		if(isPlayingItem(item))
		{
			setLoadingState(false);
			return;
		}
		
        final int size = list.size();
        Object parent;

        List ls  = new ArrayList();
        for(int i = 0; i < size; i++) {
            AlbumInfo albumInfo = RadioItem.covert2AlbumInfo((RadioItem) list.get(i));
            if(albumInfo != null) {
                ls.add(albumInfo);
            }
        }
        if(this.currentItem != null) {
            parent = currentItem.uuid;
        } else {
            parent = this.currentItem.song_id;
        }

        SourceItemBase sourceItem = new SourceItemBase();
        // For podcasts the queue entry shows the podcast title as artist and the episode's
        // streamTitle as title, and the source is named after the episode. Other types use the
        // podcast's own title and play URI.
        if(currentItem.dataType.contains(RadioDataType.PODCAST)) {
        	sourceItem.Name = currentItem.streamTitle;
        	((AlbumInfo)ls.get(index)).artist = ((AlbumInfo)currentItem).title;
        	((AlbumInfo)ls.get(index)).title = currentItem.streamTitle;
			sourceItem.Source = "RadioNet";
            sourceItem.SearchUrl = currentItem.playUri;
            sourceItem.isRadio = true;
        } else {
            sourceItem.Name = ((AlbumInfo)currentItem).title;
            sourceItem.Source = "RadioNet";
            sourceItem.SearchUrl = ((AlbumInfo)currentItem).playUri;
            sourceItem.isRadio = true;
        }
        
        // The RadioNet username is attached only while the stored account state is running. With
        // no activity, or in any other state, the source carries no user.
        if(getActivity() != null) {
            String loginState = Util.getRadioNetState(getActivity());
            HashMap creds = Util.getRadioNetCredentials(getActivity());
            if(loginState.equals(RadioAccountState.running))
            {
                String userId = (String) creds.get("username");
                sourceItem.userID = userId;
            }
        }
        // On success the play icon is re-read from the device, and failures are ignored.
        // setLoadingState(true) runs right after the request is issued, not when it completes.
        PlaybackQueueHelper.playSourceList(sourceItem, ls, index, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map ot) {
                updatePlayStatus();
            }

            @Override
            public void onFailure(Throwable ex) {

            }
        });
		setLoadingState(true);
  	}
  	
    /**
     * Requires the host activity to be a MusicContentPagersActivity. It always makes the content
     * page visible; with true it also shows a spinner that dismisses itself after 3 seconds
     * whatever the playback outcome.
     */
    public void setLoadingState(boolean state)
    {
        MusicContentPagersActivity parent = (MusicContentPagersActivity) getActivity();
        parent.setCtPageVisible(true);
        if (state)
        {
            showLoadingView();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingView();
                }
            }, 3000);
        }
    }  	

    // 从RadioItem列表中检查是否包含当前项
    private boolean containsCurrentItem(List list){
		// Stores the list in currentList, then scans for an entry whose id equals currentItem's id
		// and returns on the first hit. A null or empty list gives false. Entries must be
		// RadioItem.
		currentList = list;
    	if(list == null)
        	return false;
        
        final int size = currentList.size();
        for(int i = 0; i < size; i++) {
            AlbumInfo item = (RadioItem) currentList.get(i);
    		if(((AlbumInfo)currentItem).id.equals(item.id)) {
    			return true;
    		}
        }

    	return false;
    }
    
    // 检查结果, 更新列表
    @SuppressWarnings("unchecked")
	private void updateListViews()
    {
    	// Emptiness is decided before posting, though the runnable reads albumList and trackList
    	// again when it runs. With both lists empty the spinner is closed and no section changes.
    	// Otherwise each section is shown with fresh data or hidden, and a visible track list also
    	// refreshes the play icon.
    	final boolean albumsEmtpy = albumList == null || albumList.size() == 0 ? true : false;
    	final boolean tracksEmtpy = trackList == null || trackList.size() == 0 ? true : false;
    	
    	if(albumsEmtpy && tracksEmtpy) {
    		dismissLoadingView();
    		return;
    	}
    	
    	if(handler == null) 
    	{
    		return;
    	}
    	
    	handler.post(new Runnable() {
			@Override
			public void run()
            {
				if(albumsEmtpy) 
	    		{
	        		albumsContainer.setVisibility(View.GONE);
	        	}
	        	else
	        	{
	        		albumsContainer.setVisibility(View.VISIBLE);
	        		albumAdapter.setItems(albumList);
	        		albumAdapter.notifyDataSetChanged();
	        	}
	        	
	        	if(tracksEmtpy) { 
	        		trackListView.setVisibility(View.GONE);
	        	} else {
	        		trackListView.setVisibility(View.VISIBLE);
	        		trackAdapter.setTracks(trackList);
	        		trackAdapter.notifyDataSetChanged();
	        		updatePlayStatus();
	        	}
			}
		});
    }
    
    
    /**
     * Must run before the fragment's view is created, since initView and the lifecycle loads read
     * currentItem and listType.
     */
    public void setItemData(RadioItem item, String listType)
    {
    	currentItem = item;
        this.listType = listType;
        expectedLoads = 2;
        loadedCount = 0;
    }

    // 更新喜爱状态
  	private void updateHeartIcon(){
  		// Posted so it can be called from the bookmark callback; the drawable follows isFavorite
  		// as it stands when the runnable runs.
  		if(handler == null) {
  			return;
  		}
  		handler.post(new Runnable() {
			@Override
			public void run() {
				if(isFavorite){
		    		heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
		    	} else {
		    		heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
		    	}
			}
		});
  	}
  	
  	// 加载Artist专辑
    private void loadArtistAlbums(){
		// Requests the artist's albums by Singer_ID, the first 50 from offset 0 with 160x160 art;
		// albumCallback then drops the current album.
		TidalApi.fetchCachedPlaylistTracks("artists", "" + currentItem.Singer_ID, "160x160", "ALBUMS", 0, 50, albumCallback);
    }
    
    // 加载喜爱状态
    private void loadFavoriteState(){
		// Reads the user's podcast bookmarks and sets isFavorite if the current podcast's id
		// appears; paged results and errors leave the heart as it is.
		RadioNetApi.getBookmarks(activity, RadioDataType.PODCAST, new RadioNetApi.ResultCallback() {
			@Override
			public void onResult(String tag, int page, java.util.List list) {
				isFavorite = containsCurrentItem(list);
				updateHeartIcon();
			}

			@Override
			public void onPagedResult(String tag, int page, int totalPages, java.util.List list) {
			}

			@Override
			public void onError(Throwable error) {
			}
		});
	}

    // 加载歌曲列表
	private void loadTrackList()
    {
		// The searching spinner gets a 20-second fallback dismissal; trackCallback dismisses it
		// sooner once enough loads have arrived.
		showLoadingView(ResourceUtils.getString("radionet_Searching"));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissLoadingView();
			}
		}, 20000);
		
        showEmptyView(false);
		String id = currentItem != null ? currentItem.uuid : currentItem.song_id + "";
        // The track search takes listType, 320x320 art, the chosen id, pageIndex and
        // currentItem.track, and results go to trackCallback.
        TidalApi.fetchCachedSearchTracks(listType, "320x320", id, pageIndex, currentItem.track, trackCallback);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState)
    {
		super.onActivityCreated(savedInstanceState);
		// The small header image gets the album art directly. The large header shows the
		// placeholder first and is replaced by a blurred copy (radius 8) when the bitmap loads; a
		// failed load keeps the placeholder.
		GlideMgtUtil.loadStringRes(activity, littleHeaderImage, currentItem.albumArtURI,
				ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
						.setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).build(),
				null);
		headerImage.setImageResource(R.drawable.global_images);

        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setBlur(true)
                .setRadius(8)
                .build();

		GlideMgtUtil.loadBitmap(activity, currentItem.albumArtURI , config,
                new BitmapLoadingListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        headerImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError() {

                    }
                });

		// The loads start only after the views exist, because their callbacks write into the
		// adapters, the list views and the heart button.
		loadTrackList();
		loadArtistAlbums();
		loadFavoriteState();
    }

    /**
     * The two message checks are independent. A fragment-hide menu message reapplies the stored
     * lists, and a play-status update refreshes the icon and redraws all three preview lists on
     * the UI thread; other play messages are ignored.
     */
    @Override
	public void update(Observable observable, Object data)
    {
    	super.update(observable, data);

		if(data instanceof MessageMenuObject)
		{
			MessageMenuObject obj = (MessageMenuObject)data;
			if(obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
			{
				updateListViews();
			}
		}

		if(data instanceof PlayStatusMessage)
		{
			final PlayStatusMessage msg = (PlayStatusMessage)data;
			if(!msg.getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS))
			{
				return;
			}

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					updatePlayStatus();
					otherPodcastsAdapter.notifyDataSetChanged();
					similarAdapter.notifyDataSetChanged();
					familyAdapter.notifyDataSetChanged();
				}
			});
        }
    }

    /**
     * Finds every view, fills the station facts from currentItem, and creates the three preview
     * adapters, the album adapter and the track adapter.
     */
    @Override
    public void initView()
    {
		resources = WAApplication.instance.getResources();
    	int margin = WAApplication.instance.menuMarginTop;
		headerView = cview.findViewById(R.id.content_header);
		// Width is menuMarginTop and height is five-sevenths of it in integer maths: 700 gives 700
		// by 500, and 100 gives 100 by 71.
		headerView.setLayoutParams(new LinearLayout.LayoutParams(margin , margin * 5 / 7));
		
    	headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
    	littleHeaderImage = (ImageView) cview.findViewById(R.id.little_header_img);
		scrollView = (ScrollView) cview.findViewById(R.id.scrollview_podcast);
    	stationTitleView = (TextView) cview.findViewById(R.id.station_title);
    	stationContentView = (TextView) cview.findViewById(R.id.station_content);
    	locationView = (TextView) cview.findViewById(R.id.text1);
    	genresView = ((TextView) cview.findViewById(com.youth.banner.R.id.text2));
    	bitrateView = (TextView) cview.findViewById(R.id.text3);
    	emptyView1 = (TextView) cview.findViewById(R.id.empty_1);
    	emptyView2 = (TextView) cview.findViewById(R.id.empty_2);
    	emptyView3 = (TextView) cview.findViewById(R.id.empty_3);
		stationTitleView.setText(((AlbumInfo)currentItem).title);
    	stationContentView.setText(currentItem.desc);
    	seeAllView1 = ((TextView) cview.findViewById(R.id.see_all_1));
    	seeAllView2 = ((TextView) cview.findViewById(R.id.seeall2));
    	seeAllView3 = ((TextView) cview.findViewById(R.id.seeall3));
    	locationView.setText(currentItem.city + ", " + currentItem.country);
    	genresView.setText(currentItem.get_genres_str());
		String bitrate = currentItem.bitrate;
		// An empty or null bitrate shows as "0kbps".
		if(TextUtils.isEmpty(bitrate)) bitrate = "0";
		bitrateView.setText(bitrate + "kbps");
    	
    	otherPodcastsView = (ExpendListView) cview.findViewById(R.id.listview_station1);
    	similarView = (ExpendListView) cview.findViewById(R.id.listview_station2);
    	familyView = (ExpendListView) cview.findViewById(R.id.listview_station3);
		contentLayout = (LinearLayout) cview.findViewById(R.id.layout_content);
		
		otherPodcastsAdapter = new RadioListAdapter2(activity, 20);
		otherPodcastsView.setAdapter(otherPodcastsAdapter);
		similarAdapter = new RadioListAdapter2(activity, 20);
		similarView.setAdapter(similarAdapter);
		familyAdapter = new RadioListAdapter2(activity, 20);
		familyView.setAdapter(familyAdapter);
		otherPodcastsAdapter.setOnMoreClickListener(itemActionListener);
		similarAdapter.setOnMoreClickListener(itemActionListener);
		familyAdapter.setOnMoreClickListener(itemActionListener);
		
		heartButton = (Button) cview.findViewById(R.id.vheart);
        presetButton = (Button) cview.findViewById(R.id.vpreset);
        playButton = (Button) cview.findViewById(R.id.vplay);
		
		heartButton.setVisibility(View.VISIBLE);
		headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
		presetButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the hidden preset button keeps its layout space.
        if(AppConfig.hidePresetButton) {
			presetButton.setVisibility(View.INVISIBLE);
        }
		
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
    	initPageView(cview);
    	
    	// 中间 Tab 页
    	tabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
    	// The tab bar is not used on this page.
    	tabLayout.setVisibility(View.GONE);    	
        trackListView = (ExpendListView) cview.findViewById(R.id.vtracks);
        tracksHeader1 = (TextView) cview.findViewById(R.id.grounp_tracks1);
        tracksHeader2 = (TextView) cview.findViewById(R.id.grounp_tracks2);
        tracksHeader3 = (TextView) cview.findViewById(R.id.grounp_tracks3);
        
        albumsContainer = (LinearLayout) cview.findViewById(R.id.content_albums);
        albumsHeader = (TextView) cview.findViewById(R.id.grounp_albums);
        moreAlbumsView = (TextView) cview.findViewById(R.id.vmore_albums);
        albumGridView = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
        albumAdapter = new TidalListAdapter(getActivity(), "ALBUMS", 4);
        
        albumGridView.setAdapter(albumAdapter);
        albumsHeader.setText(ResourceUtils.getString("radionet_Other_Albums").toUpperCase());
        // The albums section stays hidden until updateListViews finds albums.
        albumsContainer.setVisibility(View.GONE);
        
        tracksHeader1.setText(ResourceUtils.getString("radionet_Albums"));
        tracksHeader2.setText(ResourceUtils.getString("radionet_Similar_podcasts"));
        tracksHeader3.setText(ResourceUtils.getString("radionet_Podcasts_in_Family"));
        seeAllView1.setText(ResourceUtils.getString("radionet_See_all__"));
        seeAllView2.setText(ResourceUtils.getString("radionet_See_all__"));
        seeAllView3.setText(ResourceUtils.getString("radionet_See_all__"));
        emptyView1.setText(ResourceUtils.getString("radionet_No_other_episodes_available"));
        emptyView2.setText(ResourceUtils.getString("radionet_No_Result"));
        emptyView3.setText(ResourceUtils.getString("radionet_No_podcasts_available_in_the_family_"));
        titleView.setText(((AlbumInfo)currentItem).title);
        
        setEmptyText(cview, ResourceUtils.getString("radionet_No_Result"));
        showEmptyView(false);
        
        trackAdapter = new TidalTracksDetailAdapter(getActivity(), -1);
        // The comparison ignores case, so "albums" or "ALBUMS" hides track covers and any other
        // listType shows them.
        if(listType.toUpperCase().equals("albums".toUpperCase())) {
            trackAdapter.setShowCover(false);
        } else {
            trackAdapter.setShowCover(true);
        }
        trackListView.setAdapter(trackAdapter);
	}

    @Override
	public void initUtils()
    {
		StatusBarUtils.setStatusBarPadding(cview, true);
		updateTheme();
	}
    
    // 添加收藏回调
  	private TidalApi.StringCallback addCallback = new TidalApi.StringCallback(){
		// On failure the spinner closes and a tip is shown, and isFavorite is left as it was.
		@Override
		public void onError(Throwable error) {
			if(handler == null) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissLoadingView();
					WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("radionet_Add_Failedy"));
				}
			});
		}

		// On success isFavorite is flipped, the selected heart is shown directly, and
		// FragTiDalMain is asked to reload its lists.
		@Override
		public void onSuccess(String value) {
			if(handler == null) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissLoadingView();
					isFavorite = !isFavorite;
					heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
					WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("radionet_Added_Successfully"));
					FragTiDalMain.loadMusicLists();
				}
			});
		}
    };
    
    // 删除收藏回调
  	private TidalApi.StringCallback deleteCallback = new TidalApi.StringCallback(){
		// On failure the spinner closes and a tip is shown, and the favourite state is left as it
		// was.
		@Override
		public void onError(Throwable error) {
			if(handler == null) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissLoadingView();
					WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("radionet_Delete_Failed"));
				}
			});            
		}

		// On success isFavorite is flipped and the plain heart drawable is set; as on the add
		// path, FragTiDalMain reloads its lists.
		@Override
		public void onSuccess(String value) {
			if(handler == null) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					isFavorite = !isFavorite;
					heartButton.setBackgroundResource(R.drawable.select_icon_heart);
					dismissLoadingView();
					WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("radionet_Delete_Success"));
					FragTiDalMain.loadMusicLists();
				}
			});
		}
    };
    
    // 歌曲列表回调
    TidalApi.ItemListCallback trackCallback = new TidalApi.ItemListCallback(){
		// An error still counts as a finished load, and the threshold check runs on the handler
		// thread.
		@Override
		public void onError(Throwable error) {
			loadedCount++;
			if(handler == null) {
				dismissLoadingView();
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(trackAdapter == null) return;
					
		        	if(loadedCount >= expectedLoads)
		        	{
		        		dismissLoadingView();
						updateListViews();
		        	}
				}
			});
		}

		// Stores the tracks on the calling thread and refreshes once loadedCount reaches
		// expectedLoads; updateListViews posts its own view work.
		@Override
		public void onListLoaded(String tag, int page, List list) {
			loadedCount++;
			if(handler == null) {
				return;
			}
			trackList = list;
        	if(loadedCount >= expectedLoads)
        	{
        		dismissLoadingView();
				updateListViews();
        	}
		}
    };
    
    // Arist专辑列表回调
    TidalApi.ItemListCallback albumCallback = new TidalApi.ItemListCallback(){
		@Override
		public void onError(Throwable error) {
			loadedCount++;
			if(handler == null) {
				dismissLoadingView();
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(trackAdapter == null) return;

		        	if(loadedCount >= expectedLoads)
		        	{
		        		dismissLoadingView();
						updateListViews();
		        	}
				}
			});
		}

		@Override
		public void onListLoaded(String tag, int page, List list) {
			loadedCount++;
			if(handler == null) {
				return;
			}
			// Copies song_id into album_id for each entry until it finds the current album,
			// removes that entry and stops. For example, with current album_id 42 and entries with
			// song_id 7, 42 and 9: 7 gets album_id 7, 42 is removed, and 9 keeps the album_id it
			// arrived with.
			if(list != null){
				for(int i = 0; i < list.size(); i++) {
					AlbumInfo tempItem = (TiDalTracksBaseItem) list.get(i);
					tempItem.album_id = tempItem.song_id;
					if(tempItem.album_id == ((AlbumInfo)currentItem).album_id) {
						list.remove(tempItem);
						break;
					}
				}
			}
			albumList = list;
        	if(loadedCount >= expectedLoads)
        	{
        		dismissLoadingView();
				updateListViews();
        	}
		}
    };
    
    /**
     * The "more" control on any preview row plays that row's list from the tapped index through
     * RadioPlaybackController, and the result is ignored.
     */
    RadioListAdapter2.OnMoreClickListener itemActionListener = new RadioListAdapter2.OnMoreClickListener() {
		@Override
		public void onMoreClick(int index, List list) {
   			RadioPlaybackController.getInstance(activity).playWithCallback(list, index, new ResultCallback<Map>() {
				@Override
				public void onSuccess(Map ot) {
				}

				@Override
				public void onFailure(Throwable ex) {
				}
			});
		}
	};
	
	/**
	 * Keeps the full episode list for "See all", shows at most three, and sets every episode's
	 * streamTitle to the podcast title. The view updates run on the calling thread, not through
	 * handler.
	 */
	RadioNetApi.ResultCallback otherPodcastsCallback = new RadioNetApi.ResultCallback() {
		@Override
		public void onResult(String tag, int page, List list) {
			loadedCount++;
			if(handler == null) {
				return;
			}
			otherPodcasts = list;
			// Five episodes give preview rows 0 to 2, while "See all" opens all five. Zero
			// episodes hide "See all" and show the empty text.
			if(list.size() > 3) {
				otherPodcastsPreview = list.subList(0, 3);
			} else {
				otherPodcastsPreview = list;
			}
			for(Object item : otherPodcasts) {
				((RadioItem) item).streamTitle = ((AlbumInfo)currentItem).title;
			}
			otherPodcastsAdapter.setItems(otherPodcastsPreview);
			otherPodcastsAdapter.notifyDataSetChanged();
			if(otherPodcastsPreview.size() == 0) {
				seeAllView1.setVisibility(View.INVISIBLE);
				emptyView1.setVisibility(View.VISIBLE);
			} else {
				seeAllView1.setVisibility(View.VISIBLE);
				emptyView1.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPagedResult(String tag, int page, int totalPages, List list) {
		}

		// An error hides "See all" without showing the empty text, and still counts toward
		// loadedCount.
		@Override
		public void onError(Throwable error) {
			seeAllView1.setVisibility(View.INVISIBLE);
			loadedCount++;
        	if(loadedCount >= expectedLoads)
        	{
				updateListViews();
        	}
		}
	};
	
	/**
	 * Same preview logic as the episode list for similar podcasts, without the streamTitle
	 * rewrite.
	 */
	RadioNetApi.ResultCallback similarCallback = new RadioNetApi.ResultCallback() {
		@Override
		public void onResult(String tag, int page, List list) {
			loadedCount++;
			if(handler == null) {
				return;
			}
			similarPodcasts = list;
			if(list.size() > 3) {
				similarPreview = list.subList(0, 3);
			} else {
				similarPreview = list;
			}
			similarAdapter.setItems(similarPreview);
			similarAdapter.notifyDataSetChanged();
			if(similarPreview.size() == 0) {
				seeAllView2.setVisibility(View.INVISIBLE);
				emptyView2.setVisibility(View.VISIBLE);
			} else {
				seeAllView2.setVisibility(View.VISIBLE);
				emptyView2.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPagedResult(String tag, int page, int totalPages, List list) {
		}

		@Override
		public void onError(Throwable error) {
			seeAllView2.setVisibility(View.INVISIBLE);
			loadedCount++;
        	if(loadedCount >= expectedLoads)
        	{
				updateListViews();
        	}
		}
	};
	
	/**
	 * Same preview logic for podcasts in the family; unlike the other two, onResult does not
	 * increment loadedCount, and only onError does.
	 */
	RadioNetApi.ResultCallback familyCallback = new RadioNetApi.ResultCallback() {
		@Override
		public void onResult(String tag, int page, List list) {
			familyPodcasts = list;
			if(list.size() > 3) {
				familyPreview = list.subList(0, 3);
			} else {
				familyPreview = list;
			}
			familyAdapter.setItems(familyPreview);
			familyAdapter.notifyDataSetChanged();
			if(familyPreview.size() == 0) {
				seeAllView3.setVisibility(View.INVISIBLE);
				emptyView3.setVisibility(View.VISIBLE);
			} else {
				seeAllView3.setVisibility(View.VISIBLE);
				emptyView3.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPagedResult(String tag, int page, int totalPages, List list) {
		}

		@Override
		public void onError(Throwable error) {
        	seeAllView3.setVisibility(View.INVISIBLE);
			loadedCount++;
        	if(loadedCount >= expectedLoads)
        	{
				updateListViews();
        	}
		}
	};
}
