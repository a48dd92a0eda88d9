package com.zentalia.lpmstidalui.page;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidalui.utils.TidalPageData;

import java.util.Collections;

import app.playmore.PlayMoreCallback;

/**
 * TIDAL "My Music": its sections, or the content of one of them. Opened with a track id, it is the
 * pick of a playlist to add that track to.
 */
public class FragTidalMyMusic extends FragTidalPage {
    private String trackId;
    private PlayMoreCallback resultCallback;

    /** Opens the user's playlists to add the track to; the callback hears true once the add is sent. */
    public static void showForTrack(String trackId, FragmentActivity activity, PlayMoreCallback callback) {
        FragTidalMyMusic fragment = new FragTidalMyMusic();
        TidalPlayItem headItem = new TidalPlayItem();
        headItem.setMyMusicType(1);
        headItem.setLayoutType("intact");
        fragment.setHeadItem(headItem);
        fragment.setTrackId(trackId);
        fragment.resultCallback = callback;
        FragmentNavigator.addFragment(activity, fragment, R.id.vfrag, true, true);
    }

    public void setHeadItem(TidalPlayItem headItem) {
        setPlayItem(headItem);
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    @Override
    protected void loadData() {
        if (playItem == null || playItem.getPath() == null || playItem.getPath().isEmpty()) {
            showSections(Collections.singletonList(TidalPageData.getMyMusicList()));
            return;
        }
        showLoadingView();
        com.zentalia.lpmstidal.LPMSTidalManager.getInstance().loadPlaylistTracks(playItem, null, sectionsCallback());
    }

    @Override
    protected void onRowClick(int position) {
        TidalPlayItem item = (TidalPlayItem) rows.get(position);
        if (trackId != null && item.getItemType() == 1) {
            TidalPageData.fetchAndLoad(this, item.getTrackId(), trackId);
            if (resultCallback != null) {
                resultCallback.onResult(true);
            }
            return;
        }
        if (trackId != null && item.isMyMusicItem()) {
            FragTidalMyMusic fragment = new FragTidalMyMusic();
            fragment.setPlayItem(item);
            fragment.setTrackId(trackId);
            fragment.resultCallback = resultCallback;
            FragmentNavigator.replaceFragment(this, fragment, true);
            return;
        }
        super.onRowClick(position);
    }
}
