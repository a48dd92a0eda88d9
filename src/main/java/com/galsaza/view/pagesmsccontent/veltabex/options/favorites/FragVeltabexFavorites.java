/*
 * The starting tab is stored in favoriteType by setFavoriteType or setOpenFromSource and is
 * applied by showType once the entry animation finishes. showType marks the chosen tab, then
 * either fetches the album favorites into the list on this page or swaps a new artists or tracks
 * fragment into the child container. Album results come back through a callback and are posted to
 * the main thread, where they replace the list used by both the adapter and openAlbum.
 * genresFilter is static, so every instance shares it.
 */
package com.galsaza.view.pagesmsccontent.veltabex.options.favorites;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexSourceUtil;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.model.veltabex.search.SearchAlbumsItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase;
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import app.veltabex.VeltabexApi;
import app.veltabex.adapter.AlbumSearchAdapter;

/**
 * The user's Veltabex favorites in three tabs: albums (listed here), artists and tracks (their
 * own pages, shown inside this one). favoriteType picks the tab shown first.
 */
public class FragVeltabexFavorites extends FragVeltabexBase {
    /** The genres the favorite tracks are filtered by, as the genre page (FragMainGenres) left them. */
    public static List genresFilter = new ArrayList();

    /**
     * Defaults to albums. Once showType has run, it holds the tab last shown.
     */
    private String favoriteType = VeltabexSourceUtil.FAVORITE_PAGE_TYPE_ALBUMS;
    /**
     * Bound to the main looper, so callback results reach the views on the main thread wherever
     * the callback runs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Button backButton;
    private TextView albumsTab;
    private TextView artistsTab;
    private TextView tracksTab;
    private ListView albumList;
    /**
     * Holds the artists or tracks child page; it is hidden while the album list is visible.
     */
    private View childContainer;
    private AlbumSearchAdapter albumAdapter;
    /**
     * Replaced, not cleared, on each load, and the adapter is given the new list every time.
     */
    private List albums = new ArrayList();

    /** One of VeltabexSourceUtil.FAVORITE_PAGE_TYPE_*; call before the page is shown. */
    public void setFavoriteType(String type) {
        favoriteType = type;
    }

    /** Opened from the "favorite tracks" entry of the music sources: the page starts on tracks. */
    public void setOpenFromSource(boolean fromSource) {
        // Passing false leaves the current choice unchanged.
        if (fromSource) {
            favoriteType = VeltabexSourceUtil.FAVORITE_PAGE_TYPE_TRACKS;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_veltabex_favorites;
    }

    @Override
    public void initView() {
        backButton = cview.findViewById(R.id.vback);
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("veltabex_Favorites"));
        albumsTab = cview.findViewById(R.id.veltabex_favorites_albums);
        artistsTab = cview.findViewById(R.id.veltabex_favorites_artists);
        tracksTab = cview.findViewById(R.id.veltabex_favorites_tracks);
        albumsTab.setText(ResourceUtils.getString("veltabex_Albums"));
        artistsTab.setText(ResourceUtils.getString("veltabex_Artists"));
        tracksTab.setText(ResourceUtils.getString("veltabex_Tracks"));
        albumList = cview.findViewById(R.id.vlist);
        childContainer = cview.findViewById(R.id.veltabex_favorites_container);
        albumAdapter = new AlbumSearchAdapter(getActivity(), this);
        albumAdapter.setData(albums);
        albumList.setAdapter(albumAdapter);
        initPageView(cview);
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(v -> {
            if (getParentFragment() != null) {
                com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
            } else {
                FragmentNavigator.popTopFragment(getActivity());
            }
        });
        albumsTab.setOnClickListener(v -> showType(VeltabexSourceUtil.FAVORITE_PAGE_TYPE_ALBUMS));
        artistsTab.setOnClickListener(v -> showType(VeltabexSourceUtil.FAVORITE_PAGE_TYPE_ARTISTS));
        tracksTab.setOnClickListener(v -> showType(VeltabexSourceUtil.FAVORITE_PAGE_TYPE_TRACKS));
        albumAdapter.setOnItemClickListener(this::openAlbum);
    }

    @Override
    protected void onAnimationFinished() {
        // The first tab is applied only after the animation, so the first fetch or child
        // transaction waits until the page is in place.
        showType(favoriteType);
    }

    private void showType(String type) {
        favoriteType = type;
        // Any type that is neither artists nor tracks counts as albums, so an unknown value shows
        // the album list.
        boolean showAlbums = !VeltabexSourceUtil.FAVORITE_PAGE_TYPE_ARTISTS.equals(type)
                && !VeltabexSourceUtil.FAVORITE_PAGE_TYPE_TRACKS.equals(type);
        albumsTab.setSelected(showAlbums);
        artistsTab.setSelected(VeltabexSourceUtil.FAVORITE_PAGE_TYPE_ARTISTS.equals(type));
        tracksTab.setSelected(VeltabexSourceUtil.FAVORITE_PAGE_TYPE_TRACKS.equals(type));
        albumList.setVisibility(showAlbums ? View.VISIBLE : View.GONE);
        childContainer.setVisibility(showAlbums ? View.GONE : View.VISIBLE);
        // Each switch to albums fetches again; no result is kept between switches.
        if (showAlbums) {
            loadAlbums();
            return;
        }
        Fragment page = VeltabexSourceUtil.FAVORITE_PAGE_TYPE_ARTISTS.equals(type)
                ? new FragFavoriteArtists() : new FragFavoriteTracks();
        // A new page replaces whatever the container held, even when the same tab is tapped again.
        // commitAllowingStateLoss lets the swap go through after the state has been saved, in
        // which case the swap is not restored.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.veltabex_favorites_container, page)
                .commitAllowingStateLoss();
    }

    private void loadAlbums() {
        showLoadingView();
        VeltabexApi.loadFavorites("albums", 500, new VeltabexApi.ApiCallback() {
            @Override
            public void onSuccess(List list) {
                handler.post(() -> showAlbums(list));
            }

            @Override
            public void onError(Throwable e, int code) {
                // On failure showAlbums receives null, which empties the list rather than keeping
                // the old results.
                handler.post(() -> showAlbums(null));
            }
        });
    }

    private void showAlbums(List list) {
        // Ends the loading view that loadAlbums started, on both success and failure.
        dismissLoadingView();
        albums = list == null ? new ArrayList() : list;
        albumAdapter.setData(albums);
        albumAdapter.notifyDataSetChanged();
    }

    private void openAlbum(int position) {
        // Each favorite is cast to SearchAlbumsItem, converted with coverReleaseItem and given
        // itemType 2, as the similar-albums grid does.
        SearchAlbumsItem album = (SearchAlbumsItem) albums.get(position);
        VeltabexNewReleasesItem release = album.coverReleaseItem(album);
        release.itemType = 2;
        FragVeltabexDetail detail = new FragVeltabexDetail();
        detail.setCurrentItem(release);
        // Opens through this fragment directly, without the parent check the back button uses.
        com.zentalia.baseui.FragmentNavigator.replaceFragment(this, detail, true);
    }
}
