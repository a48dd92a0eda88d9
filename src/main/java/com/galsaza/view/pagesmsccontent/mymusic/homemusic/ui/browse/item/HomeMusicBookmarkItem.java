/*
 * List row of type 2 for a virtual folder. It binds the folder's icon resource and title and hides
 * the subtitle and bottom divider.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.youth.banner.R;

public class HomeMusicBookmarkItem extends HomeMusicShareItem<VirtualFolderItem> {

    public HomeMusicBookmarkItem(VirtualFolderItem data) {
        super(data);
    }

    @Override
    public int getItemType() {
        return 2;
    }

    /**
     * Convenience factory that wraps an icon resource and a title in a VirtualFolderItem.
     */
    public static HomeMusicBookmarkItem create(int iconResId, String title) {
        return new HomeMusicBookmarkItem(new VirtualFolderItem(iconResId, title));
    }

    @Override
    public void convert(BaseViewHolder helper, VirtualFolderItem favourite) {
        // The icon and title IDs come from the banner library's R class, while the hidden views
        // use the app's R. All of them must exist in the shared icon row layout.
        helper.setImageResource(R.id.icon, favourite.getIconResId());
        helper.setText(R.id.title, favourite.getTitle());
        helper.setGone(com.galsaza.AudioPro.R.id.subTitle, true);
        helper.setGone(com.galsaza.AudioPro.R.id.bottomLine, true);
    }

}
