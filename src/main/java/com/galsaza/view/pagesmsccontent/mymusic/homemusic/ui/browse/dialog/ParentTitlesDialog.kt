/*
 * Opens a dialog listing the parent path of a container and highlights the entry whose title
 * matches the container's own title. Tapping an entry closes the dialog and pops fragments to
 * return to that level. The pop count is the entry's distance from the end of the path.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog

import androidx.fragment.app.Fragment
import com.zentalia.wiimu.common.utils.RecyclerViewHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentalia.wiimu.common.widget.dialog.TopDialog
import com.galsaza.AudioPro.R
import com.galsaza.databinding.LayoutParentTitlesContentViewBinding
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import utils.AppUtils2

class ParentTitlesDialog(
    from: Fragment,
    parent: ContainerItem
) : TopDialog<LayoutParentTitlesContentViewBinding>(from.requireContext()) {
    private var fragment: Fragment = from
    private var parentItem: ContainerItem = parent
    /**
     * Read once at construction. The click handler uses this count rather than the adapter's list
     * size.
     */
    private val pathSize = parent.toPathArray().size

    override fun onInitListener(viewBinding: LayoutParentTitlesContentViewBinding) {
        super.onInitListener(viewBinding)
    }

    override fun onInitView(viewBinding: LayoutParentTitlesContentViewBinding) {
        super.onInitView(viewBinding)
        setCancelable(true)
        val parentPathList = parentItem.toPathArray()
        val currentTitle = parentItem.getTitle()
        val adapter = Adapter(parentPathList, currentTitle)
        RecyclerViewHelper.setAdapter(viewBinding.rv, adapter)
        adapter.setOnItemClickListener { _, _, index ->
            dismiss()
            // Example: with a path of 4 entries, tapping index 1 pops 4 - 1 - 1 = 2 fragments, and
            // tapping the last entry pops 0.
            FragmentNavigator.popFragments(fragment, pathSize - index - 1)
        }
    }

    class Adapter(
        list: MutableList<ContainerItem>?,
        mCurrentTitle: String
    ) : BaseQuickAdapter<ContainerItem, BaseViewHolder>(R.layout.item_container_list_parent_title_in_dialog, list) {
        private val currentTitle: String = mCurrentTitle

        override fun convert(holder: BaseViewHolder, item: ContainerItem) {
            holder.setText(com.youth.banner.R.id.title, item.getTitle())
            // Matching is by title text, so every entry with the same title as the current
            // container is highlighted.
            holder.setTextColorRes(com.youth.banner.R.id.title, if (AppUtils2.isEqual(currentTitle, item.getTitle())) R.color.text_color_highlight else R.color.text_color_primary)
        }
    }
}
