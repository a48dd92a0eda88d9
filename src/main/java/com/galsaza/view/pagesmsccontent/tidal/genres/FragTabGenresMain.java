/*
 * Shows the TIDAL genres browse page. Once the activity is created, searching() optionally shows a
 * loading dialog and asks TidalApi for the genre list through dataCallback. A non-empty result is
 * wrapped into a single TidalWhatsNewMainItem row that the WhatsNewAdapter renders, and the
 * adapter update is posted through uiHandler. An error or an empty result switches on the empty
 * view instead. Tapping a grid cell opens FragTidalGenresGroupViewTrack for the genre at that
 * position, and the back and more buttons pop this page or open search. onCreateView runs initView
 * before bindSlots because the listeners attach to the views and adapter that initView creates.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import app.tidal.adapter.WhatsNewAdapter;

import config.AppConfig;

import app.resources3.ResourceUtils;

import tidal.api.TidalApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * TIDAL/Browse/Genres 内容主页面
 *
 */
public class FragTabGenresMain extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;

    private TextView titleView = null;
    /**
     * Created with the fragment, so it is bound to the looper of the constructing thread. The
     * adapter update, the error handling and the 15-second dialog timeout all run through it.
     */
    private Handler uiHandler = new Handler();

    private Resources resources = null;

    /**
     * Raw list from the last successful fetch. Grid click positions are used directly as indexes
     * into it.
     */
    private List genreItems = null;

    private ListView genresListView = null;

    private WhatsNewAdapter adapter = null;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (view == backButton) {
                if (AppConfig.musicSourceDialogEnabled) {
                    dismissMusicSourceSpecialDialog();
                }

                // The loading dialog is dismissed first so it does not stay up after this page is
                // popped.
                FragmentNavigator.popTopFragment(getActivity());
            } else if (view == moreButton) {
                FragTiDalSearchMain mFragTiDalSearchMain = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, mFragTiDalSearchMain, true);

                // This page is hidden rather than removed while search is shown on top of it.
                FragmentNavigator.hideFragment(getActivity(), FragTabGenresMain.this);
            }
        }
    };

    /**
     * 数据回调
     */
    TidalApi.ListCallback dataCallback = new TidalApi.ListCallback() {
        @Override
        public void onError(Throwable error) {
            if (uiHandler == null)
                return;

            uiHandler.post(new Runnable() {
                public void run() {
                    if (AppConfig.musicSourceDialogEnabled) {
                        dismissMusicSourceSpecialDialog();
                    }

                    if (adapter == null) {
                        return;
                    }

                    // After an error, items already in the adapter stay visible, and the empty
                    // view is shown only when the adapter holds nothing.
                    if (adapter.getItems() != null && adapter.getItems().size() > 0)
                        showEmptyView(false);
                    else {
                        showEmptyView(true);
                    }
                }
            });
        }

        @Override
        public void onSuccess(List genres) {
            if (uiHandler == null)
                return;

            // A null or zero-length list falls through to the empty-view branch.
            if (genres != null && genres.size() > 0) {
                showEmptyView(false);
                genreItems = genres;

                List items = new ArrayList<>();
                if (genreItems != null) {
                    TidalWhatsNewMainItem tmpItem = new TidalWhatsNewMainItem();
                    tmpItem.mShowNum = -1;
                    tmpItem.mTrackType = "genres";
                    // All genres go into one row's feature list, so the adapter always receives a
                    // one-item list. For example, 12 genres become one item with 12 features.
                    tmpItem.mFeatureList.addAll(genreItems);
                    items.add(tmpItem);
                }

                updateAdapter(items);
            } else {
                if (AppConfig.musicSourceDialogEnabled) {
                    dismissMusicSourceSpecialDialog();
                }

                showEmptyView(true);
            }
        }
    };

    /**
     * Only the adapter touches run on the handler thread. The loading dialog is dismissed after
     * the new items are set.
     */
    private void updateAdapter(final List items) {
        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // update adapter
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

                if (AppConfig.musicSourceDialogEnabled) {
                    dismissMusicSourceSpecialDialog();
                }
            }
        });
    }

    private void searching() {
        if (AppConfig.musicSourceDialogEnabled) {
            // 加载提示动画
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }

        // The delay is 15 * 1000 = 15000 ms. This closes the loading dialog after 15 seconds even
        // if neither callback ever arrives, and it also fires after a fast reply.
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                if (AppConfig.musicSourceDialogEnabled) {
                    dismissMusicSourceSpecialDialog();
                }
            }
        }, 15 * 1000);

        showEmptyView(false);

        // The fetch is posted rather than called directly, so it starts after the work already
        // queued on the handler.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                TidalApi.fetchCachedPlaylists("220x146", dataCallback);
            }
        });
    }

    private void updateTheme() {

    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        adapter.setOnGridItemClickListener(new WhatsNewAdapter.OnGridItemClickListener() {
            @Override
            public void onGridItemClick(int position, String rowId) {
                FragTidalGenresGroupViewTrack mFragTidalGenresGroupViewTrack = new FragTidalGenresGroupViewTrack();
                TiDalMainBaseItem item = new TiDalMainBaseItem();
                // position indexes genreItems in the same order the genres were added to the row's
                // feature list. covert2This builds the item handed to the group page.
                item = TiDalMainBaseItem.covert2This((TiDalMainBaseItem) genreItems.get(position));
                mFragTidalGenresGroupViewTrack.setGenreItem(item);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, mFragTidalGenresGroupViewTrack, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabGenresMain.this);
            }
        });
    }

    @Override
    public void initUtils() {
        updateTheme();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        genresListView = (ListView) cview.findViewById(R.id.vlist);

        titleView.setText(ResourceUtils.getString("tidal_Genres"));
        setEmptyText(cview, ResourceUtils.getString("tidal_NO_Result"));
        showEmptyView(false);

        adapter = new WhatsNewAdapter(getActivity());
        genresListView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter that dataCallback updates already exists when
        // the fetch starts.
        searching();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and reused. On reuse it is first detached from its old parent,
        // because Android rejects adding a view that already has a parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_genres_main, null);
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
        super.update(observable, data);
    }

}
