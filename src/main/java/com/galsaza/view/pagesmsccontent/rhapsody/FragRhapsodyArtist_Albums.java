/*
 * Shows an artist's albums in a pull-to-refresh grid with two columns, and opens the album detail
 * page when a cell is tapped. The caller hands over the album list through setAlbumList before the
 * view is first created. onCreateView inflates the layout once and then runs initView, bindSlots
 * and initUtils in that order. bindSlots depends on the gridView that initView assigns.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.rhapsody.adapters.AlbumListAdapter;

import com.zentalia.baseui.FragmentNavigator;
import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.AudioPro.R;
import com.galsaza.model.rhapsody.Album;

import java.util.List;

public class FragRhapsodyArtist_Albums extends FragRhapsodyBase {
    /**
     * Stays null until setAlbumList is called, and is read both when the view is built and on
     * every tap.
     */
    private List<Album> albums = null;

    private AlbumListAdapter albumAdapter = null;

    public void setAlbumList(List<Album> albums) {
        this.albums = albums;
    }

    @Override
    public void bindSlots() {
        // The tapped position is used directly as an index into albums, because the adapter was
        // given that same list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragRhapsodyAlbumDetail detailFrag = new FragRhapsodyAlbumDetail();
                detailFrag.setAlbum(albums.get(position));

                // When a root fragment exists, the detail page replaces it there; otherwise it
                // replaces the activity's R.id.vfrag container. Both branches pass the same true
                // flag.
                Fragment parent1 = FragmentNavigator.findRootFragment(FragRhapsodyArtist_Albums.this);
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
    }

    @Override
    public void initView() {
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        gridView.getRefreshableView().setNumColumns(2);
        // Horizontal spacing and the left and right padding below all use the width_20 dimension,
        // so the gaps between and around the columns match.
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        gridView.getRefreshableView().setVerticalSpacing(0);

        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);

        initPageView(cview);

        // With a null or empty list no adapter is attached, so the grid stays blank and no tap can
        // reach albums.
        if (albums != null && albums.size() > 0) {
            albumAdapter = new AlbumListAdapter(this);
            albumAdapter.setAlbums(albums);
            albumAdapter.setNumbered(true);
            albumAdapter.setShowTags(true);
            gridView.setAdapter(albumAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is cached, so this block runs once per fragment instance. A later setAlbumList is
        // not shown until a new instance is created.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

}
