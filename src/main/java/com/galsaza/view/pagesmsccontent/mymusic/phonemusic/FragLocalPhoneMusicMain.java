/*
 * Shows the phone's local audio under four tabs (songs, artists, albums and folders), which are
 * picked through a radio group and tracked in currentTab, 0 to 3. Each song, artist or album load
 * fetches a page through MediaLibraryUtils, appends it to that tab's cached list, sorts the list
 * by pinyin strings kept in a shared map, and posts the result to the list adapter through the
 * handler. A tab switch shows the cached list again through updateTabList when it is non-empty,
 * and loads it otherwise. The folder tab groups fetched items by directory, and every item it
 * accepts is kept in loadedItems, which later supplies the file ids of a tapped folder. onCreate
 * must run before any list is built, and onActivityCreated installs the adapter before the first
 * load; the loaders return early while no adapter is set.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.SelectableBaseAdapter;
import com.galsaza.adapter.VisibleItemScrollListener;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.model.localmusic.LocalPhoneMusicMainItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.custom_view.SideBar;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMainSearch;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import parser.CharacterParser;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.MusicSplitPageItem;
import org.lanvalia.mediaserver.MediaLibraryUtils;

import localmusic.adapter.FolderDetailAdapter;
import cache.PinyinCache;
import pinyin.PinyinComparator;
import pinyin.PinyinUtils;
import app.statusbar.StatusBarUtils;
import app.resources3.ResourceUtils;
import config.AppConfig;
import audio.SourceConstants;
import com.galsaza.service.PlaybackQueueHelper;

public class FragLocalPhoneMusicMain extends FragTabLocBase {
    /**
     * Shared by every instance and synchronized. It maps a title, artist or album string to its
     * pinyin; cachePinyin fills it and the three comparators read it.
     */
    public static final Map pinyinCache = Collections.synchronizedMap(new HashMap());
    /**
     * Static copy of currentTab. It is reset to 0 in initUtils and onStop, and when a folder is
     * opened.
     */
    public static int currentTabIndex = 0;
    private View sidebarLayout;
    private SideBar sideBar;
    private TextView dialogText;
    private CharacterParser pinyinFormatter;
    private View headerView;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    protected TextView emptyTextView = null;
    protected Handler handler = new Handler();

    private Resources resources = null;
    private RadioGroup radioGroup = null;
    private RadioButton songRadio = null;
    private RadioButton artistRadio = null;
    private RadioButton albumRadio = null;
    private RadioButton folderRadio = null;

    private LinearLayout tabHostLayout;
    public int sortMode = 0;
    /**
     * Paging state for the three list queries. Each loader advances page only when its fetch
     * returned at least one item.
     */
    private MusicSplitPageItem artistPage;
    private MusicSplitPageItem albumPage;
    private MusicSplitPageItem songPage;
    /**
     * 0 songs, 1 artists, 2 albums, 3 folders. It picks the adapter display mode, the sort key in
     * buildSortModels and the action on an item click.
     */
    private int currentTab = 0;
    /**
     * Cached list for each tab. A null or empty list makes onTabChecked fetch again instead of
     * reusing it.
     */
    private List songList = null;
    private List artistList = null;
    private List albumList = null;
    private List folderList = null;
    /**
     * Every folder-tab item accepted so far. filterDuplicateItems uses it to drop repeats by
     * filePath, and getFileIdsInDir reads the file ids from it.
     */
    private List loadedItems = new ArrayList();
    /**
     * Replaced by a fresh query object each time showFolderPage runs; loadFolderItems advances its
     * currPage.
     */
    LocalPhoneMusicMainItem folderPage = null;

    /**
     * Returns null for null input. Otherwise it returns the same item objects, changed in place:
     * each one gets a display name and a one-character index letter that the side bar search
     * matches. Every element must be both a SortModel and an AlbumInfo.
     */
    private List buildSortModels(List items, int sortBy) {
        if (items == null) {
            return null;
        } else {
            List result = new ArrayList();
            for (int i = 0; i < items.size(); ++i) {
                SortModel item = (SortModel) items.get(i);
                String name = "";
                // sortBy 1 uses the title, 2 the artist, 3 the album. Any other value leaves the
                // name empty, so it becomes "##".
                if (sortBy == 1) {
                    name = ((AlbumInfo) items.get(i)).getTitle();
                } else if (sortBy == 2) {
                    name = ((AlbumInfo) items.get(i)).getArtist();
                } else if (sortBy == 3) {
                    name = ((AlbumInfo) items.get(i)).getAlbum();
                }

                // An empty or null field still gets a name, so no row has an empty name.
                if (TextUtils.isEmpty(name)) {
                    name = "##";
                }
                ((AlbumInfo) item).setName(name);
                String pinyin = pinyinFormatter.getSpelling(name);
                // A blank spelling gives "", which fails the letter test below and files the row
                // under "#". A spelling such as "beijing" gives "B".
                String sortString = StringUtils.isBlank(pinyin) ? "" : pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    ((AlbumInfo) item).setSortLatters(sortString.toUpperCase());
                } else {
                    ((AlbumInfo) item).setSortLatters("#");
                }
                result.add(item);
            }

            return result;
        }
    }

    /**
     * Merges a fetched batch into the folder list, with one entry per directory (firDir) and a
     * songNum count. The names of entries from different directories are kept distinct. When
     * folderList is non-empty, that same list object is changed and returned; otherwise a new list
     * is. The result is never null.
     */
    private List mergeFolderAlbums(Collection items) {
        List newFolderAlbums = filterDuplicateItems(items);
        List curFolderAlbums = new ArrayList();
        if (folderList != null && folderList.size() > 0) {
            // This is an alias, not a copy, so new folders and count changes go straight into
            // folderList.
            curFolderAlbums = folderList;
        }

        if (newFolderAlbums != null && newFolderAlbums.size() > 0) {
            for (int i = 0; i < newFolderAlbums.size(); ++i) {
                AlbumInfo newFolderAlbum = (AlbumInfo) newFolderAlbums.get(i);
                if (newFolderAlbum != null) {
                    String folderLevelName = ((LocalMusicAlbumInfo) newFolderAlbum).folderName;
                    int curCount = 0;
                    boolean done = false;

                    // Same directory: count the song in the existing folder.
                    // Name clash with another directory: number the name and scan again.
                    while (!done) {
                        boolean isExistOldFolder = false;
                        boolean hasDup = false;

                        // The scan stops at the first entry that matches either test, in list
                        // order.
                        for (int index = 0; index < curFolderAlbums.size(); ++index) {
                            AlbumInfo curFolderAlbum = (AlbumInfo) curFolderAlbums.get(index);
                            if (curFolderAlbum == null) {
                                continue;
                            }

                            if (((LocalMusicAlbumInfo) newFolderAlbum).firDir.equals(((LocalMusicAlbumInfo) curFolderAlbum).firDir)) {
                                // The existing entry takes the count, and the new item itself is
                                // not added.
                                ++((LocalMusicAlbumInfo) curFolderAlbum).songNum;
                                isExistOldFolder = true;
                                break;
                            }

                            if (folderLevelName.equals(((LocalMusicAlbumInfo) curFolderAlbum).folderName)) {
                                hasDup = true;
                                ++curCount;
                                // The number is added to the item's original folderName, not to
                                // the name from the last pass. That gives "Music1" and then
                                // "Music2", never "Music12".
                                folderLevelName = ((LocalMusicAlbumInfo) newFolderAlbum).folderName + curCount;
                                break;
                            }
                        }

                        if (hasDup) {
                            continue;
                        }

                        if (!isExistOldFolder) {
                            ((LocalMusicAlbumInfo) newFolderAlbum).songNum++;
                            ((LocalMusicAlbumInfo) newFolderAlbum).folderName = folderLevelName;
                            curFolderAlbums.add(newFolderAlbum);
                        }
                        done = true;
                    }
                }
            }
        }

        return curFolderAlbums;
    }

    /**
     * Returns null for null input. Otherwise it keeps the items whose filePath is not yet in
     * loadedItems and records them there. Items are checked only against earlier batches, so two
     * items with the same filePath in one batch both pass.
     */
    private List filterDuplicateItems(Collection aitems) {
        if (aitems == null) {
            return null;
        } else {
            // A copy so the loop can index the Collection by position.
            List items = new ArrayList(aitems);
            List resultList = new ArrayList();

            for (int i = 0; i < items.size(); ++i) {
                AlbumInfo item = (AlbumInfo) items.get(i);
                boolean isDup = false;
                int j = 0;

                for (int k = loadedItems.size(); j < k; ++j) {
                    AlbumInfo dup = (AlbumInfo) loadedItems.get(j);
                    if (dup != null && ((LocalMusicAlbumInfo) item).filePath.equals(((LocalMusicAlbumInfo) dup).filePath)) {
                        isDup = true;
                        break;
                    }
                }

                if (!isDup) {
                    resultList.add(item);
                }
            }

            // Recording happens after the loop, which is why repeats within one batch are not
            // caught.
            loadedItems.addAll(resultList);
            return resultList;
        }
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are present,
     * so the FolderDetailAdapter is unwrapped in that case. Returns null when the list view does
     * not exist yet.
     */
    private FolderDetailAdapter getListAdapter() {
        if (vptrList == null) {
            return null;
        } else if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
            FolderDetailAdapter listAdapter = (FolderDetailAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter();
            return listAdapter;
        } else {
            return (FolderDetailAdapter) vptrList.getAdapter();
        }
    }

    private void clearImageCache() {

    }

    /**
     * Collects, as strings, the fileId of every loaded item whose firDir equals dir. Only items
     * seen through the folder tab are in loadedItems, so the result is empty until that tab has
     * loaded.
     */
    private List getFileIdsInDir(String dir) {
        List fileIds = new ArrayList();
        if (loadedItems != null && loadedItems.size() > 0) {
            for (int i = 0; i < loadedItems.size(); ++i) {
                LocalMusicAlbumInfo item = (LocalMusicAlbumInfo) loadedItems.get(i);
                if (item.firDir.equals(dir)) {
                    fileIds.add("" + item.fileId);
                }
            }
        }

        return fileIds;
    }

    /**
     * Inside a parent fragment, the parent's back stack is popped; otherwise the activity's top
     * fragment is removed.
     */
    private void onBackClick(View v) {
        if (getParentFragment() != null) {
            com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
        } else {
            FragmentNavigator.popTopFragment(getActivity());
        }
    }

    /**
     * Shows an already cached list again without fetching. The work is posted to the handler, so
     * it runs after the current message.
     */
    private void updateTabList(final int sortMode, final List items) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoadingView();
                final FolderDetailAdapter adapter = getListAdapter();
                if (adapter == null) {
                    return;
                }

                // The empty label follows the list passed in. For null or empty input it shows.
                if (items != null && items.size() > 0) {
                    emptyTextView.setVisibility(View.GONE);
                } else {
                    emptyTextView.setVisibility(View.VISIBLE);
                }

                adapter.setDisplayMode(sortMode);
                // The three sortable tabs get the side bar and index letters. The folder list goes
                // to the adapter as it is.
                if (currentTab == 0 || currentTab == 1 || currentTab == 2) {
                    sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                        @Override
                        public void onTouchingLetterChanged(String s) {
                            if (StringUtils.isBlank(s)) {
                                return;
                            }

                            // findPositionByLetter returns -1 when no row has that letter, and
                            // then the list does not move.
                            int pos = adapter.findPositionByLetter(s.charAt(0));
                            if (pos != -1) {
                                vptrList.setSelection(pos);
                                vptrList.smoothScrollToPosition(pos);
                            }
                        }
                    });
                    // The sort key comes from currentTab when the runnable runs: tab 0 becomes
                    // title (1), 1 becomes artist (2), 2 becomes album (3).
                    int sortyBy = 1;
                    if (currentTab == 0) {
                        sortyBy = 1;
                    } else if (currentTab == 1) {
                        sortyBy = 2;
                    } else if (currentTab == 2) {
                        sortyBy = 3;
                    }

                    adapter.setItems(buildSortModels(items, sortyBy));
                } else {
                    adapter.setItems(items);
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the loading view, then loads on the calling thread; only the adapter update is posted.
     */
    private void showAlbumPage() {
        showLoadingView();
        loadAlbumPage();
    }

    /**
     * Fetches the next album page, merges it into albumList, sorts it by album pinyin and posts
     * the display. When albumList is non-empty, the new items are appended to that same list
     * object.
     */
    private void loadAlbumPage() {
        clearImageCache();
        FolderDetailAdapter adapter = getListAdapter();
        if (adapter == null) {
            return;
        }

        Collection newAlbum;
        List items, albums;

        newAlbum = MediaLibraryUtils.listAudioItems(albumPage);
        // The loading view goes away as soon as the fetch returns, even if it returned nothing.
        dismissLoadingView();

        items = new ArrayList();
        albums = this.albumList;
        if (albums != null && albums.size() > 0) {
            items = this.albumList;
        }

        if (newAlbum != null) {
            items.addAll(newAlbum);
            // Pinyin must be cached before the sort so that the comparator can use the cached
            // strings.
            cachePinyin(albumPage, newAlbum);
        }

        Comparator albumComparator = createAlbumComparator();
        if (albumComparator != null) {
            Collections.sort(items, albumComparator);
        }


        albumList = items;
        // The query moves to the next page only after a non-empty fetch, so an empty fetch asks
        // for the same page next time.
        if (newAlbum != null && newAlbum.size() > 0) {
            ++albumPage.page;
        }

        adapter.setSelectable(false);
        handler.post(new Runnable() {
            public void run() {
                List displayItems = albumList;
                adapter.setDisplayMode(currentTab);
                // Key 3 labels album rows by their album field.
                List sortModels = buildSortModels(displayItems, 3);
                adapter.setItems(sortModels);
                adapter.notifyDataSetChanged();
                adapter.setSelectable(false);
                // Ends any pull-up animation and picks the empty view from the built list.
                vptrBox.loadmoreCompleted();
                if (sortModels != null && sortModels.size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }
            }
        });
    }

    private void showArtistPage() {
        showLoadingView();
        loadArtistPage();
    }

    /**
     * Same flow as loadAlbumPage, but for artists: it appends to artistList, sorts by artist
     * pinyin and labels rows with key 2.
     */
    private void loadArtistPage() {
        clearImageCache();
        FolderDetailAdapter adapter = getListAdapter();
        if (adapter == null) {
            return;
        }

        Collection newArtists;
        List items, artists;


        newArtists = MediaLibraryUtils.listAudioItems(artistPage);

        dismissLoadingView();

        items = new ArrayList();
        artists = this.artistList;
        if (artists != null && artists.size() > 0) {
            items = this.artistList;
        }

        if (newArtists != null) {
            items.addAll(newArtists);
            cachePinyin(artistPage, newArtists);
        }

        Comparator artistComparator = createArtistComparator();
        if (artistComparator != null) {
            Collections.sort(items, artistComparator);
        }

        artistList = items;
        if (newArtists != null && newArtists.size() > 0) {
            ++artistPage.page;
        }


        adapter.setSelectable(false);
        handler.post(new Runnable() {
            public void run() {
                List displayItems = artistList;
                adapter.setDisplayMode(currentTab);
                List sortModels = buildSortModels(displayItems, 2);
                adapter.setItems(sortModels);
                adapter.notifyDataSetChanged();
                adapter.setSelectable(false);
                vptrBox.loadmoreCompleted();
                if (sortModels != null && sortModels.size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }
            }
        });
    }

    /**
     * Starts every folder load from a new query object. Counts are still merged into any existing
     * folderList, and items already in loadedItems are skipped.
     */
    private void showFolderPage() {
        showLoadingView();
        folderPage = new LocalPhoneMusicMainItem(true, 0, 1);
        loadFolderPage();
    }

    /**
     * Fetches a folder page and passes it to loadFolderItems; that method merges the batch and
     * updates the adapter.
     */
    private void loadFolderPage() {
        clearImageCache();
        Collection items = MediaLibraryUtils.getLocalMusicPage(folderPage);
        dismissLoadingView();
        loadFolderItems(items);
    }

    private void showSongPage() {
        showLoadingView();
        loadSongPage();
    }

    /**
     * Same flow as the album and artist loaders, with title pinyin and key 1. It also installs the
     * side bar listener, which those two loaders do not.
     */
    private void loadSongPage() {
        clearImageCache();
        FolderDetailAdapter adapter = getListAdapter();
        if (adapter == null) {
            return;
        }

        Collection newSongs;
        List items, songs;


        newSongs = MediaLibraryUtils.listAudioItems(this.songPage);
        dismissLoadingView();

        // Like the album and artist loaders, this builds on songList.
        items = songList;
        songs = new ArrayList();
        // A new list is used only when no songs are cached yet.
        if (items == null || items.size() <= 0) {
            items = songs;
        }

        if (newSongs != null) {
            items.addAll(newSongs);
            cachePinyin(songPage, newSongs);
        }

        Comparator songComparator = createSongComparator();
        if (songComparator != null) {
            Collections.sort(items, songComparator);
        }

        songList = items;
        if (newSongs != null && newSongs.size() > 0) {
            ++songPage.page;
        }

        adapter.setSelectable(false);
        handler.post(new Runnable() {
            public void run() {
                List displayItems = songList;
                adapter.setDisplayMode(currentTab);
                List sortModels = buildSortModels(displayItems, 1);
                adapter.setItems(sortModels);
                adapter.notifyDataSetChanged();
                adapter.setSelectable(false);
                vptrBox.loadmoreCompleted();
                if (sortModels != null && sortModels.size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }

                // The listener captures this adapter instance, so the side bar jumps within the
                // rows that this adapter shows.
                sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        if (StringUtils.isBlank(s)) {
                            return;
                        }

                        int pos = adapter.findPositionByLetter(s.charAt(0));
                        if (pos != -1) {
                            vptrList.setSelection(pos);
                            vptrList.smoothScrollToPosition(pos);
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps the checked radio id to a tab and updates both currentTab and currentTabIndex. A tab
     * whose cached list is null or empty is fetched again on every switch.
     */
    private void onTabChecked(int id) {
        if (id == songRadio.getId()) {
            sideBar.setVisibility(View.VISIBLE);
            currentTab = 0;
            currentTabIndex = 0;

            if (songList != null && songList.size() > 0) {
                updateTabList(currentTab, songList);
            } else {
                showSongPage();
            }


        } else if (id == artistRadio.getId()) {
            sideBar.setVisibility(View.VISIBLE);
            currentTab = 1;
            currentTabIndex = 1;

            if (artistList != null && artistList.size() > 0) {
                updateTabList(currentTab, artistList);
            } else {
                showArtistPage();
            }
        } else if (id == albumRadio.getId()) {
            sideBar.setVisibility(View.VISIBLE);
            currentTab = 2;
            currentTabIndex = 2;

            if (albumList != null && albumList.size() > 0) {
                updateTabList(currentTab, albumList);
            } else {
                showAlbumPage();
            }
        } else if (id == folderRadio.getId()) {
            // The folder tab has no index letters, so the side bar is hidden there but still takes
            // up its space.
            sideBar.setVisibility(View.INVISIBLE);
            currentTab = 3;
            currentTabIndex = 3;

            if (folderList != null && folderList.size() > 0) {
                updateTabList(currentTab, folderList);
            } else {
                showFolderPage();
            }
        }
    }


    /**
     * Runs when a TYPE_FRAGMENT_HIDE message arrives. It turns off selection mode on the adapter
     * and sets the empty view from what the adapter currently holds.
     */
    private void refreshOnMenuHide() {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            public void run() {
                FolderDetailAdapter adapter = getListAdapter();
                if (adapter == null) {
                    return;
                }


                adapter.setSelectable(false);
                adapter.notifyDataSetChanged();
                if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }

            }
        });
    }

    /**
     * Merges a fetched folder batch and posts the update to the adapter.
     */
    private void loadFolderItems(Collection items) {
        final List folderAlbums = mergeFolderAlbums(items);
        if (folderAlbums == null) {
            // In this branch no list is stored; the empty view follows the old folderList and the
            // adapter is cleared.
            if (handler == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (folderList != null && folderList.size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                    FolderDetailAdapter adapter = getListAdapter();
                    if (adapter == null) {
                        return;
                    }

                    adapter.setDisplayMode(currentTab);
                    adapter.setItems(null);
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            folderList = folderAlbums;
            // The folder query moves to its next page only when this fetch returned items.
            if (items != null && items.size() > 0) {
                ++folderPage.currPage;
            }

            if (handler == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    FolderDetailAdapter adapter = getListAdapter();
                    if (adapter == null) {
                        return;
                    }

                    vptrBox.loadmoreCompleted();
                    adapter.setSelectable(false);
                    adapter.setDisplayMode(currentTab);
                    adapter.setItems(folderList);
                    adapter.notifyDataSetChanged();
                    if (folderList != null && folderList.size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }

                }
            });
        }
    }

    /**
     * Fills pinyinCache for the field that page.classify selects: 2 is title, 0 is artist and 1 is
     * album. A string already in the map is skipped. Otherwise PinyinCache is checked first, and
     * PinyinUtils is called only on a miss, with the result stored in both caches. Null strings
     * are never cached, and items must not be null.
     */
    private void cachePinyin(MusicSplitPageItem page, Collection items) {
        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            AlbumInfo item = (AlbumInfo) iterator.next();
            if (page != null && item != null) {
                String pinyin = null;
                if (page.classify == 2) {
                    pinyin = item.title;
                } else if (page.classify == 0) {
                    pinyin = item.artist;
                } else if (page.classify == 1) {
                    pinyin = item.album;
                }

                if (pinyin != null && !pinyinCache.containsKey(pinyin)) {
                    String cachedPinyin = PinyinCache.get(pinyin);
                    if (cachedPinyin == null) {
                        cachedPinyin = PinyinUtils.toPinyinWithSeparator(pinyin, "");
                        if (cachedPinyin != null) {
                            PinyinCache.put(pinyin, cachedPinyin);
                        }
                    }

                    if (cachedPinyin != null) {
                        pinyinCache.put(pinyin, cachedPinyin);
                    }
                }
            }
        }

    }

    /**
     * Builds the list adapter. A more click opens the item options dialog. An item click acts on
     * currentTab: songs play from the tapped position, artists and albums open a detail page, and
     * folders open a folder page with that folder's file ids.
     */
    private FolderDetailAdapter createAdapter() {
        FolderDetailAdapter adapter = new FolderDetailAdapter(getActivity());
        adapter.setMoreClickListener(new FolderDetailAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position, final List items) {
                showItemOptions(position, items);
            }
        });
        adapter.setItemClickListener(new FolderDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, final List items) {
                if (currentTab == 0) {
                    playSongs(position, items);
                } else if (currentTab == 1) {
                    // Inside a parent fragment the detail page replaces the content there;
                    // otherwise it is added to R.id.vfrag. Both paths add to the back stack.
                    final FragLocalMusicArtistDetails f = new FragLocalMusicArtistDetails();
                    f.setArtistName(((AlbumInfo) items.get(position)).artist);
                    if (getParentFragment() != null) {
                        com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), f, true);
                    } else {
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                    }
                } else if (currentTab == 2) {
                    final FragLocalMusicAlbumDetails f = new FragLocalMusicAlbumDetails();
                    f.setTitleText(((AlbumInfo) items.get(position)).album);
                    if (getParentFragment() != null) {
                        com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), f, true);
                    } else {
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                    }
                } else if (currentTab == 3) {
                    // Leaving for a folder detail resets the shared tab index to the song tab.
                    currentTabIndex = 0;
                    AlbumInfo folderInfo = (AlbumInfo) items.get(position);
                    String folderPath = ((LocalMusicAlbumInfo) folderInfo).firDir;
                    FragLocalMusicFolderDetail folderFragment = new FragLocalMusicFolderDetail();
                    // The file ids come from loadedItems, so only items loaded through the folder
                    // tab are passed.
                    folderFragment.setFolderInfo(folderInfo, getFileIdsInDir(folderPath));
                    if (getActivity() == null) {
                        return;
                    }

                    if (getParentFragment() != null) {
                        com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), folderFragment, true);
                    } else {
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, folderFragment, true);
                    }
                }
            }
        });
        return adapter;
    }

    /**
     * Sorts by cached album pinyin, ignoring case, when both sides have one. If either side is
     * missing from the cache, it compares the raw album strings through PinyinComparator.
     */
    protected Comparator createAlbumComparator() {
        return new Comparator() {
            private int compareAlbums(AlbumInfo lhs, AlbumInfo rhs) {
                String leftPinyin = (String) pinyinCache.get(lhs.album);
                String rightPinyin = (String) pinyinCache.get(rhs.album);
                return leftPinyin != null && rightPinyin != null ? leftPinyin.compareToIgnoreCase(rightPinyin) : PinyinComparator.compareByPinyin(lhs.album, rhs.album);
            }

            public int compare(Object lhs, Object rhs) {
                return compareAlbums((AlbumInfo) lhs, (AlbumInfo) rhs);
            }
        };
    }

    /**
     * Same as the album comparator, keyed on the artist field.
     */
    protected Comparator createArtistComparator() {
        return new Comparator() {
            private int compareArtists(AlbumInfo lhs, AlbumInfo rhs) {
                String leftPinyin = (String) pinyinCache.get(lhs.artist);
                String rightPinyin = (String) pinyinCache.get(rhs.artist);
                return leftPinyin != null && rightPinyin != null ? leftPinyin.compareToIgnoreCase(rightPinyin) : PinyinComparator.compareByPinyin(lhs.artist, rhs.artist);
            }

            public int compare(Object lhs, Object rhs) {
                return this.compareArtists((AlbumInfo) lhs, (AlbumInfo) rhs);
            }
        };
    }

    /**
     * Same as the album comparator, keyed on the title field.
     */
    protected Comparator createSongComparator() {
        return new Comparator() {
            private int compareTitles(AlbumInfo lhs, AlbumInfo rhs) {
                String leftPinyin = (String) pinyinCache.get(lhs.title);
                String rightPinyin = (String) pinyinCache.get(rhs.title);
                return leftPinyin != null && rightPinyin != null ? leftPinyin.compareToIgnoreCase(rightPinyin) : PinyinComparator.compareByPinyin(lhs.title, rhs.title);
            }

            public int compare(Object lhs, Object rhs) {
                return this.compareTitles((AlbumInfo) lhs, (AlbumInfo) rhs);
            }
        };
    }

    /**
     * Hands the whole list to the play queue as a local music source, starting at index. Then it
     * shows the content page. The cast needs the host activity to be a MusicContentPagersActivity.
     */
    protected void playSongs(int index, List items) {
        SourceItemBase source = new SourceItemBase();
        source.Source = source.Name = SourceConstants.LOCAL_MUSIC;
        source.SearchUrl = "";
        source.isRadio = false;
        PlaybackQueueHelper.playSourceList(source, items, index);
        ((MusicContentPagersActivity) this.getActivity()).setCtPageVisible(true);
    }

    /**
     * The parameter named adapter is the list of items; index picks the row. The options are set
     * up first, and the dialog is then shown over the list.
     */
    public void showItemOptions(int index, final List adapter) {
        this.setAlbumInfos(adapter, index);
        this.setDelOption(false);
        this.setFavoriteOption();
        AlbumInfo album = (AlbumInfo) adapter.get(index);
        // The artist option is offered only for a non-blank artist that is not "<UNKNOWN>" in any
        // letter case. For example, "<unknown>" turns it off.
        if (album.artist != null && !album.artist.toUpperCase().equals("<UNKNOWN>") && album.artist.trim().length() != 0) {
            this.setSingerOption(true);
        } else {
            this.setSingerOption(false);
        }

        // Same rule for the album option.
        if (album.album != null && !album.album.toUpperCase().equals("<UNKNOWN>") && album.album.trim().length() != 0) {
            this.setAlbumOption(true);
        } else {
            this.setAlbumOption(false);
        }

        this.showDlg(this.vptrList);
    }

    /**
     * Wires the header buttons, the pull-to-refresh box, the tab radio group and the list scroll
     * listener. It uses the views that initView found, so it must run after it.
     */
    @Override
    public void bindSlots() {
        this.backButton.setOnClickListener(v -> {
            this.onBackClick(v);
        });
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more button opens the search page, using the same parent-or-activity rule as
                // the detail pages.
                final FragNormalLocalPhoneMusicMainSearch f = new FragNormalLocalPhoneMusicMainSearch();
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), f, true);
                } else {
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                }
            }
        });

        this.vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (currentTab == 0) {
                    vptrBox.loadmoreCompleted();

                } else if (currentTab == 1) {
                    vptrBox.loadmoreCompleted();
                } else if (currentTab == 2) {
                    vptrBox.loadmoreCompleted();
                } else {
                    vptrBox.loadmoreCompleted();
                }
            }

            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }
        });
        // Every tab change goes through onTabChecked.
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTabChecked(checkedId);
            }
        });
        this.vptrList.setOnScrollListener(new VisibleItemScrollListener() {
            // Loads album art for a row that has come into view, using the row's albumArtURI. The
            // image is a square with the width_120 dimension, and the adapter's placeholder is
            // also shown on error.
            public void onItemVisible(AbsListView view, int position) {
                final FolderDetailAdapter adapter = getListAdapter();
                if (adapter == null) {
                    return;
                }
                ImageView ivIcon = FragTabPTRBase.getDestImageView(vptrList, position, R.id.vicon);
                if (ivIcon != null) {
                    AlbumInfo item = (AlbumInfo) adapter.getItem(position);
                    int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_120);
                    ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
                    ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(adapter.getPlaceholderResId())
                            .setErrorResId(adapter.getPlaceholderResId())
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(overrideSize).build();
                    GlideMgtUtil.loadStringRes(getActivity().getApplicationContext(), ivIcon, item.albumArtURI, config, null);
                }
            }

            @Override
            public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            // Any change in scroll state turns the adapter's selection mode on; the loaders turn
            // it off again after each refresh.
            public void onScrollStateUpdated(AbsListView view, int scrollState) {
                SelectableBaseAdapter adapter = getListAdapter();
                if (adapter == null) {
                    return;
                }

                adapter.setSelectable(true);
            }
        });
    }

    /**
     * Pads the layout for the status bar and starts the shared tab index on the song tab.
     */
    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        FragLocalPhoneMusicMain.currentTabIndex = 0;
    }

    /**
     * Finds the views and labels them from string resources. The more button shows only when
     * AppConfig.searchEnabled is true. The side bar is bound to dialogText, which it uses to show
     * the touched letter.
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        headerView = cview.findViewById(R.id.vheader);
        backButton = cview.findViewById(R.id.vback);
        titleView = cview.findViewById(R.id.vtitle);
        moreButton = cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);
        if (AppConfig.searchEnabled) {
            moreButton.setVisibility(View.VISIBLE);
        }
        emptyTextView = cview.findViewById(R.id.emtpy_textview);

        tabHostLayout = cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(ViewGroup.VISIBLE);

        this.radioGroup = this.cview.findViewById(R.id.radiogroup);
        this.songRadio = this.cview.findViewById(R.id.radio_one);
        this.artistRadio = this.cview.findViewById(R.id.radio_two);
        this.albumRadio = this.cview.findViewById(R.id.radio_three);
        this.folderRadio = this.cview.findViewById(R.id.radio_four);
        this.songRadio.setText(ResourceUtils.getString("content_Song"));
        this.artistRadio.setText(ResourceUtils.getString("content_Artist"));
        this.albumRadio.setText(ResourceUtils.getString("content_Album"));
        this.folderRadio.setText(ResourceUtils.getString("search_Folder"));
        this.initPTRBox(this.cview);
        this.titleView.setText(ResourceUtils.getString("content_Phone").toUpperCase());
        this.initPageView(this.cview);
        this.setEmptyText(this.cview, ResourceUtils.getString("search_NO_Result"));
        this.showEmptyView(false);
        sidebarLayout = cview.findViewById(R.id.rl_sidebar);
        sideBar = (SideBar) cview.findViewById(R.id.sidrbar);
        dialogText = (TextView) cview.findViewById(R.id.dialog);

        sidebarLayout.setVisibility(ViewGroup.VISIBLE);
        sideBar.setTextView(dialogText);
        sideBar.setVisibility(ViewGroup.VISIBLE);
    }

    /**
     * The adapter must be set before showSongPage, because every loader returns early while
     * getListAdapter is null. The three query objects are created here, before the first load
     * reads songPage.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.vptrList.setAdapter(createAdapter());
        this.songPage = new MusicSplitPageItem(true, 50, 1, 2);
        this.artistPage = new MusicSplitPageItem(true, 50, 1, 0);
        this.albumPage = new MusicSplitPageItem(true, 50, 1, 1);
        this.currentTab = 0;
        showSongPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // buildSortModels calls pinyinFormatter, so it must be set before any list is built.
        this.pinyinFormatter = CharacterParser.getInstance();
    }

    /**
     * Keeps one inflated view for the fragment's whole life. When it still has a parent from an
     * earlier view, it is removed from it, since Android lets a view have only one parent. The
     * three setup calls then run again on that view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (this.cview == null) {
            this.cview = inflater.inflate(R.layout.frag_local_music_folder_detail, (ViewGroup) null);
        } else if (this.cview.getParent() != null) {
            ((ViewGroup) this.cview.getParent()).removeView(this.cview);
        }

        initView();
        bindSlots();
        initUtils();
        return this.cview;
    }

    @Override
    public void onStop() {
        // Leaving the screen resets the shared tab index.
        FragLocalPhoneMusicMain.currentTabIndex = 0;
        super.onStop();
    }

    /**
     * Observer callback: only a TYPE_FRAGMENT_HIDE menu message is handled, and it refreshes the
     * list.
     */
    @Override
    public void update(Observable observable, Object o) {
        if (o instanceof MessageMenuObject) {
            MessageMenuType toChange = ((MessageMenuObject) o).getType();
            if (toChange == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshOnMenuHide();
            }
        }

    }

}
