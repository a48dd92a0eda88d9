/*
 * Shows a grid of artists, either the featured set when no tag is given or those of the tag's
 * first genre. Tapping one opens the artist detail page. initView attaches an empty adapter.
 * onActivityCreated then either reuses an artist list already held or starts a request whose
 * callback stores the result and fills the adapter. While the fragment is started it is registered
 * on the default EventBus, so a TabletConfig event recomputes the column count and rebinds the
 * cells.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.rhapsody.ListCallback;
import app.rhapsody.RhapsodyService;
import app.rhapsody.adapters.ArtistListAdapter;
import app.statusbar.StatusBarUtils;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.widget.tablet.TabletConfig;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.AudioPro.R;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.Tag;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragRhapsodyArtists extends FragRhapsodyBase {
    /**
     * A null tag selects featured artists. A non-null tag loads artists of its first genre.
     */
    private Tag tag = null;
    /**
     * Filled by either callback with the returned list. A later onActivityCreated reuses it
     * instead of fetching again.
     */
    private List<Artist> artists;
    private ArtistListAdapter artistAdapter;
    /**
     * Each callback is created on first need and then kept, so repeated loads reuse the same
     * object.
     */
    ArtistsCallback artistsCallback = null;
    GenreArtistsCallback genreArtistsCallback = null;

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    @Override
    public void bindSlots() {
        super.bindSlots();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragRhapsodyArtistDetail detailFrag = new FragRhapsodyArtistDetail();
                // The position indexes artists directly. That list is the one last given to the
                // adapter, by either a callback or onActivityCreated.
                detailFrag.setArtist(artists.get(position));

                Fragment parent1 = FragmentNavigator.findRootFragment(FragRhapsodyArtists.this);
                if (parent1 != null) {
                    FragmentNavigator.replaceFragment(parent1, detailFrag, true);
                } else {
                    FragRhapsodyBase.replaceFrag(getActivity(), R.id.vfrag, detailFrag, true);
                }
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();

        StatusBarUtils.setStatusBarPadding(cview, false);
    }

    @Override
    public void initView() {
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        gridView.getRefreshableView().setNumColumns(2);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        gridView.getRefreshableView().setVerticalSpacing(0);

        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
        // The count from TabletUtils replaces the two columns set above. onSubscribeEvent repeats
        // this when the tablet configuration changes.
        gridView.getRefreshableView().setNumColumns(TabletUtils.getColumnCount());

        initPageView(cview);

        // The adapter is attached empty and receives its artists later, in onActivityCreated or in
        // a callback.
        artistAdapter = new ArtistListAdapter(this);
        gridView.setAdapter(artistAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // There are three cases: no tag loads featured artists, a tag with genres loads by genre,
        // and a tag whose genres are null or empty loads nothing and shows no loading view.
        if (tag == null) {
            if (artists != null && artists.size() != 0) {
                artistAdapter.setArtists(artists);
            } else {
                // The loading view is shown with 5000L, and both outcomes of the request dismiss
                // it.
                showLoadingView(5000L);
                if (artistsCallback == null) {
                    artistsCallback = new ArtistsCallback();
                }
                RhapsodyService.getFeaturedArtists(100, 0, artistsCallback);
            }
        } else {
            if (tag.genres != null && tag.genres.size() > 0) {
                if (artists != null && artists.size() != 0) {
                    artistAdapter.setArtists(artists);
                } else {
                    showLoadingView(5000L);
                    if (genreArtistsCallback == null) {
                        genreArtistsCallback = new GenreArtistsCallback();
                    }
                    // Only the id of the first genre is sent, together with 100, whatever the
                    // number of genres.
                    RhapsodyService.getArtistsByGenre(tag.genres.get(0).id, 100, genreArtistsCallback);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and initialised once per instance and returned as is on later
        // calls.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    /**
     * Either outcome dismisses the loading view. Success replaces artists with the raw returned
     * list and pushes it to the adapter. Failure leaves artists and the grid as they were. The
     * returned elements must be Artist objects, since taps read them as such.
     */
    class ArtistsCallback implements ListCallback {
        private int failureCount = 0;

        public void onFailure(Throwable t) {
            dismissLoadingView();
            ++failureCount;
        }

        public void onSuccess(List l) {
            dismissLoadingView();
            failureCount = 0;
            artists = l;
            artistAdapter.setArtists(artists);
        }
    }

    /**
     * Same handling as ArtistsCallback, for the genre request.
     */
    class GenreArtistsCallback implements ListCallback {
        private int failureCount = 0;

        public void onFailure(Throwable t) {
            dismissLoadingView();
            ++failureCount;
        }

        public void onSuccess(List l) {
            dismissLoadingView();
            failureCount = 0;
            artists = l;
            artistAdapter.setArtists(artists);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps each register matched by one
        // unregister. EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * MAIN thread mode delivers the event on the UI thread, so the grid can be changed here.
     * notifyDataSetChanged rebinds the cells to the new column width.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(TabletConfig obj) {
        gridView.getRefreshableView().setNumColumns(TabletUtils.getColumnCount());
        artistAdapter.notifyDataSetChanged();
    }
}
