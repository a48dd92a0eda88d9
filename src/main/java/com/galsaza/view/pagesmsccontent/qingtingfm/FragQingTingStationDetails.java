/*
 * Shows the channels of the one Category chosen on the main screen, loaded page by page. Pages are
 * merged into a single list with duplicates removed. setStationInfo must run before the view is
 * built, because initView and searching read stationInfo. searching sends the request,
 * itemsCallback merges the page on the handler and sets hasMore, and the load-more gesture
 * advances page before searching again. Tapping a row either plays the channel and opens the
 * player or, in alarm mode, hands it to the alarm activity; the adapter's row button saves the
 * channel as a preset.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import api.AuthManager;
import app.api.QingtingApi;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

import audio.PlayUriEncoder;
import audio.SourceConstants;

import entity.Category;
import entity.LiveChannel;
import media.MediaItem;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.AlarmSourceInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qingtingfm.search.FragQingTingSearchMain;

import app.ui.adapter.StationDetailAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

import playlist.PlaylistPlayer;

public class FragQingTingStationDetails extends FragTabBackBase implements Observer
{
	private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Set by the caller before the fragment is shown; a null value fails in initView.
     */
    private Category stationInfo = null;
	private StationDetailAdapter stationAdapter = null;
	private Handler handler = new Handler();
	/**
	 * Blocks overlapping requests. searching sets it, and both callback paths clear it.
	 */
	private boolean loading = false;
	/**
	 * True after a non-empty page, until the item count reaches total.
	 */
	private boolean hasMore = false;
	/**
	 * 1-based page number, requested 50 channels at a time. Only onLoadMore advances it.
	 */
	private int page = 1;
	private int total = 0;
	private Resources resources = null;
	/**
	 * The first non-null page becomes this list; later pages append only their new items. It stays
	 * null until some page is non-null.
	 */
	private List items = null;
	
    public FragQingTingStationDetails()
    {
    } 
    
    /**
     * Needs a token already stored in AuthManager, since getAccessToken() is dereferenced
     * directly. The ranking branch sends no page, so load-more repeats the same request and
     * filterNewItems discards the repeats.
     */
    private void searching() {
		if(loading)  return;
		loading = true;
		clearImageCache();
		showLoadingView();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissLoadingView();
			}
		}, 15000);
		showEmptyView(false);
		// The entry is matched by its localized name rather than its id. The main fragment creates
		// the ranking entry with this same string.
		if(stationInfo.name.equals(ResourceUtils.getString("qingtingfm_Ranking_List"))){
			QingtingApi.loadSearchResults(AuthManager.getInstance().getAccessToken().accessToken, itemsCallback);
		}else{
			QingtingApi.loadChannelList(AuthManager.getInstance().getAccessToken().accessToken, page, 50, stationInfo.id, itemsCallback);
		}
	}

    View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {	
			if(v == backButton){
	       	  FragmentNavigator.popTopFragment(getActivity());
			}else if(v == moreButton){
	    		FragQingTingSearchMain mainPage = new FragQingTingSearchMain();
	    		FragmentNavigator.addFragment(getActivity(), R.id.vfrag, mainPage, true);
	    		FragmentNavigator.onFragmentAttached(getActivity(), FragQingTingStationDetails.this);
			}
		}
    };
	
	public void setStationInfo(Category category) {
		this.stationInfo = category;
	}
	/**
	 * total and loading are updated on the callback's thread, while items and the adapter change
	 * only inside the posted runnable.
	 */
	QingtingApi.PagedListCallback itemsCallback = new QingtingApi.PagedListCallback() {
		@Override
		public void onPage(int total, List items) {
			FragQingTingStationDetails.this.total = total;
			loading = false;
			loadmoreCompleted();
			dismissLoadingView();
			final List newRepo = items;
			
			if(handler == null)
				return;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(newRepo != null && newRepo.size() > 0){
						hasMore = true;
						showEmptyView(false);
					}else{
						hasMore = false;
						showEmptyView(true);
					}
					
					if(FragQingTingStationDetails.this.items == null){
						FragQingTingStationDetails.this.items = newRepo;
					}else{
						if(newRepo != null)
							FragQingTingStationDetails.this.items.addAll(filterNewItems(newRepo));
					}
					// For example, with total 120, pages of 50 give count 50, then 100, with
					// hasMore still true. At 120 the check turns it off.
					int count = FragQingTingStationDetails.this.items == null ? 0 : FragQingTingStationDetails.this.items.size();
					if(FragQingTingStationDetails.this.total <= count)
						hasMore = false;
					
					stationAdapter.setItems(FragQingTingStationDetails.this.items);
					stationAdapter.notifyDataSetChanged();
				}
			});

		}

		@Override
		public void onError(Throwable t) {
			// Clearing loading lets the next load-more gesture retry. The empty view appears only
			// when nothing has been loaded yet.
			loading = false;
			loadmoreCompleted();
			dismissLoadingView();
  			WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("qingtingfm_Fail"));
  			if(handler == null)
  				return;
  			if(items == null || items.size() <= 0)
  				showEmptyView(true);
		}
	};	

	/**
	 * Compares every incoming item with every current item. It counts as a repeat only when both
	 * uniqueId and title match, and repeats inside the same page are kept. It requires items to be
	 * non-null, and its fields must be non-null on the current items.
	 */
	private List filterNewItems(List source) {
		int size = source.size();
		List list = new ArrayList();
		int current = items.size();
		for(int i = 0; i < size; i++) {
			MediaItem item = (MediaItem) source.get(i);
			boolean repeat = false;
			for(int k = 0; k < current; k++) {
				MediaItem cur = (MediaItem) items.get(k);
				if(cur.uniqueId.equals(item.uniqueId) && cur.title.equals(item.title)) {
					repeat = true;
					break;
				}
			}
			if(!repeat)
				list.add(item);
		}
		return list;
	}

	private void updateTheme() {
	}
	
	@Override
	public void bindSlots() {
    	moreButton.setOnClickListener(clickListener);
    	backButton.setOnClickListener(clickListener);
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreCompleted();
				// The page advances only while hasMore is set and no request is in flight.
				// Otherwise the same page is requested again and its items are filtered out as duplicates.
				if(hasMore && !loading)
					page++;
				searching();	
			}
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				clearImageCache();
				pullToRefreshLayout.refreshCompleted();
			}
		});
		
		vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapter, View itemView, int position, long id) {
				// Each row is read from the adapter's list and cast to LiveChannel; a row of any
				// other type throws.
				MediaItem clicked = (MediaItem) stationAdapter.getItems().get(position);
					
			        AlbumInfo curSong = LiveChannel.toAlbumInfo((LiveChannel) clicked);
 			        SourceItemBase srcItem = new SourceItemBase();
			        srcItem.Name = curSong.title;
			        srcItem.Source = "Qingtingfm";
			        srcItem.SearchUrl = clicked.uniqueId + SourceConstants.urlSuffix;
			        srcItem.isRadio = true;
                    // In alarm mode the item goes to the alarm selection and nothing plays.
                    if (bAlarmMode) {
                            addToAlarm(srcItem, curSong);
                            return;
                    }
 				        //play and go player
                    PlaybackQueueHelper.playSourceList(srcItem, Arrays.asList(curSong), 0);
                    openPlayer();
				
			}
		});
		stationAdapter.setSelectionListener(new StationDetailAdapter.StationItemClickListener() {
			@Override
			public void onItemClick(final int position, final MediaItem mediaItem) {
				if(mediaItem == null) {
					return;
				}
				addPresetRadio(mediaItem);
			}
		});
	}

	/**
	 * Builds a preset item with no paging values: zero page counters and an empty search URL. The
	 * playable URL comes from uniqueId, and the metadata is the album info converted to XML.
	 */
	private void addPresetRadio(final MediaItem mediaItem) {
		AlbumInfo info = LiveChannel.toAlbumInfo((LiveChannel) mediaItem);
		String metadata = XmlAlbumInfo.convert2Xml(info, true);
		PresetModeItem item = new PresetModeItem();
		item.activity = getActivity();
		item.parent = cview;
		item.search_id = 0;
		item.searchUrl = "";
		item.title = mediaItem.title;
		item.search_page = 0;		
		item.page_count = 0;
		// thumbs must hold a String or null under "large_thumb".
		item.strImgUrl = (String) ((LiveChannel) mediaItem).thumbs.get("large_thumb");
		item.albumlist = null;
		// Adding the local time to the title gives presets of the same channel different queue
		// names when they are saved at different times.
		item.queueName = PlayUriEncoder.encode(mediaItem.title + PresetModeItem.getLocalFormatTime());
		item.sourceType = "Qingtingfm";
		item.Url = PlaylistPlayer.UrlHelper.buildUrl(mediaItem.uniqueId);
		item.Metadata = metadata;
		item.isRadio = true;
		doPresetRadios(item);
	}

	@Override
	public void initUtils() {
		StatusBarUtils.setStatusBarPadding(cview, true);
		updateTheme();
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
    	moreButton = (Button) cview.findViewById(R.id.vmore);
    	moreButton.setVisibility(View.VISIBLE);
		initPageView(cview);
		titleView.setText(stationInfo.name);
        initPTRBox(cview);
		setEmptyText(cview, ResourceUtils.getString("qingtingfm_NO_Result"));
        showEmptyView(false);
        // A new adapter is created each time the view is built. Its preset button is hidden in
        // alarm mode.
        stationAdapter = new StationDetailAdapter(getActivity());
        stationAdapter.setButtonHidden(bAlarmMode);
		vptrList.setAdapter(stationAdapter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already run, so stationAdapter exists when the page callback uses it.
		searching();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	private void clearImageCache() {
 	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is cached and detached from any previous parent, as in the main fragment, so it
		// can be returned again.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_qingting_stations_details, null);
		} else {
			if (cview.getParent() != null) {
				ViewGroup parent = (ViewGroup) cview.getParent();
				parent.removeView(cview);
			}
		}
        initView();
    	bindSlots();		
		initUtils();		
		return cview;
	}

	@Override
	public void update(Observable observable, Object data) {
        super.update(observable, data);
        
        if (data instanceof MessageMenuObject) {
        	
            MessageMenuObject objMenu = (MessageMenuObject)data;
            MessageMenuType type    = objMenu.getType();
            
            // On a hide message, the handler re-notifies the adapter so the rows redraw with their
            // current items.
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            	if(handler == null)
            		return;
            	if(stationAdapter == null)
            		return;
            	handler.post(new Runnable() {
					@Override
					public void run() {
						stationAdapter.notifyDataSetChanged();
					}
				});
            }
        }
	}

    /**
     * The host activity must be an AlarmMusicSelectActivity, or the cast throws
     * ClassCastException.
     */
    private void addToAlarm(SourceItemBase curSong, AlbumInfo albumInfo) {
        AlarmSourceInfo sourceInfo = new AlarmSourceInfo(curSong, Arrays.asList(albumInfo));
        AlarmContextItem contextItem = new AlarmContextItem("Qingtingfm", sourceInfo);
        contextItem.setName(albumInfo.title);
        ((AlarmMusicSelectActivity)getActivity()).onContextSelected(contextItem);
    }

    /**
     * The host must be a MusicContentPagersActivity. The spinner shown while the player opens is
     * dismissed after 3 seconds.
     */
    private void openPlayer() {
        ((MusicContentPagersActivity) getActivity()).setCtPageVisible(true);
        showLoadingView();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingView();
            }
        }, 3000);
    }
}
