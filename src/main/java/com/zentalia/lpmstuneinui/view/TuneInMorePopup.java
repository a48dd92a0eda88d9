/*
 * Shows a two-choice dialog titled with the list's first track: play the whole list through the
 * account service, or remove that track's id from TuneIn favorites. A successful removal shows a
 * toast and posts to NotificationCenter so observers can react. A failed removal shows a toast
 * only.
 */
package com.zentalia.lpmstuneinui.view;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.observer.LPMSNotification;
import com.zentalia.observer.NotificationCenter;

import app.resources3.ResourceUtils;
import callback.TuneInCallback;
import res.StringRes;
import v4.AppContext;

/**
 * The "more" menu of a followed TuneIn station: play it, or unfollow it. Unfollowing posts the
 * same type-5 notification as the detail page, so open TuneIn pages reload.
 */
public class TuneInMorePopup {

    public static void show(final Fragment fragment, final LPPlayMusicList musicList) {
        // This check also keeps the get(0) below from failing on a missing or empty list.
        if (fragment == null || !fragment.isAdded() || musicList == null
                || musicList.getList() == null || musicList.getList().isEmpty()) {
            return;
        }
        final LPPlayItem item = musicList.getList().get(0);
        String[] options = {ResourceUtils.getString("content_Play_Now"),
                ResourceUtils.getString("veltabex_Delete_from_Favorites")};
        new AlertDialog.Builder(fragment.requireActivity())
                .setTitle(item.getTrackName())
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        // Without an account service, choosing Play Now only closes the dialog.
                        if (AppContext.accountService != null) {
                            AppContext.accountService.play(fragment, musicList);
                        }
                    } else {
                        // Any choice other than the first, which here can only be the second
                        // option, unfollows.
                        unfollow(item);
                    }
                })
                .setNegativeButton(ResourceUtils.getString("content_Cancel"), null)
                .show();
    }

    private static void unfollow(final LPPlayItem item) {
        LPMSTuneInManager.getInstance().removeFavorite(item.getTrackId(), new TuneInCallback() {
            @Override
            public void onSuccess() {
                ToastUtils2.show(AppContext.context, AppContext.getString(StringRes.unfollowSucceeded));
                // Observers recognise this event by source "newTuneIn" and type 5; the payload is
                // the removed item as JSON.
                NotificationCenter.getInstance().post(LPMSNotification.builder().setSource("newTuneIn")
                        .setType(5)
                        .setPayload(JsonUtils.toJson(item))
                        .build());
            }

            @Override
            public void onError() {
                // Nothing is posted on failure, so observers are not told.
                ToastUtils2.show(AppContext.context, AppContext.getString(StringRes.unfollowFailed));
            }
        });
    }
}
