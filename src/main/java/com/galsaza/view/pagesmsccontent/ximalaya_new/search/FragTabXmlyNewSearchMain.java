/*
 * Searches albums by keyword. When the keyboard's search action is pressed, the text is trimmed
 * and passed to search, which ignores an empty keyword. Otherwise it asks XimalayaApi.searchAlbums
 * for one page of PAGE_SIZE and applies the answer through uihd. Each answer replaces the
 * adapter's rows, and a failure clears them and shows the empty label. A tapped row plays its
 * album through playAlbum.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.search;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;

import java.util.ArrayList;
import java.util.List;

import app.renvalio.XimalayaApi;
import app.renvalio.XmlyAlbumCallback;
import app.resources3.ResourceUtils;
import app.ximalaya.SearchResultAdapter2;

/**
 * Ximalaya album search: the albums matching the typed keyword in any category (0). A tapped album
 * plays (see FragTabXmlyNewBase.playAlbum).
 */
public class FragTabXmlyNewSearchMain extends FragTabXmlyNewBase {

    /**
     * Results are a single page of at most 50; there is no paging for more.
     */
    private static final int PAGE_SIZE = 50;

    private EditText searchEdit;
    private TextView emptyLabel;
    private SearchResultAdapter2 adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_search;
    }

    @Override
    public void initView() {
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("ximalaya_Search"));
        searchEdit = cview.findViewById(R.id.vsearch);
        emptyLabel = cview.findViewById(R.id.id_emptylable);
        emptyLabel.setText(ResourceUtils.getString("ximalaya_No_Results"));
        emptyLabel.setVisibility(View.GONE);
        adapter = new SearchResultAdapter2(getActivity());
        adapter.setViewType(0);
        // The position indexes the adapter's current rows, cast to XmlyNewAlbumListHotItem for
        // playAlbum.
        adapter.setRowClickListener((position, items) -> playAlbum((XmlyNewAlbumListHotItem) items.get(position)));
        ((ListView) cview.findViewById(R.id.vlist)).setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        cview.findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
        searchEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Only the search action is handled and consumed. Other editor actions return false
            // and keep their normal behaviour.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Trimming turns "  rock " into "rock", and an all-space entry into "", which
                // search ignores.
                search(v.getText().toString().trim());
                return true;
            }
            return false;
        });
    }

    private void search(String keyword) {
        // Nothing is requested, and the previous results stay on screen.
        if (keyword.isEmpty()) {
            return;
        }
        showLoadingView();
        // Every search sends a new request, and its answer replaces whatever the list showed.
        XimalayaApi.searchAlbums(keyword, 0, 1, PAGE_SIZE, new XmlyAlbumCallback() {
            @Override
            public void onSuccess(XmlyNewAlbumListItem album, final List albums) {
                uihd.post(() -> {
                    dismissLoadingView();
                    emptyLabel.setVisibility(albums == null || albums.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.setItems(albums);
                    adapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onFailure(Throwable error) {
                uihd.post(() -> {
                    dismissLoadingView();
                    emptyLabel.setVisibility(View.VISIBLE);
                    // Unlike the category pages, a failure also empties the list, so old results
                    // don't sit under the empty label.
                    adapter.setItems(new ArrayList<>());
                    adapter.notifyDataSetChanged();
                });
            }
        });
    }
}
