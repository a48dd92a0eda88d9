/*
 * Shows a short preview of a Deezer entry's tracks and links to the full track page. onResume asks
 * DeezerApi for the entry's url with a TrackEntryCallback and passes any cached entry returned at
 * once to updateEntries. The callback later passes the loaded entry to updateEntries the same way,
 * retrying up to three times before checking the Deezer login. updateEntries hides the section
 * when there are no child entries, otherwise it fills a StreamTrackAdapter capped at 10 rows. A
 * row tap either picks alarm music or starts playback of the whole entry at that position, the
 * more button opens an option dialog, and the action button opens FragDeezerTracks. setEntry and
 * setTitles must be called before the view is built, since initView reads the titles and onResume
 * does nothing while entry is null.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentalia.baseui.FragmentNavigator;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import hf.AdapterListeners;
import hf.StreamTrackAdapter;
import app.alarm2.AlarmMusicHelper;
import analytics.Analytics;
import config.ThemeColors;
import account.AccountManager;
import account.DeezerApi;
import logging.Logger2;
import app.playlist3.PlayMusicListFactory;
import app.resources3.ResourceUtils;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class DeezerTracksFrag extends FragDeezerBase {
    private String title = "";
    private String subtitle = "";

    private DeezerEntry entry = null;
    /**
     * Passed on as the source entry of the full track page and used to build the analytics record;
     * may stay null.
     */
    private DeezerEntry relatedEntry = null; // nullable
    private LinearLayout genreLayout = null;
    private Button actionButton = null;
    private ExpendListView trackList = null;
    private StreamTrackAdapter adapter = null;
    TextView emptyView;
    private TextView titleView = null;

    /**
     * Only the action button is given this listener, in bindSlots.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == actionButton) {
                openTracksFragment();
            }
        }
    };

    public DeezerTracksFrag() {
    }

    public void setRelatedEntry(DeezerEntry entry) {
        this.relatedEntry = entry;
    }

    public void setTitles(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public void setEntry(DeezerEntry entry) {
        this.entry = entry;
    }

    /**
     * Replaces the page inside the root fragment's stack when there is one, otherwise in the
     * activity's R.id.vfrag container, adding to the back stack in both cases.
     */
    private void openTracksFragment() {
        FragDeezerTracks frag = new FragDeezerTracks();
        frag.setShowHeader(true);
        frag.setTitle(title.toUpperCase());
        frag.setCurrentEntry(entry);
        frag.setSourceEntry(relatedEntry);

        Fragment root = FragmentNavigator.findRootFragment(this);
        if (root != null) {
            FragmentNavigator.replaceFragment(root, frag, true);
        } else {
            FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
        }
    }

    /**
     * retryCount counts failures in a row and is reset by any non-null result; a new callback is
     * made on each onResume that needs data.
     */
    private class TrackEntryCallback implements DeezerApi.ResultCallback {
        private int retryCount = 0;

        /**
         * A null result is ignored, so the section keeps whatever it showed.
         */
        public void onEntryLoaded(DeezerEntry entry) {
            if (entry == null) {
                return;
            }
            retryCount = 0;
            updateEntries(entry, false);
        }

        @Override
        public void onFailure(Throwable error) {
            // Failures 1 to 3 re-request the fragment's current entry url; the fourth gives 4 > 3,
            // logs and checks the login instead.
            if (++retryCount <= 3) {
                DeezerApi.requestEntry(DeezerTracksFrag.this.entry.url, this);
            } else {
                Logger2.e("MUZO-UI", "DeezerTracksFrag中获取trackEntry失败超过3次");
                checkDeezerLogin(null);
            }
        }

        @Override
        public void onSuccess(Object entry) {
            onEntryLoaded((DeezerEntry) entry);
        }
    }

    /**
     * With no child entries the section is hidden and this.entry is left as it was; otherwise
     * this.entry becomes the loaded entry, so later clicks and retries use its url and title.
     */
    private void updateEntries(DeezerEntry entry, boolean isEmpty) {
        if (entry == null || entry.content == null || entry.content.entries == null || entry.content.entries.size() == 0) {
            genreLayout.setVisibility(View.GONE);
            return;
        }

        genreLayout.setVisibility(View.VISIBLE);
        this.entry = entry;
        adapter.setEntries(entry.content.entries);
    }

    @Override
    public void bindSlots() {
        actionButton.setOnClickListener(clickListener);
        adapter.setOnItemClickListener(new AdapterListeners.ItemClickListener() {
            @Override
            public void onItemClick(int position, List entries) {
                // Null rows and rows without streams are ignored; the latter show a "not
                // available" tip because they cannot be played.
                if (entries.get(position) == null) {
                    return;
                }
                DeezerEntry entry = (DeezerEntry) entries.get(position);
                if (entry.streams == null) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getLocalizedString(WAApplication.instance, 0,"deezer_This_track_is_not_available_"));
                    return;
                }
                // The source describes the whole entry (its title and url), not the tapped track;
                // the tapped track is chosen only by position.
                SourceItemBase sourceItemBase = new SourceItemBase();
                sourceItemBase.Name = DeezerTracksFrag.this.entry.title;
                sourceItemBase.Source = "Deezer";
                sourceItemBase.SearchUrl = DeezerTracksFrag.this.entry.url;
                // Ten blank AlbumInfo objects, the same count as the adapter's row limit set in
                // initView.
                List<AlbumInfo> fakeAlbumInfos = new ArrayList<>(10);
                for (int i = 0; i < 10; i++) {
                    fakeAlbumInfos.add(new AlbumInfo());
                }
                // userID is set only when an account user is present.
                if (AccountManager.getInstance().getUserInfo() != null) {
                    sourceItemBase.userID = AccountManager.getInstance().getUserInfo().user_name;
                }
                // LastPlayIndex is 1-based: tapping row 0 stores "1".
                if (bAlarmMode) {
                    sourceItemBase.LastPlayIndex = Integer.toString(position + 1);
                    AlarmMusicHelper.pickAlarmMusic((AlarmMusicSelectActivity) getActivity(), sourceItemBase, Arrays.asList(new AlbumInfo()));
                } else {
                    // 音乐播放行为
                    Analytics.getInstance().record("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createDeezerList(relatedEntry, 0, position));
                    PlaybackQueueHelper.playSourceList(sourceItemBase, fakeAlbumInfos, position);
                    showLoadingOverlay(true);
                }
            }
        });
        // Builds the option dialog for the one tapped track. Options 6 and 7 are shown, and the
        // entry's actions and favorite status adjust the rest. Without streams, option 5 is shown
        // but disabled, otherwise the song list options are refreshed.
        adapter.setOnMoreClickListener(new AdapterListeners.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int index, List elist) {
                if (elist != null && elist.get(index) != null) {
                    DeezerEntry entry = (DeezerEntry) elist.get(index);
                    setAlbumInfos(Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(entry)}), 0);
                    setWiiMFavorite(true);
                    setOptionVisible(true, 6, 7);
                    updateOptionVisibility(entry.actions);

                    requestFavoriteStatus(elist, index);

                    if (entry.streams == null) {
                        setOptionVisible(true, 5);
                        setOptionEnabled(5, false);
                    } else {
                        refreshSonglistOptions();
                    }
                    showDlg(cview);
                }
            }
        });
    }

    @Override
    public void initUtils() {
        if (emptyView != null) {
            emptyView.setTextColor(ThemeColors.titleTextColor);
        }

        if (titleView != null) {
            titleView.setTextColor(ThemeColors.titleTextColor);
        }

        if (actionButton != null) {
            actionButton.setTextColor(ThemeColors.titleTextColor);
        }
    }

    /**
     * The genre section starts hidden until updateEntries finds entries.
     */
    @Override
    public void initView() {
        titleView = (TextView) cview.findViewById(R.id.txt_tracks);
        titleView.setText(title);

        initPageView(cview);

        genreLayout = (LinearLayout) cview.findViewById(R.id.layout_genre_tracks);
        genreLayout.setVisibility(View.GONE);

        actionButton = (Button) cview.findViewById(R.id.btn_tracks);
        actionButton.setText(subtitle + " >");

        emptyView = (TextView) cview.findViewById(R.id.empty_tracks);
        if (emptyView != null) {
            emptyView.setText(ResourceUtils.getString("deezer_No_tracks_are_currently_available_"));
        }

        trackList = (ExpendListView) cview.findViewById(R.id.vlist_tracks);
        trackList.setDivider(null);
        adapter = new StreamTrackAdapter(this);
        // Caps the list at 10 rows.
        adapter.setLimit(10);
        trackList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (entry == null) {
            return;
        }
        // Data is requested only while the adapter is empty, so returning to a filled page does
        // not fetch again.
        if (adapter.getEntries() == null || adapter.getEntries().size() == 0) {
            genreLayout.setVisibility(View.GONE);

            // The returned cached entry may be null; updateEntries then keeps the section hidden
            // until the callback delivers.
            DeezerEntry cachedEntry = DeezerApi.requestEntry(this.entry.url, new TrackEntryCallback());
            updateEntries(cachedEntry, true);
        } else {
            genreLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.deezer_part_tracks;
    }

    @Override
    public void update(Observable obj, Object arg) {
        super.update(obj, arg);
        if (arg instanceof MessageMenuObject) {
            final MessageMenuObject msg = (MessageMenuObject) arg;
            // When a fragment-hide message arrives, the adapter is redrawn on the handler's thread
            // rather than the notifying one.
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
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

}
