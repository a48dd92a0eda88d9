/*
 * Shows a NAS server's sort types as a list, marks the currently selected one, and on a tap saves
 * the choice and reports it. onInitView fills the list from items and wires the row click, while
 * onInitListener wires only the cancel button. A tap dismisses the dialog first, then stores the
 * type through IndexSettings for nasServer, logs it, and calls listener if one was given.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog

import android.content.Context
import com.zentalia.wiimu.common.utils.RecyclerViewHelper
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentalia.wiimu.common.utils.ImageUtils
import com.zentalia.wiimu.common.widget.dialog.XDialog
import com.galsaza.AudioPro.R
import com.galsaza.databinding.DialogIndexSortSelectBinding
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.IndexSettings
import utils.AppUtils2

class SelectSortTypeDialog(
    context: Context,
    private val nasServer: NasServer?,
    private val backgroundUrl: String,
    private val listener: SortSelectListener?,
    private val items: List<SortType>?,
    private val selectedType: SortType
) : XDialog<DialogIndexSortSelectBinding>(context) {

    /**
     * Receives the picked sort type after it has already been stored in IndexSettings.
     */
    interface SortSelectListener {
        fun onSelect(sortType: SortType)
    }

    inner class Adapter : BaseQuickAdapter<SortType, BaseViewHolder>(R.layout.item_index_sort_select) {

        override fun convert(holder: BaseViewHolder, item: SortType) {
            holder.setText(com.youth.banner.R.id.title, item.title)
            // The marker shows only on the row whose entry equals selectedType. If selectedType is
            // not among items, no row is marked.
            holder.setVisible(R.id.selectIcon, selectedType == item)
        }
    }

    override fun onInitListener(viewBinding: DialogIndexSortSelectBinding) {
        super.onInitListener(viewBinding)
        viewBinding.cancel.setOnClickListener(this::onCancelClick)
    }

    override fun onInitView(viewBinding: DialogIndexSortSelectBinding) {
        super.onInitView(viewBinding)
        // The background image is loaded only when AppUtils2.isNotEmpty accepts the URL. Otherwise
        // the layout's own background stays.
        if (AppUtils2.isNotEmpty(backgroundUrl)) {
            ImageUtils.loadBackground(viewBinding.root, backgroundUrl)
        }

        val adapter = Adapter()
        adapter.setList(items)
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // The order is dismiss, persist, log, notify. A listener that reads IndexSettings
            // therefore already sees the new value.
            dismiss()
            IndexSettings.setSortType(nasServer, item)
            SortType.log("setSortType.sortType = ${item.title}")
            listener?.onSelect(item)
        }

        RecyclerViewHelper.bind(viewBinding.rv, adapter)
    }

    /**
     * Cancel only closes the dialog: nothing is saved and listener is not called.
     */
    private fun onCancelClick(view: View) {
        dismiss()
    }
}
