package com.zentalia.wiimu.common.widget.loadingview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.zentalia.wiimu.common.app.XFragment
import com.zentalia.wiimu.common.databinding.CommonLayoutLoadingviewBinding
import com.zentalia.wiimu.common.utils.CoroutineUtils
import com.zentalia.wiimu.common.widget.XCustomView
import support.ColorRes

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1,
    defStyleRes: Int = -1
) : XCustomView<CommonLayoutLoadingviewBinding>(context, attrs, defStyleAttr, defStyleRes), LoadingView2 {

    companion object {

        /**
         * 创建 LoadingDialog
         */
        @JvmStatic
        fun asDialog(context: Context): LoadingDialog {
            return LoadingDialog(context)
        }

        /**
         * 创建 LoadingView，并与 [attachedView] 绑定
         */
        @JvmStatic
        fun asView(attachedView: ViewGroup): LoadingView {
            val loadingView = LoadingView(attachedView.context)
            // Index 1 needs the RelativeLayout to hold at least one child; other groups insert
            // first in draw order.
            when (attachedView) {
                is RelativeLayout -> attachedView.addView(loadingView, 1)
                else -> attachedView.addView(loadingView, 0)
            }
            return loadingView
        }

        /**
         * 获取 [fragment] 的 LoadingView
         */
        @JvmStatic
        fun of(fragment: Fragment): LoadingView2 {
            // XFragment reuses its own view; any other fragment gets a new dialog on every call.
            return when (fragment) {
                is XFragment<*> -> fragment.loadingView
                else -> asDialog(fragment.requireContext())
            }
        }

    }

    override fun show() {
        // Visibility changes inside a launched coroutine, so isShowing may not reflect it right
        // after returning.
        CoroutineUtils.launchGlobal {
            com.zentalia.wiimu.common.utils.show(this@LoadingView)
        }
    }

    override fun dismiss() {
        CoroutineUtils.launchGlobal {
            com.zentalia.wiimu.common.utils.hide(this@LoadingView)
        }
    }

    override fun isShowing() = visibility == View.VISIBLE

    override fun onInitView(viewBinding: CommonLayoutLoadingviewBinding) {
        super.onInitView(viewBinding)
        val colorRes = ColorRes.background
        setBackgroundResource(colorRes)
        viewBinding.rootContainer.setBackgroundResource(colorRes)
    }

}
