/*
 * Base for list screens that takes its loading view from the binding's rv widget and falls back to
 * the inherited one when that widget supplies none.
 */
package com.zentalia.wiimu.common.app.fragment

import com.zentalia.wiimu.common.app.XFragment
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.widget.loadingview.LoadingView2

abstract class RVListFragment: XFragment<CommonFragmentRvListBinding>(CommonFragmentRvListBinding::class.java) {
    override val loadingView: LoadingView2
        get() = viewBinding.rv.loadingView?:super.loadingView

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
    }
}
