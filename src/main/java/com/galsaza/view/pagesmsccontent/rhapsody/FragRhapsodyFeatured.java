/*
 * Shows a list of posts in a PostAdapter under a "Featured" header. A tapped post opens
 * FragRhapsodyPostDetail. When the page is nested, the parent fragment's navigator replaces it
 * with the add flag set to true; otherwise the detail goes into the activity's vfrag.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Posts;
import com.pulltorefresh.library.view.PTRListView;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import app.rhapsody.adapters.PostAdapter;

/** A list of editorial posts; a tapped post opens its detail page. */
public class FragRhapsodyFeatured extends FragRhapsodyBase {
    /**
     * Raw list that setPosts keeps non-null, so the adapter and the click bounds check never see
     * null.
     */
    private List posts = new ArrayList();
    /** 1 for the posts of the main page, 2 for those of a genre; only the title differs. */
    private int type = 1;

    public void setPosts(List posts) {
        // null becomes an empty list; the adapter receives this reference when the view is first
        // built, so posts must be set before then.
        this.posts = posts == null ? new ArrayList() : posts;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Protected so a subclass can show another title.
     */
    protected String title() {
        return ResourceUtils.getString(WAApplication.instance, 0, "torraria_Featured");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its adapter are built once; later calls reuse them.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
        }
        return cview;
    }

    @Override
    public void initView() {
        cview.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
        cview.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        ((TextView) cview.findViewById(R.id.vtitle)).setText(title());
        initPageView(cview);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        PostAdapter adapter = new PostAdapter(this);
        adapter.setPosts(posts);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        cview.findViewById(R.id.vback).setOnClickListener(v -> FragRhapsodyPopular.goBackPage(this));
        // Positions outside the post list are ignored, so only a real post opens a detail page.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position < 0 || position >= posts.size()) {
                return;
            }
            FragRhapsodyPostDetail frag = new FragRhapsodyPostDetail();
            frag.setPost((Posts) posts.get(position));
            // Nested inside another fragment, the parent's navigator swaps the page; standalone,
            // replaceFrag uses the activity's vfrag.
            if (getParentFragment() != null) {
                com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
            } else {
                replaceFrag(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }
}
