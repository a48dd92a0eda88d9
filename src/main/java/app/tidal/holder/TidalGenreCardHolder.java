/*
 * Binds one grid card from a list of TidalPlayItems. bind sizes the cover and background to a
 * square column cell, or a 3:2 cell when the item path contains "genres", then sets the title and
 * loads the cover through ImageLoader. The cover uses the config built once in the constructor. A
 * tap hides the keyboard and replaces the host fragment with a FragTidalIndex for the item.
 * initImageConfig runs in the constructor, so imageConfig is ready before any bind.
 */
package app.tidal.holder;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.utils.glide.ImageLoadConfig;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidalui.page.FragTidalIndex;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;

import res.ImageResIds;
import res.ViewIds;
import base.BaseViewHolder2;
import p9.ThreadUtils2;
import v4.AppContext;

public class TidalGenreCardHolder extends BaseViewHolder2 {
    private ImageView backgroundImage;
    private ImageView coverImage;
    private TextView titleText;
    private View clickArea;

    private Fragment fragment;
    /**
     * Built once per holder and shared by every bind: genre placeholder and error image, center
     * crop, source disk caching.
     */
    private ImageLoadConfig imageConfig;

    public TidalGenreCardHolder(Fragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.coverImage = (ImageView) itemView.findViewById(ViewIds.gridImage);
        this.backgroundImage = (ImageView) itemView.findViewById(ViewIds.gridBackground);
        this.titleText = (TextView) itemView.findViewById(ViewIds.gridTitle);
        this.clickArea = itemView;
        this.initImageConfig();
    }

    private void initImageConfig() {
        this.imageConfig = ImageLoadConfig.builder(ImageLoader.defaultConfig)
                .skipMemoryCache(false)
                .centerCrop(true)
                .placeholder(ImageResIds.resIdGenre)
                .error(ImageResIds.resIdGenre)
                .diskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
    }

    @Override
    public void bind(LPPlayMusicList playMusicList, int position) {
        // Missing list data returns before any view is touched, so the card keeps whatever it
        // showed before.
        if (playMusicList == null || playMusicList.getList() == null) {
            return;
        }
        final TidalPlayItem playItem = (TidalPlayItem) playMusicList.getList().get(position);
        DisplayMetrics dm = AppContext.resources.getDisplayMetrics();
        // Cell width is the screen width split across the column count, e.g. 1080 px over 3
        // columns gives 360 px; this relies on getColumnCount() being nonzero.
        int itemWidth = dm.widthPixels / TabletUtils.getColumnCount();
        int itemHeight = itemWidth;
        // Paths containing "genres" get a shorter cell: a 360 px width gives (360*2)/3 = 240 px of
        // height, while other items stay square.
        if (!TextUtils.isEmpty(playItem.getPath()) && playItem.getPath().contains("genres")) {
            itemHeight = (itemWidth * 2) / 3;
        }
        // Cover and background share one params object, so both layers always cover the same area.
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        this.coverImage.setLayoutParams(frameParams);
        this.backgroundImage.setLayoutParams(frameParams);
        this.titleText.setText(playItem.getTrackName());
        ImageLoader.load(AppContext.context, this.coverImage, playItem.getTrackImage(), this.imageConfig, null);
        // A new listener is set on every bind, so a recycled card opens the item it now shows,
        // held here as the final playItem.
        this.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThreadUtils2.hideKeyboard(TidalGenreCardHolder.this.fragment.getActivity());
                FragTidalIndex tidalIndexFragment = new FragTidalIndex();
                tidalIndexFragment.setPlayItem(playItem);
                FragmentNavigator.replaceFragment(TidalGenreCardHolder.this.fragment, tidalIndexFragment, true);
            }
        });
    }
}
