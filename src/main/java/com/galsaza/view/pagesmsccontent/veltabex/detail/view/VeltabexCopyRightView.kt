package com.galsaza.view.pagesmsccontent.veltabex.detail.view

import android.annotation.SuppressLint
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.zentalia.lpmstidalui.utils.TidalPageData
import com.galsaza.AudioPro.R
import com.galsaza.model.veltabex.VeltabexBaseItem
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem
import v4.AppContext
import app.resources3.ResourceUtils

@SuppressLint("ViewConstructor")
class VeltabexCopyRightView : RelativeLayout {
    constructor(item: VeltabexBaseItem?) : super(AppContext.context) {
        init(item)
    }

    @SuppressLint("SetTextI18n")
    fun init(item: VeltabexBaseItem?) {
        // Passing this as root attaches the inflated children here and returns this layout, so the
        // findViewById calls below search those children.
        val root = View.inflate(AppContext.context, R.layout.view_veltabex_copy_right, this) ?: return
        (item as? VeltabexNewReleasesItem)?.let { newRelease ->
            val release = StringBuilder()
            // The date comes first with a trailing space, e.g. date "2020-01-01", count "12",
            // duration 0 gives "2020-01-01 12 " followed by the veltabex_Tracks string.
            newRelease.release_date_original?.takeIf(String::isNotEmpty)?.let {
                release.append(it)
                release.append(" ")
            }
            // The count is appended only when it parses to an Int above zero; "0", "" or
            // non-numeric text is skipped.
            newRelease.tracks_count?.takeIf { (it.toIntOrNull() ?: 0) > 0 }?.let {
                release.append(it)
                release.append(" ")
                release.append(ResourceUtils.getString("veltabex_Tracks"))
            }
            // The duration is appended in brackets only when positive; with no date or count the
            // text starts with the space before the bracket.
            if (newRelease.duration > 0) {
                release.append(" (")
                release.append(TidalPageData.formatDurationText(newRelease.duration))
                release.append(")")
            }
            // The release label is made visible only when at least one part was appended;
            // otherwise it keeps its inflated state.
            if (release.isNotEmpty()) {
                root.findViewById<TextView>(R.id.item_veltabex_reveal_release)?.apply {
                    visibility = VISIBLE
                    text = release.toString()
                }
            }
            newRelease.copyright?.takeIf(String::isNotEmpty)?.let {
                root.findViewById<TextView>(R.id.item_veltabex_reveal_bit)?.apply {
                    visibility = VISIBLE
                    text = newRelease.copyright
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
