/*
 * Shows a full-screen popup of playlist sort and filter choices and marks the stored choices with
 * a check icon. On a tap it stores the chosen index through SortOrderPrefs, posts a notification
 * and closes. The constructor does all the work, from inflating and configuring the window to
 * showing it at the bottom of the fragment's view; show only constructs. Sort choices are always
 * stored under the fixed key "tidal_my_music_playlist_filter" and filter choices under the
 * caller's filterKey. updateIcons and onClick must use the same index for each option.
 */
package tidal.popup;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zentalia.lpmstidalui.utils.TidalLayoutSpacing;
import com.zentalia.observer.LPMSNotification;
import com.zentalia.observer.NotificationCenter;

import p9.ThreadUtils2;
import app.tidal2.SortOrderPrefs;
import l6.DimenIds;
import app.resources.DrawableRes;
import com.zentalia.lpmsrecyclerview.LayoutIds;
import app.res.groupB.StringIds;
import app.res.groupB.StyleIds;
import res.ViewIds;
import v4.AppContext;

public class PlaylistFilterPopup extends PopupWindow implements View.OnClickListener {
    /**
     * Handler on the main looper; dismissLater posts through it, so dismiss runs after the current
     * click callback has returned.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private View rootView, sectionView;
    private TextView playlistSortName, playlistSortDate, playlistSortArtist;
    private TextView filterAllView, filterNoneView, filterFavView, filterRecentView, filterOwnView, filterCustomView;
    private TextView closeView;

    /**
     * Preference key that is read and written for the filter section only.
     */
    private String filterKey;

    public PlaylistFilterPopup(Fragment fmg, String filterKey, TidalLayoutSpacing layoutSpacing) {
        super(AppContext.context);
        this.filterKey = filterKey;
        rootView = LayoutInflater.from(AppContext.context).inflate(LayoutIds.popupPlaylistFilter, null);
        // When needsBottomPadding holds for the fragment's activity, the root view gets bottom
        // padding of the bottomInset dimension.
        if (ThreadUtils2.needsBottomPadding(fmg.getActivity())) {
            rootView.setPadding(0, 0, 0, AppContext.resources.getDimensionPixelSize(DimenIds.bottomInset));
        }
        setContentView(rootView);
        setBackgroundDrawable(null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // With clipping off and both sizes MATCH_PARENT, the window may extend past the screen
        // bounds; being focusable lets it receive key events such as back.
        setClippingEnabled(false);
        setOutsideTouchable(false);
        setFocusable(true);
        setAnimationStyle(StyleIds.popupAnimation);

        // bindViews must run first, because bindClickListeners and updateIcons dereference the
        // fields it assigns and updateIcons reads the sort section visibility it sets.
        bindViews(layoutSpacing);
        bindClickListeners();
        updateIcons();
        // The fragment must already have a view here, since that view is the anchor for
        // showAtLocation.
        showAtLocation(fmg.getView(), Gravity.BOTTOM, 0, 0);
    }

    private void bindClickListeners() {
        playlistSortName.setOnClickListener(this);
        playlistSortDate.setOnClickListener(this);
        playlistSortArtist.setOnClickListener(this);
        filterAllView.setOnClickListener(this);
        filterNoneView.setOnClickListener(this);
        filterFavView.setOnClickListener(this);
        filterRecentView.setOnClickListener(this);
        filterOwnView.setOnClickListener(this);
        filterCustomView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    private Drawable getIconDrawable(int resId) {
        return ContextCompat.getDrawable(AppContext.context, resId);
    }

    private Drawable getCheckedDrawable() {
        return ContextCompat.getDrawable(AppContext.context, DrawableRes.checkMark);
    }

    /**
     * Only the view matching the stored index gets the check drawable on its right; the other
     * options keep the drawables from the layout.
     */
    private void updateIcons() {
        // The sort section is only marked when visible; index 0 is name, 1 is date, and any other
        // value falls to artist.
        if (sectionView.getVisibility() == View.VISIBLE) {
            int sortindex = SortOrderPrefs.getSortIndex("tidal_my_music_playlist_filter");
            if (sortindex == 0) {
                playlistSortName.setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(DrawableRes.iconSortName), null, getCheckedDrawable(), null);
            } else if (sortindex == 1) {
                playlistSortDate.setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(DrawableRes.iconSortDate), null, getCheckedDrawable(), null);
            } else {
                playlistSortArtist.setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(DrawableRes.iconSortArtist), null, getCheckedDrawable(), null);
            }
        }
        // Filter index 2 is All, 1 Favorites, 3 Recent, 4 Own and 5 Custom; any other value,
        // including 0, marks None.
        int filterindex = SortOrderPrefs.getSortIndex(filterKey);
        if (filterindex == 2) {
            filterAllView.setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(DrawableRes.iconSortDate), null, getCheckedDrawable(), null);
        } else if (filterindex == 1) {
            filterFavView.setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(DrawableRes.iconFavorites), null, getCheckedDrawable(), null);
        } else if (filterindex == 3) {
            filterRecentView.setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(DrawableRes.iconRecent), null, getCheckedDrawable(), null);
        } else if (filterindex == 4) {
            filterOwnView.setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(DrawableRes.iconOwn), null, getCheckedDrawable(), null);
        } else if (filterindex == 5) {
            filterCustomView.setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(DrawableRes.iconCustom), null, getCheckedDrawable(), null);
        } else {
            filterNoneView.setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(DrawableRes.iconCustom), null, getCheckedDrawable(), null);
        }
    }

    /**
     * Looks up every option view, sets its text from string resources, then applies visibility.
     */
    private void bindViews(TidalLayoutSpacing layoutSpacing) {
        sectionView = rootView.findViewById(ViewIds.sortSection);
        ((TextView) rootView.findViewById(ViewIds.sortTitle)).setText(AppContext.getString(StringIds.sortSectionTitle));
        playlistSortName = rootView.findViewById(ViewIds.sortName);
        playlistSortDate = rootView.findViewById(ViewIds.sortDate);
        playlistSortArtist = rootView.findViewById(ViewIds.sortArtist);
        ((TextView) rootView.findViewById(ViewIds.filterTitle)).setText(AppContext.getString(StringIds.filterSectionTitle));
        filterAllView = rootView.findViewById(ViewIds.filterAll);
        filterNoneView = rootView.findViewById(ViewIds.filterNone);
        filterFavView = rootView.findViewById(ViewIds.filterFavorites);
        filterRecentView = rootView.findViewById(ViewIds.filterRecent);
        filterOwnView = rootView.findViewById(ViewIds.filterOwn);
        filterCustomView = rootView.findViewById(ViewIds.filterCustom);
        closeView = rootView.findViewById(ViewIds.close);
        playlistSortName.setText(AppContext.getString(StringIds.sortByName));
        playlistSortDate.setText(AppContext.getString(StringIds.sortByDate));
        playlistSortArtist.setText(AppContext.getString(StringIds.sortByArtist));
        filterAllView.setText(AppContext.getString(StringIds.filterAll));
        filterNoneView.setText(AppContext.getString(StringIds.filterNone));
        filterFavView.setText(AppContext.getString(StringIds.filterFavorites));
        filterRecentView.setText(AppContext.getString(StringIds.filterRecent));
        filterOwnView.setText(AppContext.getString(StringIds.filterOwn));
        filterCustomView.setText(AppContext.getString(StringIds.filterCustom));
        closeView.setText(AppContext.getString(StringIds.close));

        // The TidalLayoutSpacing fields are passed straight to setVisibility, so callers must fill
        // them with View.VISIBLE, INVISIBLE or GONE. A hidden sort section also stops updateIcons
        // from marking a sort option.
        sectionView.setVisibility(layoutSpacing.paddingLeft);
        filterAllView.setVisibility(layoutSpacing.paddingTop);
        filterNoneView.setVisibility(layoutSpacing.marginLeft);
        filterFavView.setVisibility(layoutSpacing.marginTop);
        filterRecentView.setVisibility(layoutSpacing.paddingRight);
        filterOwnView.setVisibility(layoutSpacing.paddingBottom);
        filterCustomView.setVisibility(layoutSpacing.marginRight);
    }

    /**
     * The constructor already shows the window, so the new instance is not kept.
     */
    public static void show(Fragment fmg, String filterKey, TidalLayoutSpacing layoutSpacing) {
        new PlaylistFilterPopup(fmg, filterKey, layoutSpacing);
    }

    private void dismissLater() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        // Sort options are stored under the playlist key, filter options under filterKey
        String key = filterKey;
        // origin becomes the stored index, using the same numbering that updateIcons reads back.
        int origin = 0;
        if (clickId == ViewIds.sortName) {
            key = "tidal_my_music_playlist_filter";
            origin = 0;
        } else if (clickId == ViewIds.sortDate) {
            key = "tidal_my_music_playlist_filter";
            origin = 1;
        } else if (clickId == ViewIds.sortArtist) {
            key = "tidal_my_music_playlist_filter";
            origin = 2;
        } else if (clickId == ViewIds.filterAll) {
            // Tapping All stores 2, so the next popup marks filterAllView; None stores 0, which
            // updateIcons treats like any unmatched value.
            origin = 2;
        } else if (clickId == ViewIds.filterNone) {
            origin = 0;
        } else if (clickId == ViewIds.filterFavorites) {
            origin = 1;
        } else if (clickId == ViewIds.filterRecent) {
            origin = 3;
        } else if (clickId == ViewIds.filterOwn) {
            origin = 4;
        } else if (clickId == ViewIds.filterCustom) {
            origin = 5;
        }
        // Close is the only listened view that stores nothing; every tap, close included,
        // dismisses the popup.
        if (clickId != ViewIds.close) {
            SortOrderPrefs.setSortIndex(key, origin);
            // Example: tapping Recent stores 3 under filterKey, then posts a notification with
            // source Tidal and type 6 so NotificationCenter observers can react, then dismisses.
            NotificationCenter.getInstance().postNotification(LPMSNotification.builder()
                    .source("Tidal")
                    .type(6)
                    .build());
        }
        dismissLater();
    }
}
