/*
 * A custom title bar view built on XCustomView's view binding, with a title between a left and a
 * right action container. Actions, whether icon or text, are views added to one container by
 * position together with a click listener. The back, search, sort and more actions are created
 * lazily and attach themselves on first access, for example when their listener is set. After
 * layout, posted callbacks give the title equal left and right margins taken from the wider
 * container, so the title stays centred. Most setters return this to allow chaining.
 */
package com.zentalia.wiimu.common.widget.titlebar

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.zentalia.wiimu.common.databinding.CommonLayoutTitleBarBinding
import com.zentalia.wiimu.common.utils.ResourceUtils
import com.zentalia.wiimu.common.utils.createLazy
import com.zentalia.wiimu.common.utils.outerWidth
import com.zentalia.wiimu.common.utils.setMargins
import com.zentalia.wiimu.common.widget.XCustomView
import support.ColorRes
import s9.DimenResources
import base.IconResources
import base.SearchResources
import utils.CapacityUtils
import action.BarAction
import action.IconAction
import action.TextAction
import kotlin.math.max

/**
 * 标题栏统一样式控件，自定义样式
 */
class TitleBar @JvmOverloads constructor(
    context: Context?,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : XCustomView<CommonLayoutTitleBarBinding>(
    context,
    attributeSet,
    defStyleAttr,
    defStyleRes
) {

    // 左边是back Action
    private val backActon by createLazy {
        // Created only on first access, for example through setBackListener.
        newAction(IconResources.common_ic_nav_20_arrow_left_regular, APosition.LEFT).apply {
            // 调整点击区域的宽高
            val iconSize = ResourceUtils.getDimensionPixelSize2(DimenResources.common_dp_24)
            // The touch target is fixed at a 24dp square.
            setSize(iconSize, iconSize)
            // 去掉左右边距，导航图标贴到左边，只保留左内边距
            (getView().layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                leftMargin = 0
                rightMargin = 0
            }
            // Only a left padding of 4dp remains, so the arrow sits near the edge.
            getView().setPadding(ResourceUtils.getDimensionPixelSize2(DimenResources.common_dp_4), 0, 0, 0)
            attach()
        }
    }

    // 搜索
    val searchAction by lazy {
        // Reading this property for the first time adds the icon to the right container.
        newActionOfHighlight(SearchResources.common_ic_nav_24_search, APosition.RIGHT).apply { attach() }
    }

    // 操作图标的固定宽度
    private val actionWidth = ResourceUtils.getDimensionPixelSize2(DimenResources.sort_title_icon)
    // 排序
    val sortAction by lazy{
        // Each access-created action is tinted with the highlight colour by newActionOfHighlight.
        newActionOfHighlight(IconResources.common_ic_sort_outlined, APosition.RIGHT).apply {
            // 固定宽度
            setSize(actionWidth, actionWidth)
            attach()
        }
    }
    // 更多
    private val moreAction by lazy {
        newActionOfHighlight(IconResources.common_ic_nav_24_more_ver, APosition.RIGHT).apply {
            // 固定宽度
            setSize(actionWidth, actionWidth)
            attach()
        }
    }

    enum class APosition {
        LEFT, RIGHT
    }

    /**
     * The first margin pass runs here; the posted calls below repeat it after the containers are
     * laid out.
     */
    init {
        initTitleMargin()
        // 布局完成后根据左右两边的宽度调整标题的边距
        viewBinding.rightActionContainer.post {
            setTitleLeftRightMargin()
        }
        viewBinding.leftActionContainer.post {
            setTitleLeftRightMargin()
        }
    }

    private fun initTitleMargin() {
        // Both margins get the same value, so the title stays centred whichever side is wider.
        viewBinding.title.post {
            // 居中显示
            val leftM = viewBinding.leftActionContainer.outerWidth
            val rightM = viewBinding.rightActionContainer.outerWidth
            val titleM = CapacityUtils.max(leftM, rightM)
            viewBinding.title.setMargins(titleM, rightMargin = titleM)
        }
    }

    // 标题操作Action标识接口
    interface ActionMarker

    fun newAction(resId: Int, position: APosition?): IconAction {
        return IconAction(this, resId, position)
    }

    private fun newActionOfHighlight(resId: Int, position: APosition): IconAction {
        return IconAction(this, resId, position).apply {
            getView().setColorFilter(ResourceUtils.getColor2(ColorRes.highlight_color))
        }
    }

    // 左右边距相同标题居中
    private fun setTitleLeftRightMargin() {
        (viewBinding.title.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // For example, a left container of 48px and a right one of 96px give both margins
            // 96px.
            rightMargin = max(viewBinding.leftActionContainer.width,
                                         viewBinding.rightActionContainer.width)
            leftMargin = rightMargin
        }
    }

    fun newAction(text: String?, position: APosition?): TextAction {
        return TextAction(this, text, position)
    }

    // 添加一个操作
    fun <T : View?> addAction(view: T?, position: APosition?, listener: View.OnClickListener?): TitleBar {
        // view为null时不添加
        if (view == null) {
            // A null view is ignored and nothing is added.
            return this
        }

        view.setOnClickListener(listener)
        // A null position sets the listener but adds the view to neither container.
        if (position == APosition.LEFT) {
            viewBinding.leftActionContainer.addView(view)
        } else if (position == APosition.RIGHT) {
            viewBinding.rightActionContainer.addView(view)
        }

        return this
    }

    // 添加一个操作
    fun <T : View> addAction(acton: BarAction<T>): TitleBar {
        // Adds the action's view, position and listener through the generic overload.
        return addAction(acton.getView(), acton.getPosition(), acton.getListener())
    }

    fun addAction(resId: Int, position: APosition?, listener: View.OnClickListener?): TitleBar {
        // Unlike the lazy actions, this icon gets no highlight tint.
        return addAction(IconAction(this, resId, position).setListener(listener))
    }

    fun addAction(text: String?, position: APosition?, listener: View.OnClickListener?): TitleBar {
        return addAction(TextAction(this, text, position).setListener(listener))
    }

    /**
     * 设置监听
     */
    fun setTitleListener(listener: View.OnClickListener?): TitleBar {
        viewBinding.title.setOnClickListener(listener)
        return this
    }

    fun setTitleColor(color: Int): TitleBar {
        viewBinding.title.setTextColor(color)
        return this
    }

    @SuppressLint("ResourceType")
    fun setTitleColorResId(resId: Int): TitleBar {
        // The colour resource is resolved against this view's context.
        viewBinding.title.setTextColor(ContextCompat.getColor(context, resId))
        return this
    }

    /**
     * 设置标题大小
     */
    fun setTitleSize(size: Int): TitleBar {
        // TextView.setTextSize(float) reads the value in sp units.
        viewBinding.title.setTextSize(size.toFloat())
        return this
    }

    fun setTitle(title: String?) {
        viewBinding.title.text = title
    }

    fun getTitle(): String {
        return viewBinding.title.text.toString()
    }

    fun setBackListener(listener: View.OnClickListener?): TitleBar {
        // The first call creates and attaches the back icon.
        backActon.getView().setOnClickListener(listener)
        return this
    }

    fun setSearchListener(listener: View.OnClickListener?): TitleBar {
        searchAction.getView().setOnClickListener(listener)
        return this
    }

    // 设置排序
    fun setSortListener(listener: View.OnClickListener?) {
        // Unlike the other setters this one returns nothing, so it cannot be chained.
        sortAction.getView().setOnClickListener(listener)
    }

    // 设置更多
    fun setMoreListener(listener: View.OnClickListener?): TitleBar {
        moreAction.getView().setOnClickListener(listener)
        return this
    }

    companion object {
        // 创建标题栏
        fun create(context: Context?): TitleBar {
            // Full width, with the height taken from title_bar_height.
            val titleBar = TitleBar(context).apply {
                // 更新高度
                layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize2(DimenResources.title_bar_height))
            }
            return titleBar
        }

        @JvmStatic
        fun createActionBar(context: Context?) = create(context)
    }
}
