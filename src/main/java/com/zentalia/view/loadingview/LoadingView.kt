package com.zentalia.view.loadingview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.loading2.LoadingOverlay
import com.zentalia.wiimu.common.databinding.CommonLayoutLoadingviewBinding
import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.widget.XCustomView
import com.zentalia.wiimu.common.widget.loadingview.LoadingDialog
import com.zentalia.wiimu.common.widget.loadingview.LoadingView2
import support.ColorRes

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1,
    defStyleRes: Int = -1
) : XCustomView<CommonLayoutLoadingviewBinding>(context, attrs, defStyleAttr, defStyleRes), LoadingView2 {

    /** Set by [Builder.build]: shows this view over the builder's target, with a timeout. */
    private var client: Client? = null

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
            // Index 1 needs the RelativeLayout to hold at least one child; a LinearLayout gets it
            // first, other groups last in draw order.
            when (attachedView) {
                is RelativeLayout -> attachedView.addView(loadingView, 1)
                is LinearLayout -> attachedView.addView(loadingView, 0)
                else -> attachedView.addView(loadingView)
            }
            return loadingView
        }

        /**
         * 创建 LoadingView 的 Builder，LoadingView 将盖在 [target] 上
         */
        @JvmStatic
        fun newBuilder(target: View): Builder {
            return Builder(target)
        }

    }

    class Builder(private val target: View) {

        private var label: String? = null

        /** The text shown under the progress. */
        fun label(text: String?): Builder {
            label = text
            return this
        }

        /** The view starts hidden, filling [target] (which must be a ViewGroup). */
        fun build(): LoadingView {
            val loadingView = LoadingView(target.context)
            loadingView.changeLabel(label)
            val overlay = LoadingOverlay(target)
            overlay.attach(loadingView)
            loadingView.client = overlay
            return loadingView
        }
    }

    /** Shows and hides a loading view over a container; the showing ends after a timeout. */
    abstract class Client(context: Context) : LoadingView2 {

        /** Shows the attached view for [timeout] ms. */
        abstract fun show(timeout: Long)

        /** Puts [view] into the container, hidden. */
        abstract fun attach(view: View)

        abstract fun indicator(): LoadingView2
    }

    /** Told by [app.loading3.LoadingViewAttacher] once the view is in its group. */
    interface Callback

    /**
     * Shows the view for [timeout] ms, or until dismissed. A view not made by [Builder] shows
     * with no timeout.
     */
    fun show(timeout: Long) {
        client?.show(timeout) ?: show()
    }

    /** Shows [text] under the progress; an empty text hides the label. */
    fun changeLabel(text: String?) {
        val column = viewBinding.rootContainer.getChildAt(0) as LinearLayout
        val label = column.getChildAt(1) as? TextView ?: TextView(context).also {
            it.gravity = Gravity.CENTER
            column.addView(it)
        }
        label.text = text ?: ""
        label.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun show() {
        val client = client
        if (client != null) {
            client.show()
            return
        }
        // Visibility changes inside a launched coroutine, so isShowing may not reflect it right
        // after returning.
        launchGlobal {
            visibility = View.VISIBLE
        }
    }

    override fun dismiss() {
        val client = client
        if (client != null) {
            client.dismiss()
            return
        }
        launchGlobal {
            visibility = View.GONE
        }
    }

    override fun isShowing() = client?.isShowing() ?: (visibility == View.VISIBLE)

    override fun onInitView(viewBinding: CommonLayoutLoadingviewBinding) {
        super.onInitView(viewBinding)
        val colorRes = ColorRes.background
        setBackgroundResource(colorRes)
        viewBinding.rootContainer.setBackgroundResource(colorRes)
        // A centred column: the progress, then the label that changeLabel adds.
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER_HORIZONTAL
        column.addView(ProgressBar(context))
        viewBinding.rootContainer.addView(
            column,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            )
        )
    }

}
