/*
 * Shows a full-screen popup for moving what the current device is playing to another master
 * device. On construction it inflates and wires the views, fills the device list and the
 * now-playing header, then browses the current play queue asynchronously. The callback turns each
 * queue track into its own LPPlayMusicList, collects the distinct source names and finds the index
 * of the playing track. Tapping a device hands that collected state, together with the current and
 * chosen devices, to ServiceAccountVerifier. Both selecting a device and cancelling dismiss the
 * popup through a post to the main-thread handler.
 */
package accountpopup

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.playlist3.PlayMusicListFactory
import app.playlist3.ServiceAccountVerifier
import app.resources3.ResourceUtils
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayHeader
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayItem
import com.zentalia.linkplaytuneinsdk.bean.TuneInPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.utils.glide.ImageLoadConfig
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.lpmstidal.bean.TidalPlayHeader
import com.zentalia.lpmstidal.bean.TidalPlayItem
import com.galsaza.AudioPro.R
import com.galsaza.action.lpmsdblib.bean.deezer.DeezerPlayItem
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem
import com.galsaza.action.lpmsdblib.bean.bralavio.VtuenrPlayItem
import com.galsaza.adapter.OtherDeviceAdapter
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.model.DeviceItem
import com.galsaza.service.DeviceService
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.service.UpnpDeviceManager
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem
import p9.ThreadUtils2
import v4.AppContext

/**
 * The fragment may be null. When it is null or not added, init does nothing and the popup is never
 * shown.
 */
class PlayOnAnotherDevicePopup(private val fragment: Fragment?) :
    PopupWindow(AppContext.context) {
    companion object {
        @JvmStatic
        fun show(fragment: Fragment) {
            // The constructor does all of the work, including showing the popup, so the instance
            // is not kept.
            PlayOnAnotherDevicePopup(fragment)
        }
    }

    private val contentView =
        LayoutInflater.from(AppContext.context).inflate(R.layout.pop_play_on_another_device, null)
    private var coverView: ImageView? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var adapter: OtherDeviceAdapter? = null
    private var imageConfig: ImageLoadConfig? = null
    private var albumInfo: AlbumInfo? = null
    /**
     * Bound to the main looper so that dismissLater always runs dismiss on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    private var deviceList: RecyclerView? = null
    private var hintView: TextView? = null
    private var tipsView: TextView? = null
    private var closeButton: TextView? = null
    /**
     * Holds the master devices, with the current device moved to the front by loadContent.
     */
    private var devices = ArrayList<DeviceItem>()

    /**
     * This field and the next three are filled only by the queue callback and read by
     * onDeviceSelected. A tap that comes before the callback, or after a failed browse, passes
     * empty lists, index 0 and an empty name.
     */
    private val trackList = ArrayList<LPPlayMusicList>()
    private val sourceNames = ArrayList<String>()
    private var currentTrackIndex = 0
    private var currentItemName = ""
    private var currentItemXml: String? = ""

    init {
        fragment?.let {
            if (it.isAdded) {
                setContentView(contentView)
                //设置PopupWindow的背景为null
                this.setBackgroundDrawable(null)
                //设置宽高
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                this.isOutsideTouchable = false
                isFocusable = true
                setAnimationStyle(R.style.dlg_favorite_anim_style)
                // Order matters here. findViews creates the close button and adapter that
                // bindListeners attaches to, and the null-safe calls there would silently skip if
                // it ran later. initImageConfig must come before loadContent, which reads
                // imageConfig.
                findViews()
                bindListeners()
                initImageConfig()
                loadContent()
                // Any exception from showAtLocation is swallowed, so the popup is simply not
                // shown.
                try{
                    showAtLocation(
                        fragment?.view, Gravity.BOTTOM, 0,
                        0
                    )
                }catch (e: Exception){

                }
            }
        }
    }

    /**
     * Keeps the first-seen order. For example, sources "Tidal", "Tidal", "Deezer" give ["Tidal",
     * "Deezer"].
     */
    private fun addUniqueSource(source: String) {

        sourceNames.forEach {
            if (it == source) {
                return

            }
        }
        sourceNames.add(source)
    }

    private fun bindListeners() {
        closeButton?.setOnClickListener { onCloseClick(it) }
        adapter?.setClickListener { position ->
            onDeviceSelected(position)
        }
    }

    private fun onCloseClick(view: View) {
        dismissLater()
    }

    private fun onDeviceSelected(position: Int) {
        if (position <= devices.size) {
            // Passes the current device as the source and the tapped device as the target, along
            // with the queue state collected by the browse callback.
            ServiceAccountVerifier(
                fragment,
                WAApplication.instance.currentDevice,
                devices[position],
                sourceNames,
                trackList,
                currentItemName,
                currentItemXml,
                currentTrackIndex
            ).verifyServices(null)
            dismissLater()
        }
    }

    private fun loadContent() {
        hintView?.text = ResourceUtils.getString("NewPlayView_Swap_audio_to_a_selected_room")
        closeButton?.text = ResourceUtils.getString("playview_Cancel")


        // Both branches put the current device at the front. For example, masters A, B (current),
        // C give [B, A, C].
        UpnpDeviceManager.getInstance().getMasterDeviceItems()?.let { source ->
            source.forEach { ip ->
                if (WAApplication.instance.currentDevice?.uuid == ip.uuid) {
                    if (devices.isEmpty()) {
                        devices.add(ip)
                    } else {
                        devices.add(0, ip)
                    }
                } else {
                    devices.add(ip)
                }
            }
        }

        // With no devices, only the tip is shown and the adapter is never given a list.
        if (devices.isEmpty()) {
            tipsView?.visibility = View.VISIBLE
            tipsView?.text =
                ResourceUtils.getString("NewPlayView_At_least_two_speakers_are_required_to_use_swapping_audio__you_can_swap_the_currently_playing_content")
        } else {
            tipsView?.visibility = View.GONE
            adapter?.setDevices(devices)
            adapter?.notifyDataSetChanged()
        }

        albumInfo = WAApplication.instance.currentDevice?.devInfoExt?.albumInfo
        ImageLoader.loadImage(AppContext.context, coverView, albumInfo?.albumArtURI, imageConfig, null)
        titleView?.text = albumInfo?.title
        // The subtitle reads "album, artist" when both are present, and only the artist when the
        // album is empty. It stays unset when the artist is null or empty. For example, album "
        // Blue " and artist "Joni" give "Blue, Joni".
        if (albumInfo?.artist?.isNotEmpty() == true) {
            if (!albumInfo?.album.isNullOrEmpty()) {
                subtitleView?.let {
                    it.text = "${albumInfo?.album?.trim()}, ${albumInfo?.artist}"
                }
            } else {
                subtitleView?.let {
                    it.text = albumInfo?.artist
                }
            }
        }

        // Shows a loading indicator with a 10000 timeout argument. Both queue callbacks hide it
        // again.
        ThreadUtils2.showLoading(fragment?.activity, true, 10000, ResourceUtils.getString("playview_Loading____"))
        PlaybackQueueHelper.browseCurrentQueue(object : DeviceService.PlayQueueCallback {
            override fun onSuccess(item: SourceCurrentQueueItem?) {

                ThreadUtils2.hideLoading(fragment?.activity)
                currentItemName = item?.Name ?: ""
                // Escapes apostrophe entities one level deeper, e.g. "it&apos;s" becomes
                // "it&amp;apos;s", which decodes once back to "it&apos;s".
                currentItemXml = item?.xml?.replace("&apos;", "&amp;apos;")
                item?.tracksList?.let {
                    // Each queue track becomes a separate music list holding exactly one item, so
                    // trackList ends up with one entry per track, in queue order.
                    var count = it.size
                    for (i in 0 until count) {
                        val info = it[i]
                        val musicList = LPPlayMusicList()
                        var header: LPPlayHeader = LPPlayHeader()
                        val playListItems = ArrayList<LPPlayItem>()
                        var playListItem: LPPlayItem = LPPlayItem()
                        val source = info?.sourceType?.trim()?.toString() ?: ""
                        // UPnPServer tracks are matched on their trimmed playUri, and all other
                        // sources on realSongId. A later match overwrites an earlier one, so the
                        // last matching track wins. If nothing matches, the index stays 0.
                        if ("UPnPServer" == source) {
                            if (info?.playUri?.trim()
                                    ?.toString() == WAApplication.instance?.currentDevice?.devInfoExt?.albumInfo?.playUri?.trim()
                                    ?.toString()
                            ) {
                                currentTrackIndex = i
                            }
                        } else {
                            if (info?.realSongId?.trim()
                                    ?.toString() == WAApplication.instance?.currentDevice?.devInfoExt?.albumInfo?.realSongId
                            ) {
                                currentTrackIndex = i
                            }
                        }

                        addUniqueSource(source)

                        // Sources not listed here keep the plain LPPlayItem and LPPlayHeader. Only
                        // Prime and Tidal also replace the header.
                        when (source) {
                            "bralaVio" -> {
                                playListItem = VtuenrPlayItem()
                            }
                            "newTuneIn" -> {
                                playListItem = TuneInPlayItem()
                            }
                            "jalsaLin" -> {
                                playListItem = LPiHeartPlayItem()
                            }
                            "Prime" -> {
                                header = AmazonPlayHeader()
                                playListItem = AmazonPlayItem()
                            }
                            "Veltabex" -> {
                                playListItem = VeltabexPlayItem()
                            }
                            "Tidal" -> {
                                header = TidalPlayHeader()
                                playListItem = TidalPlayItem()
                            }
                            "Deezer" -> {
                                playListItem = DeezerPlayItem()
                            }
                        }
                        // Every track's header gets the same values, taken from the queue item
                        // rather than from the track. item is non-null here because tracksList was
                        // read from it.
                        header.headType = 5
                        header.mediaType = "CURBOX.controller.mediaInfo.mediaType"
                        header.headTitle = item.Name
                        header.headId = item.Name
                        header.searchUrl = item.SearchUrl

                        playListItem.trackName = info?.title
                        playListItem.trackId = info?.realSongId
                        playListItem.albumName = info?.getAlbum()
                        playListItem.trackArtist = info?.artist
                        playListItem.trackImage = info?.getAlbumArtURI()
                        // A missing duration becomes 0.
                        playListItem.trackDuration = info?.duration ?: 0L
                        playListItem.artistId = info?.ArtistId
                        playListItem.albumId = info?.AlbumId
                        playListItem.setStepType(2)
                        // The queue's SearchUrl is used as the track URL for every item, not a
                        // per-track URL.
                        playListItem.trackUrl = item.SearchUrl


                        playListItems.add(playListItem)
                        // The account is looked up from the track's own source, so tracks from
                        // different sources carry different accounts.
                        musicList.account = PlayMusicListFactory.getAccountBySource(source)
                        musicList.header = header
                        musicList.list = playListItems
                        trackList.add(musicList)
                    }
                }

            }

            // On failure only the loader is hidden. trackList and sourceNames stay empty and the
            // index stays 0.
            override fun onFailure(error: Throwable) {
                ThreadUtils2.hideLoading(fragment?.activity)
            }
        })
    }

    private fun initImageConfig() {
        // Starts from the loader's default config. The placeholder and the error image are the
        // same resource.
        imageConfig = ImageLoadConfig.builderFrom(ImageLoader.defaultConfig)
            .setSkipMemoryCache(false)
            .setCrossFade(true)
            .setPlaceHolderResId(R.mipmap.lpms_normal_img)
            .setErrorResId(R.mipmap.lpms_normal_img)
            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
            .build()
    }

    private fun findViews() {
        coverView = contentView.findViewById(R.id.play_on_another_device_cover)
        titleView = contentView.findViewById(R.id.play_on_another_device_title)
        subtitleView = contentView.findViewById(R.id.play_on_another_device_subtitle)
        hintView = contentView.findViewById(R.id.play_on_another_device_hint)
        tipsView = contentView.findViewById(R.id.play_on_another_device_tips)
        closeButton = contentView.findViewById(R.id.play_on_another_device_close)
        deviceList = contentView.findViewById(R.id.play_on_another_device_rv)
        // The layout manager is set before the adapter, and the adapter exists before
        // bindListeners and loadContent use it.
        deviceList?.layoutManager = LinearLayoutManager(AppContext.context)
        adapter = OtherDeviceAdapter()
        deviceList?.adapter = adapter

    }

    /**
     * Posting defers the dismissal to a later main-loop turn, so the click handler finishes before
     * the window goes away.
     */
    private fun dismissLater() {
        handler.post { dismissPopup() }
    }

    private fun dismissPopup() {
        dismiss()
    }
}
