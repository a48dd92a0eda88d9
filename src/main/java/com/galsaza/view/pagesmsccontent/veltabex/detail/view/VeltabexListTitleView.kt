/*
 * Header row for a list on a release detail page. It shows the list's title and a "more" label,
 * and the whole row opens the full list when tapped. The target page is picked from the flags in
 * VeltabexDetailData and receives the release item and the full item list. Unlike
 * VeltabexListFooterView, the title is set and the listener attached even when headLessTitle is
 * null or empty, and no preview grid is built.
 */
package com.galsaza.view.pagesmsccontent.veltabex.detail.view

import android.annotation.SuppressLint
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.zentalia.baseui.FragmentNavigator
import com.galsaza.AudioPro.R
import com.galsaza.model.veltabex.VeltabexBaseItem
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem
import com.galsaza.view.pagesmsccontent.FragTabBackBase
import com.galsaza.view.pagesmsccontent.veltabex.albums.FragSimilarAlbumsDetail
import com.galsaza.view.pagesmsccontent.veltabex.artist.FragSimilarArtistDetail
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail
import com.galsaza.view.pagesmsccontent.veltabex.detail.VeltabexDetailAdapter
import com.galsaza.view.pagesmsccontent.veltabex.discography.FragDiscographyDetail
import v4.AppContext
import app.resources3.ResourceUtils

@SuppressLint("ViewConstructor")
class VeltabexListTitleView : RelativeLayout {

    constructor(data: VeltabexDetailAdapter.VeltabexDetailData?, item: VeltabexBaseItem?, detail: FragVeltabexDetail?) : super(AppContext.context) {
        init(data, item, detail)
    }

    fun init(data: VeltabexDetailAdapter.VeltabexDetailData?,item: VeltabexBaseItem?, detail: FragVeltabexDetail?) {
        val root = View.inflate(AppContext.context, R.layout.view_veltabex_list_title, this) ?: return

        // With null data the title is set to null, which a TextView shows as empty text.
        root.findViewById<TextView>(R.id.item_veltabex_reveal_header_title)?.apply {
            text = data?.headLessTitle
        }
        root.findViewById<TextView>(R.id.item_veltabex_reveal_see_all)?.apply {
            text = ResourceUtils.getString("veltabex_More")
        }
        // The listener sits on the root view, so a tap anywhere on the row navigates.
        root.setOnClickListener {
            if (null == item)  return@setOnClickListener

            // Flags are compared with == true because data may be null. Null data, or no flag set,
            // leaves nextFrag null.
            val nextFrag = when {
                data?.isSimilarAlbumList == true -> FragSimilarAlbumsDetail().apply {
                    (item as? VeltabexNewReleasesItem)?.let {
                        // The release is passed only when the item is a VeltabexNewReleasesItem;
                        // the item list is set either way.
                        setReleaseAndTitle(it, data.headLessTitle)
                    }
                    setItems(data.data)
                }
                data?.isDiscographyList == true -> FragDiscographyDetail().apply {
                    (item as? VeltabexNewReleasesItem)?.let {
                        setReleaseItem(it)
                    }
                    setItems(data.data)
                }
                data?.isSimilarArtistList == true -> FragSimilarArtistDetail().apply {
                    (item as? VeltabexNewReleasesItem)?.let {
                        // Only the similar-artist page receives the title in upper case.
                        setReleaseAndTitle(it, data.headLessTitle?.uppercase())
                    }
                    setItems(data.data)
                }
                else -> null
            }
            // The parent fragment is used when present; otherwise the page replaces R.id.vfrag in
            // the detail's activity. That activity is null when detail is null.
            detail?.parentFragment?.let { parent ->
                FragmentNavigator.replaceFragment(parent, nextFrag, true)
            } ?: FragTabBackBase.replaceFrag(detail?.activity, R.id.vfrag, nextFrag, true)
        }
    }

    constructor(data: VeltabexDetailAdapter.VeltabexDetailData?, item: VeltabexBaseItem?, detail: FragVeltabexDetail?, attrs: AttributeSet?) : super(AppContext.context, attrs) {
        init(data, item, detail)
    }

    constructor(data: VeltabexDetailAdapter.VeltabexDetailData?, item: VeltabexBaseItem?, detail: FragVeltabexDetail?, attrs: AttributeSet?, defStyleAttr: Int) : super(AppContext.context, attrs, defStyleAttr) {
        init(data, item, detail)
    }
}
