/*
 * Runs a radio search screen with four result tabs (stations, stations by song, podcasts,
 * playlists) that share one pull-to-refresh list. Picking a keyword from the history popup resets
 * paging and searches the current tab. Each search method sends a paged query through RadioNetApi,
 * and its matching callback appends the page to that tab's cached list, showing it only if that
 * tab is still current. Switching tabs redraws a tab's cached list or, when that list is empty,
 * searches it with the current keyword. A shared loading flag blocks overlapping requests, and
 * per-tab page counters end load-more once they match. Views are found in initView, listeners are
 * bound in bindSlots, and the adapter is attached in onActivityCreated.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.HistoryItem;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.dlg.SearchHistoryWindow;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioListAdapter2;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import config.ThemeColors;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;
import constants.NetConstants;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Also observes AlarmContextManager. bindSlots registers it and onDestroy removes it, and update
 * redraws the list on fragment-hide and play-status messages.
 */
public class FragSearchMain extends FragTabRadioNetBase implements Observer {
	
	/**
	 * Captured in onCreate and used for runOnUiThread, image loading and playback.
	 */
	FragmentActivity activity;
	
	RadioNetApi radioNetApi;
	
	Button searchButton;
	private Button backButton;
	private TextView titleView;
	private TextView searchMsgView;
	private Button moreButton = null;
	
	private TextView emptyHintView = null;
	private SearchHistoryWindow filterPopup;
	
	/**
	 * Set in onCreate and consumed once in onActivityCreated, where a non-blank keyword still held
	 * by this instance reruns the station search.
	 */
	private boolean pendingRestore = false;
	/**
	 * True from the moment a search request is sent until its callback or stopLoading clears it.
	 * Each search method returns at once while it is set, so only one query is in flight.
	 */
	private boolean loading = false;
	/**
	 * Last searched keyword. It starts empty, and while it stays empty a search only ends the
	 * load-more state.
	 */
	private String keyword = "";
	
    /**
     * Sent as the page-size argument of every searchCategory call.
     */
    private final int pageSize = 50;
    
    /**
     * Handler on the thread that constructs the fragment. stopLoading drops all of its pending
     * runnables, including the playlist 15-second timeout.
     */
    private Handler handler22 = new Handler();
    
    private Resources resources = null;
    
    RelativeLayout contentLayout;
    
    private View headerView = null;
    private LinearLayout tabhostLayout;
    private LinearLayout headerTabLayout;
    
    private RadioGroup tabRadioGroup = null;
    /**
     * The fixed tab group in the page layout. tabRadioGroup is its copy inside the list header,
     * and bindSlots keeps both checked at the same index.
     */
    private RadioGroup radioGroup = null;
    private RadioButton stationRadio = null;
    private RadioButton songRadio = null;
    private RadioButton podcastRadio = null;
    private RadioButton playlistRadio = null;
    /**
     * Index of the shown tab: 0 stations, 1 stations by song, 2 podcasts, 3 playlists. Callbacks
     * compare it to decide whether to draw the results that arrive.
     */
    private int currentTab = 0;
    
    /**
     * Each tab keeps a pair of counters. ServerPage holds the page number the last successful
     * callback reported (0 before any), and NextPage is the page to request, starting at 1 and
     * rising by one for each non-null result. A search is skipped when the two are equal and
     * nonzero.
     */
    private int stationServerPage = 0;
    private int stationNextPage = 1;
    
    private int songServerPage = 0;
    private int songNextPage = 1;
    
    private int podcastServerPage = 0;
    private int podcastNextPage = 1;
    
    private int playlistServerPage = 0;
    private int playlistNextPage = 1;
	
	/**
	 * Per-tab result caches, null until the first success. The first page's list object becomes
	 * the cache itself, and later pages are appended to it.
	 */
	private List songList = null;
	private List podcastList = null;
	private List playlistList = null;
	private List stationList = null;
	
	private RelativeLayout searchBoxLayout;
	
	/**
	 * Kept up to date by onScroll. lastVisibleItem is exclusive: first position plus visible
	 * count.
	 */
	private int firstVisibleItem;
	private int lastVisibleItem;
	
	/**
	 * 清除所有翻页相关变量和状态
	 */
	private void resetPaging(){
		// The lists are cleared in place rather than set to null, so onTabSelected later sees size
		// 0 and searches again.
		stationServerPage = 0;
		songServerPage = 0;
		podcastServerPage = 0;
		playlistServerPage = 0;
		stationNextPage = 1;
		
	    songNextPage = 1;
	    
	    podcastNextPage = 1;
	    
	    playlistNextPage = 1;
	    
	    if(stationList!=null)
	    	stationList.clear();
	    
		if(songList!=null)
			songList.clear();
		
		if(podcastList!=null)
			podcastList.clear();
	    
	    if(playlistList!=null)
	    	playlistList.clear();
	    
	    // Returns quietly when the list view or its adapter is not set yet. Otherwise the
	    // displayed rows are emptied and redrawn at once.
	    if (vptrList == null) return;
		RadioListAdapter2 adapter = currentAdapter();
		if (adapter == null) return;
		if (adapter.getItems() != null) adapter.getItems().clear();
		adapter.notifyDataSetChanged();
	}
    
    /**
	 * 创建列表适配器
	 */
	private RadioListAdapter2 createAdapter(){
		// Every adapter built here sends its more-button clicks to itemClickListener.
		RadioListAdapter2 adapter = new RadioListAdapter2(getActivity(), 0);
		adapter.setOnMoreClickListener(itemClickListener);
		return adapter;
	}
	
	/**
	 * 获取当前适配器
	 */
	private RadioListAdapter2 currentAdapter(){
		if (vptrList == null) return null;
		RadioListAdapter2 adapter;
		// Once header views are added, ListView wraps the adapter in a HeaderViewListAdapter, so
		// the real RadioListAdapter2 is unwrapped. A bare adapter is cast directly.
		if (vptrList.getAdapter() instanceof HeaderViewListAdapter ) adapter = (RadioListAdapter2) ((HeaderViewListAdapter)vptrList.getAdapter()).getWrappedAdapter();
		else adapter = (RadioListAdapter2)vptrList.getAdapter();
		return adapter;
	}
	
	private void stopLoading(){
    	// Without a handler, the loading view and load-more state are cleared at once on the
    	// calling thread.
    	if(handler22==null){
    		dismissLoadingView();
    		loadmoreCompleted();
    		return;
    	}
    	// Drops every runnable pending on handler22, including keyword-change clears and the
    	// playlist timeout, before posting the reset that also clears loading.
    	handler22.removeCallbacksAndMessages(null);
    	handler22.post(new Runnable(){
			@Override
			public void run() {
			dismissLoadingView();
	        loading = false;
	        loadmoreCompleted();
			}
    	});
    }
	
	/**
	 * Loads album art for the rows on screen once scrolling stops. Child views are offset by two
	 * to step past the search-box and tab headers added in initView, and the loop stops two short
	 * of end to match. For start 0 and end 10, data items 0 to 7 go into children 2 to 9.
	 */
	private void loadVisibleImages(int start, int end) {
		final List list = currentAdapter().getItems(); 
		int j = 0;
		for (int i=start; i<end-2; i++)
		{
			ImageView img = (ImageView)vptrList.getChildAt(j + 2).findViewById(R.id.vicon);
			// Skips rows that have no data item at index i or no icon view.
			if (list.size() > i && img != null){
			    // Uses the default config with original-source disk caching, and the same drawable
			    // as both placeholder and error image.
			    ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setPlaceHolderResId(R.drawable.global_images)
                        .setErrorResId(R.drawable.global_images)
                        .build();
			    GlideMgtUtil.loadStringRes(activity, img, ((RadioItem) list.get(i)).albumArtURI, config, null);
			}
			j++;
		}
   }
    
    /**
     * Handles a row's more button. It fetches station details, then plays the entry at the same
     * position of the returned list as a one-item queue; failures and page results are ignored.
     */
    RadioListAdapter2.OnMoreClickListener itemClickListener = new RadioListAdapter2.OnMoreClickListener(){
		public void onMoreClick(final int position, final List items) {
			final RadioItem item = (RadioItem)items.get(position);
			radioNetApi.getStationDetail(
			items,
			item,
			item.id,
			new RadioNetApi.ResultCallback() {
				public void onFailure(Throwable error) {

				}
				public void onSuccess(String text, int page, List list) {
					// A new single-item list played from index 0 starts playback at exactly that
					// item.
					List playList = new ArrayList();
					playList.add((RadioItem)list.get(position));
					RadioPlaybackController.getInstance(activity).playWithCallback(playList, 0, new callback.ResultCallback<Map>() {
						public void onFailure(Throwable error) {

						}

						public void onSuccess(Map result) {

						}
					});
				}

				public void onPageResult(String text, int page, int pageCount, List list) {

				}
			}
			);

		}
	};
	
	/*******************Station*************************************/
    
	/**
     * 打开Station详情页面
     */
    private void openStationDetail(int index, final List items) {
        // Pushes a station detail fragment carrying the chosen item onto R.id.vfrag, then marks
        // this fragment as attached in the navigator.
        FragStationDetail frag = new FragStationDetail();
        frag.setStationData((RadioItem) items.get(index), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragmentNavigator.onFragmentAttached(getActivity(), this);
    }
    
    /**
     * 显示指定类型已有的搜索结果
     */
    private void showResults(final int type, final List items){
    	// Redraws a cached list without a network call. The empty hint follows whether the list
    	// has items, and the tab index goes to setPlayingPosition just as the callbacks pass it.
    	RadioListAdapter2 adapter = currentAdapter();
		if (adapter == null) return;
		if(items!=null&&items.size()>0){
			emptyHintView.setVisibility(View.GONE);
		}else{
			emptyHintView.setVisibility(View.VISIBLE);
		}
		adapter.setPlayingPosition(type);
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
    }
    
    /**
     * Receives station search pages for tab 0. Both paths first clear the loading view and the
     * load-more state, and view changes run on the UI thread.
     */
    RadioNetApi.ResultCallback stationCallback = new RadioNetApi.ResultCallback() {
		public void onFailure(final Throwable error) {
			dismissLoadingView();
			loadmoreCompleted();
			if(handler22==null)
				return;
			activity.runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
			        // A failure puts the list back in view and hides the start prompt. The empty
			        // hint shows only when no station results are cached.
			        vptrList.setVisibility(View.VISIBLE);
			        searchMsgView.setVisibility(View.GONE);
			        if(stationList!=null&&stationList.size()>0)
			        	emptyHintView.setVisibility(View.GONE);
			        else
			        	emptyHintView.setVisibility(View.VISIBLE);
					loading = false;
					try{
						// Any exception from the tip or the adapter update is swallowed, so the
						// visibility changes made above stay in place.
						WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("radionet_Search_Failed"));	

						RadioListAdapter2 adapter = currentAdapter();
						if (adapter == null) return;
						// A failure that lands after the user moved to another tab leaves that
						// tab's list alone.
						if (currentTab != 0) return;
						adapter.setPlayingPosition(0);
						adapter.setItems(stationList);
						adapter.notifyDataSetChanged();
					}catch(Exception e){}
					
				}
			});
			
		}
		public void onSuccess(final String keyword, int pageNum, final List items) {
			// Example: after a request for page 1, a reported page 2 with items gives ServerPage 2
			// and NextPage 2, so the next load-more stops without a request.
			stationServerPage = pageNum;
			dismissLoadingView();
	        loading = false;
	        loadmoreCompleted();
	        stationNextPage += items != null? 1: 0;
			if(handler22==null){
				dismissLoadingView();
				return;
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {

			        RadioListAdapter2 adapter = currentAdapter();
					if (adapter == null) return;
			        // The first page adopts the returned list object. Later pages are appended,
			        // and a null page adds nothing.
			        if(stationList == null){
			        	stationList = items;
			        }else{
			        	if(items!=null)
			        		stationList.addAll(items);
			        }
			        // Results for a tab that is no longer shown stay cached and appear when
			        // onTabSelected returns to that tab.
			        if (currentTab != 0) return;
			        
			        if(stationList!=null&&stationList.size()>0)
			        	emptyHintView.setVisibility(View.GONE);
			        else
			        	emptyHintView.setVisibility(View.VISIBLE);
			        // Makes the tab header view inside the list visible now that there are
			        // results.
			        headerView.setVisibility(View.VISIBLE);
			        adapter.setPlayingPosition(0);
			        adapter.setItems(stationList);
					adapter.notifyDataSetChanged();
				}
			});
		}
		public void onPageResult(String text, int pageCount, int pageSize, List list) {

		}
	};
	
    /**
     * Runs or continues a station search. In order it skips while loading, clears the rows if the
     * keyword changed, stops on a blank keyword, shows the loading view, stops when the page
     * counters match, and otherwise requests the next page.
     */
    private void searchStations(final String keyword){
    	
    	
    	if (loading) return;
    	
    	clearImageCache();
    
        // A new keyword only clears the displayed rows, on the handler. Cached lists and counters
        // are left alone, which is why the history selection calls resetPaging first.
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            if(handler22 == null) return;
            handler22.post(new Runnable() {
    			public void run() {
    				if (vptrList == null) return;
    				RadioListAdapter2 adapter = currentAdapter();
    				if (adapter == null) return;
    				if (adapter.getItems() != null) adapter.getItems().clear();
    				adapter.notifyDataSetChanged();
    			}
    		});
        }
    
        // Blank or space-only keywords send nothing and only end the load-more state 100 ms later;
        // loading stays false.
        if (this.keyword.trim().length() == 0) {
            handler22.postDelayed(new Runnable() {
                public void run() {
                    loadmoreCompleted();
                }
            }, 100);
            return;
        }
    
        // Set before the request goes out, so repeated pulls or tab taps during it hit the guard
        // above.
        loading = true;
        
        vptrList.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);
        showLoadingView(ResourceUtils.getString("radionet_Searching"));
        
        // Equal nonzero counters mean the page to request is the one already reported. In that
        // case stopLoading hides the spinner and clears loading instead of sending a request.
        if(stationServerPage==stationNextPage&&stationServerPage!=0){
        	stopLoading();
        	return;
        }
        // Page number and page size are passed as strings, and the category name picks the station
        // search.
        radioNetApi.searchCategory("stations", this.keyword, "" + stationNextPage, pageSize + "",NetConstants.searchParam, stationCallback);
	
    }
    /**********************Station**************************************/
	
	/*******************StationBySong*************************************/
    
    final RadioNetApi.ResultCallback songCallback = new RadioNetApi.ResultCallback() {
		// Failure path for tab 1. It only ever turns the empty hint on, and only when no song
		// results are cached; it never hides it.
		public void onFailure(final Throwable error) {
			dismissLoadingView();
			if(handler22==null)
				return;
			activity.runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
			        vptrList.setVisibility(View.VISIBLE);
			        searchMsgView.setVisibility(View.GONE);
			        loadmoreCompleted();
			        if(songList==null||songList.size()<=0)
			        	emptyHintView.setVisibility(View.VISIBLE);
					loading = false;
					try{
						WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("radionet_Search_Failed"));	
	
						RadioListAdapter2 adapter = currentAdapter();
						if (adapter == null) return;
						if (currentTab != 1) return;
						adapter.setPlayingPosition(1);
						adapter.setItems(songList);
						adapter.notifyDataSetChanged();
					}catch(Exception e){}
					
				}
			});
			
		}
		// State is cleared and paging advanced on the calling thread. The page is merged on the UI
		// thread, and it is shown only if tab 1 is still current.
		public void onSuccess(final String keyword, int pageNum, final List items) {
			dismissLoadingView();
	        loading = false;
	        loadmoreCompleted();
	        songServerPage = pageNum;
	        songNextPage += items != null? 1: 0;
			if(handler22==null)
				return;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					
			        RadioListAdapter2 adapter = currentAdapter();
					if (adapter == null) return;
					
			        if(songList == null){
			        	songList = items;
			        }else{
			        	if(items!=null)
			        		songList.addAll(items);
			        }
			        if (currentTab != 1) return;
			        List finalList = songList;
			        headerView.setVisibility(View.VISIBLE);
			        if(finalList!=null&&finalList.size()>0)
			        	emptyHintView.setVisibility(View.GONE);
			        else
			        	emptyHintView.setVisibility(View.VISIBLE);
			        adapter.setPlayingPosition(1);
			        adapter.setItems(finalList);
					adapter.notifyDataSetChanged();
					// Dismisses the loading view a second time, on the UI thread, after the list
					// is drawn.
					dismissLoadingView();
				}
			});
		}
		public void onPageResult(String text, int pageCount, int pageSize, List list) {

		}
	};
	
    /**
     * Same steps as searchStations for the stations-by-song category, except the empty hint is
     * hidden first, even when a running search makes the method return.
     */
    private void searchSongs(final String keyword){
    	emptyHintView.setVisibility(View.GONE);
    	
    	if (loading) return;
        
        clearImageCache();
    
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            if(handler22 == null) return;
            handler22.post(new Runnable() {
    			public void run() {
    				if (vptrList == null) return;
    				RadioListAdapter2 adapter = currentAdapter();
    				if (adapter == null) return;
    				if (adapter.getItems() != null) adapter.getItems().clear();
    				adapter.notifyDataSetChanged();
    			}
    		});
        }
    
        if (this.keyword.trim().length() == 0) {
            handler22.postDelayed(new Runnable() {
                public void run() {
                    loadmoreCompleted();
                }
            }, 100);
            return;
        }
    
        loading = true;
        
        vptrList.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);
        showLoadingView(ResourceUtils.getString("radionet_Searching"));
        
        if(songServerPage==songNextPage&&songServerPage!=0){
        	stopLoading();
        	return;
        }
        
        // Uses songNextPage and songCallback, so song paging runs independently of the other tabs.
        radioNetApi.searchCategory("stationsbysong", this.keyword, "" + songNextPage, pageSize + "",NetConstants.searchParam, songCallback);
	}
	
	/**********************StationBySong**************************************/
    
    /*********************Podcast************************************/
    /**
	 * 打开Podcast详情页面
	 */
	private void openPodcastDetail(final int position, final List items) {
		// Same as openStationDetail but pushes a podcast detail fragment.
		FragPodcastDetail frag = new FragPodcastDetail();
		frag.setItemData((RadioItem)items.get(position), "playlists");
		FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
		FragmentNavigator.onFragmentAttached(getActivity(), this);
	}
	
	/**
	 * Podcast counterpart of songCallback for tab 2: on failure the empty hint is only forced on
	 * when nothing is cached.
	 */
	final RadioNetApi.ResultCallback podcastCallback = new RadioNetApi.ResultCallback() {
		public void onFailure(final Throwable error) {
			dismissLoadingView();
			if(handler22==null)
				return;
			activity.runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
					loadmoreCompleted();
			        vptrList.setVisibility(View.VISIBLE);
			        searchMsgView.setVisibility(View.GONE);
			        if(podcastList==null||podcastList.size()<=0)
			        	emptyHintView.setVisibility(View.VISIBLE);
					loading = false;
					try{
						WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("radionet_Search_Failed"));	
	
						RadioListAdapter2 adapter = currentAdapter();
						if (adapter == null) return;
						if (currentTab != 2) return;
						adapter.setPlayingPosition(2);
						adapter.setItems(podcastList);
						adapter.notifyDataSetChanged();
					}catch(Exception e){}
					
				}
			});
			
		}
		// Counters advance before the UI hop. The merge and the tab-2 check happen inside the
		// runnable.
		public void onSuccess(final String keyword, int pageNum, final List items) {
			dismissLoadingView();
	        loading = false;
	        loadmoreCompleted();
	        podcastServerPage = pageNum;
	        podcastNextPage += items != null? 1: 0;
			if(handler22==null)
				return;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					
			        RadioListAdapter2 adapter = currentAdapter();
					if (adapter == null) return;
					
			        if(podcastList == null){
			        	podcastList = items;
			        }else{
			        	if(items!=null)
			        		podcastList.addAll(items);
			        }
			        if (currentTab != 2) return;
			        List finalList = podcastList;
			        if(finalList!=null&&finalList.size()>0)
			        	emptyHintView.setVisibility(View.GONE);
			        else
			        	emptyHintView.setVisibility(View.VISIBLE);
			        headerView.setVisibility(View.VISIBLE);
			        adapter.setPlayingPosition(2);
			        adapter.setItems(finalList);
					adapter.notifyDataSetChanged();
				}
			});
		}
		public void onPageResult(String text, int pageCount, int pageSize, List list) {

		}
	};
	/**
	 * Same steps as searchStations for the podcasts category, with the empty hint hidden first.
	 */
	private void searchPodcasts(final String keyword){
    	emptyHintView.setVisibility(View.GONE);
    	
    	if (loading) return;
        
        clearImageCache();
    
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            if(handler22 == null) return;
            handler22.post(new Runnable() {
    			public void run() {
    				if (vptrList == null) return;
    				RadioListAdapter2 adapter = currentAdapter();
    				if (adapter == null) return;
    				if (adapter.getItems() != null) adapter.getItems().clear();
    				adapter.notifyDataSetChanged();
    			}
    		});
        }
    
        if (this.keyword.trim().length() == 0) {
            handler22.postDelayed(new Runnable() {
                public void run() {
                    loadmoreCompleted();
                }
            }, 100);
            return;
        }
    
        loading = true;
        
        vptrList.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);
        showLoadingView(ResourceUtils.getString("radionet_Searching"));
        
        if(podcastServerPage==podcastNextPage&&podcastServerPage!=0){
        	stopLoading();
        	return;
        }
        radioNetApi.searchCategory("podcasts", this.keyword, "" + podcastNextPage, pageSize + "",NetConstants.searchParam, podcastCallback);
	}
    /**********************Podcast**************************************/
	
	
	/*******************Playlist*************************************/
    
    final RadioNetApi.ResultCallback playlistCallback = new RadioNetApi.ResultCallback() {
		// Playlist results for tab 3. Its UI work is posted through handler22 rather than
		// runOnUiThread.
		public void onFailure(final Throwable error) {
			dismissLoadingView(); 
			if(handler22==null)
				return;
			handler22.post(new Runnable(){
				
				@Override
				public void run() {
			        vptrList.setVisibility(View.VISIBLE);
			        searchMsgView.setVisibility(View.GONE);
			        loadmoreCompleted();
			        if(playlistList==null||playlistList.size()<=0)
			        	emptyHintView.setVisibility(View.VISIBLE);
			        loading = false;
					try{
						WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("radionet_Search_Failed"));	
	
						RadioListAdapter2 adapter = currentAdapter();
						if (adapter == null) return;
						if (currentTab != 3) return;
						adapter.setPlayingPosition(3);
						adapter.setItems(playlistList);
						adapter.notifyDataSetChanged();
					}catch(Exception e){}
					
				}
			});
			
		}
		// Unlike the other callbacks, this one merges the page into playlistList on the calling
		// thread before the handler check, so the cache grows even when nothing is redrawn.
		public void onSuccess(final String keyword, int pageNum, final List items) {
			dismissLoadingView();
	        loading = false;
	        loadmoreCompleted();
	        
	        playlistServerPage = pageNum;
	        // The playlist next page advances by one only when a result list came back.
	        playlistNextPage += items != null? 1: 0;
	        if(playlistList == null){
	        	playlistList = items;
	        }else{
	        	if(items!=null)
	        		playlistList.addAll(items);
	        }
	        
	        if(handler22==null)
				return;
	        handler22.post(new Runnable() {
	            public void run() {
	            	
			        RadioListAdapter2 adapter = currentAdapter();
					if (adapter == null) return;
			        if (currentTab != 3) return;
			        
					// This local shadows the callback's items parameter with the whole accumulated
					// playlist list.
					List items = playlistList;
					
			        headerView.setVisibility(View.VISIBLE);
		            if(items!=null&&items.size()>0)
		            	emptyHintView.setVisibility(View.GONE);
		            else
		            	emptyHintView.setVisibility(View.VISIBLE);
			        adapter.setPlayingPosition(3);
			        adapter.setItems(items);
					adapter.notifyDataSetChanged();
	            }
			});
			
		}
		public void onPageResult(String text, int pageCount, int pageSize, List list) {

		}
	};
	/**
	 * Same steps as the other searches for the playlists category, plus a timeout that dismisses
	 * the loading view 15 seconds after the request starts.
	 */
	private void searchPlaylists(String keyword_){
    	emptyHintView.setVisibility(View.GONE);
    	
    	if (loading) return;
        
        clearImageCache();
    
        if (!keyword_.equals(keyword)) {
            keyword = keyword_;
            if(handler22 == null) return;
            handler22.post(new Runnable() {
    			public void run() {
    				if (vptrList == null) return;
    				RadioListAdapter2 adapter = currentAdapter();
    				if (adapter == null) return;
    				if (adapter.getItems() != null) adapter.getItems().clear();
    				adapter.notifyDataSetChanged();
    			}
    		});
        }
    
        if (keyword.trim().length() == 0) {
            handler22.postDelayed(new Runnable() {
                public void run() {
                    loadmoreCompleted();
                }
            }, 100);
            return;
        }
    
        loading = true;
        
        vptrList.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);
        showLoadingView(ResourceUtils.getString("radionet_Searching"));
        // The timeout fires whatever the request state; only stopLoading's
        // removeCallbacksAndMessages drops it early.
        handler22.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                       dismissLoadingView();
                    }
                },
                15 * 1000);
        
        // The counter check comes after the timeout is scheduled, so the stopLoading path cancels
        // that timeout as well.
        if(playlistServerPage==playlistNextPage&&playlistServerPage!=0){
        	stopLoading();
        	return;
        }
        radioNetApi.searchCategory("playlists", keyword, "" + playlistNextPage, pageSize + "",NetConstants.searchParam, playlistCallback);
	}
	
	/**********************Playlist**************************************/
	private void onTabSelected(int selectedId) {
		// Maps the checked button id to tabs 0 to 3. A tab with cached results is redrawn from its
		// list, and an empty or null cache triggers a search with the current keyword. An id
		// matching none of the four buttons keeps currentTab and only redraws the tab backgrounds.
		if(selectedId==stationRadio.getId()){
			currentTab = 0;
			if (stationList!=null&&stationList.size()>0) {
				showResults(currentTab,stationList);
			}else{
				searchStations(keyword);
			}
		}else if(selectedId==songRadio.getId()){
			currentTab = 1;
			if (songList!=null&&songList.size()>0) {
				showResults(currentTab, songList);
			}else{
				searchSongs(keyword);;
			}
		}else if(selectedId==podcastRadio.getId()){
			currentTab = 2;
			if (podcastList!=null&&podcastList.size()>0) {
				showResults(currentTab, podcastList);
			}else{
				searchPodcasts(keyword);
			}
		}else if(selectedId==playlistRadio.getId()){
			currentTab = 3;
			if (playlistList!=null&&playlistList.size()>0) {
				showResults(currentTab, playlistList);
			}else{
				searchPlaylists(keyword);
			}
		}
		// Runs after every branch so the highlighted background follows currentTab.
		updateTabSelection();
	}

	Drawable selectedTabDrawable = null;
	private void updateTabSelection() {
		// The selected-tab drawable is built only once, wrapped and tinted with the accent color,
		// then reused.
		if (selectedTabDrawable == null) {
			Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
			selectedTabDrawable = ResourceUtils.wrapDrawable(d);
			selectedTabDrawable = ResourceUtils.tintDrawable(selectedTabDrawable, ThemeColors.accentColor);
		}
		
		// All four backgrounds are cleared first, so the single shared drawable ends up only on
		// the current tab's button.
		stationRadio.setBackground(null);
		songRadio.setBackground(null);
		podcastRadio.setBackground(null);
		playlistRadio.setBackground(null);
		if (selectedTabDrawable != null) {
			if(currentTab==0){
				stationRadio.setBackground(selectedTabDrawable);
			}else if(currentTab==1){
				songRadio.setBackground(selectedTabDrawable);
			}else if(currentTab==2){
				podcastRadio.setBackground(selectedTabDrawable);
			}else if(currentTab==3){
				playlistRadio.setBackground(selectedTabDrawable);
			}
		}
	}

	private void updateTabTextColors() {
		// Each button gets a color state list built from the hint and selected text colors.
		stationRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
		songRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
		podcastRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
		playlistRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
	}

	private void updateNormalTheme() {
		updateTabTextColors();
		updateTabSelection();
	}
	
	/**
	 * Uses views found by initView, so initUtils must run after initView has filled them.
	 */
	private void updateTheme() {
		updateNormalTheme();
		emptyHintView.setTextColor(ThemeColors.titleTextColor);
		searchMsgView.setTextColor(ThemeColors.titleTextColor);
		tabhostLayout.setBackgroundColor(ThemeColors.backgroundColor);
		contentLayout.setBackgroundColor(ThemeColors.backgroundColor);
		headerTabLayout.setBackgroundColor(ThemeColors.backgroundColor);
	}

	@Override
	public void bindSlots() {
		// Back pops the top fragment from the navigator stack.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				FragmentNavigator.popTopFragment(getActivity());
			}
		});
		// Registers for update callbacks; onDestroy removes the registration.
		AlarmContextManager.getInstance().addObserver(this);
		
		// A change in the header group checks the fixed group's button at currentTab. Checking a
		// RadioButton that is already checked fires no change, so the mirroring settles after one
		// hop.
		tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onTabSelected(checkedId);
				// getChildAt returns null when the group has fewer children than currentTab + 1,
				// and the null check covers that case.
				RadioButton radioBtn = (RadioButton) radioGroup.getChildAt(currentTab);
				if (radioBtn != null) radioBtn.setChecked(true);
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onTabSelected(checkedId);
				RadioButton radioBtn = (RadioButton) tabRadioGroup.getChildAt(currentTab);
				if (radioBtn != null) radioBtn.setChecked(true);
			}
		});
		
		// Choosing a history keyword shows the header tabs, puts the keyword on the search button
		// without its icon, and resets every tab's paging and cache. It then searches only the
		// current tab; other tabs search when they are selected.
		filterPopup.setSelectListener(new SearchHistoryWindow.SelectListener() {
			@Override
			public void onItemSelected(HistoryItem item) {
				headerTabLayout.setVisibility(View.VISIBLE);
				searchButton.setText(item.keyword);
				searchButton.setCompoundDrawables(null, null, null, null);
				resetPaging();
				if(currentTab==0){
					searchStations(item.keyword);
				}else if(1==currentTab){
					searchSongs(item.keyword);
				}else if(2==currentTab){
					searchPodcasts(item.keyword);
				}else if(3==currentTab){
					searchPlaylists(item.keyword);
				}
			}
		});
		
		
		searchBoxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the history popup anchored to the search box and marks this fragment as
				// attached. The dismiss listener below clears that state again.
				filterPopup.showAtView(v);
				FragmentNavigator.onFragmentAttached(getActivity(), FragSearchMain.this);
			}
		});
		
		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				FragmentNavigator.onBackStackCleared(getActivity());
			}
		});
		
		// Only pull-up load-more is used; pulling down is disabled.
		vptrList.setCanPullDown(false);
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout refreshLayout) {
				// The pull indicator closes at once. The current tab's search then shows its own
				// loading view and repeats the kept keyword, which requests the next page.
				refreshLayout.loadmoreCompleted();
				if(currentTab==0){
					searchStations(keyword);
				}else if(1==currentTab){
					searchSongs(keyword);
				}else if(2==currentTab){
					searchPodcasts(keyword);
				}else if(3==currentTab){
					searchPlaylists(keyword);
				}
			}
			@Override
			public void onRefresh(PullToRefreshLayout refreshLayout) {
				// Refresh only calls clearImageCache and closes the indicator; no search is sent.
				clearImageCache();
				refreshLayout.refreshCompleted();
			}
		});
		
		vptrList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				RadioListAdapter2 adapter = currentAdapter();
				// Adapter image loading is flagged as paused in every scroll state. Once scrolling
				// is idle, images for the visible range are loaded here instead.
				adapter.imageLoadPaused = true;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					loadVisibleImages(firstVisibleItem, lastVisibleItem);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The field is named through FragSearchMain.this because the parameter shadows it.
				FragSearchMain.this.firstVisibleItem = firstVisibleItem;
				lastVisibleItem = firstVisibleItem + visibleItemCount;
			}
		});
	}

	@Override
	public void initUtils() {
		// Pads the root view for the status bar, then applies the theme colors.
		StatusBarUtils.setStatusBarPadding(cview, true);
		updateTheme();
	}

	@Override
	public void initView() {
		// Finds and labels the views, sets up the pull box, shows a search prompt that depends on
		// Wi-Fi, and adds the two list headers.
		resources = WAApplication.instance.getResources();
		contentLayout = cview.findViewById(R.id.vcontent);
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		emptyHintView = (TextView) cview.findViewById(R.id.vemptyHint);
		tabhostLayout = cview.findViewById(R.id.tabhost_layout);
		radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
		stationRadio = (RadioButton) cview.findViewById(R.id.radio_one);
		songRadio = (RadioButton) cview.findViewById(R.id.radio_two);
		podcastRadio = (RadioButton) cview.findViewById(R.id.radio_three);
		playlistRadio = (RadioButton) cview.findViewById(R.id.radio_four);
		
		stationRadio.setText(ResourceUtils.getString("radionet_station"));
		songRadio.setText(ResourceUtils.getString("radionet_Songs"));
		podcastRadio.setText(ResourceUtils.getString("radionet_Podcasts"));
		playlistRadio.setText(ResourceUtils.getString("radionet_Playlists").toUpperCase());
		
		searchMsgView = (TextView) cview.findViewById(R.id.vsearch_msg);
		
		moreButton = (Button) cview.findViewById(R.id.vmore);
		// The more button is kept disabled and invisible on this screen.
		moreButton.setEnabled(false);
		moreButton.setVisibility(View.INVISIBLE);
		
		searchMsgView.setText(ResourceUtils.getString("radionet_Find_your_favorite_station_n"));
		emptyHintView.setText(ResourceUtils.getString("radionet_No_Result"));
		
		// initpageView
		initPageView(cview);
		
		moreButton.setBackgroundResource(R.drawable.select_icon_more);
		initPTRBox(cview);
		
		WifiManager wifiManager = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
		 //判断wifi是否开启
        if (wifiManager.isWifiEnabled()) {
        	searchMsgView.setText(ResourceUtils.getString("radionet_Find_your_favorite_station_n"));
            Drawable drawable = getResources().getDrawable(R.drawable.icon_available_search_an);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
            searchMsgView.setCompoundDrawables(null, drawable, null, null);
        } else {
        	searchMsgView.setText(ResourceUtils.getString("radionet_Search_isn_t_available_the_phone_isn_t_connect_to_the_Internet").toString());
        	Drawable drawable = getResources().getDrawable(R.drawable.icon_not_available_search_an);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
            searchMsgView.setCompoundDrawables(null, drawable, null, null);
        }
        //头部Search布局
        View headSearchView = View.inflate(getActivity(), R.layout.item_ttpod_search_box, null);
        searchBoxLayout = headSearchView.findViewById(R.id.vsearch_box);
        searchButton = headSearchView.findViewById(R.id.vearch_btn);
        searchButton.setText(ResourceUtils.getString("search_Search"));
        // The search-box header is added first and the tab header second. loadVisibleImages'
        // offset of two matches these two headers.
        vptrList.addHeaderView(headSearchView);
        vptrList.setHeaderDividersEnabled(false);
        
        //头部Tab布局
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_radiogroup_3_radiobtns, null);
        headerTabLayout = headerView.findViewById(R.id.tabhost_layout);
        tabRadioGroup = headerView.findViewById(R.id.radiogroup);
        ((RadioButton)tabRadioGroup.getChildAt(0)).setText(ResourceUtils.getString("radionet_Stations"));
        ((RadioButton)tabRadioGroup.getChildAt(1)).setText(ResourceUtils.getString("radionet_Songs"));
        ((RadioButton)tabRadioGroup.getChildAt(2)).setText(ResourceUtils.getString("radionet_Podcasts"));
        // The header tabs stay hidden until a history keyword is chosen, and the fixed tab host
        // and empty hint also start hidden.
        headerTabLayout.setVisibility(View.GONE);
        vptrList.addHeaderView(headerView);
        tabhostLayout.setVisibility(View.GONE);
        emptyHintView.setVisibility(View.GONE);
        titleView.setText(ResourceUtils.getString("radionet_Search"));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The adapter is set after initView added the headers, so ListView wraps it and
		// currentAdapter has to unwrap it.
		vptrList.setAdapter(createAdapter());
		vptrList.setTag("FragSearchMain");
		vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows report a negative id through HeaderViewListAdapter and are ignored.
				// Other ids are used as indexes into the current adapter's items.
				if (id < 0) return;
				// A checked fixed podcast tab opens podcast details; every other tab, songs and
				// playlists included, opens station details.
				if(podcastRadio.isChecked()){
					openPodcastDetail((int)id,currentAdapter().getItems());
				}else{
					openStationDetail((int)id,currentAdapter().getItems());
				}
			}
		});
		
		// With pendingRestore set, a non-blank keyword still held by this instance reruns the
		// station search with the keyword trimmed. On a first creation the keyword is empty, so
		// nothing is searched.
		if (!pendingRestore) {
			vptrList.setVisibility(View.VISIBLE);
		} else {
			if (keyword != null && keyword.trim().length() > 0) {
				keyword = keyword.trim();
				searchStations(keyword);
			}
			pendingRestore = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The popup is built here because bindSlots, called from onCreateView, attaches listeners
		// to it.
		filterPopup = new SearchHistoryWindow(getActivity(), "radiode_search");
		activity = getActivity();
		radioNetApi = new RadioNetApi();
		// Tells onActivityCreated to try re-running a search with any kept keyword.
		pendingRestore = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated only once and reused. On reuse it is detached from its old
		// parent, since a view can have only one parent; bindSlots and initUtils run on every
		// call.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_radiode_search_main, null);
			initView();
		} else {
			if (cview.getParent() != null) {
				((ViewGroup)cview.getParent()).removeView(cview);
			}
		}
		// initView fills the view fields once, when the root view is inflated, because bindSlots
		// and initUtils both use them.
		bindSlots();
		initUtils();
		return cview;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops update callbacks once the fragment is destroyed.
		AlarmContextManager.getInstance().deleteObserver(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Leaving the activity clears the navigator back-stack state, as the popup dismiss does.
		FragmentNavigator.onBackStackCleared(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		// An open history popup is closed on pause, which also fires its dismiss listener.
		if(filterPopup != null && filterPopup.isShowing()){
			filterPopup.dismiss();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Superclass handling runs first. A fragment-hide menu message then redraws the list
		// through the handler, and a play-status update redraws it on the UI thread.
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			 if(((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE){
		    		handler22.post(new Runnable() {
		                public void run() {
		                	if (vptrList == null) return;
		                    BaseAdapter adapter = currentAdapter();
		                    if (adapter != null) adapter.notifyDataSetChanged();
		                }
		            });
		    	}
		 }
		if (data instanceof PlayStatusMessage){
			PlayStatusMessage message = (PlayStatusMessage)data;
			if(message.getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)){
				activity.runOnUiThread(new Runnable() {
					public void run() {
						RadioListAdapter2 adapter = currentAdapter();
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}
	
	private void clearImageCache() {
	}
	
}
