/*
 * Lists artists similar to a given one and opens that artist's detail page when one is tapped. The
 * data comes in through setSimilarArtist before the view is built. Taps arrive through the
 * adapter's own artist callback rather than a list item listener. onPause saves the scroll state
 * and onResume restores it, so the list reopens where the user left it.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.rhapsody.adapters.SimilarArtistAdapter;

import com.zentalia.baseui.FragmentNavigator;
import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.AudioPro.R;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.SimilarArtist;

public class FragRhapsodyArtist_SimilarArtist extends FragRhapsodyBase {
    private SimilarArtist similarArtist;
    private SimilarArtistAdapter artistAdapter = null;
    /**
     * These record the list's scroll state between onPause and onResume. They hold the adapter
     * index of the first visible row and that row's pixel offset from the top.
     */
    int firstVisiblePosition = 0;
    int topOffset = 0;

    public void setSimilarArtist(SimilarArtist similarArtist) {
        this.similarArtist = similarArtist;
    }

    @Override
    public void bindSlots() {
    }

    @Override
    public void initUtils() {
    }

    @Override
    public void initView() {
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        // A transparent divider with zero height removes the visible separator lines between rows.
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));
        listView.getRefreshableView().setDividerHeight(0);

        initPageView(cview);

        // With no data the list gets no adapter and stays empty, but the page view is still
        // initialised above.
        if (similarArtist == null) {
            return;
        }
        artistAdapter = new SimilarArtistAdapter(this, similarArtist);
        artistAdapter.setOnArtistClickListener(new SimilarArtistAdapter.OnArtistClickListener() {
            @Override
            public void onArtistClick(Artist artist) {
                FragRhapsodyArtistDetail detailFrag = new FragRhapsodyArtistDetail();
                detailFrag.setArtist(artist);

                // Same navigation rule as the other artist pages. The detail replaces the root
                // fragment if there is one, and otherwise replaces the activity's R.id.vfrag
                // container.
                Fragment parent = FragmentNavigator.findRootFragment(FragRhapsodyArtist_SimilarArtist.this);
                if (parent != null) {
                    FragmentNavigator.replaceFragment(parent, detailFrag, true);
                } else {
                    FragRhapsodyBase.replaceFrag(getActivity(), R.id.vfrag, detailFrag, true);
                }
            }
        });

        listView.setAdapter(artistAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Suppose row 4 is at the top with 30 px scrolled off. getTop then returns -30, so
        // onResume calls setSelectionFromTop(4, -30) and the list reappears at the same pixel. An
        // empty list has no child, so the offset falls back to 0.
        firstVisiblePosition = listView.getRefreshableView().getFirstVisiblePosition();
        View v = listView.getRefreshableView().getChildAt(0);
        topOffset = (v == null) ? 0 : v.getTop();
    }

    @Override
    public void onResume() {
        super.onResume();
        listView.getRefreshableView().setSelectionFromTop(firstVisiblePosition, topOffset);
    }

}
