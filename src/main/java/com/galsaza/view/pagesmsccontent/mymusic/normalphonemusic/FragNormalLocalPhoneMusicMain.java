/*
 * Shows the phone's local music in four tabs (songs, artists, albums and folders), each backed by
 * a list that is loaded on first use and then kept. A radio-group change calls onTabSelected,
 * which either redisplays the kept list or starts a worker thread. That thread queries
 * MediaLibraryUtils, merges the new rows, caches pinyin sort keys, sorts, and posts the adapter
 * update through the handler. A further thread then resolves album art and posts a refresh.
 * listType records the visible tab, and the song, artist and album updates check it so that late
 * results do not replace another tab's rows. Folder rows are grouped either by first directory
 * segment or by folder name, as AppConfig.folderViewEnabled selects. filterNewItems deduplicates
 * them by file path.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.utils.ObjectUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.galsaza.AudioPro.R;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.model.localmusic.LocalPhoneMusicMainItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.custom_view.SideBar;
import com.galsaza.view.dlg.LocalMusicHintDialog;
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioOutputSupport;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtHelper;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.phonemusic.FragLocalMusicFolderDetail;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import config.AppConfig;
import config.ThemeColors;
import audio.SourceConstants;
import localmusic.adapter.IndexedAlbumAdapter;
import parser.CharacterParser;
import playback.PlayerCallback;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.MediaLibraryUtils;
import org.lanvalia.mediaserver.MusicSplitPageItem;
import pinyin.PinyinComparator;
import pinyin.PinyinUtils;
import cache.PinyinCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class FragNormalLocalPhoneMusicMain extends FragTabLocBase {

	/**
	 * Static, so every instance shares it. Tab selection and "more" clicks set it; initUtils and
	 * onStop reset it to 0 (songs).
	 */
	public static int activeTab = 0;

	private TextView folderRootText;

	/** Sort keys cached by title, artist or album name. */
	public static final Map pinyinCache = Collections.synchronizedMap(new HashMap());

	View headerView;

	private Button backButton = null;

	private Button moreButton = null;

	View groupBox;

	private TextView titleText = null;

	protected TextView emptyTextView = null;

	protected Handler handler = new Handler();

	private Resources resources = null;

	private RadioGroup tabGroup = null;

	private RadioButton songsTab = null;

	private RadioButton artistsTab = null;

	private RadioButton albumsTab = null;

	private RadioButton foldersTab = null;

	public int sortMode = 0;

	/**
	 * Visible tab: 0 songs, 1 artists, 2 albums, 3 folders. Runnables posted from worker threads
	 * compare against it to skip stale results.
	 */
	private int listType = 0;

	/**
	 * This and the next three lists stay null until their tab first loads. Later searches append
	 * to them instead of replacing them.
	 */
	private List songList = null;

	private List artistList = null;

	private List albumList = null;

	private List folderList = null;

	/**
	 * Every folder-search row accepted so far, matched by filePath. It grows for the fragment's
	 * life and is the source of the file ids passed to folder details.
	 */
	private List loadedItems = new ArrayList();

	private List cachedItems = new ArrayList();

	/**
	 * The page counters of these three queries are advanced only after a non-empty result, so an
	 * empty page is asked for again on the next search.
	 */
	private MusicSplitPageItem songPage;

	private MusicSplitPageItem artistPage;

	private MusicSplitPageItem albumPage;

	private LinearLayout tabHostLayout;

	/**
	 * Rebuilt on each folder search. Only applyFolderItemsByName advances its currPage.
	 */
	LocalPhoneMusicMainItem folderQuery = null;

	View listLayout;

	/**
	 * Must be set before onCreateView runs initView, which reads it once to show or hide the
	 * folders tab.
	 */
	private boolean showFolderTab = false;

	private PlayerCallback playerCallback;

	private View sideBarLayout;

	private SideBar sideBar;

	private TextView sideBarDialog;

	private CharacterParser playerHelper;

	public void setShowFolderTab(boolean showFolderTab) {
		this.showFolderTab = showFolderTab;
	}

	/**
	 * Stores the pinyin of each result's key in pinyinCache. The key is the title, artist or
	 * album, chosen by query.classify. PinyinCache is checked before converting, and fresh
	 * conversions are written back to it. Only non-null pinyin is stored, so keys that could not
	 * be converted stay uncached and take the comparators' fallback path.
	 */
	private void cacheSortKeys(MusicSplitPageItem query, Collection results) {
		for (Object result : results) {
			AlbumInfo info = (AlbumInfo) result;
			// A null query makes every item skip, so nothing is cached for that batch.
			if (query == null || info == null) {
				continue;
			}

			// classify 2: songs, 0: artists, 1: albums
			if (query.classify == 2) {
				String key = info.title;
				// Keys already cached are skipped, so repeated pages of the same names cost one
				// map lookup each.
				if (key != null && !pinyinCache.containsKey(key)) {
					String pinyin = PinyinCache.get(key);
					if (pinyin == null) {
						pinyin = PinyinUtils.toPinyinWithSeparator(key, "");
						if (pinyin != null) {
							PinyinCache.put(key, pinyin);
						}
					}

					if (pinyin != null) {
						pinyinCache.put(key, pinyin);
					}
				}
			} else if (query.classify == 0) {
				String key = info.artist;
				if (key != null && !pinyinCache.containsKey(key)) {
					String pinyin = PinyinCache.get(key);
					if (pinyin == null) {
						pinyin = PinyinUtils.toPinyinWithSeparator(key, "");
						if (pinyin != null) {
							PinyinCache.put(key, pinyin);
						}
					}

					if (pinyin != null) {
						pinyinCache.put(key, pinyin);
					}
				}
			} else if (query.classify == 1) {
				String key = info.album;
				if (key != null && !pinyinCache.containsKey(key)) {
					String pinyin = PinyinCache.get(key);
					if (pinyin == null) {
						pinyin = PinyinUtils.toPinyinWithSeparator(key, "");
						if (pinyin != null) {
							PinyinCache.put(key, pinyin);
						}
					}

					if (pinyin != null) {
						pinyinCache.put(key, pinyin);
					}
				}
			}
		}
	}

	/**
	 * Row clicks open the options dialog. The "more" control acts by listType: songs start
	 * playback, artists and albums open a detail page titled with the name, and folders open a
	 * folder detail with file ids gathered from loadedItems.
	 */
	private IndexedAlbumAdapter createListAdapter() {
		IndexedAlbumAdapter adapter = new IndexedAlbumAdapter(getActivity());

		adapter.setOnItemClickListener(new IndexedAlbumAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position, List albumList) {
				showItemOptions(position, albumList);
			}
		});

		adapter.setOnMoreClickListener(new IndexedAlbumAdapter.OnMoreClickListener() {

			@Override
			public void onMoreClick(int position, List albumList) {
				if (listType == 0) {
					activeTab = 0;
					new LocalMusicHintDialog(getActivity()).show();
					// Playback receives the whole displayed list and the position, not just the
					// tapped row.
					playFromList(position, albumList);
				} else if (listType == 1) {
					activeTab = 1;
					FragNormalLocalMusicArtistDetails frag = new FragNormalLocalMusicArtistDetails();
					frag.setTitle(((AlbumInfo) albumList.get(position)).artist);
					FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
				} else if (listType == 2) {
					activeTab = 2;
					FragNormalLocalMusicAlbumDetails frag = new FragNormalLocalMusicAlbumDetails();
					frag.setTitle(((AlbumInfo) albumList.get(position)).album);
					FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
				} else if (listType == 3) {
					activeTab = 3;
					if (getActivity() == null) {
						return;
					}
					AlbumInfo itemModel = (AlbumInfo) albumList.get(position);
					FragLocalMusicFolderDetail frag = new FragLocalMusicFolderDetail();
					// The id lookup must match how searchFolders grouped the rows. Folder view
					// groups by the first currDirArr segment, otherwise rows are grouped by
					// firDir.
					if (AppConfig.folderViewEnabled) {
						frag.setDepth(1);
						frag.setFolderInfo(itemModel, getFileIdsByCurrDir(((LocalMusicAlbumInfo) itemModel).currDirArr));
					} else {
						frag.setFolderInfo(itemModel, getFileIdsByFirDir(((LocalMusicAlbumInfo) itemModel).firDir));
					}
					FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
				}
			}
		});
		return adapter;
	}

	/**
	 * Sets each item's name to its title and its section letter to the first pinyin letter of the
	 * field for the current tab. Items are cast to SortModel, so rows must be both SortModel and
	 * AlbumInfo. The items are changed in place; the returned list is new but holds the same
	 * objects.
	 */
	private List addSortLetters(List dataList) {
		if (dataList == null) {
			return null;
		}
		List sortedList = new ArrayList();
		for (int i = 0; i < dataList.size(); i++) {
			SortModel sortModel = (SortModel) dataList.get(i);
			sortModel.setName(((AlbumInfo) dataList.get(i)).getTitle());
			String pinyin = "";
			switch (listType) {
			case 0:
				pinyin = PinyinUtils.toPinyin(((AlbumInfo) dataList.get(i)).getTitle());
				break;
			case 1:
				pinyin = PinyinUtils.toPinyin(((AlbumInfo) dataList.get(i)).getArtist());
				break;
			case 2:
				pinyin = PinyinUtils.toPinyin(((AlbumInfo) dataList.get(i)).getAlbum());
				break;
			case 3:
				pinyin = PinyinUtils.toPinyin(((LocalMusicAlbumInfo) dataList.get(i)).folderName);
				break;
			default:
				break;
			}
			// Example: pinyin "beijing" gives "B". A name starting with a digit gives "1", which
			// fails the [A-Z] test and becomes "#", as does blank pinyin.
			String sortString = StringUtils.isBlank(pinyin)
					? "" : pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLatters(sortString.toUpperCase());
			} else {
				sortModel.setSortLatters("#");
			}
			sortedList.add(sortModel);
		}
		return sortedList;
	}

	/**
	 * Merges new rows into folderList itself (not a copy), keyed by the first segment of
	 * currDirArr. The first row seen for a segment stands for the folder and its songNum counts
	 * every row with that segment. Example: segments "Music", "Music", "Download" give two entries
	 * with songNum 2 and 1. Rows with no directory array are dropped.
	 */
	private List groupByCurrDir(Collection items) {
		List newItems = filterNewItems(items);
		List folderItems = new ArrayList();
		if (this.folderList != null && this.folderList.size() > 0)
			folderItems = this.folderList;
		if (newItems != null && newItems.size() > 0) {
			outer: for (int i = 0; i < newItems.size(); i++) {
				AlbumInfo srcModel = (AlbumInfo) newItems.get(i);
				if (srcModel == null)
					continue;
				LocalMusicAlbumInfo src = (LocalMusicAlbumInfo) srcModel;
				String[] currDirArr = src.currDirArr;
				if (currDirArr == null || currDirArr.length <= 0)
					continue;
				String srcName = currDirArr[0];
				for (int j = 0; j < folderItems.size(); j++) {
					AlbumInfo fileModel = (AlbumInfo) folderItems.get(j);
					if (fileModel == null)
						continue;
					LocalMusicAlbumInfo file = (LocalMusicAlbumInfo) fileModel;
					String[] fileCurrDirArr = file.currDirArr;
					if (fileCurrDirArr == null || fileCurrDirArr.length <= 0)
						continue;
					String name = fileCurrDirArr[0];
					// On a match the song is counted on the existing entry and the outer loop
					// moves to the next song, so it is never added as a folder itself.
					if (TextUtils.equals(srcName, name)) {
						file.songNum++;
						continue outer;
					}
				}
				src.songNum++;
				folderItems.add(srcModel);
			}
		}
		return folderItems;
	}

	/**
	 * Merges new rows into folderList by firDir, renaming folders that share a name but not a
	 * directory. Example: A (/x/Music, "Music") is added with songNum 1. B (/y/Music) matches A's
	 * name only, so it is retried as "Music1" and added. C (/x/Music) matches A's firDir and
	 * raises A.songNum to 2.
	 */
	private List groupByFolderName(Collection items){
        List newItems=filterNewItems(items);
        List folderItems=new ArrayList();
        if(folderList!=null && folderList.size()>0)
            folderItems=folderList;
        if(newItems!=null && newItems.size()>0){
            for (int i=0;i<newItems.size();i++) {
                AlbumInfo songItem=(AlbumInfo)newItems.get(i);
                if(songItem!=null){
                    String songFolderName=((LocalMusicAlbumInfo) songItem).folderName;
                    // A song in a known directory is counted there; a different directory
                    // with an already used folder name is retried with a numbered name.
                    boolean isContinue = true ;
                    int refCount=0;
                    while (isContinue){
                        boolean isNoDate=true,sameFile=false,needRename=false;
                        int dirIndex=0;
                        while(dirIndex<folderItems.size()){
                            AlbumInfo dirItem=(AlbumInfo)folderItems.get(dirIndex);
                            if(dirItem!=null){
                                // Same firDir is checked before the name, so a song whose
                                // directory is already listed is only counted, never renamed.
                                if(((LocalMusicAlbumInfo) songItem).firDir.equals(((LocalMusicAlbumInfo) dirItem).firDir)){
                                    sameFile=true;
                                    ((LocalMusicAlbumInfo) dirItem).songNum++;
                                    break;
                                }else{
                                    if(songFolderName.equals(((LocalMusicAlbumInfo) dirItem).folderName)){
                                        refCount++;
                                        needRename=true;
                                        // The suffix is rebuilt from the original name each time,
                                        // giving "Music1", then "Music2" if "Music1" is also
                                        // taken. The scan restarts from the first entry.
                                        songFolderName=((LocalMusicAlbumInfo) songItem).folderName+refCount;
                                        break;
                                    }
                                }
                            }
                            dirIndex++;
                        }
                        if(!sameFile){
                            if(needRename){
                                isContinue=true;
                            }else{
                                if(isNoDate){
                                    ((LocalMusicAlbumInfo) songItem).songNum++;
                                }
                                ((LocalMusicAlbumInfo) songItem).folderName=songFolderName;
                                folderItems.add(songItem);
                                isContinue=false;
                            }
                        }else{
                            isContinue=false;
                        }
                    }
                }
            }
        }
        return folderItems;
    }

	/** Returns the items whose file path has not been loaded yet and remembers them. */
	private List filterNewItems(Collection items) {
		if (items == null) {
			return null;
		}

		List currItems = new ArrayList(items);

		List outItems = new ArrayList();

		for (int i = 0; i < currItems.size(); i++) {
			AlbumInfo mi1 = (AlbumInfo) currItems.get(i);
			boolean local99Exist = false;
			for (int j = 0, size = loadedItems.size(); j < size; j++) {
				AlbumInfo mi2 = (AlbumInfo) loadedItems.get(j);
				if (mi2 == null) {
					continue;
				}
				if (((LocalMusicAlbumInfo) mi1).filePath.equals(((LocalMusicAlbumInfo) mi2).filePath)) {
					local99Exist = true;
					break;
				}
			}

			if (!local99Exist) {
				outItems.add(mi1);
			}
		}

		loadedItems.addAll(outItems);
		return outItems;
	}

	/**
	 * Unwraps HeaderViewListAdapter, which ListView puts around the adapter when header or footer
	 * views exist. Returns null before the list exists or after onDestroy, which is what stops
	 * posted updates from running on a destroyed view.
	 */
	private IndexedAlbumAdapter getListAdapter() {
		if (vptrList == null) {
			return null;
		}

		if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
			return (IndexedAlbumAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter();
		}

		return (IndexedAlbumAdapter) vptrList.getAdapter();
	}

	/**
	 * Collects the fileId, as a string, of every loaded row whose first directory segment equals
	 * currDirArr[0]. Returns an empty list when nothing is loaded or the array is empty.
	 */
	private List getFileIdsByCurrDir(String[] currDirArr) {
		List<String> list = new ArrayList<>();
		if (loadedItems == null || loadedItems.size() <= 0 || currDirArr == null || currDirArr.length == 0)
			return list;
		for (int i = 0; i < loadedItems.size(); i++) {
			AlbumInfo fileModel = (AlbumInfo) loadedItems.get(i);
			LocalMusicAlbumInfo file = (LocalMusicAlbumInfo) fileModel;
			String[] fileCurrDirArr = file.currDirArr;
			if (fileCurrDirArr != null && fileCurrDirArr.length != 0 && fileCurrDirArr[0].equals(currDirArr[0])) {
				list.add(file.fileId + "");
			}
		}
		return list;
	}

	/**
	 * Same as the lookup above but needs an exact firDir match, matching the by-name grouping.
	 */
	private List getFileIdsByFirDir(String firDir) {
		List<String> list = new ArrayList<>();
		if (loadedItems == null || loadedItems.size() <= 0)
			return list;
		for (int i = 0; i < loadedItems.size(); i++) {
			AlbumInfo fileModel = (AlbumInfo) loadedItems.get(i);
			LocalMusicAlbumInfo file = (LocalMusicAlbumInfo) fileModel;
			if (file.firDir.equals(firDir)) {
				list.add(file.fileId + "");
			}
		}
		return list;
	}

	/**
	 * Runs on the main thread. Loading and load-more indicators are finished even when another tab
	 * is now visible; only the list update is skipped.
	 */
	private void applySongResults(final IndexedAlbumAdapter adapter) {
		dismissLoadingView();
		if (vptrBox != null)
			vptrBox.loadmoreCompleted();

		if (listType != 0)
			return;

		final List allItems = songList;
		if (allItems != null && allItems.size() > 0)
			showEmptyView(false);
		else
			showEmptyView(true);

		adapter.setMode(listType);

		// songList is replaced by the lettered copy, which holds the same objects, so later
		// appends and art loading act on the displayed rows.
		songList = addSortLetters(allItems);
		// The side bar is rebound to this adapter so letter jumps use the song sections.
		sideBar.setOnTouchingLetterChangedListener(new LetterSelectListener(this, adapter));
		adapter.setItems(songList);
		adapter.setSelectable(false);
		adapter.notifyDataSetChanged();
	}

	private void refreshSongAdapter(IndexedAlbumAdapter adapter) {
		if (listType == 0) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on a worker thread. It writes albumArtURI into each song, then posts a refresh that
	 * only notifies when the songs tab is still shown.
	 */
	private void loadSongAlbumArt(IndexedAlbumAdapter adapter) {
		if (songList == null) {
			return;
		}
		for (int i = 0; i < songList.size(); i++) {
			AlbumInfo info = (AlbumInfo) songList.get(i);
			if (info == null) {
				continue;
			}
			info.albumArtURI = AlbumArtHelper.resolveAlbumArtUri(info);
		}
		handler.post(() -> refreshSongAdapter(adapter));
	}

	/**
	 * Redisplays an already loaded list without querying. Sort letters are recomputed on each
	 * switch, and the side bar is rebound to this adapter.
	 */
	private void showCachedList(final int mode, final List items) {
		if (handler == null) {
			return;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				dismissLoadingView();

				IndexedAlbumAdapter adapter = getListAdapter();
				if (adapter == null) {
					return;
				}

				if (items != null && items.size() > 0) {
					emptyTextView.setVisibility(View.GONE);
				} else {
					emptyTextView.setVisibility(View.VISIBLE);
				}

				adapter.setMode(mode);
				sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						if (StringUtils.isBlank(s)) {
							return;
						}

						int position = adapter.getPositionForSection(s.charAt(0));
						if (position != -1) {
							vptrList.setSelection(position);
							vptrList.smoothScrollToPosition(position);
						}
					}
				});
				adapter.setItems(addSortLetters(items));
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void startAlbumSearch() {
		showLoadingView();
		new Thread(new Runnable() {
			@Override
			public void run() {
				searchAlbums();
			}
		}).start();
	}

	/**
	 * Worker-thread search for the next album page. When albumList is non-empty it is the
	 * accumulator, so results are appended and the whole list is re-sorted. The UI update is
	 * posted and skipped if the albums tab is no longer shown. Art URIs are resolved afterwards on
	 * a separate thread.
	 */
	private void searchAlbums() {
		IndexedAlbumAdapter adapter = getListAdapter();
		// With no adapter, because the list has not been set up or was destroyed, the search ends
		// without touching any state.
		if (adapter == null) {
			return;
		}
		AudioOutputSupport.log("FragNormalLocalPhoneMusicMain.searchAlbumsTask.start");
		Collection results = MediaLibraryUtils.listAudioItems(albumPage);
		AudioOutputSupport.log("FragNormalLocalPhoneMusicMain.searchAlbumsTask.end.size = " + ObjectUtils.sizeOf(results));

		List newItems = new ArrayList();

		if (albumList != null && albumList.size() > 0)
			newItems = albumList;

		if (results != null) {
			newItems.addAll(results);
			// Sort keys must be cached before sorting, or the comparator falls back for every new
			// row.
			cacheSortKeys(albumPage, results);
		}

		try {
			Comparator comparator = getAlbumComparator();
			if (comparator != null) {
				Collections.sort(newItems, comparator);
			}
		} catch (Exception e) {
			// sorting failures leave the list unsorted
		}

		albumList = newItems;
		if (results != null && results.size() > 0) {
			this.albumPage.page++;
		}
		adapter.setSelectable(false);

		handler.post(new Runnable() {
			@Override
			public void run() {
				dismissLoadingView();

				if (listType != 2)
					return;

				List newItems = albumList;

				adapter.setMode(listType);
				adapter.setItems(addSortLetters(newItems));
				adapter.notifyDataSetChanged();
				adapter.setSelectable(false);

				if (vptrBox != null)
					vptrBox.loadmoreCompleted();

				if (newItems != null && newItems.size() > 0)
					showEmptyView(false);
				else
					showEmptyView(true);
			}
		});

		// Art is resolved after the list is posted so names show first; the follow-up refresh is
		// again limited to the albums tab.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < albumList.size(); i++) {
					AlbumInfo itemModel = (AlbumInfo) albumList.get(i);
					if (itemModel == null)
						continue;
					itemModel.albumArtURI = AlbumArtHelper.resolveAlbumArtUri(itemModel);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (2 == listType)
							adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/**
	 * Mirrors searchAlbums for artists: it appends to artistList, sorts by artist key, advances
	 * artistPage on a non-empty result and posts an update limited to listType 1.
	 */
	private void searchArtists() {
		IndexedAlbumAdapter adapter = getListAdapter();
		if (adapter == null) {
			return;
		}
		AudioOutputSupport.log("FragNormalLocalPhoneMusicMain.searchArtistTask.start");
		Collection results = MediaLibraryUtils.listAudioItems(artistPage);
		AudioOutputSupport.log("FragNormalLocalPhoneMusicMain.searchArtistTask.end.size = " + ObjectUtils.sizeOf(results));

		List newItems = new ArrayList();
		if (artistList != null && artistList.size() > 0)
			newItems = artistList;

		if (results != null) {
			newItems.addAll(results);
			cacheSortKeys(artistPage, results);
		}

		try {
			Comparator comparator = getArtistComparator();
			if (comparator != null) {
				Collections.sort(newItems, comparator);
			}
		} catch (Exception e) {
			// sorting failures leave the list unsorted
		}

		artistList = newItems;
		if (results != null && results.size() > 0) {
			artistPage.page++;
		}
		adapter.setSelectable(false);

		handler.post(new Runnable() {
			@Override
			public void run() {
				// The loading view is dismissed only while attached to an activity.
				if (getActivity() != null)
					dismissLoadingView();

				if (listType != 1)
					return;

				List newItems = artistList;

				adapter.setMode(listType);
				adapter.setItems(addSortLetters(newItems));
				adapter.notifyDataSetChanged();
				adapter.setSelectable(false);

				if (vptrBox != null)
					vptrBox.loadmoreCompleted();

				if (newItems != null && newItems.size() > 0)
					showEmptyView(false);
				else
					showEmptyView(true);
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < artistList.size(); i++) {
					AlbumInfo itemModel = (AlbumInfo) artistList.get(i);
					if (itemModel == null) {
						continue;
					}
					itemModel.albumArtURI = AlbumArtHelper.resolveAlbumArtUri(itemModel);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (1 == listType) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();

	}

	private void startArtistSearch() {
		showLoadingView();
		new Thread(new Runnable() {
			@Override
			public void run() {
				searchArtists();
			}
		}).start();
	}

	/**
	 * folderQuery is recreated on each folder search, but folderList and loadedItems are kept, so
	 * rows already counted are filtered out rather than counted twice.
	 */
	private void startFolderSearch() {
		showLoadingView();
		new Thread(new Runnable() {
			@Override
			public void run() {
				folderQuery = new LocalPhoneMusicMainItem(true, 0, 1);
				searchFolders();
			}
		}).start();
	}

	private void searchFolders() {
		AudioOutputSupport.log("FragNormalLocalPhoneMusicMain.searchFolderTask.start");
		Collection items = MediaLibraryUtils.getLocalMusicPage(folderQuery);
		AudioOutputSupport.log("FragNormalLocalPhoneMusicMain.searchFolderTask.end.size = " + ObjectUtils.sizeOf(items));

		dismissLoadingView();

		// The grouping chosen here must match the id lookup in the folder "more" click.
		if (AppConfig.folderViewEnabled) {
			applyFolderItems(items);
		} else {
			applyFolderItemsByName(items);
		}
	}

	private void startSongSearch() {
		showLoadingView();
		new Thread(() -> searchSongs()).start();
	}

	/**
	 * Worker-thread song search. The first results create songList and later ones are appended.
	 * When there are no results and no earlier list, the sort throws on the null list, which is
	 * caught, and applySongResults then shows the empty view.
	 */
	private void searchSongs() {
		IndexedAlbumAdapter adapter = getListAdapter();
		if (adapter == null) {
			return;
		}
		AudioOutputSupport.log("FragNormalLocalPhoneMusicMain.searchSongsTask.start");
		Collection results = MediaLibraryUtils.listAudioItems(songPage);
		AudioOutputSupport.log("FragNormalLocalPhoneMusicMain.searchSongsTask.end.size = " + ObjectUtils.sizeOf(results));
		if (results != null) {
			List newItems = new ArrayList();
			newItems.addAll(results);
			if (songList == null) {
				songList = newItems;
			} else {
				songList.addAll(newItems);
			}
			cacheSortKeys(songPage, results);
		}

		try {
			Comparator comparator = getSongComparator();
			if (comparator != null) {
				Collections.sort(songList, comparator);
			}
		} catch (Exception e) {
			// sorting failures leave the list unsorted
		}

		if (results != null && results.size() > 0) {
			songPage.page++;
		}

		handler.post(() -> {
			applySongResults(adapter);
		});

		// Art loading runs after the list update is posted, so titles appear before covers.
		new Thread(() -> loadSongAlbumArt(adapter)).start();
	}

	/**
	 * Switches listType and activeTab for the checked radio button. The side bar is shown only for
	 * songs and the folder root label only for folders. A tab with a non-empty kept list is
	 * redisplayed; an empty or null list starts a new search on every switch.
	 */
	private void onTabSelected(int id) {
		if (folderRootText != null)
			folderRootText.setVisibility(View.GONE);
		if (id == songsTab.getId()) {
			sideBar.setVisibility(View.VISIBLE);
			listType = 0;
			activeTab = 0;

			if (songList != null && songList.size() > 0) {
				showCachedList(listType, songList);
			} else {
				startSongSearch();
			}
		} else if (id == artistsTab.getId()) {
			sideBar.setVisibility(View.INVISIBLE);
			listType = 1;
			activeTab = 1;

			if (artistList != null && artistList.size() > 0) {
				showCachedList(listType, artistList);
			} else {
				startArtistSearch();
			}
		} else if (id == albumsTab.getId()) {
			sideBar.setVisibility(View.INVISIBLE);
			listType = 2;
			activeTab = 2;

			if (albumList != null && albumList.size() > 0) {
				showCachedList(listType, albumList);
			} else {
				startAlbumSearch();
			}
		} else if (id == foldersTab.getId()) {
			sideBar.setVisibility(View.INVISIBLE);
			if (folderRootText != null)
				folderRootText.setVisibility(View.VISIBLE);
			listType = 3;
			activeTab = 3;

			if (folderList != null && folderList.size() > 0) {
				showCachedList(listType, folderList);
			} else {
				startFolderSearch();
			}
		}

		updateTabIndicator(activeTab);
	}

	/**
	 * Posted on a fragment-hide message. It chooses the empty view from the adapter's current
	 * rows; on the songs tab it also puts songList back into the adapter.
	 */
	private void updateEmptyState() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					IndexedAlbumAdapter adapter = getListAdapter();

					if (adapter == null) {
						return;
					}

					List items = adapter.getItems();
					if (items != null && items.size() > 0) {
						if (listType == 0) {
							adapter.setSelectable(false);
							adapter.setItems(songList);
							adapter.notifyDataSetChanged();
						}
						showEmptyView(false);
					} else {
						showEmptyView(true);
					}
				}
			});
		}
	}

	/**
	 * Called on the worker thread. folderList is stored before the post, so the runnable shows
	 * whatever the list holds when it runs.
	 */
	private void applyFolderItems(Collection items) {
		List folderItems = groupByCurrDir(items);
		if (folderItems == null) {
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

					IndexedAlbumAdapter adapter = getListAdapter();
					if (adapter == null) {
						return;
					}

					adapter.setMode(listType);
					adapter.setItems(null);
					adapter.notifyDataSetChanged();
				}
			});

			return;
		}
		folderList = folderItems;
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				IndexedAlbumAdapter adapter = getListAdapter();
				if (adapter == null) {
					return;
				}
				if (vptrBox != null)
					vptrBox.loadmoreCompleted();

				adapter.setSelectable(false);
				adapter.setMode(listType);
				adapter.setItems(folderList);
				adapter.notifyDataSetChanged();

				if (folderList != null && folderList.size() > 0)
					showEmptyView(false);
				else
					showEmptyView(true);
			}
		});
	}

	/**
	 * Same flow as applyFolderItems, but it also advances folderQuery.currPage after a non-empty
	 * batch.
	 */
	private void applyFolderItemsByName(Collection items) {
		List folderItems = groupByFolderName(items);
		if (folderItems == null) {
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

					IndexedAlbumAdapter adapter = getListAdapter();
					if (adapter == null) {
						return;
					}

					adapter.setMode(listType);
					adapter.setItems(null);
					adapter.notifyDataSetChanged();
				}
			});

			return;
		}
		folderList = folderItems;
		if (items != null && items.size() > 0) {
			folderQuery.currPage++;
		}

		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				IndexedAlbumAdapter adapter = getListAdapter();
				if (adapter == null) {
					return;
				}
				if (vptrBox != null)
					vptrBox.loadmoreCompleted();

				adapter.setSelectable(false);
				adapter.setMode(listType);
				adapter.setItems(folderList);
				adapter.notifyDataSetChanged();

				if (folderList != null && folderList.size() > 0)
					showEmptyView(false);
				else
					showEmptyView(true);
			}
		});
	}

	/**
	 * Fills the options dialog for one row. The singer or album option is offered only when that
	 * name is non-null, not blank and not "<unknown>" in any case; for example "<Unknown>"
	 * upper-cases to "<UNKNOWN>" and turns the option off.
	 */
	public void showItemOptions(int position, List albums) {
		setAlbumInfos(albums, position);
		setDelOption(false);
		setFavoriteOption();

		AlbumInfo info = (AlbumInfo) albums.get(position);
		final String artist = info.artist;
		if (artist == null || artist.toUpperCase().equals("<UNKNOWN>") || info.artist.trim().length() == 0) {
			setSingerOption(false);
		} else {
			setSingerOption(true);
		}

		final String album = info.album;
		if (album == null || album.toUpperCase().equals("<UNKNOWN>") || info.album.trim().length() == 0) {
			setAlbumOption(false);
		} else {
			setAlbumOption(true);
		}

		showDlg(vptrList);
	}

	/**
	 * Built and tinted once, then shared by all four tabs; later theme changes reuse the first
	 * tint.
	 */
	Drawable tabDrawable = null;

	/**
	 * Clears all four tab backgrounds, then sets the indicator on the active one. A value outside
	 * 0 to 3 leaves every tab plain.
	 */
	private void updateTabIndicator(int activeTab) {
		if (tabDrawable == null) {
			Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
			tabDrawable = ResourceUtils.wrapDrawable(drawable);

			tabDrawable = ResourceUtils.tintDrawable(tabDrawable, ThemeColors.accentColor);
		}

		songsTab.setBackground(null);
		artistsTab.setBackground(null);
		albumsTab.setBackground(null);
		foldersTab.setBackground(null);

		if (tabDrawable != null) {
			if (activeTab == 0) {
				songsTab.setBackground(tabDrawable);
			} else if (1 == activeTab) {
				artistsTab.setBackground(tabDrawable);
			} else if (2 == activeTab) {
				albumsTab.setBackground(tabDrawable);
			} else if (3 == activeTab) {
				foldersTab.setBackground(tabDrawable);
			}
		}
	}

	private void updateTheme() {
		songsTab.setTextColor(ResourceUtils.getColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
		artistsTab.setTextColor(ResourceUtils.getColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
		albumsTab.setTextColor(ResourceUtils.getColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
		foldersTab.setTextColor(ResourceUtils.getColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
		if (groupBox != null) {
			groupBox.setBackgroundColor(ThemeColors.backgroundColor);
		}
		if (listLayout != null) {
			listLayout.setBackgroundColor(ThemeColors.backgroundColor);
		}

		// Resets the indicator to songs, matching the activeTab reset in initUtils.
		updateTabIndicator(0);
		sideBar.setSideTextColor(ThemeColors.titleTextColor);
		if (folderRootText != null) {
			folderRootText.setTextColor(ThemeColors.titleTextColor);
		}
	}

    /**
     * Orders rows by their cached album pinyin. If neither is cached, PinyinComparator compares
     * the raw names. If only one is cached, the uncached row comes first. Otherwise the cached
     * strings are compared ignoring case. Null names are never cached, so they sort before cached
     * ones.
     */
    protected Comparator getAlbumComparator() {
		return new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				AlbumInfo p1 = (AlbumInfo) lhs;
				AlbumInfo p2 = (AlbumInfo) rhs;

				String p1Pinyin = (String) pinyinCache.get(p1.album);
				String p2Pinyin = (String) pinyinCache.get(p2.album);

				if (p1Pinyin == null && p2Pinyin == null) {
					return PinyinComparator.compareByPinyin(p1.album, p2.album);
				}

				if (p1Pinyin == null && p2Pinyin != null) {
					return -1;
				}

				if (p1Pinyin != null && p2Pinyin == null) {
					return 1;
				}

				return p1Pinyin.compareToIgnoreCase(p2Pinyin);
			}
		};
	}

    /**
     * Same ordering rules as the album comparator, keyed by artist.
     */
    protected Comparator getArtistComparator() {
		return new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				AlbumInfo p1 = (AlbumInfo) lhs;
				AlbumInfo p2 = (AlbumInfo) rhs;

				String p1Pinyin = (String) pinyinCache.get(p1.artist);
				String p2Pinyin = (String) pinyinCache.get(p2.artist);

				if (p1Pinyin == null && p2Pinyin == null) {
					return PinyinComparator.compareByPinyin(p1.artist, p2.artist);
				}

				if (p1Pinyin == null && p2Pinyin != null) {
					return -1;
				}

				if (p1Pinyin != null && p2Pinyin == null) {
					return 1;
				}

				return p1Pinyin.compareToIgnoreCase(p2Pinyin);
			}
		};
	}

    /**
     * Same ordering rules as the album comparator, keyed by title.
     */
    protected Comparator getSongComparator() {
		return new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				AlbumInfo p1 = (AlbumInfo) lhs;
				AlbumInfo p2 = (AlbumInfo) rhs;

				String p1Pinyin = (String) pinyinCache.get(p1.title);
				String p2Pinyin = (String) pinyinCache.get(p2.title);

				if (p1Pinyin == null && p2Pinyin == null) {
					return PinyinComparator.compareByPinyin(p1.title, p2.title);
				}

				if (p1Pinyin == null && p2Pinyin != null) {
					return -1;
				}

				if (p1Pinyin != null && p2Pinyin == null) {
					return 1;
				}

				return p1Pinyin.compareToIgnoreCase(p2Pinyin);
			}
		};
	}

    /**
     * Builds a non-radio local-music source with an empty search URL and queues the given list
     * from position. The host activity must be a MusicContentPagersActivity for the cast that
     * shows the content page.
     */
    protected void playFromList(int position, List albums) {
		SourceItemBase sourceItemDef = new SourceItemBase();
		sourceItemDef.Source = sourceItemDef.Name = SourceConstants.LOCAL_MUSIC_SOURCE;
		sourceItemDef.SearchUrl = "";
		sourceItemDef.isRadio = false;

		PlaybackQueueHelper.playSourceList(sourceItemDef, albums, position);
		((MusicContentPagersActivity) getActivity()).setCtPageVisible(true);
	}

	/**
	 * Observer callback. A fragment-hide menu message refreshes the empty state; a SkinConstants
	 * message calls updateThemeWisound.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof MessageMenuObject) {
			MessageMenuObject menuObject = (MessageMenuObject) data;
			if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				updateEmptyState();
			}
		} else if (data instanceof SkinConstants) {
			updateThemeWisound();
		}
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				FragmentNavigator.popFragmentBackStack(getParentFragment());
			}

		});

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppConfig.useNewSearch) {
					FragNewNormalLocalPhoneMusicMainSearch frag = new FragNewNormalLocalPhoneMusicMainSearch();
					frag.setOpenOnStart(true);
					FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
				} else {
					FragNormalLocalPhoneMusicMainSearch frag = new FragNormalLocalPhoneMusicMainSearch();
					frag.setFromPager(false);
					FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
				}
			}

		});
		if (vptrBox != null) {
			// Both callbacks complete at once, so pull gestures never trigger paging; pulling is
			// also switched off in onActivityCreated.
			vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

				@Override
				public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
					pullToRefreshLayout.loadmoreCompleted();
				}

				@Override
				public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
					pullToRefreshLayout.refreshCompleted();
				}
			});
		}

		// After the first song load, every list load starts from this listener.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onTabSelected(checkedId);
			}
		});
	}

	@Override
	public void initUtils() {
		activeTab = 0;
		// Runs after initView, since it pads cview and themes the tab views found there.
		StatusBarUtils.setStatusBarPadding(cview, true);
		updateTheme();
	}

	/**
	 * Looks up views in cview. folderRootText is looked up only when the folders tab is shown and
	 * folder view is on; otherwise it stays null, which is why callers null-check it.
	 */
	@Override
	public void initView() {
		this.resources = WAApplication.instance.getResources();
		this.headerView = (View) cview.findViewById(R.id.vheader);
		this.backButton = (Button) cview.findViewById(R.id.vback);
		this.titleText = (TextView) cview.findViewById(R.id.vtitle);
		this.moreButton = (Button) cview.findViewById(R.id.vmore);
		this.moreButton.setVisibility(View.VISIBLE);

		this.listLayout = cview.findViewById(R.id.vlistview_layout);
		this.emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
		this.groupBox = (View) cview.findViewById(R.id.vgroupbox);
		this.tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
		tabHostLayout.setVisibility(View.VISIBLE);
		this.tabGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
		this.songsTab = (RadioButton) cview.findViewById(R.id.radio_one);
		this.artistsTab = (RadioButton) cview.findViewById(R.id.radio_two);
		this.albumsTab = (RadioButton) cview.findViewById(R.id.radio_three);
		this.foldersTab = (RadioButton) cview.findViewById(R.id.radio_four);

		songsTab.setText(ResourceUtils.getString("search_Song"));
		artistsTab.setText(ResourceUtils.getString("search_Artist"));
		albumsTab.setText(ResourceUtils.getString("search_Album"));
		foldersTab.setText(ResourceUtils.getString("search_Folder"));
		if (showFolderTab) {
			foldersTab.setVisibility(View.VISIBLE);
			if (AppConfig.folderViewEnabled) {
				folderRootText = (TextView) cview.findViewById(R.id.tv_folder_root);
				if (folderRootText != null) {
					// The root label is the path separator followed by the storage string.
					folderRootText.setText(File.separator + ResourceUtils.getString("storage"));
					if (listType == 3) {
						folderRootText.setVisibility(View.VISIBLE);
					} else {
						folderRootText.setVisibility(View.GONE);
					}
				}
			}
		} else {
			foldersTab.setVisibility(View.GONE);
		}

		initPTRBox(cview);

		this.titleText.setText(ResourceUtils.getString("content_Phone"));

		initPageView(cview);
		setEmptyText(cview, "");
		showEmptyView(false);

		sideBarLayout = cview.findViewById(R.id.rl_sidebar);
		sideBar = (SideBar) cview.findViewById(R.id.sidrbar);
		sideBarDialog = (TextView) cview.findViewById(R.id.dialog);

		sideBarLayout.setVisibility(View.VISIBLE);
		sideBar.setSideTextColor(resources.getColor(R.color.white));
		sideBar.setTextView(sideBarDialog);
		sideBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The adapter and the three page queries must exist before the first search: searchSongs
	 * returns early when getListAdapter gives null, and the page increments need the query
	 * objects.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((PullableListViewWithControl) vptrList).setCanPullDown(false);
		((PullableListViewWithControl) vptrList).setCanPullUp(false);

		vptrList.setAdapter(createListAdapter());
		// The song query passes the audio file count where the artist and album queries pass 50.
		songPage = new MusicSplitPageItem(true, MediaLibraryUtils.countAudioFiles(), 1, 2);
		artistPage = new MusicSplitPageItem(true, 50, 1, 0);
		albumPage = new MusicSplitPageItem(true, 50, 1, 1);
		listType = 0;
		startSongSearch();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		playerHelper = CharacterParser.getInstance();
		playerCallback = new PlayerCallback();
	}

	/**
	 * The inflated view is kept across recreation and detached from its old parent first, because
	 * Android will not add a view that already has a parent. initView must precede bindSlots and
	 * initUtils, which use the found views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_normal_local_music_folder_detail, null);
		} else if (cview.getParent() != null) {
			ViewGroup parent = (ViewGroup) cview.getParent();
			parent.removeView(cview);
		}

		initView();
		bindSlots();
		initUtils();

		return cview;
	}

	/**
	 * Clearing vptrList makes getListAdapter return null, so runnables posted by worker threads
	 * after destruction return without touching views.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		cview = null;
		resources = null;
		backButton = null;
		moreButton = null;
		titleText = null;
		emptyTextView = null;
		dlgSongOptions = null;
		vptrBox = null;
		vptrList = null;
		vptrGrid = null;
		vptrView = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		// Leaving the screen resets the shared tab index to songs.
		activeTab = 0;

		super.onStop();
	}

    @Override
    public void updateThemeWisound() {
    }
}
