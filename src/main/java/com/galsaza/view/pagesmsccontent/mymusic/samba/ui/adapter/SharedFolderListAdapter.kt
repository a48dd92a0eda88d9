/*
 * Shows one row per shared folder, holding that folder's path text.
 */
package com.galsaza.view.pagesmsccontent.mymusic.samba.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galsaza.AudioPro.R
import smbshare.FolderPathItem

class SharedFolderListAdapter :
    BaseQuickAdapter<FolderPathItem, BaseViewHolder>(R.layout.item_nas_smb_folder_list) {

    override fun convert(holder: BaseViewHolder, item: FolderPathItem) {
        holder.setText(R.id.folderPath, item.getPath())
    }
}
