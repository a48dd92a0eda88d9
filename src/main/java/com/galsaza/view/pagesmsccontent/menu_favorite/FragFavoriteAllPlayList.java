/*
 * Shows the items of the directory named "Playlists" from Analytics.getInstance().getDirectories()
 * as a vertical list, with an empty-state layout when there are none. onCreateView builds the view
 * and then runs initView, bindSlots and initUtils in that order, because bindSlots and initUtils
 * use the button and adapter that initView creates. Tapping a row opens
 * FragFavoritePlaylistDetails for that item, and the back button pops the parent's back stack. The
 * base class adds this fragment as an observer of AlarmContextManager, and a "refresh"
 * notification reloads the list.
 */
package com.galsaza.view.pagesmsccontent.menu_favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmsdbkit.bean.ContentBean;
import com.galsaza.AudioPro.R;
import com.galsaza.action.lpmsdblib.bean.DirectoryDetailsBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import favorite.FavoritePlaylistAdapter;
import analytics.Analytics;
import app.statusbar.StatusBarUtils;

public class FragFavoriteAllPlayList extends FragFavoriteBase implements Observer {

    private View header;
    private Button backButton;
    private TextView titleView;

    private RecyclerView recyclerView;

    private FavoritePlaylistAdapter adapter;
    private RelativeLayout emptyLayout;

    private final String TAG = "FragFavoriteAddPlayList";

    public FragFavoriteAllPlayList() {
    }

    /**
     * Scans every directory and keeps the items of the last one named "Playlists"; when none is
     * found the result is the initial empty list. It also sets the empty layout: shown when the
     * result is null or has no items, hidden otherwise, and left alone before initView has found
     * it.
     */
    private List loadPlaylists() {
        List<DirectoryDetailsBean> directoryDetailsBeans = Analytics.getInstance().getDirectories();

        List<ContentBean> newList = new ArrayList<>();
        for (int i = 0; i < directoryDetailsBeans.size(); i++) {
            DirectoryDetailsBean directoryDetailsBean = directoryDetailsBeans.get(i);
            if (directoryDetailsBean != null && directoryDetailsBean.getName() != null) {
                if (directoryDetailsBean.getName().equals("Playlists")) {
                    newList = directoryDetailsBean.getItems();
                }
            }
        }

        if (emptyLayout != null) {
            if (newList != null && newList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
        return newList;
    }

    @Override
    public void initView() {
        header = cview.findViewById(R.id.vheader);
        if (header != null) {
            header.setBackground(null);
        }

        backButton = header.findViewById(R.id.vback);
        titleView = header.findViewById(R.id.vtitle);
        titleView.setText("Playlists");

        recyclerView = cview.findViewById(R.id.rv_fav);
        emptyLayout = cview.findViewById(R.id.menu_content_fav_nomsg);
        adapter = new FavoritePlaylistAdapter(getActivity());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              FragmentNavigator.popFragmentBackStack(getParentFragment());
                                          }
                                      }
        );

        adapter.setOnItemClickListener(new FavoritePlaylistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ContentBean item) {
                FragFavoritePlaylistDetails detailsFragment = new FragFavoritePlaylistDetails();
                // The playlist is handed over before the transaction because the details fragment
                // reads it when it builds its view.
                detailsFragment.setPlaylist(item);
                FragmentNavigator.replaceFragment(getParentFragment(), detailsFragment, true);
            }
        });

    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        // Loading happens here, after initView, so emptyLayout is already found and its visibility
        // matches the first data.
        adapter.setItems(loadPlaylists());
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is re-created; on reuse it is first detached
        // from its old parent, since an Android view can have only one parent. initView still runs
        // again, so a new adapter replaces the old one each time.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_favorite_seeall_list, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only the exact string "refresh" triggers a reload; any other payload is ignored.
        if (data instanceof String && data.toString().equals("refresh")) {
            List<ContentBean> list = loadPlaylists();
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }

}
