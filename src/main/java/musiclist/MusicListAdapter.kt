/*
 * Keeps music lists in a CopyOnWriteArrayList and shows them with one layout chosen by layoutType:
 * in "Mix List" mode each row is one list, otherwise each row is a track of the last list added.
 */
package musiclist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callback4.ItemViewProvider
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import java.util.concurrent.CopyOnWriteArrayList
import base.BaseViewHolder2

class MusicListAdapter(private val typeFactory: ItemViewProvider, private val layoutType: String): RecyclerView.Adapter<BaseViewHolder2>() {
    private val items = CopyOnWriteArrayList<LPPlayMusicList>()
    /**
     * Swaps the list's tracks into a CopyOnWriteArrayList before storing it, so appendToLastList
     * can add to them.
     */
    fun addList(list: LPPlayMusicList?){
        list?.let {
            val songs = CopyOnWriteArrayList<LPPlayItem>()
            songs.addAll(list.list)
            list.list = songs
            items.add(list)
        }
    }
    fun isMixList():Boolean = "Mix List" == layoutType

    fun appendToLastList(list: LPPlayMusicList?){
        list?.let {
            items.lastOrNull()?.let {
                it.list?.addAll(list.list)
            }
        }
    }

    fun bindItem(holder: BaseViewHolder2, position: Int) {
        // Outside mix layout, every row receives the last list plus its position.
        holder.bind(items[if (!isMixList()) items.size - 1 else position], position)
    }

    /**
     * viewType is passed both as the layout resource to inflate and to createState.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder2 =
        typeFactory.createState(LayoutInflater.from(parent.context).inflate(viewType, parent, false), viewType)

    override fun getItemViewType(position: Int): Int {
        return typeFactory.getIndexByName(layoutType)
    }


    override fun onBindViewHolder(holder: BaseViewHolder2, position: Int) {
        bindItem(holder, position)

    }



    /**
     * For example, outside mix mode, three stored lists with 12 tracks in the last one give 12
     * rows.
     */
    override fun getItemCount(): Int = if (isMixList()) items.size else items.lastOrNull()?.list?.size?:0
}
