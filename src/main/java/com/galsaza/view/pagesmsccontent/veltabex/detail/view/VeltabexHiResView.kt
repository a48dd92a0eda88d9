/*
 * Shows an item's audio quality as two labels, a bit depth and a sampling rate, inflated into this
 * RelativeLayout. Each label gets text when its source string is non-empty and is set to GONE
 * otherwise, so a missing value takes no space instead of leaving a blank gap. As in the sibling
 * views, every constructor uses AppContext.context and fills the labels in init straight after
 * super.
 */
package com.galsaza.view.pagesmsccontent.veltabex.detail.view

import android.annotation.SuppressLint
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.galsaza.AudioPro.R
import com.galsaza.model.veltabex.VeltabexBaseItem
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem
import v4.AppContext

@SuppressLint("ViewConstructor")
class VeltabexHiResView : RelativeLayout {
    constructor(item: VeltabexBaseItem?) : super(AppContext.context) {
        init(item)
    }

    @SuppressLint("SetTextI18n")
    fun init(item: VeltabexBaseItem?) {
        // Only a VeltabexNewReleasesItem fills the labels; any other item, or null, leaves the layout
        // as inflated.
        val root = View.inflate(AppContext.context, R.layout.view_veltabex_hires, this) ?: return
        (item as? VeltabexNewReleasesItem)?.let { newRelease ->
            if (!newRelease.maximum_bit_depth.isNullOrEmpty()) {
                root.findViewById<TextView>(R.id.item_veltabex_reveal_bit)?.apply {
                    // The bit depth string is used as it is with a "-Bit" suffix, e.g. "24"
                    // becomes "24-Bit".
                    text = newRelease.maximum_bit_depth.toString() + "-Bit"
                }
            } else {
                // GONE, not INVISIBLE, so the absent label takes no room in the RelativeLayout.
                root.findViewById<TextView>(R.id.item_veltabex_reveal_bit)?.apply {
                    visibility = View.GONE
                }
            }
            if (!newRelease.maximum_sampling_rate.isNullOrEmpty()) {
                root.findViewById<TextView>(R.id.item_veltabex_reveal_khz)?.apply {
                    // Rates without a decimal point get ".0" added so both forms read alike:
                    // "44.1" gives "44.1 kHz", and "96" gives "96.0 kHz".
                    val suffix = newRelease.maximum_sampling_rate?.contains(".")?.takeIf { it }?.let {
                        " kHz"
                    } ?: ".0 kHz"

                    text = newRelease.maximum_sampling_rate + suffix
                }
            } else {
                root.findViewById<TextView>(R.id.item_veltabex_reveal_khz)?.apply {
                    visibility = View.GONE
                }
            }
        }
    }

    constructor(
        item: VeltabexBaseItem?,
        attrs: AttributeSet?
    ) : super(AppContext.context, attrs) {
        init(item)
    }

    constructor(
        item: VeltabexBaseItem?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(AppContext.context, attrs, defStyleAttr) {
        init(item)
    }

}
