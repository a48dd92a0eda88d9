/*
 * Shows indexed library entries as rows with a title, an optional subtitle, a next arrow and a
 * cover image. Tapping a row hides the keyboard and runs the search-history step. It then fetches
 * the entry's children from IndexClient and opens NasMusicTrackFragment with them. All three steps
 * read the adapter's saveHistory, fragment and nasServer fields, and the children query also
 * depends on the tapped item's type.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import com.zentalia.wiimu.common.utils.KeyboardUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexManager;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.SearchHistoryItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.NasMusicTrackFragment;

import java.util.Collections;
import java.util.List;

import utils.AppUtils2;

public class IndexContainerAdapter extends BaseQuickAdapter<ContainerItem, BaseViewHolder> {
    private boolean saveHistory;
    private Fragment fragment;
    private NasServer nasServer;

    protected IndexContainerAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContainerItem item) {
        bindViews(helper, item);
        bindItemClick(helper, item);
    }

    private void bindViews(BaseViewHolder helper, ContainerItem item) {
        helper.setText(com.youth.banner.R.id.title, item.getTitle());
        // The subtitle view is hidden when the subtitle is empty, so rows without one collapse;
        // its text is still set on every bind.
        helper.setGone(R.id.subTitle, AppUtils2.isEmpty(item.getSubTitle()));
        helper.setText(R.id.subTitle, item.getSubTitle());
        helper.setImageResource(R.id.nextArrow, R.drawable.lpms_icon_next_arrow);
        // Loads the avatar URL into the icon view, passing a per-item cover chosen by
        // HomeMusicClient.coverFor as the extra image argument.
        ImageLoader.loadImage(getContext(), (ImageView) helper.getView(com.youth.banner.R.id.icon), item.getAvatarUrl(), HomeMusicClient.coverFor(item), null);
    }

    private void bindItemClick(BaseViewHolder helper, ContainerItem item) {
        // Setting the listener on each bind replaces the one left on a recycled holder, so the
        // captured item always matches the row on screen.
        helper.getView(R.id.rootContainer).setOnClickListener(v -> {
            onItemClick(item, v);
        });
    }

    private void onItemClick(ContainerItem item, View view) {
        KeyboardUtils.hideSoftInput(view);

        saveSearchHistory(item);
        // loadChildren finishes on the click thread before navigation starts, so the fragment
        // receives a ready list rather than loading it itself.
        NasMusicTrackFragment.go(fragment, nasServer, item, loadChildren(item));
    }

    /**
     * Picks the query by item type: 1 lists folder contents by id, 2 artist songs by title, 3
     * album songs by title, and anything else yields an empty list. For example, an item of type 3
     * titled with an album name asks nasServer for that album's songs by that title.
     */
    private List loadChildren(ContainerItem item) {
        switch (item.getItemType()) {
            case 1:
                return IndexClient.getFolderItems(nasServer, item.getId());
            case 2:
                return IndexClient.getArtistSongs(nasServer, item.getTitle());
            case 3:
                return IndexClient.getAlbumSongs(nasServer, item.getTitle());
        }
        return Collections.emptyList();
    }

    /**
     * 保存搜索记录
     */
    private void saveSearchHistory(ContainerItem containerItem) {
        // The step is skipped unless saveHistory is on and both the server and the item are
        // non-null.
        if (saveHistory && nasServer != null && containerItem != null) {
            IndexManager.getInstance().removeSearchHistory(
                    nasServer, SearchHistoryItem.fromContainer(nasServer, containerItem)
            );
        }
    }
}
