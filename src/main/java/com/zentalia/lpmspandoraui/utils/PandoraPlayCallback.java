/*
 * Finishes a Pandora playlist load started for a fragment. On success or error it hides the
 * fragment's loading view when the fragment has one. On success it also starts playback through
 * the shared account service, and it posts a Pandora notification unless the item is one of the
 * user's own stations.
 */
package com.zentalia.lpmspandoraui.utils;

import androidx.fragment.app.Fragment;

import com.zentalia.baseui.LoadingBaseFragment;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmspandora.bean.LPPandoraPlayItem;
import com.zentalia.observer.LPMSNotification;
import com.zentalia.observer.NotificationCenter;

import app.callback6.MusicListCallback;
import app.playback.PlaybackManager;
import v4.AppContext;

public final class PandoraPlayCallback implements MusicListCallback {
    final Fragment fragment;
    final LPPandoraPlayItem item;

    /**
     * Package-private: created by PandoraPlayHelper.loadAndPlay. Either argument may be null,
     * because every use is guarded.
     */
    PandoraPlayCallback(Fragment fragment, LPPandoraPlayItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onMusicListLoaded(LPPlayMusicList musicList) {
        Fragment fragment = this.fragment;
        if (fragment instanceof LoadingBaseFragment) {
            ((LoadingBaseFragment) fragment).dismissLoadingView();
        }
        // Firmware-release builds pass the fragment and the whole list. Other builds pass the
        // fragment's activity and the item's track id, and either may be null.
        if (AppContext.firmwareRelease) {
            AppContext.accountService.playList(fragment, musicList);
        } else {
            LPPlayItem playItem = this.item;
            PlaybackManager accountService = AppContext.accountService;
            Fragment fragment2 = this.fragment;
            accountService.playList(fragment2 != null ? fragment2.getActivity() : null, musicList, playItem != null ? playItem.getTrackId() : null);
        }
        LPPandoraPlayItem item = this.item;
        if (item != null && !item.isMyStation()) {
            NotificationCenter.getInstance().post(LPMSNotification.builder().source("Pandora2").type(6).build());
        }
    }

    @Override
    public void onError(Exception e) {
        Fragment fragment = this.fragment;
        if (fragment instanceof LoadingBaseFragment) {
            ((LoadingBaseFragment) fragment).dismissLoadingView();
        }
    }
}
