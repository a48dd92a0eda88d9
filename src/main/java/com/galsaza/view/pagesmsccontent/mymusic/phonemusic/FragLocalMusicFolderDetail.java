/*
 * Shows the songs and subfolders under one local-music folder and plays or offers options for a
 * tapped entry. onActivityCreated builds a paging object whose search key is the quoted file-id
 * list from setFolderInfo, then startLoading runs loadRunnable on a new thread, which queries the
 * media library and hands the batch to one of two result handlers depending on
 * AppConfig.isSearchMode. Search mode groups the batch by directory name at index depth and lists
 * folders before pinyin-sorted songs; the other mode appends the batch to the adapter's list and
 * sorts all of it. Both handlers post the adapter update through handler, then fill album-art URIs
 * on another thread. setDepth and setFolderInfo must be called before the fragment is attached,
 * because onActivityCreated and initView read depth, folderInfo and dirFilter.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.dlg.LocalMusicHintDialog;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.MediaLibraryUtils;
import org.lanvalia.mediaserver.MusicSplitPageItem;

import pinyin.PinyinComparator;
import pinyin.PinyinUtils;

import config.AppConfig;

import config.ThemeColors;

import app.resources3.ResourceUtils;

import app.statusbar.StatusBarUtils;

import audio.SourceConstants;

import com.galsaza.service.PlaybackQueueHelper;

import localmusic.adapter.FolderDetailAdapter;

import cache.PinyinCache;

public class FragLocalMusicFolderDetail extends FragTabLocBase{

    /**
     * Static, so it is shared by every instance; cacheTitleKeys writes pinyin sort keys into it
     * and the comparator reads them back by title.
     */
    public static final Map sortKeyCache  =  Collections.synchronizedMap(new HashMap());//title -> sort key
    private Button moreButton;
    private Resources resources = null;
    private Button backButton = null;//return button

    private TextView titleText = null;//title

    private View emptyBox = null;
    private TextView emptyText = null;

    private RelativeLayout contentLayout = null;
    private FolderDetailAdapter adapter = null;

    /**
     * EN:MusicsplitPageItem
     * CN:classify for MusicSplitPageItem Object，used to save page number,items number and so on.
     */
    MusicSplitPageItem pageItem = null;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * worker threads post through it to touch views and the adapter.
     */
    private Handler handler = new Handler();

    /**
     * Set by setFolderInfo; onActivityCreated and initView cast it to LocalMusicAlbumInfo to read
     * songNum, folderName and currDirArr.
     */
    private AlbumInfo folderInfo = null;

    /**
     * Quoted, comma-separated file ids, e.g. ids 5 and 9 give "'5','9'"; it stays empty when
     * setFolderInfo gets no ids, and becomes pageItem.searchKey.
     */
    private String dirFilter = "";

    /**
     * The list the adapter shows; in search mode buildFolderList adds new groups to it across
     * pages, and in the other mode it is replaced by the adapter's merged list.
     */
    private List displayList = new ArrayList();

    /**
     * Every raw item loaded by this fragment, kept so collectFileIds can find the items under a
     * tapped folder.
     */
    private List allItems = new ArrayList();//all loaded items
    /**
     * Index into each item's currDirArr that names the folder at this level; the first level uses
     * 1 and each opened subfolder gets depth + 1.
     */
    int depth = 1;

    View headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; a reused view is first removed from its old
        // parent, because adding a view that still has a parent throws.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_local_phone_music_mian, null);
        } else {
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null) {
                parent.removeView(cview);
            }
        }
        // initView must run first: it creates the adapter that bindSlots attaches listeners to,
        // and finds the views that initUtils themes.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    /** save sort keys for titles*/
    @SuppressWarnings("unchecked")
    private void cacheTitleKeys(Collection mainList) {

        // Each item gets at most one key per string; null items, or a pageItem that is not yet
        // built, are skipped.
        for (AlbumInfo albumInfo : (Collection<AlbumInfo>)mainList) {
            if (pageItem == null) {
                continue;
            }
            if (albumInfo == null) {
                continue;
            }

            String title = null;
            // classify picks the field to key on: 2 uses the title, 0 the artist, 1 the album; any
            // other value leaves title null and the item is skipped.
            if (pageItem.classify == 2) {
                title = albumInfo.title;
            }
            else if (pageItem.classify == 0) {
                title = albumInfo.artist;
            }
            else if (pageItem.classify == 1) {
                title = albumInfo.album;
            }

            if (title == null) {
                continue;
            }
            // Strings already keyed are skipped, so each string is converted to pinyin at most
            // once per process.
            if (sortKeyCache.containsKey(title)) {
                continue;
            }
            // The separate PinyinCache is checked before converting, and a new key is stored in
            // both maps; a null conversion stores nothing, so the comparator falls back to
            // comparing raw titles.
            String keyString = PinyinCache.get(title);
            if (keyString == null) {
                keyString = PinyinUtils.toPinyinWithSeparator(title, "");
                if (keyString != null) {
                    PinyinCache.put(title, keyString);
                }
            }
            if (keyString != null) {
                sortKeyCache.put(title, keyString);
            }
        }
    }

    /**
     * groups items by their directory at the current depth; items without one are songs
     */
    private List buildFolderList(Collection mainList){
        // When displayList already has entries the result is that same list object, so groups from
        // earlier pages keep collecting counts and new groups are appended to it.
        List result = new ArrayList();
        List helpList = new ArrayList();
        helpList.addAll(mainList);
        // Raw items are recorded before grouping so collectFileIds can match them later.
        allItems.addAll(helpList);


        if(displayList != null && displayList.size() > 0){
            result = displayList;
        }

        if(helpList.size() <= 0)
            return result;

        for (int i = 0; i < helpList.size(); i++) {
            LocalMusicAlbumInfo temAlbumInfo = (LocalMusicAlbumInfo) helpList.get(i);
            if(temAlbumInfo == null){
                continue;
            }
            // An item with no directory component at index depth lies directly in this folder and
            // is added as a song; e.g. at depth 1 a currDirArr of length 1 is a song, while length
            // 3 gives folder name currDirArr[1].
            if(temAlbumInfo.currDirArr == null || temAlbumInfo.currDirArr.length <= depth){
                temAlbumInfo.songNum++;
                temAlbumInfo.isFolder = false;
                result.add(temAlbumInfo);
                continue;
            }
            String currentFolderName = temAlbumInfo.currDirArr[depth];

            boolean isNotContain = true;
            // Linear search of the groups so far for one with the same folder name at depth, so
            // each folder name appears once; the cost grows with items times groups.
            for(int j = 0; j< result.size(); j++){
                LocalMusicAlbumInfo compareAlbumInfo = (LocalMusicAlbumInfo) result.get(j);
                if(compareAlbumInfo == null)
                    continue;
                if(compareAlbumInfo.currDirArr == null || compareAlbumInfo.currDirArr.length <= depth){
                    continue;
                }
                String folderName = compareAlbumInfo.currDirArr[depth];
                // A match increments the songNum of the first item seen in that folder, which
                // stands for the whole folder; e.g. names "A", "A", "B" give two entries, with A's
                // count raised twice and B's once.
                if(TextUtils.equals(currentFolderName,folderName)){
                    compareAlbumInfo.songNum = compareAlbumInfo.songNum + 1;
                    isNotContain = false;
                    break;
                }
            }
            // The first item in a new folder becomes that folder's entry, marked isFolder so the
            // adapter and click handler treat it as a folder.
            if(isNotContain){
                temAlbumInfo.songNum++;
                temAlbumInfo.isFolder = true;
                result.add(temAlbumInfo);
            }
        }
        return result;
    }

    /**
     * collect file ids
     */
    private List collectFileIds(String[] locations){
        // Always returns a list, empty when nothing is loaded yet or no locations are given.
        List fileIds = new ArrayList();
        if(allItems == null || allItems.size() <= 0 || locations == null || locations.length == 0)
            return fileIds;

        for (int i = 0; i < allItems.size(); i++) {
            LocalMusicAlbumInfo localMusicAlbumInfo = (LocalMusicAlbumInfo) allItems.get(i);
            String[] temLocations = localMusicAlbumInfo.currDirArr;

            if(temLocations == null || temLocations.length == 0){
                continue;
            }

            // Only the single component at index depth is compared, so an item matches when its
            // name at this level equals the tapped folder's name at this level.
            if(temLocations.length <= depth || locations.length <= depth){
                continue;
            }
            String currentLocation = temLocations[depth];
            String currentLocationSet = locations[depth];

            if(currentLocation.equals(currentLocationSet)){
                // fileId is turned into a String because setFolderInfo casts each element to
                // String.
                fileIds.add(localMusicAlbumInfo.fileId+"");
            }
        }
        return fileIds;
    }
    /**
     * loads the items on a worker thread
     */
    final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            pageItem.shouldExecuteSearchKey = true;

            if (pageItem == null) {
                return;
            }

            // Blocking media-library query on this worker thread, using pageItem's search key and
            // current page.
            Collection mainList = MediaLibraryUtils.listAudioItems(pageItem);
            // Search mode shows a folder tree built from the batch; otherwise the batch is shown
            // as a flat sorted song list.
            if (AppConfig.isSearchMode) {
                onSearchResultsLoaded(mainList);
            } else {
                onLocalResultsLoaded(mainList);
            }
        }
    };


    private void startLoading() {
        if (handler == null) {
            return;
        }

        // Each call starts a new thread; the handler post only delays that start to the handler's
        // looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Thread thread = new Thread(loadRunnable);
                thread.start();
            }
        });
    }

    /**
     * refresh data adapter
     */
    private void refreshAdapter() {
        if (handler == null) {
            return;
        }
        // Runs on the handler's looper because it changes the adapter and views.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    return;
                }


                adapter.setSelectable(false);
                adapter.notifyDataSetChanged();

                // The loading placeholder is requested only when the adapter holds no items.
                if(adapter.getItems() !=null && adapter.getItems().size() > 0){
                    showEmptyView(false);
                }else{
                    showEmptyView(true);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void onSearchResultsLoaded(Collection mainList) {

        // Runs on the loader thread; buildFolderList may return displayList itself.
        List listAll = buildFolderList(mainList);
        List folders = new ArrayList();
        List music = new ArrayList();

        // Folders and songs are copied out of listAll before displayList is cleared below, which
        // matters when listAll and displayList are the same object.
        if(listAll != null) {
            for (AlbumInfo item : (List<AlbumInfo>)listAll) {
                LocalMusicAlbumInfo temAlbumInfo = (LocalMusicAlbumInfo) item;
                if(temAlbumInfo.isFolder){
                    folders.add(temAlbumInfo);
                }else{
                    music.add(temAlbumInfo);
                }
            }
        }


        if(displayList != null){
            displayList.clear();
        }

        // Folders go first, then songs sorted by pinyin; the song click handler relies on this
        // order to map an adapter position to a song index.
        displayList.addAll(folders);

        cacheTitleKeys(music);
        Comparator comparator = createTitleComparator();
        if (comparator != null) {
            Collections.sort(music, comparator);
        }
        displayList.addAll(music);
        // The page advances only when this batch had items, so the next query asks for the
        // following page.
        if (mainList != null && mainList.size() > 0) {
            pageItem.page++;
        }

        adapter.setSelectable(false);

        handler.post(new Runnable() {
            @Override
            public void run() {

                List currentData = displayList;
                adapter.setDisplayMode(0);
                adapter.setItems(currentData);
                // Folder mode with the current depth tells the adapter to render grouped folder
                // entries for this level.
                adapter.setFolderMode(true,depth);
                adapter.notifyDataSetChanged();
                adapter.setSelectable(false);
                vptrBox.loadmoreCompleted();
                if(currentData != null && currentData.size() > 0){
                    showEmptyView(false);
                }else{
                    showEmptyView(false);
                }
            }
        });
        // Album-art URIs are looked up off the UI thread for every shown item, then one repaint is
        // posted.
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < displayList.size(); i++) {

                    ((AlbumInfo) displayList.get(i)).albumArtURI = AlbumArtHelper
                            .getAlbumArtUri((AlbumInfo) displayList.get(i));
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
    /**
     * result callback of loading data,refresh UI
     */
    @SuppressWarnings("unchecked")
    private void onLocalResultsLoaded(Collection mainList) {

        // New items are appended to the adapter's own list when it has entries; otherwise a new
        // list is started.
        List listAll = adapter.getItems();
        List listBack = new ArrayList();
        if(listAll!=null&& listAll.size() > 0)
            listBack = listAll;

        if (mainList != null) {
            listBack.addAll(mainList);
            // Keys are made only for the new batch; earlier items were keyed when they arrived.
            cacheTitleKeys(mainList);
        }

        Comparator comparator = createTitleComparator();
        if (comparator != null) {
            // The whole merged list is re-sorted so earlier pages and the new batch end up in one
            // order.
            Collections.sort(listBack, comparator);
        }
        displayList = listBack;
        if (mainList != null && mainList.size() > 0) {
            pageItem.page++;
        }

        adapter.setSelectable(false);

        handler.post(new Runnable() {
            @Override
            public void run() {

                List currentData = displayList;
                adapter.setDisplayMode(0);
                adapter.setItems(currentData);

                adapter.notifyDataSetChanged();
                adapter.setSelectable(false);
                vptrBox.loadmoreCompleted();
                if(currentData != null && currentData.size() > 0){
                    showEmptyView(false);
                }else{
                    showEmptyView(false);
                }


            }
        });

        // Same album-art pass as in search mode: fill the URIs on a new thread, then post a
        // repaint.
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < displayList.size(); i++) {

                    ((AlbumInfo) displayList.get(i)).albumArtURI = AlbumArtHelper
                            .getAlbumArtUri((AlbumInfo) displayList.get(i));
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int totalItemCount = 0;
        //init page object
        if(folderInfo !=null){
            // The folder's songNum, as counted by the parent level's grouping, is the total item
            // count given to the paging object.
            totalItemCount = ((LocalMusicAlbumInfo) folderInfo).songNum;
        }
        pageItem = new MusicSplitPageItem(true, totalItemCount, 1, 2);
        // The quoted file-id list limits the query to the files that belong to this folder.
        pageItem.searchKey = dirFilter;
        // Both lists are reset so a recreated activity reloads from an empty state.
        displayList = new ArrayList();
        allItems = new ArrayList();
        startLoading();
    }

    private void updateTheme(){
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.backgroundColor);
        }
        if (emptyText != null) {
            emptyText.setTextColor(ThemeColors.titleTextColor);
        }
        if(directoryText!=null){
            directoryText.setTextColor(ThemeColors.titleTextColor);
        }
        if(emptyBox!=null){
            emptyBox.setBackgroundColor(ThemeColors.backgroundColor);
        }
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleText = (TextView) cview.findViewById(R.id.vtitle);
        contentLayout = (RelativeLayout) cview.findViewById(R.id.vcontent);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        // The more button stays enabled but invisible, so it never shows in this screen.
        moreButton.setEnabled(true);
        moreButton.setVisibility(View.INVISIBLE);

        directoryText = (TextView) cview.findViewById(R.id.tv_directory);
        emptyBox = cview.findViewById(R.id.vprt_list_box_empty);
        emptyText = (TextView) cview.findViewById(R.id.emtpy_textview);

        initPTRBox(cview);

        // In search mode the title is a generic folder label; otherwise it is the opened folder's
        // name.
        if(folderInfo != null){
            if (AppConfig.isSearchMode) {
                titleText.setText(ResourceUtils.getString("search_Folder"));
            } else {
                titleText.setText(((LocalMusicAlbumInfo)folderInfo).folderName);
            }
        }

        initPageView(cview);
        if(directoryText!=null){
            if (AppConfig.isSearchMode) {
                directoryText.setVisibility(View.VISIBLE);
                if(folderInfo != null && folderInfo instanceof  LocalMusicAlbumInfo){
                    String[] dirs = ((LocalMusicAlbumInfo) folderInfo).currDirArr;
                    if(dirs != null){
                        StringBuffer buffer = new StringBuffer();
                        // Joins the first depth components, each prefixed by File.separator; e.g.
                        // depth 2 with dirs {"a","b","c"} gives "/a/b", and components past the
                        // array's end are skipped.
                        for(int i = 0; i < depth; i++){
                            if(i < dirs.length)
                                buffer.append(File.separator+dirs[i]);
                        }
                        directoryText.setText(buffer.toString());
                    }else{
                        directoryText.setText("");
                    }
                }else{
                    directoryText.setText("");
                }

            } else {
                // Outside search mode the path line is hidden.
                directoryText.setVisibility(View.GONE);
            }
        }

        // The adapter is created here, so bindSlots must run after initView to attach its
        // listeners.
        adapter = new FolderDetailAdapter(getActivity());
        vptrList.setAdapter(adapter);

        // Shows the loading text while the adapter is still empty.
        showEmptyView(true);
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Observer callback; a fragment-hide menu message makes this list repaint its current
        // items.
        if(data instanceof MessageMenuObject){
            if(((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE){
                refreshAdapter();
            }
        }
    }

    TextView directoryText;

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(v -> onBackClicked(v));
        // The path line is clickable only in search mode, and only pops back when depth > 1, so
        // the first level ignores the tap.
        if(directoryText!=null&& AppConfig.isSearchMode){
            //click directory return  latest folder
            directoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(depth > 1){
                        // Inside a parent fragment the parent's back stack is popped; otherwise
                        // the activity's top fragment is removed.
                        if (getParentFragment() != null) {
                            com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
                        }
                        else {
                            FragmentNavigator.popTopFragment(getActivity());
                        }
                    }

                }
            });

        }

        // Pull-down and load-more only end their spinners; neither gesture fetches data.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        vptrBox.refreshCompleted();
                    }
                });
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshLayout.loadmoreCompleted();
                    }
                });
            }
        });

        // Only set when initView has already created the adapter.
        if (adapter != null) {

            adapter.setMoreClickListener(new FolderDetailAdapter.OnMoreClickListener() {
                @Override
                public void onMoreClick(int position, List items) {
                    showItemOptions(position,items); ;

                }
            });
            adapter.setItemClickListener(new FolderDetailAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(int position, List items) {
                    if (AppConfig.isSearchMode) {
                        AlbumInfo itemKeySet = (AlbumInfo) items.get(position);
                        LocalMusicAlbumInfo itemKeySetReal = (LocalMusicAlbumInfo) itemKeySet;
                        // A folder tap opens a new instance one level deeper, filtered to the ids
                        // of the loaded items whose name at this level matches the folder.
                        if(itemKeySetReal.isFolder){

                            FragLocalMusicFolderDetail fragment = new FragLocalMusicFolderDetail();
                            fragment.setDepth(depth+1);

                            // collectFileIds runs on this fragment's allItems and depth, before
                            // the child's own depth is used.
                            fragment.setFolderInfo(itemKeySet, collectFileIds(itemKeySetReal.currDirArr));
                            // Inside a parent fragment the child replaces this one there;
                            // otherwise it is added to the activity's container and put on the
                            // back stack.
                            if (getParentFragment() != null) {
                                com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), fragment, true);
                            }
                            else {
                                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
                            }
                        }else{
                            new LocalMusicHintDialog(getActivity()).show();

                            List listAll = items;
                            List folders = new ArrayList();
                            List music = new ArrayList();

                            if(listAll != null) {
                                for (AlbumInfo item : (List<AlbumInfo>)listAll) {
                                    LocalMusicAlbumInfo temAlbumInfo = (LocalMusicAlbumInfo) item;
                                    if(temAlbumInfo.isFolder){
                                        folders.add(temAlbumInfo);
                                    }else{
                                        music.add(temAlbumInfo);
                                    }
                                }
                            }
                            // Adapter positions count folders first, so the folder count is
                            // subtracted to index the songs list; e.g. 3 folders and position 5
                            // give song index 2, and a negative result becomes 0.
                            int checkItemPosition = position - folders.size();
                            if(checkItemPosition < 0 ){
                                checkItemPosition = 0;
                            }


                            playSongs(checkItemPosition, music);
                        }
                    } else {


                        new LocalMusicHintDialog(getActivity()).show();
                        // Outside search mode every entry is a song, so the adapter position is
                        // the play index.
                        playSongs(position, items);
                    }

                }
            });
        }

    }

    /**
     * Builds a local-audio source descriptor and hands it, the song list and the start index to
     * the playback queue, then shows the now-playing pages; the host activity must be a
     * MusicContentPagersActivity or the cast throws.
     */
    protected void playSongs(int position, List items) {
        SourceItemBase mediaItem = new SourceItemBase();
        mediaItem.Name = SourceConstants.AUDIO;
        mediaItem.Source = SourceConstants.AUDIO;
        mediaItem.SearchUrl = "";
        mediaItem.isRadio = false;
        PlaybackQueueHelper.playSourceList(mediaItem, items, position);
        ((MusicContentPagersActivity)getActivity()).setCtPageVisible(true);
    }

    /**
     * Prepares the option dialog for the tapped item, with delete turned off, then shows it
     * anchored to the list.
     */
    public void showItemOptions(int position, List items){
        setAlbumInfos(items, position);
        setDelOption(false);
        setFavoriteOption();
        AlbumInfo item = (AlbumInfo) items.get(position);
        // The singer option is offered only when the artist is non-null, not "<UNKNOWN>" in any
        // letter case, and not blank.
        if (item.artist != null
                && !item.artist.toUpperCase().equals("<UNKNOWN>")
                && item.artist.trim().length() != 0) {
            setSingerOption(true);
        } else {
            setSingerOption(false);
        }

        // The album option uses the same three checks on the album name.
        if (item.album != null
                && !item.album.toUpperCase().equals("<UNKNOWN>")
                && item.album.trim().length() != 0) {
            setAlbumOption(true);
        } else {
            setAlbumOption(false);
        }
        showDlg(vptrList);
    }

    /**
     * Must be called before the fragment is attached, since initView and onActivityCreated read
     * depth.
     */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Same pop rule as the path line: the parent fragment's back stack when there is one, else the
     * activity's top fragment.
     */
    private void onBackClicked(View v) {
        if (getParentFragment() != null) {
            com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
        }
        else {
            FragmentNavigator.popTopFragment(getActivity());
        }
    }
    /**
     * Stores the folder and turns fileIds into dirFilter; a null or empty list leaves dirFilter at
     * its previous value.
     */
    public void setFolderInfo(AlbumInfo folderInfo, List fileIds) {
        this.folderInfo = folderInfo;


        if(fileIds != null && fileIds.size() > 0){
            StringBuffer buffer = new StringBuffer();
            for(int i = 0; i < fileIds.size(); i++){
                // Each id is wrapped in single quotes with commas only between entries, e.g.
                // ["5","9"] becomes "'5','9'".
                buffer.append('\'');
                buffer.append((String) fileIds.get(i));
                buffer.append('\'');
                if(i < fileIds.size()-1)
                    buffer.append(',');
            }
            dirFilter = buffer.toString();
        }

    }


    @Override
    public void showEmptyView(boolean show) {
        // The flag only chooses the message: loading text when true, no-song text when false.
        if (show) {
            emptyText.setText(ResourceUtils.getString("mymusic_Loading____"));
        } else {
            emptyText.setText(ResourceUtils.getString("mymusic_No_song"));
        }
        // The box's visibility follows the adapter's item count, not the flag, so it shows
        // whenever the list is empty.
        if (adapter.getCount() == 0) {
            emptyBox.setVisibility(View.VISIBLE);
        } else {
            emptyBox.setVisibility(View.GONE);
        }
    }
    /**
     * Returns a comparator over AlbumInfo items used to sort songs by title.
     */
    protected Comparator createTitleComparator()
    {

        return new Comparator()
        {
            @SuppressWarnings("unchecked")
            public int compareAlbumInfo(AlbumInfo left, AlbumInfo right)
            {
                // Keys are looked up by title only; when both exist they are compared ignoring
                // case.
                String leftKey = (String) sortKeyCache.get(left.title);
                String rightKey = (String) sortKeyCache.get(right.title);
                if ((leftKey != null) && (rightKey != null))
                    return leftKey.compareToIgnoreCase(rightKey);
                // When either title has no cached key, the titles are compared directly by pinyin.
                return PinyinComparator.compareByPinyin(left.title,
                        right.title);
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                // The comparator is raw, so each element is cast to AlbumInfo; any other element
                // type throws ClassCastException.
                return compareAlbumInfo((AlbumInfo)lhs,(AlbumInfo)rhs);
            }
        };

    }
}
