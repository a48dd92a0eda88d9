/*
 * Binds one section of the favorites page: a header, an optional clear-selection control, and
 * either an empty-state message or a nested list. bind proceeds only for an LPFavoriteList. It
 * sets spacing, the header logo and the account name, then uses the list type name to choose
 * between two layouts. One is a titled header with See All; the other has no header and a clear
 * button that unchecks SourcePlayItem entries and asks the fragment to reload. The nested
 * RecyclerView takes its layout manager, adapter and scroll listener from the LPFavoriteList, and
 * boundScrollListener records the attached listener so the next data bind can detach it.
 */
package favorites.holder

import base.BaseViewHolder2
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import v4.AppContext
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.menu_favorites.bean.LPFavoriteList
import com.galsaza.view.pagesmsccontent.menu_favorites.bean.SourcePlayItem
import com.galsaza.view.pagesmsccontent.menu_favorites.page.FragMenuContentFavorites
import com.galsaza.view.pagesmsccontent.search.utils.SearchSourceConfig
import app.navigation.PlaybackNavigator
import app.resources3.ResourceUtils

class RevealHeaderViewHolder(
    private val fragment: FragMenuContentFavorites?,
    itemView: View
) : BaseViewHolder2(itemView) {

    private var headerContainer: View? = itemView.findViewById(R.id.item_favorites_reveal_header_less_container)
    private var headerIcon: ImageView? = itemView.findViewById(R.id.item_favorites_reveal_header_less_icon)
    private var headerTitle: TextView? = itemView.findViewById(R.id.item_favorites_reveal_header_less_title)
    private var headerSubtitle: TextView? = itemView.findViewById(R.id.item_favorites_reveal_header_less_subtitle)
    private var seeAllButton: TextView? = itemView.findViewById(R.id.item_favorites_reveal_see_all)

    private var tipsContainer: View? = itemView.findViewById(R.id.item_favorites_reveal_tips_container)
    private var tipsTitle: TextView? = itemView.findViewById(R.id.item_favorites_reveal_tips1)
    private var tipsSubtitle: TextView? = itemView.findViewById(R.id.item_favorites_reveal_tips2)

    private var dataContainer: View? = itemView.findViewById(R.id.item_favorites_reveal_data_container)
    private var clearCheck: ImageView? = itemView.findViewById(R.id.item_favorite_clear_check)
    private var childrenList: RecyclerView? = itemView.findViewById(R.id.item_favorites_reveal_children_rv)
    /**
     * The scroll listener this holder last attached to childrenList. It is kept so that a rebind
     * to another list removes it before adding the new one.
     */
    private var boundScrollListener: RecyclerView.OnScrollListener? = null


    override fun bind(list: LPPlayMusicList?, position: Int) {
        val favList = list as? LPFavoriteList ?: return
        // Every section gets a width_24 bottom margin, and only the first section also gets a
        // width_16 top margin.
        itemView.layoutParams?.apply {
            if (this is RecyclerView.LayoutParams) {
                if (position == 0) {
                    setMargins(
                        0,
                        AppContext.resources.getDimensionPixelSize(R.dimen.width_16),
                        0,
                        AppContext.resources.getDimensionPixelSize(R.dimen.width_24)
                    )
                } else {
                    setMargins(
                        0,
                        0,
                        0,
                        AppContext.resources.getDimensionPixelSize(R.dimen.width_24)
                    )
                }
            }
        }

        headerIcon?.visibility = View.GONE
        // The logo appears only when the account has a source with an entry in the fallback logo
        // map. Otherwise it stays hidden from the reset above.
        favList.account?.source?.let { SearchSourceConfig.getFallbackLogos().get(it) }?.apply {
            headerIcon?.visibility = View.VISIBLE
            headerIcon?.setImageResource(this)
        }

        headerSubtitle?.visibility = View.GONE
        // A null or empty user name leaves the subtitle hidden.
        favList.account?.userName?.apply {
            if (length > 0) {
                headerSubtitle?.visibility = View.VISIBLE
                headerSubtitle?.text = this
            }
        }
        clearCheck?.visibility = View.GONE
        val typeName = PlaybackNavigator.getListTypeName(favList)
        // An empty type name means no header. In that case the clear button appears if any
        // SourcePlayItem is checked, and its listener unchecks all of them and then calls
        // postReloadAdapterData on the fragment.
        if (typeName.isEmpty()) {
            headerContainer?.visibility = View.GONE
            favList.list?.forEach {
                if (it is SourcePlayItem) {
                    if (it.isChecked) {
                        clearCheck?.visibility = View.VISIBLE
                        clearCheck?.setOnClickListener {
                            favList.list?.forEach {
                                if (it is SourcePlayItem) {
                                    it.isChecked = false
                                }
                            }
                            fragment?.postReloadAdapterData()
                        }
                    }
                }
            }
        } else {
            headerContainer?.visibility = View.VISIBLE
            seeAllButton?.text = ResourceUtils.getString("NewFavorite_See_All");
            headerTitle?.text = typeName
        }
        // See All opens the full page for this list, whichever branch ran above.
        seeAllButton?.setOnClickListener {
            PlaybackNavigator.openListPage(fragment, favList)
        }
        // Only a recently list that is null or empty gets the empty-state texts. Any other empty
        // list still shows the nested list.
        if (favList.isRecently() && favList.list.isNullOrEmpty()) {
            dataContainer?.visibility = View.GONE
            tipsContainer?.visibility = View.VISIBLE
            tipsTitle?.text = ResourceUtils.getString("NewFavorite_Nothing_here_yet");
            tipsSubtitle?.text = ResourceUtils.getString("NewFavorite_Music_you_listen_will_appear_here");

        } else {
            tipsContainer?.visibility = View.GONE
            dataContainer?.visibility = View.VISIBLE
            childrenList?.layoutManager = favList.linearLayoutManager
            childrenList?.adapter = favList.nestedAdapter
            // The old listener is removed before resetState and before the new one is added, so a
            // holder rebound many times keeps a single listener rather than one per bind.
            boundScrollListener?.let { childrenList?.removeOnScrollListener(it) }
            favList.resetState()
            childrenList?.addOnScrollListener(favList.scrollListener)
            boundScrollListener = favList.scrollListener
        }
    }
}
