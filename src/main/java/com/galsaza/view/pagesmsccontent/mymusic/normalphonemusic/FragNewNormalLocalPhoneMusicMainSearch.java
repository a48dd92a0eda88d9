/*
 * Searches the phone's local music by song title, artist and album, showing up to three matches
 * per category and a "more" link that opens the full list. Each text change waits 100 ms on the
 * main-thread searchHandler, then starts a chain of worker threads: the song step, then the artist
 * step, then the album step, then an album-art scan. Each step fetches items through
 * MediaLibraryUtils, caches pinyin keys, sorts them, filters by the current input and posts its
 * list updates back to the main thread. resultHandler counts the finished steps so that the empty
 * view is decided only after all three categories report.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.NameValidator;
import com.galsaza.view.custom_view.ClearEditText;
import com.galsaza.view.dlg.LocalMusicHintDialog;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtHelper;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;

import localmusic.adapter.AlbumDetailAdapter;
import audio.SourceConstants;
import cache.PinyinCache;
import config.AppConfig;
import config.ThemeColors;
import parser.CharacterParser;
import pinyin.PinyinComparator;
import pinyin.PinyinUtils;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.MediaLibraryUtils;
import org.lanvalia.mediaserver.MusicSplitPageItem;

public class FragNewNormalLocalPhoneMusicMainSearch extends FragTabLocBase {

    // cache for pinyin (thread safe map)
    public static final Map pinyinCache = Collections.synchronizedMap(new HashMap());

    /**
     * When true, the search view opens as soon as the view is built, and Cancel closes the page
     * instead of returning to the idle hint screen.
     */
    private boolean openOnStart = false;
    private Button moreButton = null;
    private TextView titleView = null;
    protected TextView emptyTextView = null;
    private Resources resources = null;
    private ViewGroup lineContent = null;
    private ListView songList = null;
    private ListView artistList = null;
    private ListView albumList = null;
    private TextView songMoreText = null;
    private TextView artistMoreText = null;
    private TextView albumMoreText = null;
    private TextView songHeader = null;
    private TextView artistHeader = null;
    private TextView albumHeader = null;

    private Button btn_back;
    private Button btn_search;
    private TextView tv_cancel;

    private AlbumDetailAdapter songAdapter = null;
    private AlbumDetailAdapter artistAdapter = null;
    private AlbumDetailAdapter albumAdapter = null;
    private CharacterParser characterParser;

    /**
     * When true, going back pops no fragment; the hosting MusicContentPagersActivity is asked to
     * refresh its left page instead.
     */
    private boolean embedded = false;

    /**
     * set while the corresponding search is running
     */
    private boolean songSearching = false;
    /**
     * Each flag is set at the start of its step on the worker thread. The song and artist flags
     * are cleared in main-thread runnables after their lists are bound; the album flag is cleared
     * on the worker just before its list is bound. While any flag is set, text changes start no
     * new round.
     */
    private boolean artistSearching = false;
    private boolean albumSearching = false;
    /**
     * Input read by the song step of the latest round.
     */
    private String searchedKey = null;
    /**
     * Query descriptors for the three steps, created in onActivityCreated. cacheSortKeys picks the
     * title, artist or album text by their classify value, and searchAlbums rewrites
     * albumPage.page.
     */
    private MusicSplitPageItem songPage;
    private MusicSplitPageItem artistPage;
    private MusicSplitPageItem albumPage;
    /**
     * Set by exitSearch before it clears the input, so the clearing neither reaches the text
     * watcher nor lets bindAlbumList start a follow-up round. showSearchView sets it back to
     * false.
     */
    private boolean suppressTextWatch = false;

    /**
     * executed on a worker thread
     */
    private Runnable runSongSearch = new Runnable() {
        // Synchronized on the Runnable itself, so two threads started for the same step run one
        // after the other. The search methods are also synchronized on the fragment, which
        // serializes the song, artist and album steps against each other.
        public synchronized void run() {
            searchSongs();
        }
    };

    /**
     * executed on a worker thread
     */
    private Runnable runArtistSearch = new Runnable() {
        public synchronized void run() {
            searchArtists();
        }
    };
    /**
     * executed on a worker thread
     */
    private Runnable runAlbumSearch = new Runnable() {
        public synchronized void run() {
            searchAlbums();
        }
    };
    /**
     * executed on a worker thread
     */
    private Runnable runArtScan = new Runnable() {
        public synchronized void run() {
            loadAlbumArt();
        }
    };

    /**
     * Bound to the main looper, so runnables posted here touch views on the UI thread. searching()
     * removes every pending message and runnable here, which restarts the 100 ms delay on each
     * keystroke.
     */
    private Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages 0 to 3 each start a new worker thread, for the song, artist, album and
            // album-art steps in that order.
            switch (msg.what) {
                case 0:
                    new Thread(runSongSearch).start();
                    break;

                case 1:
                    new Thread(runArtistSearch).start();
                    break;

                case 2:
                    new Thread(runAlbumSearch).start();
                    break;
                case 3:
                    new Thread(runArtScan).start();
                    break;

            }
        }
    };

    /**
     * running on UI thread in order to update visibility of the search content frame
     */
    private Handler contentVisibilityHandler = new Handler() {
        // Built with the no-argument constructor, so it uses the looper of the thread that
        // constructs the fragment. The search steps send View.GONE as the message code to hide
        // contentLayout from their worker threads.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            contentLayout.setVisibility(msg.what);
        }
    };

    /**
     * Completion counts per category since the last empty check. resultHandler resets all three to
     * 0 once each one is positive.
     */
    private int songDoneCount = 0;
    private int artistDoneCount = 0;
    private int albumDoneCount = 0;
    /**
     * running on UI thread; counts finished searches and updates the "more" rows of each category
     */
    private Handler resultHandler = new Handler() {

        // msg.what selects the category, arg1 carries the visibility for that category's rl_*_more
        // row, and arg2 carries its match count.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    ++songDoneCount;
                    cview.findViewById(R.id.rl_song_more).setVisibility(msg.arg1);
                    // Only three rows are shown, so "more" appears only when there are extra
                    // matches. For example, 4 matches show 3 rows plus "more", and 3 matches show
                    // 3 rows without it.
                    songMoreText.setVisibility(msg.arg2 > 3 ? View.VISIBLE : View.GONE);
                    break;
                case 1:
                    ++artistDoneCount;
                    cview.findViewById(R.id.rl_artist_more).setVisibility(msg.arg1);
                    artistMoreText.setVisibility(msg.arg2 > 3 ? View.VISIBLE : View.GONE);
                    break;
                case 2:
                    ++albumDoneCount;
                    cview.findViewById(R.id.rl_album_more).setVisibility(msg.arg1);
                    albumMoreText.setVisibility(msg.arg2 > 3 ? View.VISIBLE : View.GONE);
                    break;


                default:
                    break;
            }

            // The steps are chained song, artist, album, so all three counters become positive
            // once per round, when the album result arrives. The check is then posted to
            // searchHandler and runs after the list updates already queued there.
            if (songDoneCount > 0 && artistDoneCount > 0 && albumDoneCount > 0) {
                // Only show empty view when all 3 searches are finished.
                scheduleEmptyCheck();
                songDoneCount = 0;
                artistDoneCount = 0;
                albumDoneCount = 0;

            }

        }
    };

    // update the songAdapter list
    private void refreshSongAdapter() {
        // Runs on the main thread after loadAlbumArt has set art URIs on the shown items, so those
        // rows redraw with their covers.
        songAdapter.notifyDataSetChanged();
    }

    // update the artistAdapter list
    private void refreshArtistAdapter() {
        artistAdapter.notifyDataSetChanged();
    }

    // update the albumAdapter list
    private void refreshAlbumAdapter() {
        albumAdapter.notifyDataSetChanged();
    }

    private Button backButton = null;
    private RelativeLayout headerLayout = null;
    private RelativeLayout contentLayout = null;
    private RelativeLayout searchToast = null;
    private RelativeLayout searchBox = null;
    private TextView searchHintTitle = null;
    private TextView searchHintMsg = null;
    private ImageView searchHintImage = null;
    private RelativeLayout searchContainer = null;
    private ClearEditText searchInput = null;
    private View headerView = null;
    private int currentIndex = 0;
    /**
     * Each list first holds the full sorted library for its category and is then replaced by the
     * filtered matches. After a round, each list holds every match, while its adapter holds at
     * most the first three.
     */
    private List<AlbumInfo> songResults = null;
    private List<AlbumInfo> artistResults = null;
    private List<AlbumInfo> albumResults = null;

    /**
     * Switches from the idle hint screen to search mode; exitSearch does the reverse.
     */
    private void showSearchView() {
        // Re-enables the text watcher that exitSearch turned off.
        suppressTextWatch = false;
        searchContainer.setVisibility(View.VISIBLE);
        lineContent.setVisibility(View.VISIBLE);
        searchToast.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        headerView.setVisibility(View.INVISIBLE);
        showEmptyView(cview, false);

        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();

        showKeyboard();
    }

    /**
     * Sends row taps to onItemAction and the per-row option button to onItemSelected. It is called
     * from the worker threads after each step, and a null adapter is ignored.
     */
    private void bindItemClicks(AlbumDetailAdapter adapter) {
        if (adapter == null)
            return;

        adapter.setItemClickListener(
                (pos, field, data) -> this.onItemAction(pos, field, data));

        adapter.setMoreClickListener(
                (pos, data) -> this.onItemSelected(pos, data));
    }

    /**
     * Runs once after 300 ms on the Timer's own thread, after showSearchView has requested focus
     * for the input. The task cancels its timer so that this thread ends.
     */
    private void showKeyboard() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMgr = (InputMethodManager) searchInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
                timer.cancel();
            }
        }, 300);
    }

    /**
     * Posts updateEmptyView to the main thread; does nothing if searchHandler is null.
     */
    private void scheduleEmptyCheck() {
        Handler handler = searchHandler;
        if (handler == null)
            return;

        handler.post(() -> this.updateEmptyView());
    }

    /**
     * Runs on a worker thread via searchHandler message 3, 100 ms after the album search. Art is
     * resolved only for indices below both 3 and the list size. Example: 5 results resolve
     * indices 0 to 2, 3 results resolve 0 to 2, and a single result resolves index 0.
     */
    private void loadAlbumArt() {
        // The loop bound comes from a copy of at most the first three items, but the art URIs are
        // written to the objects read from songResults itself, which are the objects the adapter
        // shows.
        if (songResults != null && songResults.size() > 0) {
            List<AlbumInfo> dataList = songResults.size() > 3
                    ? new ArrayList<>(songResults.subList(0, 3)) : songResults;

            for (int i = 0; i < dataList.size(); i++) {
                // 0, 1, 2 for display
                if (i < songResults.size()) {
                    AlbumInfo album = getAlbumAt(songResults, i);
                    if (album != null) {
                        album.albumArtURI = AlbumArtHelper.getAlbumArtUri(album);
                    }
                }
            }

            // Adapters are notified on the main thread, so the refresh is posted from this worker
            // thread.
            searchHandler.post(() -> this.refreshSongAdapter());

        }

        if (artistResults != null && artistResults.size() > 0) {
            List<AlbumInfo> dataList = artistResults.size() > 3
                    ? new ArrayList<>(artistResults.subList(0, 3)) : artistResults;

            for (int i = 0; i < dataList.size(); i++) {
                // 0, 1, 2 for display
                if (i < artistResults.size()) {
                    AlbumInfo album = getAlbumAt(artistResults, i);
                    if (album != null) {
                        album.albumArtURI = AlbumArtHelper.getAlbumArtUri(album);
                    }
                }
            }

            searchHandler.post(() -> this.refreshArtistAdapter());
        }

        if (albumResults != null && albumResults.size() > 0) {
            List<AlbumInfo> dataList = albumResults.size() > 3
                    ? new ArrayList<>(albumResults.subList(0, 3)) : albumResults;

            for (int i = 0; i < dataList.size(); i++) {
                // 0, 1, 2 for display
                if (i < albumResults.size()) {
                    AlbumInfo album = getAlbumAt(albumResults, i);
                    if (album != null) {
                        album.albumArtURI = AlbumArtHelper.getAlbumArtUri(album);
                    }
                }
            }

            searchHandler.post(() -> this.refreshAlbumAdapter());
        }
    }

    /**
     * Leaves search mode: empties the input, clears the results and adapters, and brings back the
     * header and hint screen.
     */
    private void exitSearch() {
        // Must come before setText(""). A blank key already returns early in the watcher, but this
        // flag also stops bindAlbumList from starting a follow-up round for the emptied input.
        suppressTextWatch = true;
        searchInput.setText("");
        clearResults();
        hideKeyboard();

        searchInput.clearFocus();
        searchContainer.setVisibility(View.GONE);
        lineContent.setVisibility(View.GONE);
        headerView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        searchToast.setVisibility(View.VISIBLE);
        showEmptyView(cview, false);
    }

    /**
     * Clears the result lists in place, hides each rl_*_more row and detaches each list's adapter.
     * Any exception is printed, and the remaining steps are skipped.
     */
    private void clearResults() {
        try {
            if (songResults != null)
                songResults.clear();
            if (artistResults != null)
                artistResults.clear();
            if (albumResults != null)
                albumResults.clear();

            if (songList != null) {
                cview.findViewById(R.id.rl_song_more).setVisibility(View.GONE);
                songList.setAdapter(null);
            }

            if (artistList != null) {
                cview.findViewById(R.id.rl_artist_more).setVisibility(View.GONE);
                artistList.setAdapter(null);
            }

            if (albumList != null) {
                cview.findViewById(R.id.rl_album_more).setVisibility(View.GONE);
                albumList.setAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When embedded, only the hosting activity's left page is refreshed. Otherwise the parent
     * fragment's back stack is popped, or, with no parent, the activity's top fragment is popped.
     */
    private void goBack3() {
        hideKeyboard();
        if (embedded) {
            if (getActivity() instanceof MusicContentPagersActivity) {
                ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
            }

            return;
        }

        if( this.getParentFragment() != null )
        {
            FragmentNavigator.popFragmentBackStack(getParentFragment());
        } else {
            FragmentNavigator.popTopFragment(getActivity());
        }
    }

    /**
     * Fills pinyinCache before sorting, so the comparators can compare cached spellings instead of
     * converting text on every comparison. Lookups go to pinyinCache first, then PinyinCache, then
     * a PinyinUtils conversion whose result is stored in both caches. An item is skipped when the
     * page or item is null, when classify is not 0, 1 or 2, or when the chosen text is null.
     */
    private void cacheSortKeys(MusicSplitPageItem pageItem, Collection albums) {
        Iterator iterator = albums.iterator();

        while (iterator.hasNext()) {
            AlbumInfo album = (AlbumInfo) iterator.next();
            if (pageItem == null || album == null)
                continue;

            String rawText = null;
            // A classify of 2 reads the title, 0 reads the artist and 1 reads the album.
            if (pageItem.classify == 2) {
                rawText = album.title;
            } else if (pageItem.classify == 0) {
                rawText = album.artist;
            } else if (pageItem.classify == 1) {
                rawText = album.album;
            }

            if (rawText == null)
                continue;

            // A text already in pinyinCache is not converted again, so repeated rounds reuse
            // earlier spellings.
            if (!pinyinCache.containsKey(rawText)) {
                String pinyin = PinyinCache.get(rawText);
                if (pinyin == null) {
                    // slow route when no cache
                    pinyin = PinyinUtils.toPinyinWithSeparator(rawText, "");
                    if (pinyin != null) {
                        PinyinCache.put(rawText, pinyin);
                    }
                }

                if (pinyin != null) {
                    pinyinCache.put(rawText, pinyin);
                }
            }
        }
    }

    /**
     * Sets each item's sort name to its title and its sort letter from the first character of the
     * title's spelling. AlbumInfo is used here as a SortModel, so the input objects change in
     * place, and the returned list holds those same objects in the same order. Example: a spelling
     * starting with "z" gives "Z", while one starting with "7", or a blank spelling, gives "#".
     * Returns null for a null list.
     */
    private List<AlbumInfo> buildSortModels(List<AlbumInfo> albumInfoList) {
        if (albumInfoList == null)
            return null;

        List<AlbumInfo> sortList = new ArrayList<>();
        for (int i = 0; i < albumInfoList.size(); i++) {
            SortModel model = albumInfoList.get(i);
            model.setName(albumInfoList.get(i).getTitle());

            String pinyin = characterParser.getSpelling(albumInfoList.get(i).getTitle());

            String sortLabel = "";
            if (!StringUtils.isBlank(pinyin)) {
                sortLabel = pinyin.substring(0, 1).toUpperCase();
            }

            // obtain char in capital from A to Z
            // otherwise use #
            if (sortLabel.matches("[A-Z]")) {
                model.setSortLatters(sortLabel.toUpperCase());
            } else {
                model.setSortLatters("#");
            }

            AlbumInfo albumInfo = (AlbumInfo) model;
            sortList.add(albumInfo);
        }

        return sortList;
    }

    /**
     * Returns null instead of throwing when the list is null or the index is out of range, and
     * prints the exception.
     */
    private AlbumInfo getAlbumAt(List<AlbumInfo> dataList, int index) {
        AlbumInfo album = null;
        try {
            album = dataList.get(index);
        } catch (Exception e) {
            album = null;
            e.printStackTrace();
        }

        return album;
    }

    /**
     * Hide keyboard
     */
    private void hideKeyboard() {
        // Uses the decor view's window token, so the keyboard is hidden whichever view holds
        // focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;

        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * init search box
     */
    private void bindViews() {
        // Finds the search bar views and sets their localized hint, the Cancel text and its color.
        // initView calls it last.
        searchContainer = (RelativeLayout) cview.findViewById(R.id.rl_search_container);
        headerLayout = (RelativeLayout) cview.findViewById(R.id.rl_header);
        btn_back = (Button) cview.findViewById(R.id.btn_back);
        tv_cancel = (TextView) cview.findViewById(R.id.tv_cancel);
        searchInput = (ClearEditText) cview.findViewById(R.id.et_input);
        searchInput.setVisibility(View.VISIBLE);
        
        searchInput.setHint(ResourceUtils.getString("search_Search"));
        tv_cancel.setText(ResourceUtils.getString("setting_Cancel"));
        tv_cancel.setTextColor(ThemeColors.titleTextColor);
    }

    private void onBackClick(View v) {
        goBack3();
    }

    /**
     * Without openOnStart there is a hint screen to return to, so Cancel only leaves search mode;
     * with openOnStart the page itself closes.
     */
    private void onCancelClick(View v) {
        if (openOnStart) {
            goBack3();
        } else {
            exitSearch();
        }
    }

    private void onSearchBoxClick(View v) {
        showSearchView();
    }

    /**
     * Opens the full list of song matches, not only the three shown, with search type 0; the
     * artist and album handlers use types 1 and 2. Inside a parent fragment, the parent's content
     * is replaced. Otherwise the page is added to the activity's vfrag container and this fragment
     * is reported as attached.
     */
    private void onSongMoreClick(View v) {
        hideKeyboard();
        FragNormalLocalMusicSearchListByType frag = new FragNormalLocalMusicSearchListByType();
        frag.setSearchType(0);
        frag.setDataList(songResults);
        if (this.getParentFragment() != null) {
            FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
        } else {
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
            FragmentNavigator.onFragmentAttached(getActivity(), this);
        }

    }

    private void onArtistMoreClick(View v) {
        hideKeyboard();
        FragNormalLocalMusicSearchListByType frag = new FragNormalLocalMusicSearchListByType();
        frag.setSearchType(1);
        frag.setDataList(artistResults);
        if (this.getParentFragment() != null) {
            FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
        } else {
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
            FragmentNavigator.onFragmentAttached(getActivity(), this);
        }
    }

    private void onAlbumMoreClick(View v) {
        hideKeyboard();
        FragNormalLocalMusicSearchListByType frag = new FragNormalLocalMusicSearchListByType();
        frag.setSearchType(2);
        frag.setDataList(albumResults);
        if (this.getParentFragment() != null) {
            FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
        } else {
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
            FragmentNavigator.onFragmentAttached(getActivity(), this);
        }
    }

    /**
     * btn_back only hides the search container; the input text and the results stay.
     */
    private void onClearClick(View v) {
        searchContainer.setVisibility(View.GONE);
    }

    /**
     * Send, Next and Done only hide the keyboard, because searching is driven by the text watcher.
     * Returning false leaves the key event to the editor's default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            return false;
        }

        return false;
    }

    /**
     * First step of a round, run on a worker thread. It ends by posting requestArtistSearch, so
     * the artist step starts only after this one.
     */
    private synchronized void searchSongs() {
        songSearching = true;

        // The content frame is hidden through contentVisibilityHandler because this code runs off
        // the main thread.
        contentVisibilityHandler.sendEmptyMessage(View.GONE);

        Collection items = MediaLibraryUtils.listAudioItems(songPage);
        if (items != null) {
            List<AlbumInfo> songs = new ArrayList<>();
            songs.addAll(items);

            // An existing list is refilled in place rather than replaced.
            if (songResults == null) {
                songResults = songs;
            } else {
                songResults.clear();
                songResults.addAll(songs);
            }

            // Keys are cached before sorting so that the title comparator finds them.
            cacheSortKeys(songPage, items);
        }

        // If the fetch returned null and there is no earlier list, an empty list keeps the sort
        // and filter below from working on null.
        if (songResults == null) {
            songResults = new ArrayList<>();
        }

        Comparator comparator = getTitleComparator();
        if (comparator != null) {
            Collections.sort(songResults, comparator);
        }

        List<AlbumInfo> matches = new ArrayList<>();
        final String input = searchInput.getText().toString();
        // Saved so bindAlbumList can tell whether the input changed while the round ran.
        searchedKey = input;
        if (!TextUtils.isEmpty(input) && songResults.size() > 0) {
            for (AlbumInfo album : songResults) {
                if (TextUtils.isEmpty(album.getTitle()))
                    continue;

                // Case-insensitive substring match: the input "lo" matches both "Hello" and
                // "Love". An empty input matches nothing, and items with an empty title are
                // skipped.
                if (album.getTitle().toLowerCase().indexOf(input.toLowerCase()) != -1) {
                    matches.add(album);
                }
            }

        }

        songAdapter.setDisplayMode(0);
        // The sorted matches become songResults, so the "more" page receives every match rather
        // than the top three.
        final List<AlbumInfo> songs = buildSortModels(matches);
        songResults = songs;

        // Only the first three matches go to the adapter. The sublist is copied, so the adapter's
        // list is not a view onto songs.
        searchHandler.post(new Runnable() {
            @Override
            public void run() {
                songAdapter.setItems(songs.size() > 3 ? new ArrayList<>(songs.subList(0, 3)) : songs);
                songAdapter.setSelectable(false);
            }
        });

        // arg1 sets the visibility of the category row, and arg2 is the count that decides whether
        // the "more" text shows.
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = songs.size() > 0 ? View.VISIBLE : View.GONE;
        msg.arg2 = songs.size();
        resultHandler.sendMessage(msg);

        bindItemClicks(songAdapter);
        // Both runnables are posted in order to the same handler, so the adapter is bound and
        // songSearching is cleared only after setItems has run.
        searchHandler.post(new Runnable() {
            @Override
            public void run() {
                songList.setAdapter(songAdapter);
                songAdapter.notifyDataSetChanged();
                songSearching = false;
            }
        });

        // next: artist list
        searchHandler.post(() -> this.requestArtistSearch());
    }

    /**
     * Second step: fetches, caches, sorts and filters by artist, then posts requestAlbumSearch.
     * artistSearching is cleared later, in bindArtistList.
     */
    private synchronized void searchArtists() {
        artistSearching = true;

        contentVisibilityHandler.sendEmptyMessage(View.GONE);
        List<AlbumInfo> artists = new ArrayList<>();
        Collection items = MediaLibraryUtils.listAudioItems(artistPage);
        if (items != null) {
            artists.addAll(items);

            cacheSortKeys(artistPage, items);
        }

        Comparator comparator = getArtistComparator();
        if (comparator != null) {
            Collections.sort(artists, comparator);
        }
        // The full sorted list is stored first and is replaced by the matches below.
        this.artistResults = artists;

        final List<AlbumInfo> matches = new ArrayList<>();
        final String input = searchInput.getText().toString();
        if (!TextUtils.isEmpty(input) && artistResults.size() > 0) {
            for (AlbumInfo album : artistResults) {
                if (TextUtils.isEmpty(album.getArtist()))
                    continue;

                if (album.getArtist().toLowerCase().indexOf(input.toLowerCase()) != -1) {
                    matches.add(album);
                }

            }

        }

        // From here artistResults holds only the matches; an empty input leaves it empty.
        this.artistResults = matches;
        artistAdapter.setDisplayMode(1);
        searchHandler.post(new Runnable() {
            @Override
            public void run() {
                artistAdapter.setItems(matches.size() > 3 ? new ArrayList<>(matches.subList(0, 3)) : matches);
                artistAdapter.setSelectable(false);
            }
        });

        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = matches.size() > 0 ? View.VISIBLE : View.GONE;
        msg.arg2 = matches.size();
        resultHandler.sendMessage(msg);

        bindItemClicks(artistAdapter);
        searchHandler.post(() -> this.bindArtistList());

        // next: album list
        searchHandler.post(() -> this.requestAlbumSearch());
    }

    /**
     * Third step: works like the artist step but matches album names. It also resets and advances
     * albumPage.page and ends by scheduling the album-art scan.
     */
    private synchronized void searchAlbums() {
        albumSearching = true;

        contentVisibilityHandler.sendEmptyMessage(View.GONE);
        // Each search starts again from the first album page, as set in onActivityCreated.
        albumPage.page = 1;
        List<AlbumInfo> albums = new ArrayList<>();
        Collection items = MediaLibraryUtils.listAudioItems(albumPage);
        if (items != null) {
            albums.addAll(items);

            // cache the pinyin string
            cacheSortKeys(albumPage, items);
        }

        Comparator comparator = getAlbumComparator();
        if (comparator != null) {
            Collections.sort(albums, comparator);
        }
        this.albumResults = albums;

        // The page number advances only after a non-empty fetch, but it is set back to 1 at the
        // start of each search, so every search passes page 1 to listAudioItems.
        if (items != null && items.size() > 0) {
            albumPage.page++;
        }

        final List<AlbumInfo> matches = new ArrayList<>();
        final String input = searchInput.getText().toString();
        if (!TextUtils.isEmpty(input) && albumResults.size() > 0) {
            for (AlbumInfo album : albumResults) {
                if (TextUtils.isEmpty(album.getAlbum()))
                    continue;

                if (album.getAlbum().toLowerCase().indexOf(input.toLowerCase()) != -1) {
                    matches.add(album);
                }
            }
        }

        this.albumResults = matches;

        albumAdapter.setDisplayMode(2);
        searchHandler.post(new Runnable() {
            @Override
            public void run() {
                albumAdapter.setItems(matches.size() > 3 ? new ArrayList<>(matches.subList(0, 3)) : matches);
                albumAdapter.setSelectable(false);
            }
        });

        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = matches.size() > 0 ? View.VISIBLE : View.GONE;
        msg.arg2 = matches.size();
        resultHandler.sendMessage(msg);

        bindItemClicks(albumAdapter);
        // Cleared here on the worker, before the list is bound, unlike the song and artist flags.
        albumSearching = false;
        searchHandler.post(() -> this.bindAlbumList());

        // Scan for album covers after 100 ms
        searchHandler.postDelayed(() -> this.requestArtScan(), 100);
    }

    /**
     * Last main-thread step of a round. Example: the song step read "ab" and the user typed "abc"
     * while a step was running, so the watcher started nothing; this method sees that searchedKey
     * differs and starts a new round for "abc".
     */
    private void bindAlbumList() {
        albumList.setAdapter(albumAdapter);
        albumAdapter.notifyDataSetChanged();
        // Input changed while the round ran was not searched yet; start a round for it.
        String key = searchInput.getText().toString();
        if (!suppressTextWatch && key.trim().length() > 0 && NameValidator.isValidLength(key)
                && !TextUtils.equals(searchedKey, key)) {
            searching();
        }
    }

    /**
     * Sends message 3, so loadAlbumArt runs on its own worker thread.
     */
    private void requestArtScan() {
        searchHandler.sendEmptyMessage(3);
    }

    /**
     * A null item on either side counts as equal. When both spellings are cached, they are
     * compared ignoring case, so "abc" sorts before "ABD". Otherwise
     * PinyinComparator.compareByPinyin compares the raw album names.
     */
    private static int compareAlbums(AlbumInfo album1, AlbumInfo album2) {

        int compareResult = 0;
        if (album1 == null || album2 == null) {
            return 0;
        } else if (album1 != null && album2 != null) {
            String pinyin1 = (String) pinyinCache.get(album1.album);
            String pinyin2 = (String) pinyinCache.get(album2.album);
            if (pinyin1 != null && pinyin2 != null) {
                compareResult = pinyin1.compareToIgnoreCase(pinyin2);
            } else {
                compareResult = PinyinComparator.compareByPinyin(album1.album, album2.album);
            }
        }
        return compareResult;
    }

    /**
     * Returns a new comparator on each call, ordering by album name through compareAlbums.
     */
    protected Comparator getAlbumComparator() {
        return new Comparator<AlbumInfo>() {

            @Override
            public int compare(AlbumInfo album1, AlbumInfo album2) {
                return compareAlbums(album1, album2);
            }

        };
    }

    protected Comparator getArtistComparator() {
        return new Comparator<AlbumInfo>() {

            @Override
            public int compare(AlbumInfo album1, AlbumInfo album2) {
                return compareArtists(album1, album2);
            }
        };
    }

    /**
     * Applies the same rule as compareAlbums, to titles.
     */
    private static int compareTitles(AlbumInfo album1, AlbumInfo album2) {

        int compareResult = 0;
        if (album1 == null || album2 == null) {
            return 0;
        } else if (album1 != null && album2 != null) {
            String pinyin1 = (String) pinyinCache.get(album1.title);
            String pinyin2 = (String) pinyinCache.get(album2.title);
            if (pinyin1 != null && pinyin2 != null) {
                compareResult = pinyin1.compareToIgnoreCase(pinyin2);
            } else {
                compareResult = PinyinComparator.compareByPinyin(album1.title, album2.title);
            }
        }
        return compareResult;
    }

    /**
     * Applies the same rule as compareAlbums, to artist names.
     */
    private static int compareArtists(AlbumInfo album1, AlbumInfo album2) {

        int compareResult = 0;
        if (album1 == null || album2 == null) {
            return 0;
        } else if (album1 != null && album2 != null) {
            String pinyin1 = (String) pinyinCache.get(album1.artist);
            String pinyin2 = (String) pinyinCache.get(album2.artist);
            if (pinyin1 != null && pinyin2 != null) {
                compareResult = pinyin1.compareToIgnoreCase(pinyin2);
            } else {
                compareResult = PinyinComparator.compareByPinyin(album1.artist, album2.artist);
            }
        }
        return compareResult;
    }

    protected Comparator getTitleComparator() {
        return new Comparator<AlbumInfo>() {
            // compare by title
            @Override
            public int compare(AlbumInfo album1, AlbumInfo album2) {
                return compareTitles(album1, album2);
            }
        };
    }

    /**
     * Starts a round: hides the body and the content frame, removes everything pending on
     * searchHandler, and schedules the song step 100 ms later. The removal also drops list updates
     * and chain steps not yet run, and several calls within 100 ms start only one round.
     */
    private void searching() {
        cview.findViewById(R.id.vbody).setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        if (searchHandler != null) {
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(() -> this.requestSongSearch(), 100);
        }
    }

    /**
     * Main-thread end of the artist step; artistSearching stays set until the artist list is
     * bound.
     */
    private void bindArtistList() {
        artistList.setAdapter(artistAdapter);
        artistAdapter.notifyDataSetChanged();
        artistSearching = false;
    }

    private void requestAlbumSearch() {
        searchHandler.sendEmptyMessage(2);
    }

    /**
     * Applies the theme colors to the headers, the "more" links and the hint texts. With a custom
     * theme, the hint message takes the title color and a fixed size, the header gets its
     * background color, and the input gets a tinted background at 30% alpha.
     */
    private void updateTheme() {
        songHeader.setTextColor(ThemeColors.selectedTextColor);
        artistHeader.setTextColor(ThemeColors.selectedTextColor);
        albumHeader.setTextColor(ThemeColors.selectedTextColor);

        songMoreText.setTextColor(ThemeColors.selectedTextColor);
        artistMoreText.setTextColor(ThemeColors.selectedTextColor);
        albumMoreText.setTextColor(ThemeColors.selectedTextColor);

        String titleHex = HtmlTips.toHexColor(ThemeColors.titleTextColor);
        String hintHex = HtmlTips.toHexColor(ThemeColors.hintTextColor);

        if (AppConfig.customTheme) {
            hintHex = HtmlTips.toHexColor(ThemeColors.titleTextColor);
            searchHintMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.appResources.getDimension(R.dimen.font_14));

            if (headerLayout != null) {
                headerLayout.setBackgroundColor(ThemeColors.headerBackgroundColor);
            }

            if (searchInput != null) {
                Drawable searchToastBackground = ResourceUtils.getTintedDrawable("browse_search_bg", ThemeColors.titleTextColor);
                searchInput.setBackground(searchToastBackground);
                searchInput.getBackground()
                        .setTint(ResourceUtils.getColorWithAlpha(0.3F, ThemeColors.titleTextColor));
            }
        }

        // The colors are set through font tags because this text, built with Html.fromHtml,
        // replaces the text set in initView.
        searchHintTitle.setText(
                Html.fromHtml("<font color=" + titleHex + ">" + ResourceUtils.getString("search_Find_your_favorite_music") + "</font>"));
        searchHintMsg
                .setText(Html.fromHtml("<font color=" + hintHex + ">" + ResourceUtils.getString("search_Search_for_") + ResourceUtils.getString("search_songs__artists_and_albums")
                        + "</font>"));

        // Tints the search icon with the hint color. If the drawable or the tinted result is null,
        // the image is left unchanged.
        int availableBgColor = ThemeColors.hintTextColor;
        Drawable icon = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_available_search_an");

        if (icon != null) {
            Drawable transIcon = ResourceUtils.tintDrawable(WAApplication.instance, icon, availableBgColor);
            if (transIcon != null) {
                searchHintImage.setImageDrawable(transIcon);
            }
        }
    }

    private void requestArtistSearch() {
        searchHandler.sendEmptyMessage(1);
    }

    private void requestSongSearch() {
        searchHandler.sendEmptyMessage(0);
    }

    /**
     * field selects the action. 0 shows the local-music hint dialog and plays the list from the
     * tapped position, 1 opens the artist page for the row's artist, and 2 opens the album page
     * for its album. Other values do nothing.
     */
    private void onItemAction(int position, int field, List<AlbumInfo> dataList) {
        hideKeyboard();

        if (field == 0) {
            // Play song
            LocalMusicHintDialog dlg = new LocalMusicHintDialog(getActivity());
            dlg.show();

            playSongs(position, dataList);
        } else if (field == 1) {
            // Explore artist
            FragNormalLocalMusicArtistDetails frag = new FragNormalLocalMusicArtistDetails();
            frag.setTitle(dataList.get(position).artist);

            if (this.getParentFragment() != null) {
                FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
            } else {
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), this);
            }
        } else if (field == 2) {
            // Explore album
            FragNormalLocalMusicAlbumDetails frag = new FragNormalLocalMusicAlbumDetails();
            frag.setTitle(dataList.get(position).album);

            if (this.getParentFragment() != null) {
                FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
            } else {
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), this);
            }
        }
    }

    /**
     * Opens the options menu for the tapped row.
     */
    private void onItemSelected(int position, List<AlbumInfo> dataList) {
        showItemOptions(position, dataList);
    }

    /**
     * running on UI thread. update visibility of the empty view
     */
    private void updateEmptyView() {
        // Shows the empty view only when all three lists are null or empty and the search
        // container is visible, so the idle hint screen never shows "no result".
        if (songResults == null || songResults.isEmpty()) {
            if (artistResults == null || artistResults.isEmpty()) {
                if (albumResults == null || albumResults.isEmpty()) {
                    if (searchContainer != null && searchContainer.getVisibility() == View.VISIBLE) {
                        showEmptyView(true);
                        return;
                    }
                }
            }
        }

        showEmptyView(false);
    }

    /**
     * Play songs
     *
     * @param index The index in list of song audios
     */
    protected void playSongs(int index, List<AlbumInfo> listAudios) {
        // Wraps the list as a non-radio AUDIO source with an empty search URL and hands it to
        // PlaybackQueueHelper to start at index. The activity's content page is then made visible.
        hideKeyboard();
        SourceItemBase subItem = new SourceItemBase();
        subItem.Source = subItem.Name = SourceConstants.AUDIO;
        subItem.SearchUrl = "";
        subItem.isRadio = false;

        PlaybackQueueHelper.playSourceList(subItem, listAudios, index);

        ((MusicContentPagersActivity) getActivity()).setCtPageVisible(true);
    }

    /**
     * Fills the base class's options menu for one row: no delete option, a favorite option, and
     * singer and album options only for known values. "<UNKNOWN>" is compared after upper-casing,
     * so "<unknown>" also counts as unknown, as do null and blank values. The dialog is shown
     * anchored on songList.
     */
    public void showItemOptions(final int position, final List<AlbumInfo> dataList) {
        hideKeyboard();

        setAlbumInfos(dataList, position);
        setDelOption(false);
        setFavoriteOption();

        // singer
        AlbumInfo album = dataList.get(position);
        if (album.artist != null && !album.artist.toUpperCase().equals("<UNKNOWN>")
                && album.artist.trim().length() != 0) {
            setSingerOption(true);
        } else {
            setSingerOption(false);
        }

        // album
        if (album.album != null && !album.album.toUpperCase().equals("<UNKNOWN>") && album.album.trim().length() != 0) {
            setAlbumOption(true);
        } else {
            setAlbumOption(false);
        }

        // show dialog
        showDlg(songList);
    }

    /**
     * Read by goBack3 when the user leaves the page.
     */
    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    /**
     * Read by initUtils and onCancelClick, so it must be set before the view is created for search
     * to open at start.
     */
    public void setOpenOnStart(boolean openOnStart) {
        this.openOnStart = openOnStart;
    }

    /**
     * Wires the click handlers and the input's editor and text listeners. It depends on the views
     * found in initView.
     */
    @Override
    public void bindSlots() {
        backButton.setOnClickListener(v -> this.onBackClick(v));
        tv_cancel.setOnClickListener(v -> this.onCancelClick(v));
        searchBox.setOnClickListener(v -> this.onSearchBoxClick(v));
        songMoreText.setOnClickListener(v -> this.onSongMoreClick(v));
        artistMoreText.setOnClickListener(v -> this.onArtistMoreClick(v));
        albumMoreText.setOnClickListener(v -> this.onAlbumMoreClick(v));
        btn_back.setOnClickListener(v -> this.onClearClick(v));

        searchInput.setOnEditorActionListener(
                (v, actionId, event) -> this.onEditorAction(v, actionId, event));

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes are ignored from exitSearch until showSearchView runs again.
                if (suppressTextWatch)
                    return;

                String key = s.toString();
                // A blank key starts no search.
                if (key == null || key.trim().length() == 0) {
                    ResourceUtils.getString("search_Please_enter_a_key");
                    return;
                }

                // An input that is too long shows a toast and starts no search.
                if (NameValidator.isValidLength(key) == false) {
                    String tip = ResourceUtils.getString("mymusic_The_length_of_name_is_too_long");
                    ToastUtils2.show(tip);
                    return;
                }

                // A change made during a running step is not lost: bindAlbumList compares the
                // input with searchedKey at the end of the round.
                if (songSearching || artistSearching || albumSearching) {
                    return; // currently searching.
                }

                searching();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Runs after initView and bindSlots. It adds status bar padding, applies the theme and, with
     * openOnStart, enters search mode at once.
     */
    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
        if (openOnStart) {
            showSearchView();
        }
    }

    /**
     * Finds all views, creates one adapter per category and sets the localized texts. initPageView
     * and setEmptyText prepare the base class's empty view before showEmptyView uses it.
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        songAdapter = new AlbumDetailAdapter(getActivity());
        artistAdapter = new AlbumDetailAdapter(getActivity());
        albumAdapter = new AlbumDetailAdapter(getActivity());

        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        contentLayout = (RelativeLayout) cview.findViewById(R.id.relayout1);
        btn_search = (Button) cview.findViewById(R.id.vearch_btn);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);
        searchToast = (RelativeLayout) cview.findViewById(R.id.vsearch_Toast);
        searchHintTitle = (TextView) cview.findViewById(R.id.vsearch_msg);
        searchHintMsg = (TextView) cview.findViewById(R.id.vsearch_msg_2);
        searchHintImage = (ImageView) cview.findViewById(R.id.vsearch_img);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        songHeader = (TextView) cview.findViewById(R.id.search_song_header);
        artistHeader = (TextView) cview.findViewById(R.id.search_artist_header);
        albumHeader = (TextView) cview.findViewById(R.id.search_album_header);
        songMoreText = (TextView) cview.findViewById(R.id.tv_song_more);
        artistMoreText = (TextView) cview.findViewById(R.id.tv_artist_more);
        albumMoreText = (TextView) cview.findViewById(R.id.tv_album_more);
        lineContent = (ViewGroup) cview.findViewById(R.id.line_content);
        songList = (ListView) cview.findViewById(R.id.list_view_song);
        artistList = (ListView) cview.findViewById(R.id.list_view_artist);
        albumList = (ListView) cview.findViewById(R.id.list_view_album);
        searchHintTitle.setText(Html.fromHtml(String.format("%s <br> %s",
                ResourceUtils.getString("search_Find_your_favorite_music"),
                "<font color=#999999>" + ResourceUtils.getString("search_Search_for_songs__artists_and_albums") + "</font>")));
        searchToast.setVisibility(View.VISIBLE);
        searchBox = (RelativeLayout) cview.findViewById(R.id.vsearch_box);
        titleView.setText(ResourceUtils.getString("search_Search"));
        if (AppConfig.customTheme) {
            Drawable boxBackground = ResourceUtils.getTintedDrawable("browse_search_bg", ThemeColors.titleTextColor);
            searchBox.setBackground(boxBackground);
            searchBox.getBackground()
                    .setTint(ResourceUtils.getColorWithAlpha(0.1f, ThemeColors.titleTextColor));
        }

        // The empty view starts hidden; updateEmptyView shows it only after a round finds nothing.
        initPageView(cview);
        setEmptyText(cview, ResourceUtils.getString("search_No_search_result"));
        showEmptyView(false);

        btn_search.setText(ResourceUtils.getString("search_Search"));
        songHeader.setText(ResourceUtils.getString("search_Song"));
        artistHeader.setText(ResourceUtils.getString("search_Artist"));
        albumHeader.setText(ResourceUtils.getString("search_Album"));
        songMoreText.setText(ResourceUtils.getString("search_More") + " >");
        artistMoreText.setText(ResourceUtils.getString("search_More") + " >");
        albumMoreText.setText(ResourceUtils.getString("search_More") + " >");

        bindViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The song page takes the audio file count from MediaLibraryUtils at this moment, while
        // the artist and album pages pass 50. All three pass 1 as the third argument.
        songPage = new MusicSplitPageItem(true, MediaLibraryUtils.countAudioFiles(), 1, 2);
        artistPage = new MusicSplitPageItem(true, 50, 1, 0);
        albumPage = new MusicSplitPageItem(true, 50, 1, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used by buildSortModels to spell titles for their sort letters.
        characterParser = CharacterParser.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in cview and reused when the fragment's view is created again.
        // initView, bindSlots and initUtils still run each time, in that order, because the later
        // two use the views that initView finds.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_new_normal_local_music_search, null);
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            ((MessageMenuObject) data).getType();
        }

    }
}
