/*
 * Binds one row of a TidalPlayItem list and handles its two tap targets. bind first hides every
 * optional view and restores defaults, then reveals and fills only what the item type and list
 * header call for, so a recycled row keeps none of its previous item's state. Row taps go to
 * handleItemClick, which records search history or hides the keyboard. It then forwards pending
 * playlist track ids, hands type 5 items to the account service as a fast-play list, or opens a
 * detail or index page. Menu taps go to handleItemTap, which removes a search history entry or,
 * for type 5, shows a TidalTrackPopup after a delay.
 */
package app.tidal.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.utils.glide.ImageLoadConfig;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import com.zentalia.lpmstidal.LPMSTidalManager;
import com.zentalia.lpmstidal.bean.TidalPlayHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidalui.page.FragTidalDetail;
import com.zentalia.lpmstidalui.page.FragTidalIndex;
import com.zentalia.lpmstidalui.utils.TidalLocalSearchHistoryUtil;
import com.zentalia.lpmstidalui.utils.TidalPageData;

import res.ColorIds;
import app.resources.DrawableRes;
import res.ImageResIds;
import res.ViewIds;
import app.res.groupB.StringIds;
import base.BaseViewHolder2;
import p9.ThreadUtils2;
import tidal.popup.TidalTrackPopup;
import v4.AppContext;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;

public class TidalTrackRowHolder extends BaseViewHolder2 {
    /**
     * Host fragment used for navigation, keyboard hiding and the popup.
     */
    Fragment fragment;
    private RelativeLayout rowRoot;
    private ImageView artwork;
    private ImageView artworkSmall;
    private View rowDivider;
    private TextView titleText;
    private TextView artistText;
    private TextView durationText;
    private TextView extraText;
    private TextView secondaryText;
    private TextView subtitleText;
    private TextView numberText;
    private TextView yearLabel;
    private View yearContainer;
    private ImageView atomsBadge;
    private ImageView menuButton;

    public TidalTrackRowHolder(Fragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.artwork = (ImageView) itemView.findViewById(ViewIds.rowArtwork);
        this.artworkSmall = (ImageView) itemView.findViewById(ViewIds.rowArtworkSmall);
        this.titleText = (TextView) itemView.findViewById(ViewIds.rowTitle);
        this.numberText = (TextView) itemView.findViewById(ViewIds.rowNumber);
        this.subtitleText = (TextView) itemView.findViewById(ViewIds.rowSubtitle);
        this.rowDivider = itemView.findViewById(ViewIds.rowDivider);
        this.artistText = (TextView) itemView.findViewById(ViewIds.rowArtist);
        this.atomsBadge = (ImageView) itemView.findViewById(ViewIds.rowAtomsBadge);
        this.yearContainer = itemView.findViewById(ViewIds.rowYearContainer);
        this.yearLabel = (TextView) itemView.findViewById(ViewIds.rowYear);
        this.durationText = (TextView) itemView.findViewById(ViewIds.rowDuration);
        this.extraText = (TextView) itemView.findViewById(ViewIds.rowExtra);
        this.secondaryText = (TextView) itemView.findViewById(ViewIds.rowSecondary);
        this.menuButton = (ImageView) itemView.findViewById(ViewIds.rowMenu);
        this.rowRoot = (RelativeLayout) itemView.findViewById(ViewIds.rowRoot);
    }

    /**
     * Builds a fresh loader config on each load from the default config, with resId as both
     * placeholder and error image.
     */
    private ImageLoadConfig buildImageConfig(int resId) {
        return ImageLoadConfig.builder(ImageLoader.defaultConfig)
                .skipMemoryCache(false)
                .centerCrop(true)
                .placeholder(resId)
                .error(resId)
                .diskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
    }

    /**
     * Returns null for a missing list or a position past the end, so callers can ask for a
     * neighbour that may not exist.
     */
    private TidalPlayItem getItemAt(LPPlayMusicList playMusicList, int position) {
        if (playMusicList == null || playMusicList.getList() == null || playMusicList.getList().size() <= position) {
            return null;
        }
        return (TidalPlayItem) playMusicList.getList().get(position);
    }

    private void handleItemTap(TidalPlayHeader playHeader, TidalPlayItem playItem, View view) {
        // A tap for which isFastClick(1000L) reports true is ignored.
        if (ThreadUtils2.isFastClick(1000L)) {
            return;
        }
        // On the search history list the menu icon removes the entry instead of opening options.
        if (playHeader.isSearchHistory()) {
            TidalLocalSearchHistoryUtil.removeHistoryItem(playItem);
            return;
        }
        // Only type 5 items go on to the options popup; all other types stop here.
        if (playItem.getItemType() != 5) {
            return;
        }
        // Wait longer when the keyboard had to be hidden first
        long delay = 20;
            if (ThreadUtils2.hideKeyboard(this.fragment.getActivity())) {
                delay = 500;
            }
        final TidalPlayHeader playHeader2 = playHeader;
        final TidalPlayItem playItem2 = playItem;
        // The popup is shown 20 ms later, or 500 ms when hideKeyboard reported true.
        ThreadUtils2.postDelayed(new Runnable() {
            public void run() {
                // The cloned header receives the track URL as its search URL and the current
                // quality name before it is handed to the popup with a cloned item and the item's
                // real position.
                TidalPlayHeader optionsHeader = playHeader2.clone();
                optionsHeader.setSearchUrl(playItem2.getTrackUrl());
                optionsHeader.setQuality(LPMSTidalManager.getInstance().getQualityName());
                // A father path such as "users/7/tracks" passes both tests, so the popup header is
                // retitled.
                if (!TextUtils.isEmpty(optionsHeader.getFatherPath()) && optionsHeader.getFatherPath().startsWith("users/") && optionsHeader.getFatherPath().endsWith("/tracks")) {
                    optionsHeader.setHeadTitle("My Music Tracks");
                }
                TidalTrackPopup.show(TidalTrackRowHolder.this.fragment, optionsHeader, playItem2.clone(), playItem2.getRealPos());
            }
        }, delay);
    }

    /**
     * Routes a row tap. Search lists add the item to local history; other lists hide the keyboard
     * instead.
     */
    private void handleItemClick(TidalPlayHeader playHeader, TidalPlayItem playItem, LPPlayMusicList playMusicList, int position, View view) {
        LPPlayMusicList fastPlayList;
        if (playHeader.isSearchType()) {
            TidalLocalSearchHistoryUtil.addHistory(playItem);
        } else {
            ThreadUtils2.hideKeyboard(this.fragment.getActivity());
        }
        // Pending playlist track ids take priority: this item's id and those ids go to
        // fetchAndLoad, and no page is opened.
        if (!TextUtils.isEmpty(playHeader.getAddToPlaylistTrackIds())) {
            TidalPageData.fetchAndLoad(this.fragment, playItem.getTrackId(), playHeader.getAddToPlaylistTrackIds());
        } else if (playItem.getItemType() == 5) {
            TidalPlayHeader listHeader = playHeader.clone();
            // Same father path test as the popup: a users/.../tracks path retitles the list
            // header.
            if (!TextUtils.isEmpty(listHeader.getFatherPath()) && listHeader.getFatherPath().startsWith("users/") && listHeader.getFatherPath().endsWith("/tracks")) {
                listHeader.setHeadTitle("My Music Tracks");
            }
            // On tablet layout the title gains the track name, e.g. "My Music Tracks" becomes "My
            // Music Tracks-Song".
            if (TabletUtils.isTabletLayout()) {
                listHeader.setHeadTitle(listHeader.getHeadTitle() + "-" + playItem.getTrackName());
            }
            // The next row goes along too; for the last row, position + 1 equals the list size and
            // getItemAt returns null.
            fastPlayList = LPMSTidalManager.getInstance().buildFastPlayList(listHeader, playItem, getItemAt(playMusicList, position + 1));
            // Tablet layout shows the list inside the host fragment; phone layout opens it from
            // the activity with the tapped track id.
            if (TabletUtils.isTabletLayout()) {
                AppContext.accountService.showList(this.fragment, fastPlayList);
            } else {
                AppContext.accountService.openList(this.fragment.getActivity(), fastPlayList, playItem.getTrackId());
            }
        } else if (playItem.getItemType() == 3 || playItem.getItemType() == 2 || playItem.getItemType() == 1) {
            FragTidalDetail tidalDetailFragment = new FragTidalDetail();
            tidalDetailFragment.setPlayItem(playItem);
            FragmentNavigator.replaceFragment(this.fragment, tidalDetailFragment, true);
        } else {
            FragTidalIndex tidalIndexFragment = new FragTidalIndex();
            tidalIndexFragment.setPlayItem(playItem);
            FragmentNavigator.replaceFragment(this.fragment, tidalIndexFragment, true);
        }
    }

    @Override
    public void bind(LPPlayMusicList playMusicList, final int position) {
        // The listeners need the fragment, so bind stops when it is null.
        if (playMusicList == null || playMusicList.getList() == null || this.fragment == null) {
            return;
        }
        final TidalPlayHeader playHeader = (TidalPlayHeader) playMusicList.getHeader();
        final TidalPlayItem playItem = (TidalPlayItem) playMusicList.getList().get(position);
        int resId = ImageResIds.resIdDefault;
        AppContext.resources.getDisplayMetrics();
        // Reset block: optional views start hidden, the divider visible, and the menu icon, title
        // color and artist drawables at their defaults, so nothing from a previously bound item
        // survives recycling.
        this.menuButton.setImageResource(DrawableRes.iconMenu);
        this.artwork.setVisibility(View.GONE);
        this.artworkSmall.setVisibility(View.GONE);
        this.numberText.setVisibility(View.GONE);
        this.artistText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        this.secondaryText.setVisibility(View.GONE);
        this.subtitleText.setVisibility(View.GONE);
        this.atomsBadge.setVisibility(View.GONE);
        this.yearContainer.setVisibility(View.GONE);
        this.yearLabel.setVisibility(View.GONE);
        this.durationText.setVisibility(View.GONE);
        this.extraText.setVisibility(View.GONE);
        this.rowDivider.setVisibility(View.VISIBLE);
        this.titleText.setTextColor(AppContext.resources.getColor(ColorIds.colorPrimary));
        if (playItem.getItemType() == 1) {
            resId = ImageResIds.resIdAlbum;
            this.subtitleText.setVisibility(View.VISIBLE);
            this.subtitleText.setText(TidalPageData.formatTrackCount(playItem));
            // Type 1 rows show the track count as subtitle and a label chosen by whether the
            // playlist is the user's own.
            int i = playItem.isUserPlaylist() ? StringIds.userPlaylistLabel : StringIds.playlistLabel;
            this.artistText.setText(AppContext.getString(i));
        } else if (playItem.getItemType() == 3) {
            resId = ImageResIds.resIdArtist;
            // Type 3 rows drop the divider and blank the artist line.
            this.rowDivider.setVisibility(View.GONE);
            this.artistText.setText("");
        } else if (playItem.getItemType() == 2) {
            this.artistText.setText(playItem.getTrackArtist());
            String yearText = playItem.getReleaseYear();
            // The year block is shown only for a nonempty year; otherwise it stays hidden from the
            // reset above.
            if (!TextUtils.isEmpty(yearText)) {
                this.yearContainer.setVisibility(View.VISIBLE);
                this.yearLabel.setVisibility(View.VISIBLE);
                this.yearLabel.setText(yearText);
            }
        } else {
            resId = ImageResIds.resIdTrack;
            // 0 and 8 are View.VISIBLE and View.GONE, so the badge follows isShowATOMS.
            this.atomsBadge.setVisibility(playItem.isShowATOMS() ? 0 : 8);
            this.menuButton.setImageResource(DrawableRes.iconTrackMenu);
            this.artistText.setText(playItem.getTrackArtist());
            // The row whose id equals AppContext.currentTrackId, ignoring case, gets the highlight
            // color; both ids must be nonempty.
            if (!TextUtils.isEmpty(playItem.getTrackId()) && !TextUtils.isEmpty(AppContext.currentTrackId) && playItem.getTrackId().equalsIgnoreCase(AppContext.currentTrackId)) {
                this.titleText.setTextColor(AppContext.resources.getColor(ColorIds.colorHighlight));
            }
        }
        // Set after the type branches, so the remove icon overrides any menu icon they chose.
        if (playHeader.isSearchHistory()) {
            this.menuButton.setImageResource(DrawableRes.iconRemove);
        }
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TidalTrackRowHolder.this.handleItemTap(playHeader, playItem, view);
            }
        });
        // Header types 2 and 3 show a 1-based number instead of artwork and load no image, e.g.
        // position 0 shows "1". Otherwise type 3 uses the small artwork view and all other types
        // the large one.
        if (playHeader.getHeadType() == 2 || playHeader.getHeadType() == 3) {
            this.numberText.setVisibility(View.VISIBLE);
            this.numberText.setText(String.valueOf(position + 1));
        } else if (playItem.getItemType() == 3) {
            this.artworkSmall.setVisibility(View.VISIBLE);
            ImageLoader.load(LPMSTidalManager.getInstance().getContext(), this.artworkSmall, playItem.getTrackImage(), buildImageConfig(resId), null);
        } else {
            this.artwork.setVisibility(View.VISIBLE);
            ImageLoader.load(LPMSTidalManager.getInstance().getContext(), this.artwork, playItem.getTrackImage(), buildImageConfig(resId), null);
        }
        this.titleText.setText(playItem.getTrackName());
        Drawable explicitIcon = playItem.isExplicit() ? ContextCompat.getDrawable(AppContext.context, ImageResIds.resIdExplicit) : null;
        // A null end drawable clears the explicit badge left by a recycled row.
        this.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, explicitIcon, null);
        // position and playMusicList are captured so the click can look up the following item.
        this.rowRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TidalTrackRowHolder.this.handleItemClick(playHeader, playItem, playMusicList, position, view);
            }
        });
    }
}
