/*
 * Shows a bottom list of Samba hosts while SMB discovery runs, and refills it each time discovery
 * reports hosts. Building the object does all the work, so show only constructs it. Tapping a
 * row's folders view stops discovery and asks for credentials through InputUserPasswordDialog.
 * Tapping the row itself passes the host straight to the callback. Closing the dialog in any way
 * stops discovery.
 */
package com.galsaza.view.pagesmsccontent.mymusic.samba.ui.dialog

import android.content.Context
import android.view.View
import callback.ResultCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentalia.wiimu.common.support.smb.HostListCallback
import com.zentalia.wiimu.common.support.smb.SmbHelper
import com.zentalia.wiimu.common.support.smb.model.SMBHostEntity
import com.zentalia.wiimu.common.widget.dialog.extend.BottomListDialog
import com.galsaza.AudioPro.R

class AvailableHostDialog(
    private val context: Context,
    private val itemSelectedListener: ResultCallback<SMBHostEntity>
) : HostListCallback {
    /**
     * Lazy, so the adapter exists by the time the dialog builder below asks for it.
     */
    private val hostAdapter by lazy { HostListAdapter() }
    private val hostListDialog by lazy {
        BottomListDialog.builder(context)
            .title("Samba Hosts: ")
            .maxItemCount(3)
            .adapter(hostAdapter)
            .build()
    }

    /**
     * Discovery starts before the dialog is shown, so host updates can arrive while it is still
     * opening.
     */
    init {
        SmbHelper.startDiscovery(this)
        hostListDialog.show()
        // Every dismissal, including those from the row clicks, stops discovery here.
        hostListDialog.setOnDismissListener { SmbHelper.stopDiscovery2() }
    }

    /**
     * Each update replaces the whole list rather than appending to it.
     */
    override fun onHostsUpdated(list: List<SMBHostEntity>) {
        hostAdapter.setList(list)
    }

    companion object {
        fun show(context: Context, onItemSelectedListener: ResultCallback<SMBHostEntity>) {
            AvailableHostDialog(context, onItemSelectedListener)
        }
    }

    inner class HostListAdapter :
        BaseQuickAdapter<SMBHostEntity, BaseViewHolder>(R.layout.item_smb_available_host) {

        override fun convert(holder: BaseViewHolder, item: SMBHostEntity) {
            holder.setText(com.youth.banner.R.id.title, item.name)
            holder.getView<View>(R.id.folders)
                .setOnClickListener {
                    // Discovery is stopped before the credentials dialog opens. The dismiss below
                    // stops it once more through the dismiss listener.
                    SmbHelper.stopDiscovery2()
                    InputUserPasswordDialog(context, item, itemSelectedListener).show()
                    hostListDialog?.dismiss()
                }
            holder.getView<View>(R.id.rootContainer)
                .setOnClickListener {
                    // This reports the host without a user name, password or folder being set
                    // here.
                    itemSelectedListener.onSuccess(item)
                    hostListDialog?.dismiss()
                }
        }
    }
}
