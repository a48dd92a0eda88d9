/*
 * A base RelativeLayout that inflates a view binding, chosen from its concrete class, into itself.
 * It then calls onInitView and then onInitListener, once each, at construction.
 */
package com.zentalia.wiimu.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.viewbinding.ViewBinding
import com.zentalia.wiimu.common.app.internal.DialogCallbacks
import com.zentalia.wiimu.common.utils.ViewBindingUtils
import com.zentalia.wiimu.common.utils.lazyNone

abstract class XCustomView<VB : ViewBinding> @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = -1, defStyleRes: Int = -1
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes), DialogCallbacks<VB> {

    @Suppress("UNCHECKED_CAST")
    final override val viewBinding: VB by lazyNone {
        ViewBindingUtils.inflate(javaClass, LayoutInflater.from(context), this, true) as VB
    }

    override fun onInitListener(viewBinding: VB) {
    }

    override fun onInitView(viewBinding: VB) {
    }

    /**
     * Runs during the base constructor, so subclass overrides of these hooks run before the
     * subclass's own field initializers.
     */
    init {
        onInitView(viewBinding)
        onInitListener(viewBinding)
    }
}
