package com.zentalia.lpmstuneinui.view;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import app.resources3.ResourceUtils;
import v4.AppContext;

/**
 * The choices for a TuneIn track: play it now, play it next, or add it to the queue. Without an
 * account service, or for a page no longer added, nothing is shown.
 */
public class TrackOptionsDialog {

    public static void show(final Fragment fragment, final LPPlayMusicList musicList) {
        if (fragment == null || !fragment.isAdded() || AppContext.accountService == null) {
            return;
        }
        String[] options = {ResourceUtils.getString("content_Play_Now"),
                ResourceUtils.getString("content_Next_To_Play"),
                ResourceUtils.getString("content_Add_to_queue")};
        new AlertDialog.Builder(fragment.requireActivity())
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        AppContext.accountService.play(fragment, musicList);
                    } else if (which == 1) {
                        AppContext.accountService.playNext(fragment.getActivity(), musicList);
                    } else {
                        AppContext.accountService.addToQueue(fragment, musicList);
                    }
                })
                .setNegativeButton(ResourceUtils.getString("content_Cancel"), null)
                .show();
    }
}
