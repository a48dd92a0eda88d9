/*
 * Shows the user's purchased albums in a list. When the opening animation finishes,
 * VeltabexApi.getPurchases asks for the first 500 purchases, and each callback posts to the
 * main-looper handler so that only showAlbums touches views. showAlbums keeps the albums whose
 * genre_name matches a checked GenresItem in the shared static genresFilter, stores them in albums
 * and gives that same list to the adapter. The adapter's item taps call openAlbum with a position
 * into albums. Where the back button leads depends on setOpenFromSource, which has to be set
 * before the tap.
 */
package com.galsaza.view.pagesmsccontent.veltabex.options.purchases;

import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.model.veltabex.playlist.GenresItem;
import com.galsaza.model.veltabex.purchases.VeltabexPurchasesAlbumItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase;
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import app.veltabex.VeltabexApi;
import app.veltabex.adapter.PurchasesAlbumAdapter;

/**
 * The albums the user bought on Veltabex, narrowed to the checked genres of genresFilter (none
 * checked shows all). A tap opens the album.
 */
public class FragVeltabexPurchases extends FragVeltabexBase {
    /** The genres the purchases are filtered by, as the genre page (FragMainGenres) left them. */
    public static List genresFilter = new ArrayList();

    /**
     * Bound to the main looper, so the VeltabexApi callbacks can post their results here and the
     * list is only updated on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * False by default, so back uses the parent fragment or the activity navigator unless
     * setOpenFromSource(true) was called.
     */
    private boolean openFromSource = false;
    private Button backButton;
    private PurchasesAlbumAdapter adapter;
    /**
     * The list on screen. showAlbums replaces it and openAlbum indexes it, so it has to stay the
     * same list the adapter was last given.
     */
    private List albums = new ArrayList();

    /** Opened from the music sources' own list: back returns to that list. */
    public void setOpenFromSource(boolean fromSource) {
        openFromSource = fromSource;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_veltabex_purchases;
    }

    @Override
    public void initView() {
        backButton = cview.findViewById(R.id.vback);
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("veltabex_Purchases"));
        ListView list = cview.findViewById(R.id.vlist);
        adapter = new PurchasesAlbumAdapter(getActivity(), this);
        // The adapter starts on the empty list, so the page is blank until the request answers.
        adapter.setItems(albums);
        list.setAdapter(adapter);
        initPageView(cview);
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    public void bindSlots() {
        // Checked in order: source list first, then the parent fragment's back stack, then the
        // activity's top fragment.
        backButton.setOnClickListener(v -> {
            if (openFromSource) {
                getParentFragmentManager().popBackStack();
            } else if (getParentFragment() != null) {
                com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
            } else {
                FragmentNavigator.popTopFragment(getActivity());
            }
        });
        adapter.setItemListener(this::openAlbum);
    }

    @Override
    protected void onAnimationFinished() {
        showLoadingView();
        // Offset 0 and count 500 in a single request: purchases past the first 500 are never asked
        // for.
        VeltabexApi.getPurchases(0, 500, new VeltabexApi.ApiCallback() {
            @Override
            public void onSuccess(List list) {
                handler.post(() -> showAlbums(list));
            }

            @Override
            public void onError(Throwable e, int code) {
                // An error is shown like an empty answer. The loading view goes away and the list
                // is cleared.
                handler.post(() -> showAlbums(null));
            }
        });
    }

    private void showAlbums(List list) {
        dismissLoadingView();
        // Null becomes an empty list, so filter never iterates null.
        albums = filter(list == null ? new ArrayList() : list);
        adapter.setItems(albums);
        adapter.notifyDataSetChanged();
    }

    /**
     * Collects the names of the checked genres and keeps the albums whose genre_name is among
     * them, matched exactly with String equality. For example, with Rock checked and Jazz
     * unchecked, only Rock albums remain. Entries that are not GenresItem are skipped. With
     * nothing checked, the input list itself is returned unfiltered.
     */
    private static List filter(List list) {
        List<String> genres = new ArrayList<>();
        for (Object genre : genresFilter) {
            if (genre instanceof GenresItem && ((GenresItem) genre).bChecked) {
                genres.add(((GenresItem) genre).name);
            }
        }
        if (genres.isEmpty()) {
            return list;
        }
        List filtered = new ArrayList();
        for (Object album : list) {
            if (genres.contains(((VeltabexPurchasesAlbumItem) album).genre_name)) {
                filtered.add(album);
            }
        }
        return filtered;
    }

    private void openAlbum(int position) {
        VeltabexPurchasesAlbumItem album = (VeltabexPurchasesAlbumItem) albums.get(position);
        // The converted release is marked itemType 2 before the detail page gets it.
        VeltabexNewReleasesItem release = album.coverReleaseItem(album);
        release.itemType = 2;
        FragVeltabexDetail detail = new FragVeltabexDetail();
        detail.setCurrentItem(release);
        com.zentalia.baseui.FragmentNavigator.replaceFragment(this, detail, true);
    }
}
