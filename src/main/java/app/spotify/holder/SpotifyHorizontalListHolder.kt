/*
 * Binds one LPPlayMusicList as a titled row that holds its own nested RecyclerView, and can link
 * from that row to a detail page. The constructor looks up the title, link and inner list views
 * once. Each bind reads the list's SpotifyHeader, builds a fresh adapter and layout manager, and
 * gives the adapter the whole list wrapped as its only entry. When the header asks for it, the
 * link calls openDiscography, which replaces the hosting fragment.
 */
package app.spotify.holder

import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import spotify.ui.adapter.SpotifyPlayListAdapter

import base.BaseViewHolder2

import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsspotify.bean.SpotifyHeader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotifyui.page.FragSpotifyDetail

import spotify.callback.SpotifyItemListener

import spotify.ui.listener.ClickListenerAdapter

import res.SpotifyViewIds

import v4.AppContext

class SpotifyHorizontalListHolder(
    fragment: Fragment?,
    itemView: View,
    listener: SpotifyItemListener?
) : BaseViewHolder2(itemView) {
    private val logTag: String = "LPMSSpotifyUI"
    private var mFragment: Fragment? = null
    private var mListener: SpotifyItemListener? = null
    private var tvTitle: TextView? = null
    private var tvSeeDiscography: TextView? = null
    private var rvPlay: RecyclerView? = null

    override fun bind(list: LPPlayMusicList?, pos: Int) {
        if (list == null) {
            return
        }
        // If the header is not a SpotifyHeader, the list is left unbound and the recycled views
        // keep whatever they showed before.
        val header: SpotifyHeader = list.header as? SpotifyHeader ?: return
        tvTitle?.text = header.headLessTitle
        val playList = SpotifyPlayListAdapter(
            ClickListenerAdapter(
                mFragment, mListener
            ), true
        )
        val linearLayoutManager = LinearLayoutManager(AppContext.context)
        // The header's isHorizontal flag alone picks the scroll direction, so the same holder can
        // also lay out a vertical list.
        linearLayoutManager.orientation =
            if (header.isHorizontal) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL
        rvPlay?.layoutManager = linearLayoutManager
        val musicLists: MutableList<LPPlayMusicList> =
            ArrayList<LPPlayMusicList>()
        musicLists.add(list)
        playList.setData(musicLists)
        rvPlay?.adapter = playList
        // Both branches set the visibility explicitly, because the holder is recycled across lists
        // whose headers differ.
        if (tvSeeDiscography != null) {
            if (header.isSeeDiscography) {
                tvSeeDiscography!!.visibility = View.VISIBLE
                tvSeeDiscography!!.setOnClickListener(View.OnClickListener { v ->
                    openDiscography(
                        header, this@SpotifyHorizontalListHolder, v
                    )
                })
            } else {
                tvSeeDiscography!!.visibility = View.GONE
            }
        }
    }

    init {
        mFragment = fragment
        mListener = listener
        tvTitle = itemView.findViewById(SpotifyViewIds.listTitle)
        tvSeeDiscography = itemView.findViewById(SpotifyViewIds.listSeeDiscography)
        rvPlay = itemView.findViewById(SpotifyViewIds.listRecycler)
    }

    private fun openDiscography(
        header: LPPlayHeader,
        spotifyHorizontalListHolder: SpotifyHorizontalListHolder,
        v: View?
    ) {
        // Builds a throwaway item instead of using a list entry: its title is fixed, its path
        // carries the header's searchUrl, and the detail page built from it replaces mFragment.
        val headerItem = SpotifyPlayItem()
        headerItem.trackName = "Release"
        headerItem.path = (header as SpotifyHeader).searchUrl
        // a father item of type 3 marks the detail page as an artist's releases
        headerItem.fatherItem = SpotifyPlayItem()
        headerItem.fatherItem.itemType = 3
        FragmentNavigator.replaceFragment(mFragment, FragSpotifyDetail(headerItem), true)
    }
}
