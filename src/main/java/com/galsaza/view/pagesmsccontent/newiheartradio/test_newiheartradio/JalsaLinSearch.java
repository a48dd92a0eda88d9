/*
 * Runs one keyword against four requests and merges the answers into a single list. search stores
 * the trimmed keyword, clears the four group slots, and sends fetchStations, fetchAlbums,
 * fetchTracks and fetchPodcasts, each with a callback bound to slot index 0 to 3. Each callback
 * drops answers for any keyword other than the current one. showGroups then rebuilds results by
 * joining the non-null slots in index order, so row order follows slot order, not arrival order.
 * The adapter and the row click both read results, and open either pushes a podcast detail page or
 * queues radio playback.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction;
import com.galsaza.model.AlbumInfo;
import com.galsaza.service.PlaybackQueueHelper;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.playitem.PodcastInfo;
import app.playitem.SearchArtistItem;
import app.playitem.SearchPodcastItem;
import app.playitem.SearchSongItem;
import app.playitem.SearchStationItem;
import config.ThemeColors;

/**
 * Search of the radio service: one keyword asks for stations, artists, songs and podcasts at once,
 * and the answers are listed in that order as they arrive. A tap plays a station, an artist's or a
 * song's radio, or opens a podcast.
 */
public class JalsaLinSearch extends JalsaLinBase {
    /**
     * Each request asks for this many items, starting at offset 0.
     */
    private static final int LIMIT = 20;
    private EditText keywordEdit;
    /**
     * Starts empty. Callbacks compare their key against it, so an answer from an earlier search is
     * discarded.
     */
    private String keyword = "";
    /**
     * One slot per request kind, indexed as in search. A slot stays null until its answer arrives,
     * and it also stays null if that request fails.
     */
    private final List[] groups = new List[4];
    /**
     * Rebuilt in full by showGroups. A list position maps straight to an entry here.
     */
    private final List results = new ArrayList();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The more and duration views are hidden once, when the row is inflated, because no
            // search row uses them.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_niheartradio_search_main, null);
                convertView.findViewById(R.id.vmore).setVisibility(View.GONE);
                convertView.findViewById(R.id.vsong_duration).setVisibility(View.GONE);
            }
            LPPlayItem item = toPlayItem(results.get(position));
            TextView name = convertView.findViewById(R.id.vsong_name);
            name.setText(item.getTrackName());
            // Only the currently playing track is highlighted, and the colour is only refreshed
            // when the adapter is notified.
            name.setTextColor(isCurrentlyPlaying(item.getTrackId()) ? ThemeColors.selectedTextColor : ThemeColors.primaryTextColor);
            TextView subtitle = convertView.findViewById(R.id.vsong_singername);
            subtitle.setText(item.getTrackArtist());
            subtitle.setTextColor(ThemeColors.subtextColor);
            loadImage((ImageView) convertView.findViewById(R.id.vsong_img), item.getTrackImage());
            return convertView;
        }
    };

    /**
     * Any object that is not a station, artist or song is cast to SearchPodcastItem, so results
     * must hold only these four types.
     */
    private static LPPlayItem toPlayItem(Object item) {
        if (item instanceof SearchStationItem) return ((SearchStationItem) item).toPlayItem();
        if (item instanceof SearchArtistItem) return ((SearchArtistItem) item).toPlayItem();
        if (item instanceof SearchSongItem) return ((SearchSongItem) item).toPlayItem();
        return ((SearchPodcastItem) item).toPlayItem();
    }

    /**
     * The captured index picks the slot this answer fills.
     */
    private JalsaLinRequestAction.ResultCallback<String> groupCallback(int index) {
        return new JalsaLinRequestAction.ResultCallback<String>() {
            @Override
            public void onSuccess(String key, List items, boolean flag) {
                // Example: the user searches "rock" and then "jazz". A late "rock" answer has key
                // "rock", so it is dropped and the "jazz" list stays intact.
                if (!keyword.equals(key)) return;
                groups[index] = items;
                showGroups();
            }

            @Override
            public void onError(String key, Throwable e) {
                // A failed request leaves its slot null but still calls showGroups, which
                // dismisses the loading view and redraws.
                if (keyword.equals(key)) showGroups();
            }
        };
    }

    private void showGroups() {
        // The loading view is dismissed on the first answer, not after all four have arrived.
        dismissLoadingView();
        results.clear();
        for (List group : groups) {
            if (group != null) results.addAll(group);
        }
        adapter.notifyDataSetChanged();
    }

    private void search() {
        keyword = keywordEdit.getText().toString().trim();
        // Emptying the slots and redrawing clears the old rows at once, before any new answer
        // comes in.
        Arrays.fill(groups, null);
        showGroups();
        // A blank keyword sends nothing. Because keyword is now "", pending answers for the old
        // keyword are dropped too.
        if (keyword.isEmpty()) return;
        showLoadingView();
        // The order of these calls does not set the display order; the slot index does.
        JalsaLinRequestAction.fetchStations(null, keyword, 0, LIMIT, false, groupCallback(0));
        JalsaLinRequestAction.fetchAlbums(null, keyword, 0, LIMIT, false, groupCallback(1));
        JalsaLinRequestAction.fetchTracks(null, keyword, 0, LIMIT, false, groupCallback(2));
        JalsaLinRequestAction.fetchPodcasts(null, keyword, 0, LIMIT, false, groupCallback(3));
    }

    private void open(Object item) {
        // A podcast opens its detail page from its id, title and image, with no playback and no
        // restriction check.
        if (item instanceof SearchPodcastItem) {
            SearchPodcastItem podcast = (SearchPodcastItem) item;
            PodcastInfo info = new PodcastInfo();
            info.id = podcast.podcastId;
            info.title = podcast.title;
            info.imageUrl = podcast.imageUrl;
            JalsaLinPodcastDetail detail = new JalsaLinPodcastDetail();
            detail.setPodcastInfo(info);
            FragmentNavigator.replaceFragment(this, detail, true);
            return;
        }
        // Only stations bypass the custom-radio restriction; artist and song radios are blocked by
        // it.
        if (!(item instanceof SearchStationItem) && isCustomRadioRestricted()) {
            showCustomRadioRestrictedTip();
            return;
        }
        LPPlayItem playItem = toPlayItem(item);
        // The item that is already playing only reopens the player.
        if (isCurrentlyPlaying(playItem.getTrackId())) {
            openPlayView(false);
            return;
        }
        // Queued the same way as JalsaLinForYou.play: one radio source keyed by the track URL,
        // with a placeholder AlbumInfo at index 0.
        SourceItemBase source = new SourceItemBase();
        source.Name = playItem.getTrackName();
        source.Source = "jalsaLin";
        source.SearchUrl = playItem.getTrackUrl();
        source.isRadio = true;
        source.Quality = "0";
        source.hasMedia = false;
        PlaybackQueueHelper.playSourceList(source, Arrays.asList(new AlbumInfo()), 0);
        openPlayView(true);
    }

    @Override
    public boolean hasMoreDialog() {
        return false;
    }

    @Override
    public void initView() {
        keywordEdit = cview.findViewById(R.id.vsearch);
        ListView list = cview.findViewById(R.id.vlist);
        list.setAdapter(adapter);
        // Positions match the adapter's, since both read results.
        list.setOnItemClickListener((parent, view, position, id) -> open(results.get(position)));
    }

    @Override
    public void bindSlots() {
        cview.findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.popFragmentBackStack(this));
        keywordEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action runs a search. Other actions return false, so
            // their default handling continues.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once; later calls return it as it is, with no search run.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_search, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }
}
