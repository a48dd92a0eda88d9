/*
 * Callers pass the albums with setItems or setSimilarAlbums and the title with setReleaseAndTitle
 * or setSourceAlbum before the view is built, because initView reads both only once. The same
 * items list backs the grid adapter and the tap handler. The tap handler maps a position back to
 * its item, turns it into a release and opens FragVeltabexDetail. Navigation goes through the
 * parent fragment when there is one, otherwise through the activity.
 */
package com.galsaza.view.pagesmsccontent.veltabex.albums;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase;
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail;
import com.pulltorefresh.library.view.PTRGridView;

import java.util.List;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import app.veltabex.adapter.NewReleasesAdapter;
import config.AppConfig;

/**
 * Grid of the albums similar to one release, as the release page handed them over (setItems). A
 * tap opens the album's detail page.
 */
public class FragSimilarAlbumsDetail extends FragVeltabexBase {
    private TextView titleView = null;
    private Button backButton = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;
    private NewReleasesAdapter adapter = null;
    /**
     * The list passed in is shown and indexed directly. It may be null, in which case the empty
     * layout is shown.
     */
    private List items = null;
    private String pageTitle = "";

    @Override
    protected int getLayoutId() {
        return R.layout.frag_similar_artist_detail;
    }

    @Override
    public void initView() {
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        // A null title is shown as blank text.
        titleView.setText(pageTitle == null ? "" : pageTitle);
        initPageView(cview);
        // The more button has no use on this page; INVISIBLE keeps its space in the title bar.
        cview.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);

        adapter = new NewReleasesAdapter(getActivity(), this);
        adapter.setItems(items);
        gridView.setAdapter(adapter);
        // A null list and an empty list both show the no-results layout; the grid's own visibility
        // is not changed.
        boolean empty = items == null || items.isEmpty();
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        emptyTextView.setText(ResourceUtils.getString("veltabex_No_Results"));
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(v -> {
            // When AppConfig enables the music source dialog, it is dismissed before the page is
            // left.
            if (AppConfig.musicSourceDialogEnabled) {
                dismissMusicSourceSpecialDialog();
            }
            if (getParentFragment() != null) {
                com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
            } else {
                FragmentNavigator.popTopFragment(getActivity());
            }
        });
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            VeltabexBaseItem item = (VeltabexBaseItem) items.get(position);
            // Items that are already releases are used as they are; any other VeltabexBaseItem is
            // converted with coverReleaseItem.
            VeltabexNewReleasesItem album = item instanceof VeltabexNewReleasesItem
                    ? (VeltabexNewReleasesItem) item : item.coverReleaseItem(item);
            // Every album opened from this grid gets itemType 2 before it is handed to the detail
            // page.
            album.itemType = 2;
            FragVeltabexDetail detail = new FragVeltabexDetail();
            detail.setCurrentItem(album);
            if (getParentFragment() != null) {
                com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), detail, true);
            } else {
                replaceFrag(getActivity(), R.id.vfrag, detail, true);
            }
        });
    }

    /**
     * Only stores the reference. The adapter receives it when initView runs, so later calls do not
     * update a grid that is already built.
     */
    public void setItems(List items) {
        this.items = items;
    }

    /** Call before the view is built. The albums come with setItems, so the release only names the page. */
    public void setReleaseAndTitle(VeltabexNewReleasesItem item, String title) {
        pageTitle = title;
    }

    public void setSourceAlbum(VeltabexNewReleasesItem item, String title) {
        setReleaseAndTitle(item, title);
    }

    public void setSimilarAlbums(List albums) {
        setItems(albums);
    }
}
