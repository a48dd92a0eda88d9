/*
 * Binds one row of a list of TidalPlayItems. bind sets the title, a second text line, the release
 * year and an explicit badge, then sizes and loads the cover by item type and mix flag. Every bind
 * builds its own image config through buildImageConfig from the chosen placeholder and base
 * config. Each view is reset or overwritten on every bind because rows are recycled. Type 2 items
 * that do not allow streaming are drawn in the disabled color, and tapping them shows a toast
 * instead of opening FragTidalDetail.
 */
package app.tidal.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.utils.glide.ImageLoadConfig;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import com.zentalia.lpmstidal.bean.TidalPlayHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidalui.page.FragTidalDetail;
import com.zentalia.lpmstidalui.utils.TidalPageData;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;

import res.ColorIds;
import res.ImageResIds;
import res.ViewIds;
import app.res.groupB.StringIds;
import base.BaseViewHolder2;
import p9.ThreadUtils2;
import v4.AppContext;

public class TidalListItemHolder extends BaseViewHolder2 {
    private LinearLayout rowContainer;
    private ImageView coverImage;
    private TextView titleText;
    private TextView artistText;
    private TextView yearText;
    private TextView trackCountText;
    private TextView explicitText;

    private Fragment fragment;

    public TidalListItemHolder(Fragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.rowContainer = (LinearLayout) itemView.findViewById(ViewIds.listItemContainer);
        this.coverImage = (ImageView) itemView.findViewById(ViewIds.listItemCover);
        this.titleText = (TextView) itemView.findViewById(ViewIds.listItemTitle);
        this.artistText = (TextView) itemView.findViewById(ViewIds.listItemArtist);
        this.yearText = (TextView) itemView.findViewById(ViewIds.listItemYear);
        this.trackCountText = (TextView) itemView.findViewById(ViewIds.listItemTrackCount);
        this.explicitText = (TextView) itemView.findViewById(ViewIds.listItemExplicit);
    }

    /**
     * Derives a loader config from baseConfig, either the default or the artist config, with resId
     * as both placeholder and error image, plus center crop and source disk caching.
     */
    private ImageLoadConfig buildImageConfig(int resId, ImageLoadConfig baseConfig) {
        return ImageLoadConfig.builder(baseConfig)
                .skipMemoryCache(false)
                .centerCrop(true)
                .placeholder(resId)
                .error(resId)
                .diskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
    }

    @Override
    public void bind(LPPlayMusicList playMusicList, int position) {
        // Missing list data leaves the row as it was.
        if (playMusicList == null || playMusicList.getList() == null) {
            return;
        }
        final TidalPlayItem playItem = (TidalPlayItem) playMusicList.getList().get(position);
        final TidalPlayHeader playHeader = (TidalPlayHeader) playMusicList.getHeader();
        this.titleText.setText(playItem.getTrackName());
        // Reset to the primary color first, since a recycled row may still carry the disabled
        // color set below.
        this.titleText.setTextColor(AppContext.resources.getColor(ColorIds.colorPrimary));
        // A recycled row may have hidden the artist line.
        this.artistText.setVisibility(View.VISIBLE);
        // imageResId and baseConfig start at the default placeholder and default config, and only
        // the branches below change them.
        int imageHeight = 0;
        ImageLoadConfig baseConfig = ImageLoader.defaultConfig;
        int imageResId = ImageResIds.resIdDefault;
        // Image width is the column width from TabletUtils; the branches below choose only the
        // height.
        int imageWidth = TabletUtils.getColumnWidth();
        // Every type except 1 gets a square image; type 1 splits on the mix flag.
        if (playItem.getItemType() != 1) {
            if (playItem.getItemType() == 2) {
                // Such a row is dimmed here, and the click listener below refuses its tap.
                if (!playItem.isAllowStreaming()) {
                    this.titleText.setTextColor(AppContext.resources.getColor(ColorIds.colorDisabled));
                }
                this.artistText.setText(playItem.getTrackArtist());
                imageHeight = imageWidth;
            } else if (playItem.getItemType() == 3) {
                imageHeight = imageWidth;
                // Artist items show no artist line.
                this.artistText.setVisibility(View.GONE);
                baseConfig = ImageLoader.artistConfig;
                imageResId = ImageResIds.resIdArtist;
            } else {
                imageHeight = imageWidth;
            }
        } else if (playItem.isMix()) {
            // Mixes under type 1 are square, show the artist line and use the playlist
            // placeholder.
            imageHeight = imageWidth;
            this.artistText.setText(playItem.getTrackArtist());
            imageResId = ImageResIds.resIdPlaylist;
        } else {
            // Dividing before multiplying truncates, so a 200 px column gives (200/3)*2 = 132 px,
            // not 133.
            imageHeight = (imageWidth / 3) * 2;
            // The line is the track count, a space, the localized tracks label, then the formatted
            // duration with no separator added here.
            this.artistText.setText(playItem.getNumberOfTracks()+ " " + AppContext.getString(StringIds.tracksLabel)
                    + TidalPageData.formatDurationText(playItem.getTrackDuration()));
            // Type 1 items that reach this branch finish with the album placeholder.
            imageResId = ImageResIds.resIdPlaylist;
            if (!playItem.isMix()) {
                imageResId = ImageResIds.resIdAlbum;
            }
        }
        String releaseYear = playItem.getReleaseYear();
        // A null or empty year hides the view. Otherwise it is made visible again,
        // because a recycled row may have hidden it.
        if (TextUtils.isEmpty(releaseYear)) {
            this.yearText.setVisibility(View.GONE);
        } else {
            this.yearText.setVisibility(View.VISIBLE);
            this.yearText.setText(releaseYear);
        }
        Drawable explicitDrawable = playItem.isExplicit() ? ContextCompat.getDrawable(AppContext.context, ImageResIds.resIdExplicit) : null;
        // A null end drawable clears the badge a recycled row may still show.
        this.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, explicitDrawable, null);
        // New params on each bind, so the cover takes the width and height chosen above.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        this.coverImage.setLayoutParams(imageParams);
        ImageLoader.load(AppContext.context, this.coverImage, playItem.getTrackImage(), buildImageConfig(imageResId, baseConfig), null);
        this.rowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThreadUtils2.hideKeyboard(TidalListItemHolder.this.fragment.getActivity());
                // Checked again at tap time, so a type 2 item without streaming only gets a toast
                // and the page is never opened.
                if (playItem.getItemType() == 2 && !playItem.isAllowStreaming()) {
                    ToastUtils2.showToast(AppContext.context, AppContext.getString(StringIds.streamingNotAllowed));
                    return;
                }
                FragTidalDetail tidalDetailFragment = new FragTidalDetail();
                tidalDetailFragment.setPlayItem(playItem);
                FragmentNavigator.replaceFragment(TidalListItemHolder.this.fragment, tidalDetailFragment, true);
            }
        });
    }
}
