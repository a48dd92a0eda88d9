/*
 * Lists a host's shared folders in a bottom dialog and reports the host back once the user has
 * chosen. Tapping a folder stores its name on the host before reporting it. Pressing confirm
 * reports the host with whatever folder name it already had.
 */
package com.galsaza.view.pagesmsccontent.mymusic.samba.ui.dialog

import android.content.Context
import android.view.View
import callback.ResultCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentalia.wiimu.common.support.smb.model.SMBHostEntity
import com.zentalia.wiimu.common.widget.dialog.extend.BottomListDialog
import com.galsaza.AudioPro.R

class FolderListDialog(
    private val context: Context,
    private val hostEntity: SMBHostEntity,
    private val itemSelectedListener: ResultCallback<SMBHostEntity>
) {

    /**
     * The list comes from the folderList already stored on the host, filled in by the credentials
     * step.
     */
    fun show() {
        val adapter = FolderListAdapter(hostEntity)
        adapter.setList(hostEntity.folderList)
        dialog = BottomListDialog.builder(context)
            .title(hostEntity.name + " Folders: ")
            .maxItemCount(3)
            .confirmListener { onConfirmClick(this, it) }
            .adapter(adapter)
            .show()
    }

    /**
     * Set by show and used to close the dialog. It stays null until show runs, so the dismiss
     * calls then do nothing.
     */
    private var dialog: BottomListDialog? = null

    companion object {

        /**
         * Unlike a row tap, this leaves folderName unchanged.
         */
        private fun onConfirmClick(folderListDialog: FolderListDialog, view: View) {
            folderListDialog.itemSelectedListener.onSuccess(folderListDialog.hostEntity)
            folderListDialog.dialog?.dismiss()
        }
    }

    inner class FolderListAdapter(private val hostEntity: SMBHostEntity) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.common_item_title_smail) {

        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(com.youth.banner.R.id.title, item)
            holder.getView<View>(R.id.rootContainer)
                .setOnClickListener {
                    // The folder name is written to the shared host object before the listener
                    // runs, so the listener sees it.
                    hostEntity.folderName = item
                    itemSelectedListener.onSuccess(hostEntity)
                    dialog?.dismiss()
                }
        }
    }
}
