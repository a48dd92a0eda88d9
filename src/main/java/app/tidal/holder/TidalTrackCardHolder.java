/*
 * Binds a wide card with a TidalPlayItem's cover and title. A tap hides the keyboard and opens a
 * FragTidalDetail for that item. The card config is built once in the constructor and reused by
 * every bind. The card size is taken from the screen width each time bind runs.
 */
package app.tidal.holder;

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
import com.zentalia.lpmstidalui.page.FragTidalDetail;

import res.ImageResIds;
import res.ViewIds;
import base.BaseViewHolder2;
import p9.ThreadUtils2;
import v4.AppContext;

public class TidalTrackCardHolder extends BaseViewHolder2 {
    private ImageView coverImage;
    private ImageView thumbImage;
    private View clickArea;
    private TextView titleText;

    private Fragment fragment;
    /**
     * Shared by all binds: card placeholder and error image, center crop, source disk caching.
     */
    private ImageLoadConfig imageConfig;

    public TidalTrackCardHolder(Fragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        // The tap target is the card container rather than the whole item view.
        this.clickArea = itemView.findViewById(ViewIds.cardContainer);
        this.coverImage = (ImageView) itemView.findViewById(ViewIds.cardCover);
        this.thumbImage = (ImageView) itemView.findViewById(ViewIds.cardThumb);
        this.titleText = (TextView) itemView.findViewById(ViewIds.cardTitle);
        this.initImageConfig();
    }

    private void initImageConfig() {
        this.imageConfig = ImageLoadConfig.builder(ImageLoader.defaultConfig)
                .skipMemoryCache(false)
                .centerCrop(true)
                .placeholder(ImageResIds.resIdCard)
                .error(ImageResIds.resIdCard)
                .diskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
    }

    @Override
    public void bind(LPPlayMusicList playMusicList, int position) {
        // Missing list data skips binding entirely.
        if (playMusicList == null || playMusicList.getList() == null) {
            return;
        }
        final TidalPlayItem playItem = (TidalPlayItem) playMusicList.getList().get(position);
        DisplayMetrics dm = AppContext.resources.getDisplayMetrics();
        // Half the screen wide and a third tall, e.g. 1080 px gives 540 by 360 px, a 3:2 frame
        // applied to both image layers.
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(dm.widthPixels / 2, dm.widthPixels / 3);
        this.coverImage.setLayoutParams(frameParams);
        this.thumbImage.setLayoutParams(frameParams);
        this.titleText.setText(playItem.getTrackName());
        ImageLoader.load(AppContext.context, this.coverImage, playItem.getTrackImage(), this.imageConfig, null);
        // Rebound each time, so a recycled card opens the item it currently shows.
        this.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThreadUtils2.hideKeyboard(TidalTrackCardHolder.this.fragment.getActivity());
                FragTidalDetail tidalDetailFragment = new FragTidalDetail();
                tidalDetailFragment.setPlayItem(playItem);
                FragmentNavigator.replaceFragment(TidalTrackCardHolder.this.fragment, tidalDetailFragment, true);
            }
        });
    }
}
