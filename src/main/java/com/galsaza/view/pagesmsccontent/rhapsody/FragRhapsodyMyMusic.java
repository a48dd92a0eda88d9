/*
 * Shows a fixed menu of the member's music: favorite tracks, history, tracks, artists, albums,
 * stations and playlists. Each row opens FragRhapsodyMemberData in the row's mode, except the last
 * row, which opens FragRhapsodyMyPlaylists. The chosen page replaces this one through the parent
 * fragment's navigator, or through the activity's vfrag when the page is not nested.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.pulltorefresh.library.view.PTRListView;

import app.resources3.ResourceUtils;

/**
 * The member's own music: favorite tracks, listening history, tracks, artists, albums, stations
 * (the FragRhapsodyMemberData modes) and playlists.
 */
public class FragRhapsodyMyMusic extends FragRhapsodyBase {
    /**
     * NAMES and MODES are parallel arrays of seven entries each and must stay in step: row i shows
     * NAMES[i] and opens MODES[i]. For example, row 5 "Stations" opens mode 6, no row uses mode 5,
     * and row 6 maps to -1.
     */
    private static final String[] NAMES = {"torraria_Favorite_Tracks", "torraria_Listening_History",
            "torraria_Tracks", "torraria_Artists", "torraria_Albums", "torraria_Stations", "torraria_Playlists"};
    /** The FragRhapsodyMemberData mode of each row; -1 opens the playlists. */
    private static final int[] MODES = {0, 1, 2, 3, 4, 6, -1};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_My_Music"));
        initPageView(cview);
        // The labels are resolved once, when the view is first built.
        String[] labels = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            labels[i] = ResourceUtils.getString(WAApplication.instance, 0, NAMES[i]);
        }
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public void bindSlots() {
        cview.findViewById(R.id.vback).setOnClickListener(v -> FragRhapsodyPopular.goBackPage(this));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions outside MODES are ignored, so a stray position cannot index past the
            // arrays.
            if (position < 0 || position >= MODES.length) {
                return;
            }
            Fragment frag;
            // A negative mode, which is only the last row, opens the playlists page instead of
            // member data.
            if (MODES[position] < 0) {
                frag = new FragRhapsodyMyPlaylists();
            } else {
                FragRhapsodyMemberData member = new FragRhapsodyMemberData();
                member.setMemberMode(MODES[position]);
                frag = member;
            }
            // Navigation works as on the featured page: the parent's navigator when nested,
            // otherwise the activity's vfrag, with the add flag set to true in both cases.
            if (getParentFragment() != null) {
                com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
            } else {
                replaceFrag(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }
}
