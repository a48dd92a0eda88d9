/*
 * Shows play-music lists in a RecyclerView in one of two shapes chosen by layoutType. For "Reveal"
 * and "Search History" each list is one row; for any other type the rows are the tracks of the
 * first list. Every row gets the same view type, which onCreateViewHolder inflates as a layout id
 * and passes to the provider to build the holder.
 */
package app.playlist2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callback4.ItemViewProvider
import base.BaseViewHolder2
import com.zentalia.lpmdpkit.bean.LPPlayMusicList

class PlayListAdapter(private val typeFactory: ItemViewProvider, private val layoutType: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var data: MutableList<LPPlayMusicList?>? = null

    fun setData(data: MutableList<LPPlayMusicList?>?) {
        this.data = data
    }

    fun getData(): MutableList<LPPlayMusicList?>? = data

    fun appendList(newData: LPPlayMusicList?) {
        // Tracks are only appended to the first list, and the adapter is not notified here, so the
        // caller must trigger a refresh.
        newData ?: return
        val item1 = data?.firstOrNull()
        item1?.list?.addAll(newData.list)
    }

    fun bindItem(holder: BaseViewHolder2, position: Int) {
        holder.bind(
            data?.get(
                if (isTypicalLayout) 0 else position
            ),
            position
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, layoutId: Int): BaseViewHolder2 {
        return typeFactory.createState(
            LayoutInflater.from(parent.context).inflate(
                layoutId,
                parent,
                false
            ), layoutId
        )
    }

    override fun getItemCount(): Int {
        // Example: two lists, the first holding 5 tracks, give 5 rows in the track layout and 2
        // rows for "Reveal" or "Search History".
        return if (data == null) 0 else (if (isTypicalLayout) (if (data!!.isEmpty()) 0 else (data!![0]?.list?.size ?: 0)) else data!!.size)
    }

    override fun getItemViewType(position: Int): Int {
        return typeFactory.getIndexByName(layoutType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as BaseViewHolder2, position)
    }

    private val isTypicalLayout: Boolean
        get() = ("Reveal" != layoutType && "Search History" != layoutType)
}
