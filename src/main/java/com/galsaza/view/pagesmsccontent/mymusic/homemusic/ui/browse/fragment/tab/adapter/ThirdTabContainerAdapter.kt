/*
 * A large-layout variant that binds the same fields as TabContainerAdapter, then adds thirdTitle,
 * which bindText hides when empty.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem

class ThirdTabContainerAdapter(placeholderRes: Int) : TabContainerAdapter(placeholderRes, R.layout.common_item_large) {
    override fun convert(holder: BaseViewHolder, item: ContainerItem) {
        super.convert(holder, item)
        bindText(holder.getView(R.id.thirdTitle), item.thirdTitle)
    }
}
