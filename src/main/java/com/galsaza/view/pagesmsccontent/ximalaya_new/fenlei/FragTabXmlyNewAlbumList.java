/*
 * Shows the albums for one category tag. setCategoryTag stores the category id and tag name.
 * initView titles the page with the tag and calls loadAlbums, which asks
 * XimalayaApi.listAlbumsByTag for one page of PAGE_SIZE and applies the answer through the uihd
 * handler. A tapped row is passed to playAlbum from FragTabXmlyNewBase, and the more button pushes
 * the search page.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei;

import android.view.View;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import java.util.List;

import app.renvalio.XimalayaApi;
import app.renvalio.XmlyAlbumCallback;
import app.resources3.ResourceUtils;
import app.ximalaya.HotAlbumListAdapter;

/**
 * The albums of one tag of a Ximalaya category, hottest first (calc_dimension 1). A tapped album
 * plays (see FragTabXmlyNewBase.playAlbum).
 */
public class FragTabXmlyNewAlbumList extends FragTabXmlyNewBase {

    /**
     * Only one page of this size is requested, so the list holds at most 50 albums; there is no
     * paging.
     */
    private static final int PAGE_SIZE = 50;

    private int categoryId;
    /**
     * Empty by default, so without setCategoryTag the title is blank and the request carries an
     * empty tag.
     */
    private String tagName = "";
    private TextView emptyLabel;
    private HotAlbumListAdapter adapter;

    /** Must be called before the view is created. */
    public void setCategoryTag(int categoryId, String tagName) {
        this.categoryId = categoryId;
        this.tagName = tagName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_fenlei_detail;
    }

    @Override
    public void initView() {
        ((TextView) cview.findViewById(R.id.vtitle)).setText(tagName);
        cview.findViewById(R.id.vmore).setVisibility(View.VISIBLE);
        emptyLabel = cview.findViewById(R.id.id_emptylable);
        emptyLabel.setText(ResourceUtils.getString("ximalaya_No_Results"));
        emptyLabel.setVisibility(View.GONE);
        initPageView(cview);
        initPTRBox(cview);
        adapter = new HotAlbumListAdapter(getActivity());
        // The position indexes the list the adapter reports, and each row there is cast to
        // XmlyNewAlbumListHotItem for playAlbum.
        adapter.setItemClickListener((position, items) -> playAlbum((XmlyNewAlbumListHotItem) items.get(position)));
        if (vptrList != null) {
            vptrList.setAdapter(adapter);
        }
        loadAlbums();
    }

    @Override
    public void bindSlots() {
        cview.findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
        cview.findViewById(R.id.vmore).setOnClickListener(v ->
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, new FragTabXmlyNewSearchMain(), true));
    }

    private void loadAlbums() {
        showLoadingView();
        // Called from initView, so the request runs each time the view is created, using whatever
        // setCategoryTag stored beforehand.
        XimalayaApi.listAlbumsByTag(categoryId, tagName, 1, 1, PAGE_SIZE, new XmlyAlbumCallback() {
            @Override
            public void onSuccess(XmlyNewAlbumListItem album, final List tracks) {
                uihd.post(() -> {
                    dismissLoadingView();
                    // The second callback argument is the row list the adapter shows; null or
                    // empty shows the empty label.
                    emptyLabel.setVisibility(tracks == null || tracks.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.setItems(tracks);
                    adapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onFailure(Throwable error) {
                uihd.post(() -> {
                    dismissLoadingView();
                    // A failure shows the label but leaves any rows already in the adapter.
                    emptyLabel.setVisibility(View.VISIBLE);
                });
            }
        });
    }
}
