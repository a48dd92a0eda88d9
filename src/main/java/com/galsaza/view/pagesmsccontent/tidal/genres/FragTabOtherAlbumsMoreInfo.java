/*
 * Shows a two-column pull-to-refresh grid of similar albums that the caller hands in through
 * setInitData; this page does no fetching of its own. onCreate stores the app Resources before
 * anything else, since initView reads grid spacing from them. onCreateView then builds the adapter
 * from the stored list and track type, and bindSlots wires the buttons and item taps. Tapping an
 * album opens FragTabGenresTracksDetail in "albums" mode, and onResume limits pulling to the end
 * of the grid.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import app.tidal.adapter.TidalListAdapter;

import config.AppConfig;

import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class FragTabOtherAlbumsMoreInfo extends FragTidalBase implements Observer {
    private Button vback = null;
    private Button vmore = null;
    private TextView vtitle = null;

    private Handler uihd = new Handler();
    private Resources mResources = null;
    private PTRGridView mPTRGridView = null;
    private TidalListAdapter adapter = null;
    /**
     * Starts as an empty list, so the grid can be built even if setInitData is never called.
     */
    private List<TiDalTracksBaseItem> mSimilarAlbumsList = new ArrayList<>();
    private String mTrackType = "";

    View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == vback) {
                if (AppConfig.musicSourceDialogEnabled) {
                    dismissMusicSourceSpecialDialog();
                }

                FragmentNavigator.popTopFragment(getActivity());

            } else if (view == vmore) {
                FragTiDalSearchMain mFragTiDalSearchMain = new FragTiDalSearchMain();
                // Search is added on top without hiding this page.
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, mFragTiDalSearchMain, true);
            }
        }
    };

    @Override
    public void initView() {
        vback = (Button) cview.findViewById(R.id.vback);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vmore = (Button) cview.findViewById(R.id.vmore);
        vmore.setVisibility(View.VISIBLE);

        initPageView(cview);

        vtitle.setText(ResourceUtils.getString("tidal_Similar_Albums"));

        showEmptyView(false);

        mPTRGridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        mPTRGridView.getRefreshableView().setNumColumns(2);
        mPTRGridView.getRefreshableView().setHorizontalSpacing(mResources.getDimensionPixelSize(R.dimen.width_20));
        mPTRGridView.getRefreshableView().setVerticalSpacing(mResources.getDimensionPixelSize(R.dimen.width_20));
        // The same width_20 dimension is used for both spacings and for padding on all four sides.
        mPTRGridView.setPadding(mResources.getDimensionPixelSize(R.dimen.width_20), mResources.getDimensionPixelSize(R.dimen.width_20), mResources.getDimensionPixelSize(R.dimen.width_20), mResources.getDimensionPixelSize(R.dimen.width_20));
        // The track type is read here once, so changing mTrackType after the view exists does not
        // reach this adapter.
        adapter = new TidalListAdapter(getActivity(), mTrackType, -1);
        adapter.setItems(mSimilarAlbumsList);
        mPTRGridView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        vmore.setOnClickListener(btnListener);
        vback.setOnClickListener(btnListener);

        adapter.setOnItemClickListener(new TidalListAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(int position) {
                FragTabGenresTracksDetail mFragTabGenresTracksDetail = new FragTabGenresTracksDetail();
                TiDalTracksBaseItem trackItem = new TiDalTracksBaseItem();
                // The new instance is discarded, and trackItem becomes the list's own element.
                trackItem = mSimilarAlbumsList.get(position);
                // Writing song_id into album_id changes that element inside mSimilarAlbumsList
                // itself, not a copy.
                trackItem.album_id = trackItem.song_id;
                mFragTabGenresTracksDetail.setDetailItem(trackItem, "albums");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, mFragTabGenresTracksDetail, true);
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and before onCreateView. initView dereferences mResources, so
        // it must not be null by then.
        mResources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A reused view is detached from its previous parent before being returned again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_otheralbums_info,
                    null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }

        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume follows onCreateView, so the grid already exists here.
        mPTRGridView.setJustScrolling(false);
        mPTRGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPTRGridView.getLoadingLayoutProxy().setLoadingTextColor(mResources.getColorStateList(R.color.gray_light));
    }

    /**
     * Keeps the caller's list reference and type. It must be called before the view is created so
     * that initView passes both to the adapter.
     */
    public void setInitData(List<TiDalTracksBaseItem> otherAlbums, String trackType) {
        mSimilarAlbumsList = otherAlbums;
        mTrackType = trackType;
    }
}
