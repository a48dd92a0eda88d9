/*
 * Utilities for TuneIn screens: cleanup of date text, a duration formatter, building a one-track
 * LPPlayMusicList from a TuneIn item, and showing the page menu popup. buildPlayMusicList copies
 * the header and the item through a JSON round trip and then edits the copies. showPageMenu keeps
 * the latest popup in a static field and routes each menu choice to the fragment or the account
 * service.
 */
package app.tunein;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager;
import com.zentalia.linkplaytuneinsdk.bean.TuneInHeader;
import com.zentalia.linkplaytuneinsdk.bean.TuneInPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmstuneinui.PageType;
import com.zentalia.lpmstuneinui.page.FragTuneInIndex;
import com.zentalia.lpmstuneinui.view.PageMenuPopup;

import v4.AppContext;

import java.util.ArrayList;
import java.util.List;

public abstract class TuneInUtils {
    public static boolean menuShowing;
    /**
     * Replaced with a new popup on each showPageMenu call.
     */
    private static PageMenuPopup menuPopup;

    /**
     * Null or empty input gives an empty string; otherwise every "T" is replaced with a space, so
     * "aTb" becomes "a b".
     */
    public static String normalizeDateText(String originText) {
        String normalizedText = "";
        if (!TextUtils.isEmpty(originText)) {
            normalizedText = originText;
            if (originText.contains("T")) {
                normalizedText = originText.replace("T", " ");
            }
        }
        return normalizedText;
    }

    public static LPPlayMusicList buildPlayMusicList(String subTitle,
                                                     TuneInPlayItem playItem,
                                                     TuneInHeader header) {
        LPPlayMusicList playMusicList = new LPPlayMusicList();
        playMusicList.setAccount(LPMSTuneInManager.getInstance().getAccount());
        // Serialising the header to JSON and reading it back as TuneInHeader gives a separate
        // object to edit; a null result makes the whole method return null.
        LPPlayHeader playHeader = JsonUtils.fromJson(
                JsonUtils.toJson(header),
                TuneInHeader.class
        );
        if (playHeader == null) {
            return null;
        }
        // The copied header takes the item's name, URL and image, so it describes the single
        // track.
        playHeader.setHeadTitle(playItem.getTrackName());
        playHeader.setSearchUrl(playItem.getTrackUrl());
        playHeader.setImageUrl(playItem.getTrackImage());
        playMusicList.setHeader(playHeader);
        List<LPPlayItem> playItemList = new ArrayList<>();
        LPPlayItem newPlayItem = JsonUtils.fromJson(
                JsonUtils.toJson(playItem),
                TuneInPlayItem.class
        );
        // subTitle is stored as the artist of the copy; for OnDemandTile layouts, TuneInActions
        // passes the start time here.
        if (newPlayItem != null) {
            newPlayItem.setTrackArtist(subTitle);
        }
        playItemList.add(newPlayItem);
        playMusicList.setList(playItemList);
        return playMusicList;
    }

    /**
     * Reads whole seconds and prints zero-padded hours, minutes and seconds: "3725" gives h=1, a
     * remainder of 125, m=2 and s=5, so "01:02:05". Hours of 100 or more print all their digits.
     * Empty or non-numeric input gives an empty string.
     */
    public static String formatDuration(String duration) {
        if (TextUtils.isEmpty(duration)) return "";
        try {
            long longDuration = Long.parseLong(duration);

            long h = longDuration / 3600;
            long mls = longDuration % 3600;
            long m = mls / 60;
            long s = mls % 60;

            String hour = h + "";
            String minute = m + "";
            String second = s + "";

            if (h < 10) {
                hour = "0" + h;
            }

            if (m < 10) {
                minute = "0" + m;
            }
            if (s < 10) {
                second = "0" + s;
            }

            return hour + ":" + minute + ":" + second;

        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void showPageMenu(FragTuneInIndex fragment, View popupTriggerView, PageType type) {
        menuPopup = new PageMenuPopup(AppContext.context, type);
        Rect Button01Rect = new Rect();
        popupTriggerView.getGlobalVisibleRect(Button01Rect);
        int winHeight = popupTriggerView.getResources().getDisplayMetrics().heightPixels;
        // The popup fills the space from the trigger's bottom edge to the bottom of the screen;
        // for example, 1920 − 300 gives 1620 pixels.
        int rawPopupHeight = winHeight - Button01Rect.bottom;
        menuPopup.setHeight(rawPopupHeight);
        menuPopup.showAsDropDown(popupTriggerView, 0, 0);
        // The listener is set after the popup is shown. Each page choice switches the fragment's
        // page and is skipped if the fragment is null, while account opens through the account
        // service if one is present.
        menuPopup.setOnMenuClickListener(new PageMenuPopup.OnMenuClickListener() {
            @Override
            public void onHome() {
                if (fragment != null) {
                    fragment.showPage(PageType.HOME);
                }
            }

            @Override
            public void onAccount() {
                if (AppContext.accountService != null) {
                    AppContext.accountService.showAccount(fragment);
                }
            }

            @Override
            public void onSetting() {
                if (fragment != null) {
                    fragment.showPage(PageType.SETTING);
                }
            }

            @Override
            public void onFavorite() {
                if (fragment != null) {
                    fragment.showPage(PageType.FAVORITE);
                }
            }

            @Override
            public void onBrowse() {
                if (fragment != null) {
                    fragment.showPage(PageType.BROWSE);
                }
            }

        });
    }
}
