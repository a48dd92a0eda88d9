package com.galsaza.view.pagesmsccontent.veltabex.detail.view

import android.annotation.SuppressLint
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmstidalui.utils.TidalPageData
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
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

// 每个list底部要显示的UI
@SuppressLint("ViewConstructor")
class VeltabexListFooterView : RelativeLayout {

    /**
     * Grid holding the preview items; it is set in init and stays null if the layout has no such
     * id.
     */
    private var mRecyclerView: RecyclerView? = null
    /**
     * List data kept so recyclerView() can slice and reload it after init.
     */
    private var mData: VeltabexDetailAdapter.VeltabexDetailData? = null
    private var mAdapter: VeltabexDetailAdapter? = null

    constructor(data: VeltabexDetailAdapter.VeltabexDetailData?, item: VeltabexBaseItem?, detail: FragVeltabexDetail?) : super(AppContext.context) {
        init(data, item, detail)
    }

    @SuppressLint("SetTextI18n")
    fun init(data: VeltabexDetailAdapter.VeltabexDetailData?,item: VeltabexBaseItem?, detail: FragVeltabexDetail?) {
        val root = View.inflate(AppContext.context, R.layout.view_veltabex_footer, this) ?: return
        mData = data
        if (item is VeltabexNewReleasesItem && detail != null && !detail.isArtist()) {
            (item as? VeltabexNewReleasesItem)?.let { newRelease ->
                val release = StringBuilder()
                newRelease.release_date_original?.takeIf(String::isNotEmpty)?.let {
                    release.append(it)
                    release.append(" ")
                }
                newRelease.tracks_count?.takeIf { (it.toIntOrNull() ?: 0) > 0 }?.let {
                    release.append(it)
                    release.append(" ")
                    release.append(ResourceUtils.getString("veltabex_Tracks"))
                }
                if (newRelease.duration > 0) {
                    release.append(" (")
                    release.append(TidalPageData.formatDurationText(newRelease.duration))
                    release.append(")")
                }
                if (release.isNotEmpty()) {
                    root.findViewById<TextView>(R.id.item_veltabex_reveal_release)?.apply {
                        visibility = VISIBLE
                        text = release.toString()
                    }
                }
                newRelease.copyright?.takeIf(String::isNotEmpty)?.let {
                    root.findViewById<TextView>(R.id.item_veltabex_reveal_copyright)?.apply {
                        visibility = VISIBLE
                        text = newRelease.copyright
                    }
                }
            }
        }
        data?.apply {
            // The header is made visible, labelled and clickable only for a non-empty
            // headLessTitle; otherwise it keeps its inflated state and gets no click listener.
            headLessTitle?.takeIf(String::isNotEmpty)?.let {
                root.findViewById<View>(R.id.item_veltabex_reveal_header_container)?.apply {
                    visibility = VISIBLE
                    root.findViewById<TextView>(R.id.item_veltabex_reveal_header_title)?.apply {
                        text = headLessTitle
                    }
                    root.findViewById<TextView>(R.id.item_veltabex_reveal_see_all)?.apply {
                        text = ResourceUtils.getString("veltabex_More")
                    }
                    setOnClickListener {
                        // With no item, a tap does nothing.
                        if (null == item)  return@setOnClickListener

                        // Flags are tested in order, so similar albums wins over discography,
                        // which wins over similar artists. Each target page gets the full
                        // data.data list, not the trimmed preview.
                        val nextFrag = when {
                            isSimilarAlbumList -> FragSimilarAlbumsDetail().apply {
                                (item as? VeltabexNewReleasesItem)?.let {
                                    setReleaseAndTitle(it, headLessTitle)
                                }
                                setItems(data.data)
                            }
                            isDiscographyList -> FragDiscographyDetail().apply {
                                (item as? VeltabexNewReleasesItem)?.let {
                                    setReleaseItem(it)
                                }
                                setItems(data.data)
                            }
                            isSimilarArtistList -> FragSimilarArtistDetail().apply {
                                (item as? VeltabexNewReleasesItem)?.let {
                                    // Only the similar-artist page receives the title in upper
                                    // case.
                                    setReleaseAndTitle(it, headLessTitle?.uppercase())
                                }
                                setItems(data.data)
                            }
                            else -> null
                        }
                        // When the detail page has a parent fragment, the new page is shown
                        // through it. Otherwise it replaces R.id.vfrag in the detail's activity.
                        // Both helpers get true as their last argument.
                        detail?.parentFragment?.let { parent ->
                            FragmentNavigator.replaceFragment(parent, nextFrag, true)
                        } ?: FragTabBackBase.replaceFrag(detail?.activity, R.id.vfrag, nextFrag, true)
                    }
                }
            }
        }

        // The preview shows at most columnCount * 2 items, i.e. two rows; e.g. 3 columns and 10
        // items show 6, and 4 items show all 4.
        val columnCount  = TabletUtils.getColumnCount()
        mRecyclerView = root.findViewById(R.id.item_veltabex_reveal_children_rv)
        mAdapter = VeltabexDetailAdapter(detail)
        // take() on a shorter list keeps every item; null data passes null to setData2.
        mAdapter?.setData2(mData?.data?.take(columnCount * 2)?.toMutableList())
        mRecyclerView?.layoutManager = GridLayoutManager(AppContext.context, columnCount)
        mRecyclerView?.adapter = mAdapter
    }

    constructor(data: VeltabexDetailAdapter.VeltabexDetailData?, item: VeltabexBaseItem?, detail: FragVeltabexDetail?, attrs: AttributeSet?) : super(AppContext.context, attrs) {
        init(data, item, detail)
    }

    constructor(data: VeltabexDetailAdapter.VeltabexDetailData?, item: VeltabexBaseItem?, detail: FragVeltabexDetail?, attrs: AttributeSet?, defStyleAttr: Int) : super(AppContext.context, attrs, defStyleAttr) {
        init(data, item, detail)
    }

    /**
     * Recomputes the two-row slice from the current column count, pushes it to the adapter, and
     * returns the RecyclerView, or null if none was found.
     */
    fun recyclerView() = mRecyclerView?.apply {
        this@VeltabexListFooterView.mAdapter?.setData2(this@VeltabexListFooterView.mData?.data?.take(TabletUtils.getColumnCount() * 2)?.toMutableList())
    }
}
