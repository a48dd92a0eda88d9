/*
 * Binds one tile with a title, a cover image and a click that opens a page for the item. Favourite
 * and category items open an index page for that item, and all other items open a browse-detail
 * page. Nothing is bound unless the list, its entry at the position and the header are all
 * non-null.
 */
package elmetec.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmscalmradio.bean.ElmeTecHeader;
import com.zentalia.lpmscalmradio.bean.ElmeTecPlayItem;
import com.zentalia.lpmscalmradioui.page.FragElmeTecBrowseDetail;
import com.zentalia.lpmscalmradioui.page.FragElmeTecIndex;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;

import v4.AppContext;

import app.res.groupB.Ids;
import calmres.Images;

import base.BaseViewHolder2;

public class ElmeTecItemHolder extends BaseViewHolder2
{

    private ImageView coverImage;
    private View playingIndicator;
    private TextView titleText;
    private Fragment fragment;
    private View rootView;
    /**
     * Holds the placeholder image resource chosen by the most recent bind.
     */
    private int resId;

    public ElmeTecItemHolder(Fragment fragment, View view)
    {
        super(view);
        this.fragment = fragment;
        this.rootView = view;
        coverImage = view.findViewById(Ids.image_cover);

        playingIndicator = view.findViewById(Ids.view_play_indicator);
        titleText = view.findViewById(Ids.text_title);
    }

    private void onItemClick(ElmeTecPlayItem elmeTecPlayItem, View view)
    {
        // Either flag sends the user to FragElmeTecIndex; only items with neither flag reach
        // FragElmeTecBrowseDetail.
        if (elmeTecPlayItem.isFavoriteItem() || elmeTecPlayItem.isCategoryItem())
        {
            FragElmeTecIndex fragElmeTecIndex = new FragElmeTecIndex();
            fragElmeTecIndex.setPlayItem(elmeTecPlayItem);
            FragmentNavigator.replaceFragment(fragment, fragElmeTecIndex, true);
        } else
        {
            FragElmeTecBrowseDetail fragElmeTecBrowseDetail = new FragElmeTecBrowseDetail();
            fragElmeTecBrowseDetail.setPlayItem(elmeTecPlayItem);
            FragmentNavigator.replaceFragment(fragment, fragElmeTecBrowseDetail, true);
        }
    }


    @Override
    public void bind(LPPlayMusicList playMusicList, int position)
    {
        if (playMusicList != null && playMusicList.getList() != null)
        {
            // Both casts assume the expected types; a header that is not an ElmeTecHeader throws
            // here, before the null check below.
            ElmeTecPlayItem playItem = (ElmeTecPlayItem) playMusicList.getList().get(position);
            ElmeTecHeader elmeTecInfo = (ElmeTecHeader) playMusicList.getHeader();
            // When the item or header is null, the view keeps whatever the previous bind set,
            // including its click listener.
            if (playItem != null && elmeTecInfo != null)
            {
                titleText.setText(playItem.getTrackName());

                // The indicator is made visible for every item that passes the checks above.
                playingIndicator.setVisibility(View.VISIBLE);
                // The resource is reset to the default first, so a recycled view does not keep the
                // favourite cover from an earlier item.
                resId = Images.default_cover;
                if (playItem.isFavoriteItem())
                    resId = Images.favorite_cover;

                // The fourth argument is the resource picked above: the favourite cover for
                // favourite items, otherwise the default cover.
                ImageLoader.load(AppContext.context, coverImage, playItem.getTrackImage(), resId, null);

                // Replacing the listener on each bind ties the click to the item bound now.
                rootView.setOnClickListener(view -> onItemClick(playItem, view));
            }
        }
    }

}
