/*
 * Shows a Deezer library menu as a list of titled rows and opens a child page for the tapped row.
 * initView finds the header views and the pull-to-refresh list and attaches the adapter, and
 * bindSlots wires the back button and row taps. onResume fetches the current entry's url when that
 * entry has no rows yet. It applies any value returned at once as a cache, and later the
 * callback's result, through handleEntryLoaded. setEntry must supply currentEntry before onResume
 * has anything to fetch. A tap goes first to openSection, which subclasses can override, and
 * otherwise by substrings of the row's id.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import java.util.List;

import account.DeezerApi;
import config.ThemeColors;
import logging.Logger2;
import app.statusbar.StatusBarUtils;
import app.resources3.ResourceUtils;

public class FragDeezerMyLibrary extends FragDeezerBase {
    private Button       backButton;
    private Button       moreButton;
    private TextView     titleView;
    View                 headerView;
    /**
     * Created in initAdapter during initView, so handleEntryLoaded and the tap handler rely on
     * initView having run first.
     */
    private MyLibraryAdapter adapter     = null;
    /**
     * Gives onResume and the retry path their url. Each non-empty load replaces it with the loaded
     * entry, whose content.entries become the rows.
     */
    private DeezerEntry      currentEntry = null;

    /**
     * Only the back button does anything: moreButton also gets this listener but is hidden and
     * matches no branch. Back pops the parent fragment's stack when nested, else the activity's.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                if (getParentFragment() != null) FragmentNavigator.popBackStack(getParentFragment());
                else FragmentNavigator.popActivityBackStack(getActivity());
            }
        }
    };

    /**
     * Created lazily in onResume and then reused, so its retryCount carries over between loads.
     */
    LibraryEntryCallback loadCallback = null;

    /**
     * Retries the same url up to three times. The count resets on a non-null result or on giving
     * up, so failures with a null success between them add up.
     */
    class LibraryEntryCallback implements DeezerApi.ResultCallback {
        private int retryCount = 0;

        @Override
        public void onSuccess(Object result) {
            // A result of any other type throws ClassCastException here.
            DeezerEntry entry = (DeezerEntry) result;
            this.onEntryLoaded(entry);
        }

        public void onEntryLoaded(DeezerEntry entry) {
            // A null result changes nothing: no retry, retryCount kept, loading view left as it
            // is.
            if (entry == null) {
                return;
            }
            retryCount = 0;
            // isCache false, so an empty network result still hides the loading view.
            handleEntryLoaded(entry, false);
        }

        @Override
        public void onFailure(Throwable error) {
            retryCount++;
            // Example: failures one to three each re-request currentEntry.url with retryCount 1,
            // 2, 3. The fourth gives retryCount 4 and gives up, which is four requests in all.
            if (retryCount <= 3) DeezerApi.getEntry(currentEntry.url, this);
            else {
                Logger2.e("MUZO-UI", "Deezer FragDeezerMyLibrary中获取libraryEntry失败超过3次");
                // Reset so a later load starts with a fresh three retries.
                retryCount = 0;
                dismissLoadingView();
                checkDeezerLogin(null);
            }
        }
    }

    private void initAdapter() {
        adapter = new MyLibraryAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Shared by the immediate value in onResume (isCache true) and network results (false). A null
     * or empty entry leaves the rows and currentEntry as they were. It hides the loading view only
     * for a network result, because after an empty cache value the request is still pending.
     */
    private void handleEntryLoaded(DeezerEntry entry, boolean isCache) {
        if (entry == null || entry.content == null || entry.content.entries == null || entry.content.entries.size() == 0) {
            if (!isCache) dismissLoadingView();
            return;
        }
        // Once currentEntry has rows, later onResume calls return early, so the list is fetched
        // only while it is empty.
        this.currentEntry = entry;
        List<DeezerEntry> entires = this.currentEntry.content.entries;
        this.adapter.setItems(entires);
        dismissLoadingView();
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(headerClickListener);
        moreButton.setOnClickListener(headerClickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                List<DeezerEntry> entries = adapter.getItems();
                if (entries == null || entries.size() == 0) { return; }
                // the list has a header row, so shift by one
                int pos = position - 1;
                // Example: position 1 maps to entries[0]. Position 0 gives -1 and is dropped, as
                // is any position past the last entry.
                if (pos < 0 || pos >= entries.size()) return;

                DeezerEntry target = entries.get(pos);
                // A subclass claims a row by returning true, and that wins over the id matching
                // below.
                if (openSection(target)) return;
                // Matching is a lower-cased substring test and the first matching branch wins. An
                // id matching none does nothing, and target.id must be non-null.
                if (target.id.toLowerCase().contains("library.tracks")) {
                    FragDeezerTracks nextTracks = new FragDeezerTracks();
                    nextTracks.setShowHeader(true);
                    nextTracks.setCurrentEntry(target);
                    // The fallback is a JSON round-trip copy, so changing its title leaves target
                    // alone. Example: a row titled Loved gives fallback title "Deezer My library
                    // Loved".
                    DeezerEntry fallback = JsonUtils.fromJson(JsonUtils.toJson(target), DeezerEntry.class);
                    fallback.title = "Deezer My library " + target.title;
                    nextTracks.setFallbackEntry(fallback);
                    nextTracks.setTitle(target.title);
                    nextTracks.setBaseUrl(ResourceUtils.getText("Empty"));
                    // Only the library.tracks branch sets this; the history and personal rows open
                    // the same page without it.
                    nextTracks.setRemoveOnUnfavorite(true);

                    // Nested in a parent fragment, the page is added to that parent; otherwise it
                    // replaces the activity's R.id.vfrag container.
                    if (getParentFragment() != null) FragmentNavigator.addFragment(getParentFragment(), nextTracks, true);
                    else FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, nextTracks, true);
                } else if (target.id.toLowerCase().contains("library.playlists")) {
                    FragDeezerPlaylists nextPlaylists = new FragDeezerPlaylists();
                    nextPlaylists.setEntry(target);
                    nextPlaylists.setShowHeader(true);
                    nextPlaylists.setFavoriteMode(true);
                    nextPlaylists.setTitle(target.title);
                    nextPlaylists.setEmptyMessage(ResourceUtils.getString(WAApplication.instance, 0, "deezer_No_Favorite_Playlists"));
                    nextPlaylists.setAllowDetailBack(true);

                    if (getParentFragment() != null) FragmentNavigator.addFragment(getParentFragment(), nextPlaylists, true);
                    else FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, nextPlaylists, true);
                } else if (target.id.toLowerCase().contains("library.albums")) {
                    FragDeezerAlbums nextAlbums = new FragDeezerAlbums();
                    nextAlbums.setShowHeader(true);
                    nextAlbums.setTitle(target.title);
                    nextAlbums.setEmptyMessage(ResourceUtils.getString(WAApplication.instance, 0, "deezer_No_Favorite_Albums"));
                    nextAlbums.setEntry(target);

                    if (getParentFragment() != null) FragmentNavigator.addFragment(getParentFragment(), nextAlbums, true);
                    else FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, nextAlbums, true);
                } else if (target.id.toLowerCase().contains("library.artists")) {
                    FragDeezerArtists nextArtists = new FragDeezerArtists();
                    nextArtists.setShowHeader(true);
                    nextArtists.setTitle(target.title);
                    nextArtists.setEmptyMessage(ResourceUtils.getString(WAApplication.instance, 0, "deezer_No_Favorite_Artists"));
                    nextArtists.setEntry(target);
                    if (getParentFragment() != null) FragmentNavigator.addFragment(getParentFragment(), nextArtists, true);
                    else FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, nextArtists, true);
                } else if (target.id.toLowerCase().contains("library.programs")) {
                    // Unlike the tracks, playlists, albums and artists pages, the mixes,
                    // followings and followers pages get no setShowHeader(true).
                    FragDeezerUserMixes nextMixes = new FragDeezerUserMixes();
                    nextMixes.setTitle(target.title);
                    nextMixes.setEmptyMessage(ResourceUtils.getString(WAApplication.instance, 0, "deezer_No_Favorite_Mixes"));
                    nextMixes.setEntry(target);
                    if (getParentFragment() != null) FragmentNavigator.addFragment(getParentFragment(), nextMixes, true);
                    else FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, nextMixes, true);
                } else if (target.id.toLowerCase().contains("library.history")) {
                    FragDeezerTracks nextTracks = new FragDeezerTracks();
                    nextTracks.setShowHeader(true);
                    nextTracks.setCurrentEntry(target);
                    DeezerEntry fallback = JsonUtils.fromJson(JsonUtils.toJson(target), DeezerEntry.class);
                    fallback.title = "Deezer My library " + target.title;
                    nextTracks.setFallbackEntry(fallback);

                    nextTracks.setTitle(target.title);
                    nextTracks.setBaseUrl(ResourceUtils.getText("Empty"));
                    if (getParentFragment() != null) FragmentNavigator.addFragment(getParentFragment(), nextTracks, true);
                    else FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, nextTracks, true);
                } else if (target.id.toLowerCase().contains("library.personal")) {
                    FragDeezerTracks nextTracks = new FragDeezerTracks();
                    nextTracks.setShowHeader(true);
                    nextTracks.setCurrentEntry(target);
                    DeezerEntry fallback = JsonUtils.fromJson(JsonUtils.toJson(target), DeezerEntry.class);
                    fallback.title = "Deezer My library " + target.title;
                    nextTracks.setFallbackEntry(fallback);

                    nextTracks.setTitle(target.title);
                    nextTracks.setBaseUrl(ResourceUtils.getText("Empty"));
                    if (getParentFragment() != null) FragmentNavigator.addFragment(getParentFragment(), nextTracks, true);
                    else FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, nextTracks, true);
                } else if (target.id.toLowerCase().contains("library.followings")) {
                    FragDeezerUserFollowing nextFollowings = new FragDeezerUserFollowing();
                    nextFollowings.setTitle(target.title);
                    nextFollowings.setCurrentEntry(target);
                    if (getParentFragment() != null) FragmentNavigator.addFragment(getParentFragment(), nextFollowings, true);
                    else FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, nextFollowings, true);
                } else if (target.id.toLowerCase().contains("library.followers")) {
                    FragDeezerUserFollower nextFollowers = new FragDeezerUserFollower();
                    nextFollowers.setTitle(target.title);
                    nextFollowers.setCurrentEntry(target);
                    if (getParentFragment() != null) FragmentNavigator.addFragment(getParentFragment(), nextFollowers, true);
                    else FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, nextFollowers, true);
                }
            }
        });
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        // The title comes from getPageTitle, so subclasses can rename the header.
        titleView.setText(getPageTitle());
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // INVISIBLE rather than GONE keeps the button's space in the header layout.
        moreButton.setVisibility(View.INVISIBLE);

        // other view
        this.initPageView(cview);
        // listView must be assigned before initAdapter, which sets the adapter on it.
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        ListView realList = listView.getRefreshableView();
        // Null divider removes the lines between rows.
        realList.setDivider(null);

        // init data
        initAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing to fetch until setEntry has given an entry with a url.
        if (this.currentEntry == null) return;
        // Rows already loaded: skip the request, so returning to this page does not refetch.
        if (this.currentEntry.content != null && this.currentEntry.content.entries != null && this.currentEntry.content.entries.size() != 0) return;

        if (this.loadCallback == null) this.loadCallback = new LibraryEntryCallback();

        showLoadingView();
        // The returned value is applied at once as a cache (isCache true). The request's outcome
        // arrives later through loadCallback, which retries on failure.
        DeezerEntry cache = DeezerApi.getEntry(this.currentEntry.url, this.loadCallback);
        this.handleEntryLoaded(cache, true);
    }

    protected String getPageTitle() {
        // The string is looked up by resource name; subclasses override this method for their own
        // title.
        return ResourceUtils.getString(WAApplication.instance, 0, "deezer_My_Library");
    }

    /**
     * Opens a row of the menu pages built on this one (charts, recommendations, genres) and tells
     * whether it did; the library's own rows are opened below by their ids.
     */
    protected boolean openSection(DeezerEntry target) {
        return false;
    }

    /**
     * Uses the same navigation as the tap branches, for subclasses to open their pages.
     */
    protected void openPage(Fragment page) {
        if (getParentFragment() != null) FragmentNavigator.addFragment(getParentFragment(), page, true);
        else FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, page, true);
    }

    public void setEntry(DeezerEntry curr) {
        if (curr == null) { return; }
        // set same entry ,return don't refresh
        if (this.currentEntry != null && this.currentEntry.url.equals(curr.url)) { return; }

        // Set before onResume, this is what gets fetched.
        this.currentEntry = curr;
    }

    public static class MyLibraryAdapter extends BaseAdapter {
        /**
         * Raw list whose elements getView casts to DeezerEntry. setItems keeps the caller's list,
         * here currentEntry.content.entries.
         */
        private List items;
        private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);

        public List getItems() {
            return items;
        }

        public void setItems(List items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getItem and getView are never asked for a row.
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, not a Deezer id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            // A recycled row keeps its TextView in the tag, so findViewById runs once per inflated
            // row.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.rhapsody_menu_item1, null);
                tv = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(tv);
            } else tv = (TextView) convertView.getTag();

            DeezerEntry entry = (DeezerEntry) this.items.get(position);
            String title = entry.title;
            tv.setText(title);
            // Colour is reapplied on every bind, so a recycled row always shows the current
            // ThemeColors value.
            tv.setTextColor(ThemeColors.titleTextColor);
            return convertView;
        }
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain vheader, vtitle, vback, vmore and vlist, which initView looks
        // up.
        return R.layout.frag_rhapsody_listview;
    }
}
