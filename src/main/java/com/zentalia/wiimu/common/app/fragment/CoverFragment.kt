/*
 * Forwards the adapter, back button, search box, title-bar actions and cover info to a
 * CoverPageView taken from the fragment's view binding, so subclasses set up the whole cover page
 * through these methods. The view is looked up on first use and kept, so the first call must come
 * once the binding exists. Setting cover info also paints the cover's background image onto the
 * fragment's root view when TabletUtils reports an adaptive layout.
 */
package com.zentalia.wiimu.common.app.fragment

import android.view.View
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.wiimu.common.app.XFragment
import com.zentalia.wiimu.common.databinding.CommonFragmentCoverBinding
import com.zentalia.wiimu.common.utils.ImageUtils
import com.zentalia.wiimu.common.utils.lazyNone
import com.zentalia.wiimu.common.widget.CoverInfo
import com.zentalia.wiimu.common.widget.CoverPageView
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.zentalia.wiimu.common.widget.titlebar.TitleBar
import action.IconAction

open class CoverFragment : XFragment<CommonFragmentCoverBinding>(CommonFragmentCoverBinding::class.java)
{
    open val coverMaxSize = 4

    /**
     * Read from viewBinding on the first access and cached, so every later call goes to that same
     * view.
     */
    val coverPageView: CoverPageView by lazyNone {
        viewBinding.coverPageView
    }

    override fun onInitView(viewBinding: CommonFragmentCoverBinding)
    {

    }
    override fun onInitListener(viewBinding: CommonFragmentCoverBinding)
    {

    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        coverPageView.setAdapter(adapter)
    }

    /**
     * 设置返回键
     */
    fun setBackListener(listener: View.OnClickListener): TitleBar {
        return coverPageView.setBackListener(listener)
    }

    /**
     * 设置封面信息
     */
    fun setCoverInfo(coverInfo: CoverInfo) {
        coverPageView.setCoverInfo(coverInfo)
        // The background is applied only in adaptive mode. A null root view (before the view
        // exists or after it is gone) or a null backgroundUrl skips it, and only the CoverPageView
        // is updated.
        if(TabletUtils.isAdaptive(this))
            view?.let { view->
                coverInfo.backgroundUrl?.let{
                    ImageUtils.loadBackground(view,it)
                }
            }
    }

    /**
     * 设置搜索框的监听： onClick & onSearch
     */
    fun setSearchListener(
        searchHint: String,
        listener: View.OnClickListener?,
        searchListener: View.OnClickListener?
    ) {
        coverPageView.setSearchListener(searchHint, listener, searchListener)
    }

    /**
     * 添加左侧的 Action
     */
    fun addLeftAction(@DrawableRes iconId: Int, listener: View.OnClickListener): IconAction {
        // Same as the three-argument form with iconMenu set to false.
        return addLeftAction(iconId, false, listener);
    }

    /**
     * 添加左侧的 Action
     */
    fun addLeftAction(@DrawableRes iconId: Int, iconMenu: Boolean, listener: View.OnClickListener): IconAction {
        return coverPageView.addAction(iconId, TitleBar.APosition.LEFT, iconMenu, listener)
    }

    /**
     * 添加右侧的 Action
     */
    fun addRightAction(@DrawableRes iconId: Int, listener: View.OnClickListener): IconAction? {
        return addRightAction(iconId, false, listener)
    }

    /**
     * 添加右侧的 Action
     */
    fun addRightAction(@DrawableRes iconId: Int, iconMenu: Boolean, listener: View.OnClickListener): IconAction? {
        return coverPageView.addAction(iconId, TitleBar.APosition.RIGHT, iconMenu, listener)
    }
}
