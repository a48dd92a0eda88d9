package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galsaza.AudioPro.R;

import smbshare.FolderPathItem;

/**
 * Row for one added SMB shared folder, showing its icon and name.
 */
public class HomeMusicSharedFolderItem extends HomeMusicShareItem<SharedFolderItem> {

    public HomeMusicSharedFolderItem(SharedFolderItem data) {
        super(data);
    }

    public static HomeMusicSharedFolderItem create(int iconResId, FolderPathItem folder) {
        return new HomeMusicSharedFolderItem(new SharedFolderItem(iconResId, folder));
    }

    @Override
    public int getItemType() {
        // Must match the type 3 registration in HomeMusicShareAdapter.
        return 3;
    }

    @Override
    public void convert(BaseViewHolder helper, SharedFolderItem folder) {
        helper.setImageResource(R.id.icon, folder.getIconResId());
        helper.setText(R.id.title, folder.getTitle());
        helper.setGone(R.id.subTitle, true);
        helper.setGone(R.id.bottomLine, true);
    }
}
