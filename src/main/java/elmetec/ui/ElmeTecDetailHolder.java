/*
 * Binds one square cover tile of a play list. It sizes the root view from the tablet column width,
 * loads the item's cover image and sets a click that opens a detail page for that item. The tile
 * size and top margin depend on the list header. By default the tile is 60% of a column, but an
 * ElmeTecHeader that does not report played channels gets a full column and a top margin on the
 * first row. The fragment passed at construction is kept so the click can navigate from it.
 */
package elmetec.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmscalmradio.bean.ElmeTecHeader;
import com.zentalia.lpmscalmradio.bean.ElmeTecPlayItem;
import com.zentalia.lpmscalmradioui.page.FragElmeTecDetail;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;

import v4.AppContext;

import calmres.Dimens;
import app.res.groupB.Ids;
import calmres.Images;

import base.BaseViewHolder2;

public class ElmeTecDetailHolder extends BaseViewHolder2
{

    private ImageView coverImage;
    private TextView titleText;
    private Fragment fragment;
    private View rootView;

    public ElmeTecDetailHolder(Fragment fragment, View view)
    {
        super(view);
        this.fragment = fragment;
        this.rootView = view;
        coverImage = view.findViewById(Ids.detail_cover);
        titleText = view.findViewById(Ids.detail_title);
    }

    private void onItemClick(ElmeTecPlayItem elmeTecPlayItem, View view)
    {
        FragElmeTecDetail fragElmeTecDetail = new FragElmeTecDetail();
        fragElmeTecDetail.setPlayItem(elmeTecPlayItem);
        FragmentNavigator.replaceFragment(fragment, fragElmeTecDetail, true);
    }


    @Override
    public void bind(LPPlayMusicList playMusicList, int position)
    {
        if (playMusicList != null && playMusicList.getList() != null)
        {
            // Default edge is 60% of one column, truncated to an int; for example, a 300 px column
            // gives a 180 px tile.
            int size = (int) (TabletUtils.getColumnWidth() * 0.6);
            int margin = 0;
            // The cast assumes the entry at this position is an ElmeTecPlayItem; any other type
            // throws ClassCastException here.
            ElmeTecPlayItem playItem = (ElmeTecPlayItem) playMusicList.getList().get(position);
            // The instanceof test also rejects a null header, so a missing header keeps the 60%
            // size and zero margin.
            if (playMusicList.getHeader() instanceof ElmeTecHeader && !((ElmeTecHeader) playMusicList.getHeader()).isPlayedChannels())
            {
                // Full column width; with a column count of 3, positions 0 to 2 also get the top
                // margin and position 3 onward get none.
                size = TabletUtils.getColumnWidth();
                // only the first row gets a top margin
                if (position < TabletUtils.getColumnCount())
                    margin = AppContext.resources.getDimensionPixelSize(Dimens.detail_top_margin);
            }

            // Width and height are both size, so the tile is square; margin starts at 0 on every
            // bind, so a recycled first-row view does not keep its margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            layoutParams.topMargin = margin;
            rootView.setLayoutParams(layoutParams);

            ImageLoader.load(AppContext.context, coverImage, playItem.getTrackImage(), Images.default_cover, null);

            // The listener is replaced on each bind, so a recycled view opens the item bound now
            // rather than an earlier one.
            rootView.setOnClickListener(view -> onItemClick(playItem, view));
        }
    }
}
