/*
 * Shows the full list for one favorites section, chosen through setSection before the view is
 * built. onCreateView builds or reuses the root view, then runs initView, which sets the title and
 * empty-state texts from the section name, then bindSlots, which wires the header buttons and list
 * callbacks, then initUtils, which loads the data. loadData reads the section's directory from
 * Analytics, drops entries whose source is among the local music items, hands the rest to the
 * adapter and shows the empty layout when nothing is left. Notifications of type 6 reload the
 * list, and queue, track-source or metadata changes only redraw it, both on the UI thread.
 */
package com.galsaza.view.pagesmsccontent.menu_favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.lpmsdbkit.bean.ContentBean;
import com.zentalia.observer.LPMSNotification;
import com.galsaza.AudioPro.R;
import com.galsaza.action.lpmsdblib.bean.DirectoryDetailsBean;
import com.galsaza.model.local_music.LocalMusicHelper;

import favorite.FavoriteItemListAdapter;
import analytics.Analytics;
import p9.ThreadUtils2;
import v4.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * The section string drives the title, the empty-state texts, the Edit button and what a play tap
 * does, so it has to be set before onCreateView runs.
 */
public class FragFavoriteSeeAll extends FragFavoriteBase implements Observer {
    private final String TAG = "FragLikeSongsList";


    private View header;
    private Button backButton;
    private TextView titleView;
    private Button moreButton;
    private RecyclerView recyclerView;
    private FavoriteItemListAdapter adapter;
    private RelativeLayout emptyLayout;


    /**
     * Matches none of the known section names, so the title stays empty and the Analytics lookup
     * uses this string as it is.
     */
    private String section = "unknow";

    /**
     * Flipped by the header button, which is made visible only for the "Recently played" section.
     */
    private boolean editMode = false;

    public FragFavoriteSeeAll() {
    }

    /**
     * initView and loadData read this value, so setting it after the view exists changes nothing
     * until the next reload.
     */
    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Passes the parent fragment, not this one, to the navigator's back-stack pop.
     */
    private void onBackClick(View view) {
        FragmentNavigator.popBackStack(this.getParentFragment());
    }

    /**
     * The label shows the action the next tap will take, and the flag flips only after the label
     * is set. Starting from false, the label becomes Done, the flag becomes true and the adapter
     * enters edit mode.
     */
    private void onEditClick(View view) {
        if (editMode) {
            moreButton.setText(ResourceUtils.getString("mymusic_Edit"));
        } else {
            moreButton.setText(ResourceUtils.getString("mymusic_Done"));
        }
        editMode = !editMode;
        adapter.setEditMode(editMode);
    }

    @Override
    public void bindSlots() {
        // 返回
        backButton.setOnClickListener(this::onBackClick);

        moreButton.setOnClickListener(this::onEditClick);

        // adapter is created in initView, so this has to run after initView.
        adapter.setListener(new FavoriteItemListAdapter.ItemActionListener() {
            @Override
            public void onItemClick(ContentBean bean) {
                openItem(bean);
            }

            @Override
            public void onPlay(List list, int position) {
                // For liked songs the whole list and the position go to playFromList under the
                // "Favorite Songs" name. Every other section plays only the item at that position.
                if (section.equals("Liked songs")) {
                    playFromList(list, position, "Favorite Songs");
                } else {
                    playItem((ContentBean) list.get(position));
                }
            }
        });
    }

    @Override
    public void initUtils() {
        // Applies the status-bar padding before the first load fills the list.
        StatusBarUtils.setStatusBarPadding(cview, true);
        loadData();
    }

    /**
     * Redraws the existing items without reloading them, and does nothing when initView has not
     * created the adapter yet.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView() {
        header = cview.findViewById(R.id.vheader);
        header.setBackground(null);

        backButton = header.findViewById(R.id.vback);
        titleView = header.findViewById(R.id.vtitle);
        moreButton = header.findViewById(R.id.vmore);

        ImageView iconView = cview.findViewById(R.id.menu_content_fav_nomsg_icon);
        TextView mainTipsView = cview.findViewById(R.id.menu_content_fav_nomsg_main_tips);
        TextView subTipsView = cview.findViewById(R.id.menu_content_fav_nomsg_sub_tips);


        // An unknown section leaves the title empty.
        String title = "";
        if (section.equals("Liked songs")) {
            title = ResourceUtils.getString("NewFavorite_Songs");
        } else if (section.equals("Playlists")) {
            title = ResourceUtils.getString("NewFavorite_Playlists");
        } else if (section.equals("Station")) {
            title = ResourceUtils.getString("NewFavorite_Stations");
        } else if (section.equals("Recently played")) {
            // Only this section replaces the layout's default empty-state icon and texts and shows
            // the Edit button. Other sections keep the button as the layout defines it.
            title = ResourceUtils.getString("NewFavorite_Recently_played");
            iconView.setImageResource(R.drawable.icon_menu_recently_no_music);
            mainTipsView.setText(ResourceUtils.getString("NewFavorite_Nothing_here_yet"));
            subTipsView.setText(ResourceUtils.getString("NewFavorite_Music_you_listen_will_appear_here"));

            moreButton.setVisibility(View.VISIBLE);
            moreButton.setBackground(null);
            moreButton.setTextColor(AppContext.resources.getColor(R.color.color_lpms_header_title_normal));
            moreButton.setText(ResourceUtils.getString("mymusic_Edit"));
        }
        titleView.setText(title);

        recyclerView = cview.findViewById(R.id.rv_fav);
        emptyLayout = cview.findViewById(R.id.menu_content_fav_nomsg);

        // A new adapter is built on every onCreateView, because initView runs even when cview is
        // reused.
        adapter = new FavoriteItemListAdapter(getActivity());
        LinearLayoutManager mRecyLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mRecyLayoutManager);
        recyclerView.setAdapter(adapter);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls. When it is reused it is first
        // detached from its old parent so that it can be returned and attached again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_favorite_seeall_list, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup parent = (ViewGroup) cview.getParent();
                parent.removeView(cview);
            }
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refreshUI(LPMSNotification notification) {
        if (notification == null) {
            return;
        }
        // Only type 6 triggers a reload. It is posted to the UI thread because loadData changes
        // views.
        if (6 == notification.getType()) {
            ThreadUtils2.runOnUiThread(this::loadData);
        }
    }

    @Override
    public void updateMediaInfo(LPNotification notification) {
        // These three media changes alter only how existing rows look, so the adapter is redrawn
        // and the data is not reloaded.
        if (notification.getType() == LPNotificationType.CURRENT_QUEUE_CHANGED
                || notification.getType() == LPNotificationType.TRACK_SOURCE_CHANGED
                || notification.getType() == LPNotificationType.META_DATA_CHANGED) {
            ThreadUtils2.runOnUiThread(this::refreshAdapter);
        }
    }

    private void loadData() {
        // The local music items are loaded again on every call and used only to filter. With 5
        // directory items, 2 of which have a source in this list, 3 are shown.
        List localSources = LocalMusicHelper.loadMenuItems(AppContext.context);

        DirectoryDetailsBean category = Analytics.getInstance().getDirectory(section);
        List<ContentBean> contents = new ArrayList<>();
        // A missing directory or a null item list leaves contents empty, which shows the empty
        // layout.
        if (category != null && category.getItems() != null) {
            for (ContentBean bean :
                    category.getItems()) {
                // Null entries are skipped rather than passed to the adapter.
                if (bean != null) {
                    if (!LocalMusicHelper.containsSource(bean.getSource(), localSources)) {
                        contents.add(bean);
                    }
                }
            }
        }

        // Guards calls made before initView has created the adapter. The section is passed on with
        // the items so the adapter can render for it.
        if (adapter != null) {
            adapter.setItems(contents);
            adapter.setSection(section);
            adapter.notifyDataSetChanged();
        }

        if (emptyLayout != null) {
            // The empty state depends on the filtered list, so a section that holds only local
            // items also shows it.
            emptyLayout.setVisibility(contents.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
