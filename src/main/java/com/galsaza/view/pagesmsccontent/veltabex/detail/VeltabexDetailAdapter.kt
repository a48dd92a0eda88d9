/*
 * Shows the items of a Veltabex detail screen and turns taps into playback or navigation. The
 * owning fragment hands in the list with setData2, the context item with setSourceItem and the
 * layout choice with setListMode, and bindItem reads all three each time a row is bound. A tap on
 * a normal row asks the fragment to play that position. The more icon builds a one-track
 * LPPlayMusicList for VeltabexMorePopup, and a tap on a gallery tile opens another
 * FragVeltabexDetail. None of the setters notifies the RecyclerView, so rows already on screen
 * keep their old layout and content until they are bound again.
 */
package com.galsaza.view.pagesmsccontent.veltabex.detail

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.veltabex.VeltabexApi
import app.veltabex.more.VeltabexMorePopup
import app.resources3.ResourceUtils
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.veltabex.VeltabexBaseItem
import com.galsaza.model.veltabex.VeltabexPlaylistItem
import com.galsaza.model.veltabex.artist.ArtistAlbumTracks
import com.galsaza.model.veltabex.artist.SimilarArtistItem
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailTracks
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem
import com.galsaza.model.veltabex.playlist.PlaylistDetailItem
import com.galsaza.view.pagesmsccontent.FragTabBackBase
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper
import p9.ThreadUtils2
import v4.AppContext
import java.io.Serializable
import java.util.Locale

/**
 * Backs the Veltabex detail list. Each row is drawn as a track row or a gallery tile, depending on
 * listMode, and the layout is chosen against sourceItem.
 */
class VeltabexDetailAdapter(private val fragment: FragVeltabexDetail?) :
    RecyclerView.Adapter<VeltabexDetailAdapter.VeltabexDetailViewHolder>() {

    /**
     * Held by reference from setData2, so removeItem and addData change the caller's list as well;
     * while null the adapter shows zero rows.
     */
    private var items: MutableList<VeltabexBaseItem>? = null
    /**
     * Only the exact string "Normal List" selects the track layout; the default, null and any
     * other value fall through to the gallery layout.
     */
    private var listMode: String? = "Gallery List"
    /**
     * The item whose detail is being shown; bindItem uses it to add version suffixes and
     * subtitles, and playItem uses it to give new-release tracks their album context.
     */
    private var sourceItem: VeltabexBaseItem? = null

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
     * directly without a lookup table.
     */
    override fun getItemViewType(position: Int): Int {
        return if ("Normal List" == listMode) {
            R.layout.item_veltabex_normal
        } else {
            R.layout.item_veltabex_gallery
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: return 0
    }

    /**
     * viewType is always one of the two layout ids returned by getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VeltabexDetailViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return VeltabexDetailViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: VeltabexDetailViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * An out-of-range position makes removeAt throw. The full notifyDataSetChanged rebinds every
     * row, which also refreshes the positions captured by the click listeners in bindItem.
     */
    fun removeItem(position: Int) {
        if (items != null) {
            items!!.removeAt(position)
        }
        notifyDataSetChanged()
    }

    /**
     * Each branch sets the visibility of the views it uses, because holders are recycled between
     * items and would otherwise keep a previous row's state. The position must be inside items,
     * since it[position] is read without a range check.
     */
    fun bindItem(holder: VeltabexDetailViewHolder, position: Int) {
        items?.let {
            val item = it[position]
            if (item != null) {
                // Similar artists are labelled by name, all other items by title; a null value
                // shows as an empty string.
                val bSimilarArtist = item is SimilarArtistItem
                if (bSimilarArtist) {
                    holder.titleText?.text = if (item.name != null) item.name else ""
                } else {
                    holder.titleText?.text = if (item.title != null) item.title else ""
                }
                // The title colour is reset on every bind so that a recycled row that was
                // highlighted as playing loses the checked colour.
                val color =
                    AppContext.resources.getColor(R.color.color_lpms_main_title, AppContext.context.getTheme())
                holder.titleText?.setTextColor(color)
                if ("Normal List" == listMode) {
                    // displayable is tested before streamable, so an item that is neither gets the
                    // first label and never the "Extract" one.
                    if (!item.displayable()) {
                        holder.extractText?.visibility = View.VISIBLE
                        holder.extractText?.text = "Unavailale"
                    } else if (!item.streamable()) {
                        holder.extractText?.visibility = View.VISIBLE
                        holder.extractText?.text = "Extract"
                    } else {
                        holder.extractText?.visibility = View.GONE
                        holder.extractText?.text = ""
                    }
                    // Playlist tracks show the album artist as a subtitle; other items hide it
                    // here, though the new-release branch below can show it again.
                    val bExtractFromAlbum = item is PlaylistDetailItem
                    if (bExtractFromAlbum) {
                        holder.subtitleText?.visibility = View.VISIBLE
                        holder.subtitleText?.text = (item as PlaylistDetailItem).album_artist_name
                    } else {
                        holder.subtitleText?.visibility = View.GONE
                    }
                    // Hidden by default and shown again only for hi-res playlist tracks while the
                    // source item is a playlist.
                    holder.hiResImage?.visibility = View.GONE
                    if (sourceItem != null) {
                        if (sourceItem is VeltabexPlaylistItem) {
                            if (bExtractFromAlbum) {
                                val tracks = item as PlaylistDetailItem
                                // For example, title "Song" with version "Live" becomes "Song
                                // (Live)"; an empty or null version leaves the title as it is.
                                if (!TextUtils.isEmpty(tracks.version)) holder.titleText?.text =
                                    item.title + " (" + tracks.version + ")"
                                if (tracks.hires) {
                                    holder.hiResImage?.visibility = View.VISIBLE
                                }
                            }
                        } else if (sourceItem is VeltabexNewReleasesItem) {
                            if (item is NewReleaseDetailTracks) {
                                val tracks = item
                                if (!TextUtils.isEmpty(tracks.version)) holder.titleText?.text =
                                    item.title + " (" + tracks.version + ")"
                                // New-release tracks show the performer instead, overriding the
                                // GONE set a few lines above.
                                holder.subtitleText?.visibility = View.VISIBLE
                                holder.subtitleText?.text = tracks.performer_name
                                if (tracks.work_composer == null || tracks.work_composer.length == 0) {
                                    holder.workText?.visibility = View.GONE
                                } else {
                                    holder.workText?.visibility = View.VISIBLE
                                    holder.workText?.text = tracks.work_composer
                                }
                                if (tracks.cd == null || tracks.cd!!.length == 0) {
                                    holder.cdText?.visibility = View.GONE
                                } else {
                                    holder.cdText?.visibility = View.VISIBLE
                                    holder.cdText?.text = tracks.cd
                                }
                            }
                        }
                    }
                    // Ids are trimmed before being compared with the device's playing song. A
                    // track without an id is never highlighted.
                    val songId = if (item.id == null) null else item.id!!.trim()
                    // A null anywhere in this chain gives a null realSongId, which never equals a
                    // non-null songId, so no row is highlighted.
                    val realSongId = WAApplication.instance.currentDevice?.devInfoExt?.albumInfo?.realSongId
                    if (songId != null && TextUtils.equals(songId, realSongId)) {
                        holder.titleText?.setTextColor(
                            AppContext.resources.getColor(
                                R.color.color_lpms_checked,
                                AppContext.context.getTheme()
                            )
                        )
                    }
                    // The position is captured when the row is bound; removeItem rebinds every
                    // row, so the captured values stay in step with the list.
                    holder.rootView.setOnClickListener { v -> onFragmentItemClick(this@VeltabexDetailAdapter, position, v) }
                    // The more icon opens the popup for this single item instead of starting
                    // playback.
                    holder.moreImage?.setOnClickListener { v -> playItem(item, this@VeltabexDetailAdapter, position, v) }
                } else {
                    // Gallery tiles always show a subtitle; the text is set below for the three
                    // item types that have one.
                    holder.subtitleText?.visibility = View.VISIBLE
                    if (bSimilarArtist) {
                        holder.hiResImage?.visibility = View.GONE
                        val siltem = item as SimilarArtistItem
                        // A null or empty albums_count keeps size 0 and picks the singular key. A
                        // non-numeric count throws from toInt. For example, "1" uses veltabex_album
                        // and "12" uses veltabex_Albums, lowercased with Locale.ROOT.
                        var size = 0
                        if (siltem.albums_count != null && siltem.albums_count.length != 0) size =
                            siltem.albums_count.toInt()
                        holder.subtitleText?.text =
                            "${siltem.albums_count} " + ResourceUtils.getString(
                                if (size <= 1) "veltabex_album" else "veltabex_Albums"
                            ).lowercase(Locale.ROOT)
                    } else if (item is ArtistAlbumTracks) {
                        holder.subtitleText?.text = item.artist_name
                        if (item.hires) {
                            holder.hiResImage?.visibility = View.VISIBLE
                        } else {
                            holder.hiResImage?.visibility = View.GONE
                        }
                    } else if (item is VeltabexNewReleasesItem) {
                        holder.subtitleText?.text = item.artist_name
                        if (item.hires) {
                            holder.hiResImage?.visibility = View.VISIBLE
                        } else {
                            holder.hiResImage?.visibility = View.GONE
                        }
                    }
                    // In gallery mode a tap opens a detail page rather than playing anything.
                    holder.rootView.setOnClickListener { v -> openItemDetail(item, this@VeltabexDetailAdapter, v) }
                }
                // New-release tracks show their track number in place of artwork; every other item
                // loads imageUrl, with global_images as the placeholder.
                if (item is NewReleaseDetailTracks) {
                    holder.posText?.visibility = View.VISIBLE
                    holder.iconImage?.visibility = View.GONE
                    holder.posText?.text = item.track_number
                } else {
                    holder.posText?.visibility = View.GONE
                    holder.iconImage?.visibility = View.VISIBLE
                    ImageLoader.loadImage(
                        AppContext.context,
                        holder.iconImage,
                        item.imageUrl,
                        R.drawable.global_images,
                        null
                    )
                }
            }
        }
    }

    /**
     * Appends only when a list has already been set with setData2, and does not notify the
     * RecyclerView.
     */
    fun addData(data: VeltabexDetailData?) {
        if (data != null && data.data != null) items?.addAll(data.data!!)
    }

    /**
     * Replaces the list reference as it is, without copying it or notifying the RecyclerView.
     */
    fun setData2(data: MutableList<VeltabexBaseItem>?) {
        items = data
    }

    /**
     * Returns the same list the adapter uses, typed as read-only.
     */
    val data: List<VeltabexBaseItem>?
        get() = items

    fun setSourceItem(item: VeltabexBaseItem?) {
        sourceItem = item
    }

    fun setListMode(mode: String?) {
        listMode = mode
    }

    /**
     * Serializable carrier for a page of results. Only data is read in this file; addData appends
     * it to the current list.
     */
    class VeltabexDetailData : Serializable {
        var headLessTitle: String? = null
        var isDiscographyList = false
        var isSimilarAlbumList = false
        var isSimilarArtistList = false
        var data: MutableList<VeltabexBaseItem>? = null
    }

    /**
     * Looks up every view once per holder. Each reference is nullable, and bindItem reaches them
     * only through ?., so a layout that lacks one of these views simply skips it.
     */
    class VeltabexDetailViewHolder(mItem: View) : RecyclerView.ViewHolder(mItem) {
        val rootView: View
        private val childrenRecycler: RecyclerView?
        val cdText: TextView?
        val workText: TextView?
        val posText: TextView?
        val iconImage: ImageView?
        val titleText: TextView?
        val extractText: TextView?
        val subtitleText: TextView?
        val hiResImage: ImageView?
        val moreImage: ImageView?

        init {
            rootView = mItem
            titleText = itemView.findViewById<View>(R.id.item_veltabex_title) as TextView?
            extractText = itemView.findViewById<View>(R.id.item_veltabex_extract) as TextView?
            subtitleText = itemView.findViewById<View>(R.id.item_veltabex_subtitle) as TextView?
            hiResImage = itemView.findViewById<View>(R.id.item_veltabex_hi_res) as ImageView?
            iconImage = itemView.findViewById<View>(R.id.item_veltabex_icon) as ImageView?
            posText = itemView.findViewById<View>(R.id.item_veltabex_pos) as TextView?
            workText = itemView.findViewById<View>(R.id.item_veltabex_work) as TextView?
            cdText = itemView.findViewById<View>(R.id.item_veltabex_cd) as TextView?
            childrenRecycler =
                itemView.findViewById<View>(R.id.item_veltabex_reveal_children_rv) as RecyclerView?
            moreImage = itemView.findViewById<View>(R.id.item_veltabex_more) as ImageView?
        }
    }

    companion object {
        /**
         * Hands the row position to the fragment's playTrackAt and does nothing when the adapter
         * has no fragment.
         */
        private fun onFragmentItemClick(adapter: VeltabexDetailAdapter, position: Int, view: View) {
            val fragment = adapter.fragment
            fragment?.playTrackAt(position)
        }

        private fun playItem(
            item: VeltabexBaseItem,
            adapter: VeltabexDetailAdapter,
            position: Int,
            view: View
        ) {
            // Returns at once when isFastClick(1000L) reports true, before any list is built.
            if (ThreadUtils2.isFastClick(1000L)) return
            val musicList = LPPlayMusicList()
            musicList.account = VeltabexApi.getAccount()
            // The header takes the tapped item's title, the fixed source "Veltabex" and headType
            // 5.
            val header = LPPlayHeader()
            header.headTitle = item.title
            header.mediaSource = "Veltabex"
            header.headType = 5
            musicList.header = header
            val listPlayItem: MutableList<LPPlayItem> = ArrayList()
            // A new-release track carries no album context, so album id, artist, cover and album
            // title come from sourceItem. They stay empty strings, or null, when sourceItem is not
            // a VeltabexNewReleasesItem.
            if (item is NewReleaseDetailTracks) {
                var artist_name: String? = ""
                var artist_id: String? = ""
                var album_id: String? = ""
                if (adapter.sourceItem != null) {
                    if (adapter.sourceItem is VeltabexNewReleasesItem) {
                        val veltabexNewReleasesItem = adapter.sourceItem as VeltabexNewReleasesItem
                        album_id = veltabexNewReleasesItem.id
                        artist_name = veltabexNewReleasesItem.artist_name
                        artist_id = veltabexNewReleasesItem.artist_id
                    }
                }
                val cover = adapter.sourceItem?.imageUrl
                val albumTitle = adapter.sourceItem?.title
                val itemVeltabex =
                    item.covert2PlayItem(cover, artist_name, artist_id, albumTitle, album_id)
                listPlayItem.add(itemVeltabex)
            } else if (item is PlaylistDetailItem) {
                val itemVeltabex = item.covert2PlayItem()
                itemVeltabex.setTrackSize(position)
                listPlayItem.add(itemVeltabex!!)
            }
            musicList.setList(listPlayItem)
            // The popup receives the adapter's fragment, which may be null.
            VeltabexMorePopup.FACTORY.show(musicList, adapter.fragment)
        }

        /**
         * Album-like items open a new FragVeltabexDetail with itemType 2. Similar artists are handed
         * to VeltabexPlayHelper.openNewRelease instead and return early. Any other type opens the
         * fragment without a current item.
         */
        private fun openItemDetail(
            item: VeltabexBaseItem,
            adapter: VeltabexDetailAdapter,
            view: View
        ) {
            // Created before the type checks, so an unmatched item type still opens a fragment,
            // just without a current item.
            val detailFragment = FragVeltabexDetail()
            val detailItem: VeltabexBaseItem
            if (item is ArtistAlbumTracks) {
                detailItem = item.coverReleaseItem(item)
                detailItem.itemType = 2
                detailFragment.setCurrentItem(detailItem)
            } else if (item is SimilarArtistItem) {
                detailItem = item.coverReleaseItem(item)
                VeltabexPlayHelper.openNewRelease(adapter.fragment, detailItem)
                return
            } else if (item is VeltabexNewReleasesItem) {
                detailItem = item
                detailItem.itemType = 2
                detailFragment.setCurrentItem(detailItem)
            }

            // When the fragment sits inside a parent fragment, the replacement happens there;
            // otherwise it replaces the activity container R.id.vfrag. The true argument is passed
            // in both cases.
            val parentFragment = adapter.fragment?.parentFragment
            if (parentFragment != null) {
                FragmentNavigator.replaceFragment(parentFragment, detailFragment, true)
                return
            }
            FragTabBackBase.replaceFrag(adapter.fragment?.activity, R.id.vfrag, detailFragment, true)
        }
    }
}
