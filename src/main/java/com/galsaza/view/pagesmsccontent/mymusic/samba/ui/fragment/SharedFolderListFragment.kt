/*
 * Shows the saved SMB shared folders from SambaHelper.sharedFolders. A footer row opens
 * AddSharedFolderFragment, and tapping an item asks for confirmation before removing that folder.
 * The list is reread from SambaHelper on view init, after a confirmed removal, and whenever a
 * SambaActionInfo event arrives on the main thread, so changes made on another page appear once
 * that event is posted.
 */
package com.galsaza.view.pagesmsccontent.mymusic.samba.ui.fragment

import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import veltefen.StringResources
import com.zentalia.wiimu.common.app.XFragment
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.zentalia.wiimu.common.utils.RecyclerViewHelper
import com.zentalia.wiimu.common.widget.dialog.extend.AlertDialog
import com.galsaza.databinding.FragmentNasSmbSharedFolderListBinding
import com.galsaza.databinding.ItemNasSmbFolderListFooterBinding
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SambaActionInfo
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SambaHelper
import com.galsaza.view.pagesmsccontent.mymusic.samba.ui.adapter.SharedFolderListAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SharedFolderListFragment : XFragment<FragmentNasSmbSharedFolderListBinding>() {

    /**
     * Inflated once and reused as the adapter's footer; its title is set in onInitView and its
     * click listener in onInitListener.
     */
    private val addFooterViewBinding by lazy {
        ItemNasSmbFolderListFooterBinding.inflate(LayoutInflater.from(context))
    }
    private val adapter by lazy { SharedFolderListAdapter() }
    override fun useEventBus(): Boolean = true

    /**
     * Any SambaActionInfo triggers a full reload, whatever its content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: SambaActionInfo) {
        setList()
    }

    private fun setList() {
        adapter.setList(SambaHelper.sharedFolders)
    }

    override fun onInitListener(viewBinding: FragmentNasSmbSharedFolderListBinding) {
        addFooterViewBinding.root.setOnClickListener {
            AddSharedFolderFragment.launch(this)
        }
        adapter.setOnItemClickListener { _, _, position ->
            // 弹窗，确认删除
            AlertDialog.builder(context)
                .setMessage(SambaHelper.SambaStrings.deleteConfirmMessage)
                .setConfirmText(StringResources.CONFIRM)
                .setCancelText(StringResources.cancelText)
                .setOnConfirmListener {
                    // position is fixed when the dialog opens; getOrNull returns null if it is out
                    // of range at confirm time, in which case nothing is removed, but the list
                    // still refreshes.
                    ObjectUtils.getOrNull(adapter.data, position)?.let {
                        SambaHelper.removeSharedFolder(it)
                    }
                    setList()
                }
                .show()
        }
    }

    override fun onInitView(viewBinding: FragmentNasSmbSharedFolderListBinding) {
        fullscreen()
        SambaHelper.SambaStrings.run {
            initTitleBar(
                sharedFolderTitle
            ).setBackListener { FragmentNavigator.popToPrevious(this@SharedFolderListFragment) }
            addFooterViewBinding.title.text = addSharedFolderTitle
        }
        // The footer is set before the adapter is attached, and setList then fills the rows above
        // it.
        adapter.setFooterView(addFooterViewBinding.root)
        RecyclerViewHelper.setAdapter(viewBinding.rv, adapter)

        setList()
    }

    companion object {
        fun open(from: Fragment) {
            HomeMusicClient.replaceFragment(from, SharedFolderListFragment())
        }
    }
}
