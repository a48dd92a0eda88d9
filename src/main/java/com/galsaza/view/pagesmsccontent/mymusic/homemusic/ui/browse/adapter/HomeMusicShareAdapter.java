/*
 * Binds a mixed list of home-music share rows to a RecyclerView. Each item supplies its own type
 * number and its own binding. The adapter maps that type to a layout, lets the item bind, and then
 * forces any icon view to a fixed square size.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentalia.wiimu.common.utils.ResourceUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item.HomeMusicShareItem;

public class HomeMusicShareAdapter extends BaseMultiItemQuickAdapter<HomeMusicShareItem, BaseViewHolder> {

    /**
     * Read once when the class loads, so every icon row gets the same side length in pixels.
     */
    private static final int iconSize = ResourceUtils.getDimensionPixelSize2(R.dimen.width_36);

    public HomeMusicShareAdapter() {
        super();
        registerItemTypes();
    }

    /**
     * These type numbers must match what each item's getItemType returns: -1 is loading, 0 is
     * header, 1 is server and 2 is bookmark; types 1 to 3 share one icon row layout.
     */
    private void registerItemTypes() {
        addItemType(-1, R.layout.item_home_share_nas_loading);
        addItemType(0, R.layout.item_home_music_share_header);
        addItemType(1, R.layout.common_item_icon_normal);
        addItemType(2, R.layout.common_item_icon_normal);
        addItemType(3, R.layout.common_item_icon_normal);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeMusicShareItem item) {
        item.convert(helper, item.getData());
        // getViewOrNull returns null for layouts without an icon view, so only icon rows are
        // resized; the layout params are changed in place after the item has bound its views.
        ImageView iconView = helper.getViewOrNull(com.youth.banner.R.id.icon);
        if (iconView != null) {
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            layoutParams.width = iconSize;
            layoutParams.height = iconSize;
        }
    }

}
