/*
 * A RecyclerView adapter that shows one row per music list, with the title and thumbnail taken
 * from the list's first track. setItems only stores the list; the adapter sends no change signal
 * itself. Taps go to AppContext.accountService. When useSelectedDevice is on, a row tap adds an
 * alarm item; otherwise it plays the first track. The menu button opens the list and shows only
 * outside edit mode and alarm selection.
 */
package app.ui.musiclist

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import resid.R
import v4.AppContext

class MusicListAdapter(private val fragment: Fragment?) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Null counts as empty: getItemCount returns 0.
     */
    private var items: List<LPPlayMusicList>? = null

    private fun openMusicList(adapter: MusicListAdapter, musicList: LPPlayMusicList, view: View) {
        AppContext.accountService.openMusicList(adapter.fragment, musicList)
    }

    /**
     * AppContext.useSelectedDevice picks the action: addAlarmItem, or playTrack with the trackId
     * of the row's first track.
     */
    private fun playItem(adapter: MusicListAdapter, musicList: LPPlayMusicList, item: LPPlayItem, view: View) {
        if (AppContext.useSelectedDevice) {
            AppContext.accountService.addAlarmItem(adapter.fragment, musicList)
        } else {
            AppContext.accountService.playTrack(adapter.fragment?.activity, musicList, item.trackId)
        }
    }

    fun bindItem(holder: ListViewHolder, position: Int) {
        // A list with no tracks clears the row's title, thumbnail and listeners, then returns.
        val musicList = items?.get(position) ?: return
        val item = musicList.list?.firstOrNull() ?: run {
            holder.title?.text = null
            holder.thumbnail?.setImageResource(R.drawable.coverPlaceholder)
            holder.menuButton?.setOnClickListener(null)
            holder.menuButton?.visibility = View.GONE
            holder.rootView.setOnClickListener(null)
            return
        }
        holder.title?.let { title ->
            title.text = item.trackName
            // The title is highlighted only when both ids are non-empty and equal, ignoring case.
            // For example, "AbC" and "abc" highlight, and empty ids never match.
            if (!TextUtils.isEmpty(item.trackId) && !TextUtils.isEmpty(AppContext.currentTrackId) && item.trackId.equals(AppContext.currentTrackId, ignoreCase = true)) {
                title.setTextColor(AppContext.resources.getColor(R.color.playingTitle))
            } else {
                title.setTextColor(AppContext.resources.getColor(R.color.normalTitle))
            }
        }
        val layoutParam = holder.rootView.layoutParams
        // This applies only in a grid. Each cell takes the column width, with a square thumbnail
        // of that size. The first column gets edgeMargin on the left and the others get
        // itemSpacing; every cell gets edgeMargin at the bottom. For example, with 3 columns,
        // positions 0, 3 and 6 get edgeMargin.
        if (layoutParam is GridLayoutManager.LayoutParams) {
            val width = TabletUtils.getColumnWidth()
            layoutParam.width = width
            layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT
            val thumbnailLayoutParam = RelativeLayout.LayoutParams(width, width)
            holder.thumbnail?.layoutParams = thumbnailLayoutParam
            if (position % TabletUtils.getColumnCount() == 0) {
                layoutParam.setMargins(AppContext.resources.getDimensionPixelSize(R.dimen.edgeMargin), 0, 0, AppContext.resources.getDimensionPixelSize(R.dimen.edgeMargin))
            } else {
                layoutParam.setMargins(AppContext.resources.getDimensionPixelSize(R.dimen.itemSpacing), 0, 0, AppContext.resources.getDimensionPixelSize(R.dimen.edgeMargin))
            }
        }
        ImageLoader.load(AppContext.context, holder.thumbnail, item.trackImage, R.drawable.coverPlaceholder, null)
        if (!AppContext.isEditMode && !AppContext.useSelectedDevice) {
            holder.menuButton?.visibility = View.VISIBLE
            holder.menuButton?.setOnClickListener { view -> openMusicList(this@MusicListAdapter, musicList, view) }
        } else {
            holder.menuButton?.visibility = View.GONE
        }
        // Listeners are set again on each bind because holders are recycled. They capture the
        // musicList and first track of this position.
        holder.rootView.setOnClickListener { view -> playItem(this@MusicListAdapter, musicList, item, view) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(AppContext.context).inflate(R.layout.musicListItem, parent, false)
        return ListViewHolder(view)
    }

    fun setItems(items: List<LPPlayMusicList>?) {
        this.items = items
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The cast relies on every holder coming from onCreateViewHolder.
        bindItem(holder as ListViewHolder, position)
    }

    /**
     * The looked-up views may be null, and bindItem skips them with safe calls. rootView is always
     * present.
     */
    class ListViewHolder(item: View) : ViewHolder(item) {
        val rootView = item
        val thumbnail: ImageView? = item.findViewById(R.id.thumbnailId)
        val title: TextView? = rootView.findViewById(R.id.titleId)
        val menuButton: ImageView? = rootView.findViewById(R.id.menuId)
    }
}
