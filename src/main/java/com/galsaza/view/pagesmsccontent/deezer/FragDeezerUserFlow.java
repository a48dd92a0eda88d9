/*
 * Shows the Deezer tracks listed under one entry and lets the user play a tapped track, or pick it
 * as alarm music in alarm mode, and open a per-track options dialog that can remove a favorite.
 * The caller sets the title and entry before the view is built. initView builds the header and a
 * StreamTrackAdapter list, and bindSlots wires the clicks. onResume loads the entry's URL only
 * while the list is empty. It applies the value DeezerApi.getEntry returns at once, silently, and
 * lets TrackEntryCallback apply the later result. onPause saves the scroll position and onResume
 * restores it.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import account.AccountManager;
import account.DeezerApi;
import hf.AdapterListeners;
import hf.StreamTrackAdapter;
import app.alarm2.AlarmMusicHelper;
import logging.Logger2;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerUserFlow extends FragDeezerBase {
    private View headerView;

    private Button backButton;
    private TextView titleView;
    private Button moreButton;

    /**
     * Entry whose URL is loaded; it also names the playback source and gives its search URL, and
     * applyEntry replaces it with each non-empty loaded result.
     */
    private DeezerEntry currentEntry = null;
    private StreamTrackAdapter adapter = null;

    /**
     * Read only once, in initView, so setTitle must run before the view is built for the header to
     * show it.
     */
    String title = "";


    /**
     * Message given to the empty view when a non-silent load yields no tracks.
     */
    String emptyText = "";

    /**
     * Back pops the parent fragment's back stack when nested, otherwise the activity's top
     * fragment; clicks on any other bound view do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                if (getParentFragment() != null) {
                    FragmentNavigator.popFragmentBackStack(getParentFragment());
                } else {
                    com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                }
            }
        }
    };


    @Override
    protected int getLayoutId(){
        return R.layout.frag_rhapsody_listview;
    }

    /**
     * A null title is ignored, keeping the previous value.
     */
    public void setTitle(String t) {
        if(t != null)
            title = t;
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    public void initView() {

        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);

        titleView = (TextView)cview.findViewById(R.id.vtitle);
        titleView.setText(title);
        backButton = (Button)cview.findViewById(R.id.vback);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        // INVISIBLE keeps the button's space in the header, so the title layout does not shift.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(null);
        adapter = new StreamTrackAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        adapter.setOnItemClickListener(new AdapterListeners.ItemClickListener() {
            @Override
            public void onItemClick(int position, List dataList) {
                // Null rows are skipped without feedback.
                if(dataList.get(position) == null) {
                    return;
                }
                DeezerEntry entry = (DeezerEntry)dataList.get(position);
                // A track with no streams cannot be played, so only a tip is shown.
                if(entry.streams == null){
                    WAApplication.instance.showDialogTip(getActivity(),true, ResourceUtils.getString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
                    return;
                }

                // The source item describes the whole list from currentEntry, not the tapped
                // track; currentEntry is set whenever rows exist, because applyEntry sets it
                // before filling the adapter.
                SourceItemBase dlnaTrackSourceItem = new SourceItemBase();
                dlnaTrackSourceItem.Name = currentEntry.title;
                dlnaTrackSourceItem.Source = "Deezer";
                dlnaTrackSourceItem.SearchUrl = currentEntry.url;
                List<AlbumInfo> aitems = new ArrayList<>();
                // Every row is converted and null rows become blank AlbumInfo, so indices stay
                // aligned: tapping position 2 in [a, null, c] still queues c at index 2.
                for(int i=0;i<dataList.size();i++) {
                    Object o = dataList.get(i);
                    AlbumInfo e = (o == null) ? new AlbumInfo() : DeezerAlbumInfo.convert((DeezerEntry)o);
                    aitems.add(e);
                }

                if(AccountManager.getInstance().getUser() != null){
                    dlnaTrackSourceItem.userID = AccountManager.getInstance().getUser().user_name;
                }
                if (bAlarmMode) {
                    // Alarm mode stores a 1-based index as text, so position 0 becomes "1", and
                    // passes a single blank AlbumInfo instead of the track list.
                    dlnaTrackSourceItem.LastPlayIndex = (position+1)+"";

                    List<AlbumInfo> items = Arrays.asList(new AlbumInfo[]{new AlbumInfo()});

                    AlarmMusicHelper.pickAlarmMusic((AlarmMusicSelectActivity)getActivity(), dlnaTrackSourceItem, items);
                } else {
                    PlaybackQueueHelper.playSourceList(dlnaTrackSourceItem, aitems, position);
                    showLoadingOverlay(true);
                }
            }
        });
        // The "more" tap builds a one-item album list at index 0 for the options dialog, then
        // adjusts its options from the entry's actions and favorite status.
        adapter.setOnMoreClickListener(new AdapterListeners.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, List dataList) {
                if(dataList == null || dataList.get(position) == null){
                    return;
                }
                DeezerEntry entry = (DeezerEntry)dataList.get(position);
                AlbumInfo info = DeezerAlbumInfo.convert(entry);
                List<AlbumInfo> aitems = Arrays.asList(new AlbumInfo[]{info});
                setAlbumInfos(aitems, 0);
                setWiiMFavorite(true);
                setOptionVisible(true,6,7);
                updateOptionVisibility(entry.actions);
                requestFavoriteStatus(dataList, position);
                // Without streams, option 5 is shown but disabled; otherwise the song-list options
                // are refreshed.
                if (entry.streams == null){
                    setOptionVisible(true,5);
                    setOptionEnabled(5,false);
                }else {
                    refreshSonglistOptions();
                }
                showDlg(cview);
            }
        });
    }

    /**
     * Acts only while the options dialog exists; the selected item is read from the dialog's items
     * at its position.
     */
    @Override
    protected void removeFromFavorite(){
        if(!hasMoreDialog()){
            return;
        }
        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (info != null && info instanceof DeezerAlbumInfo){
            DeezerAlbumInfo dinfo = (DeezerAlbumInfo)info;
            if (dinfo.deezerEntry != null && dinfo.deezerEntry.actions != null){
                // An empty action list returns early and leaves the dialog open.
                if(dinfo.deezerEntry.actions.size() == 0){
                    return;
                }
                // Only the first action whose id contains "favorite.remove" is requested; the
                // dialog is dismissed whether or not one was found.
                for (int i = 0; i < dinfo.deezerEntry.actions.size(); i++) {
                    DeezerEntry deEntry = dinfo.deezerEntry.actions.get(i);
                    if (deEntry.id.contains("favorite.remove")) {
                        String deRemoveUrl = deEntry.url;
                        DeezerApi.getEntry(deRemoveUrl, new RemoveFavoriteCallback(dinfo.deezerEntry, deRemoveUrl));
                        break;
                    }
                }
                if (dlgSongOptions != null && dlgSongOptions.isShowing()){
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Reuses itself for retries, so the counter spans every attempt of one removal request; on
     * success the response description is shown as a tip.
     */
    class RemoveFavoriteCallback implements DeezerApi.ResultCallback {
        private int retryCount = 0;
        private DeezerEntry entry;
        private String url;
        public RemoveFavoriteCallback(DeezerEntry entry, String url) {
            this.entry = entry;
            this.url = url;
        }
        public void handleEntry(DeezerEntry entry) {
            if(null == entry) {
                return;
            }
            retryCount = 0;
            WAApplication.instance.showDialogTip(getActivity(),true, entry.description);
        }

        @Override
        public void onFailure(Throwable error) {
            // Retry up to three times before giving up
            retryCount++;
            // The count is raised before the check, so failures 1 to 3 retry and the 4th gives up,
            // four requests in all; a blank URL or null entry ends retrying silently.
            if(retryCount <= 3) {
                if(!StringUtils.isBlank(url) && null != entry){
                    DeezerApi.getEntry(url, this);
                }
            } else {
                Logger2.e("MUZO-UI", "Deezer FragDeezerUserFlow RemoveFromFavorite失败超过3次");
                checkDeezerLogin(null);
            }
        }

        @Override
        public void onSuccess(Object object) {
            handleEntry((DeezerEntry)object);
        }
    }

    /**
     * Null is ignored, and an entry with the same URL as the current one keeps the existing
     * object.
     */
    public void setCurrentEntry(DeezerEntry entry) {
        if(entry == null) {
            return;
        }
        if (this.currentEntry != null && this.currentEntry.url.equals(entry.url)) {
            return;
        }
        this.currentEntry = entry;
    }

    private void postRefreshComplete() {
        // Posted through the handler so the refresh indicator is stopped on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * For a missing or empty result, silent mode changes nothing and leaves any loading view up;
     * non-silent mode clears the rows, shows the empty view and hides the loading view.
     */
    private void applyEntry(DeezerEntry entry, boolean silent) {
        if (entry == null || entry.content == null || entry.content.entries == null || entry.content.entries.size() == 0) {
            if(!silent) {
                adapter.setEntries(null);
                showEmptyView2(cview, true, emptyText);
                dismissLoadingView();
            }
            return;
        }
        // Adopting the loaded entry means later plays take their source name and URL from it.
        this.currentEntry = entry;
        adapter.setEntries(entry.content.entries);
        showEmptyView2(cview, false, null);
        dismissLoadingView();
    }

    /**
     * Retries use the URL captured at construction, with the same four-attempt limit as favorite
     * removal; success posts refresh completion and applies the entry non-silently.
     */
    class TrackEntryCallback implements DeezerApi.ResultCallback {
        private int retryCount = 0;
        String url;
        TrackEntryCallback(String url) {
            this.url = url;
        }

        public void handleEntry(DeezerEntry entry) {
            if(null == entry) {
                return;
            }
            retryCount = 0;
            postRefreshComplete();
            applyEntry(entry, false);
        }

        @Override
        public void onFailure(Throwable error) {
            // Retry up to three times before giving up
            retryCount++;
            if(retryCount <= 3) {
                DeezerApi.getEntry(url, this);
            } else {
                // Called directly here rather than posted, unlike the success path.
                listView.onRefreshComplete();
                dismissLoadingView();
                Logger2.e("MUZO-UI", "Deezer FragDeezerUserFlow获取trackEntry失败超过3次");
                checkDeezerLogin(null);
            }
        }

        @Override
        public void onSuccess(Object object) {
            handleEntry((DeezerEntry)object);
        }
    }

    /**
     * Created once and reused across resumes, so it keeps its first URL and its retry count, which
     * only a success resets.
     */
    TrackEntryCallback entryCallback = null;

    /**
     * Saved in onPause as the first visible row and its top offset, restored in onResume.
     */
    int scrollPosition = 0;
    int scrollOffset = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Without an entry nothing loads and the scroll position is not restored.
        if(null == currentEntry) {
            return;
        }

        // Loading only when the list is empty lets a returning page keep its rows.
        if(adapter.getEntries() == null || adapter.getEntries().size() == 0) {
            String url = currentEntry.url;
            if(null == entryCallback) {
                entryCallback = new TrackEntryCallback(url);
            }
            showLoadingView();
            // Applied silently, so a null or empty immediate return leaves the loading view up
            // until the callback runs.
            applyEntry(DeezerApi.getEntry(url, entryCallback), true);
        }
        listView.getRefreshableView().setSelectionFromTop(scrollPosition, scrollOffset);
    }

    @Override
    public void onPause() {
        super.onPause();
        scrollPosition = listView.getRefreshableView().getFirstVisiblePosition();
        View v = listView.getRefreshableView().getChildAt(0);
        // For example, scrolled 40 pixels into row 5 saves position 5 and offset -40, which
        // setSelectionFromTop(5, -40) restores.
        scrollOffset = (v == null) ? 0 : v.getTop();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // On a fragment-hide message the rows are redrawn through the handler.
        if(data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

}
