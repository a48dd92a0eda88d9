/*
 * Binds a list of VeltabexPlayItem rows into a single search-row layout and handles taps on each
 * row and on its trailing button. bindItem first resets every optional view, then shows the fields
 * that each item type uses. A row tap records the item in local search history. A type 5 item then
 * starts playback, and other items are converted and opened in a new-release or detail fragment. A
 * trailing-button tap removes the entry in search-history mode; otherwise, for type 5 items, it
 * opens a popup over a one-entry LPPlayMusicList.
 */
package cynolin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.playback.PlaybackManager
import app.veltabex.VeltabexApi
import app.veltabex.more.VeltabexMorePopup
import app.pririlor.VeltabexHelper
import p9.ThreadUtils2
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.galsaza.AudioPro.R
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem
import com.galsaza.model.veltabex.search.SearchAlbumsItem
import com.galsaza.model.veltabex.search.SearchArtistsItem
import com.galsaza.model.veltabex.search.SearchPlaylistsItem
import com.galsaza.utils.TimeFormatUtils
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail
import com.galsaza.view.pagesmsccontent.veltabex.search.FragCynoLin
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexLocalSearchHistoryUtil
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper
import v4.AppContext

/**
 * fragment may be null and is handed as-is to the popup, the navigator and playback through its
 * activity; isSearchHistory is fixed for the adapter's lifetime and decides what the trailing
 * button shows and does.
 */
class CynoLinAdapter(private val fragment: FragCynoLin?, private val isSearchHistory: Boolean) : RecyclerView.Adapter<CynoLinAdapter.ViewHolder>() {

    /**
     * Looks up each child view once per inflated row, and bindItem reaches every one of them
     * through a safe call.
     */
    class ViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val icon = rootView.findViewById<ImageView>(R.id.item_veltabex_icon)
        val iconCircle = rootView.findViewById<ImageView>(R.id.item_veltabex_icon_circle)
        val title = rootView.findViewById<TextView>(R.id.item_veltabex_title)
        val extract = rootView.findViewById<TextView>(R.id.item_veltabex_extract)
        val subtitle = rootView.findViewById<TextView>(R.id.item_veltabex_subtitle)
        val tracksCount = rootView.findViewById<TextView>(R.id.item_veltabex_tracks_count)
        val duration = rootView.findViewById<TextView>(R.id.item_veltabex_duration)
        val hiRes = rootView.findViewById<ImageView>(R.id.item_veltabex_hi_res)
        val more = rootView.findViewById<ImageView>(R.id.item_veltabex_more)
    }

    /**
     * In history mode any item is cast and removed from history; otherwise only type 5 items
     * react, and other types do nothing.
     */
    private fun onMoreClick(data: Any, v: View) {
        if (isSearchHistory) {
            VeltabexLocalSearchHistoryUtil.removeFromHistory(data as VeltabexPlayItem)
        } else {
            val item = data as VeltabexPlayItem
            if (item.getItemType() == 5) {
                // Leaves without opening a popup when ThreadUtils2.isFastClick(1000) reports true.
                if (ThreadUtils2.isFastClick(1000)) return

                val lpPlayMusicList = LPPlayMusicList()
                lpPlayMusicList.setAccount(VeltabexApi.getAccount())

                val header = LPPlayHeader()
                header.setHeadTitle(item.getTrackName())
                header.setMediaSource("Veltabex")
                header.setHeadType(5)
                lpPlayMusicList.setHeader(header)

                // The same object must also be an LPPlayItem, or this cast throws
                // ClassCastException.
                lpPlayMusicList.setList(arrayListOf(data as LPPlayItem))

                VeltabexMorePopup.FACTORY.show(lpPlayMusicList, fragment)
            }
        }
    }

    private fun onItemClick(data: Any, v: View) {
        ThreadUtils2.checkActivity(fragment?.activity)

        val item = data as VeltabexPlayItem

        // History is updated before any branching, so an item is recorded even when convertToAlbum
        // later returns null and nothing opens.
        VeltabexLocalSearchHistoryUtil.addToHistory(item)

        if (item.getItemType() == 5) {
            // Plays the list that VeltabexHelper builds from this item, starting at the item's
            // track id; the return skips the album and detail handling below.
            PlaybackManager.getInstance().playList(
                    fragment?.activity,
                    VeltabexHelper.buildSearchList(data),
                    item.getTrackId())
            return
        }

        // A null conversion ends the tap with nothing opened.
        val ca = data.convertToAlbum()
        if (ca == null) return
        // Artists open the new-release screen; albums and playlists open a detail fragment, and
        // any other converted type opens a detail fragment with no current item set.
        if (ca is SearchArtistsItem) {
            VeltabexPlayHelper.openNewRelease(fragment, ca.coverReleaseItem(ca))
        } else {
            val detail = FragVeltabexDetail()
            if (ca is SearchAlbumsItem) {
                detail.setCurrentItem(ca.coverReleaseItem(ca))
            } else if (ca is SearchPlaylistsItem) {
                detail.setCurrentItem(ca.covert(ca))
            }
            FragmentNavigator.replaceFragment(fragment, detail, true)
        }

    }

    /**
     * Stays null until setItems is called, so getItemCount reports 0.
     */
    private var items: List<Any>? = null

    /**
     * Only replaces the reference; the caller must notify the adapter so the list redraws.
     */
    fun setItems(items: List<Any>?) {
        this.items = items
    }

    override fun getItemCount() = items?.size ?: 0

    /**
     * Every row uses one layout, and the layout id doubles as the view type so that
     * onCreateViewHolder can inflate it directly.
     */
    override fun getItemViewType(position: Int) = R.layout.item_veltabex_search

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = bindItem(holder, position)

    fun bindItem(holder: ViewHolder, position: Int) {
        // A null list or a non-VeltabexPlayItem leaves the holder as it was.
        val item = items?.get(position) ?: return
        if (item !is VeltabexPlayItem) return

        holder.title?.text = item.getTrackName()
        // The row whose track id equals AppContext.currentTrackId gets the checked colour, and
        // every other row gets the main title colour.
        if (item.getTrackId() == AppContext.currentTrackId) holder.title?.setTextColor(AppContext.resources.getColor(R.color.color_lpms_checked))
        else holder.title?.setTextColor(AppContext.resources.getColor(R.color.color_lpms_main_title))

        // The image target defaults to the square icon, and only type 3 switches it to the
        // circular one.
        var image: ImageView? = holder.icon
        // Holders are recycled, so each optional view is reset here; otherwise a subtitle,
        // extract, count or duration from a previous row would stay visible.
        holder.icon?.setVisibility(View.VISIBLE)
        holder.iconCircle?.setVisibility(View.INVISIBLE)
        holder.extract?.setVisibility(View.GONE)
        holder.subtitle?.setVisibility(View.GONE)
        holder.tracksCount?.setVisibility(View.GONE)
        holder.duration?.setVisibility(View.GONE)
        holder.more?.setImageResource(R.drawable.lpms_icon_next_arrow)
        if (item.getItemType() == 3) {
            holder.icon?.setVisibility(View.INVISIBLE)
            holder.iconCircle?.setVisibility(View.VISIBLE)
            image = holder.iconCircle
        } else if (item.getItemType() == 5) {
            holder.more?.setImageResource(R.drawable.select_lpms_item_more)
            holder.subtitle?.setVisibility(View.VISIBLE)
            holder.subtitle?.text = item.getTrackArtist()
            // A null or empty play info gives length 0, so the extract stays hidden.
            if ((item.getPlayInfo()?.length ?: 0) > 0) {
                holder.extract?.setVisibility(View.VISIBLE)
                holder.extract?.text = item.getPlayInfo()
            }
        } else if (item.getItemType() == 2) {
            holder.subtitle?.setVisibility(View.VISIBLE)
            holder.subtitle?.text = item.getTrackArtist()
        } else if (item.getItemType() == 1) {
            holder.subtitle?.setVisibility(View.VISIBLE)
            holder.subtitle?.text = item.getSubTitle()

            // The elvis operator binds tighter than >, so a null count becomes 0 and 0 > 0 leaves
            // the count hidden.
            if (item.getTracksCount()?.length ?: 0 > 0) {
                holder.tracksCount?.setVisibility(View.VISIBLE)
                holder.tracksCount?.text = item.getTracksCount()
            }
            // A duration of 0 or less keeps the duration view hidden.
            if (item.getTrackDuration() > 0) {
                holder.duration?.setVisibility(View.VISIBLE)
                holder.duration?.text = TimeFormatUtils.formatDuration(item.getTrackDuration())
            }
        }

        if (isSearchHistory) { //search history must show delete icon
            // This overrides the arrow or more icon chosen above for every item type.
            holder.more?.setImageResource(R.drawable.lpms_icon_search_history_delete)
        }
        // Listeners are set again on every bind, so a recycled holder acts on its current item and
        // not on the one it showed before.
        holder.more?.setOnClickListener {
            onMoreClick(item, it)
        }

        holder.itemView.setOnClickListener {
            onItemClick(item, it)
        }

        // A null hires value compares unequal to true, so the badge is hidden.
        holder.hiRes?.setVisibility(if (item.getHires()==true) View.VISIBLE else View.GONE)

        // Loads into whichever view image points to, the square or circular icon, with a
        // placeholder chosen per item.
        ImageLoader.load(AppContext.context, image, item.getTrackImage(), ThreadUtils2.getPlaceholderRes(item), null)
    }
}
