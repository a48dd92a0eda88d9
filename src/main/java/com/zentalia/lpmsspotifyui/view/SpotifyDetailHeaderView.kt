package com.zentalia.lpmsspotifyui.view

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.callback.StringResultCallback
import com.galsaza.AudioPro.R
import com.google.gson.reflect.TypeToken
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import res.ids.SpotifyService
import v4.AppContext

/**
 * The head of a Spotify detail page (album, artist, playlist, show or episode): cover, name and
 * subtitle, and the more/like, sort and play buttons. For items without a more menu the more
 * button likes or unlikes the item; whether it is liked is asked once, when the view is built.
 */
@SuppressLint("ViewConstructor")
class SpotifyDetailHeaderView(private val item: SpotifyPlayItem, private val fragment: Fragment?) :
    LinearLayout(AppContext.context) {

    private val moreButton: TextView
    private val sortButton: TextView
    private val playButton: TextView
    private var liked = false

    init {
        View.inflate(AppContext.context, R.layout.spotify_detail_header, this)
        ImageLoader.load(AppContext.context, findViewById<ImageView>(R.id.header_cover), item.trackImage,
            ImageLoader.defaultConfig, null)
        findViewById<TextView>(R.id.header_title).text = item.trackName
        findViewById<TextView>(R.id.header_subtitle).text = item.subTitle
        moreButton = findViewById(R.id.header_more)
        sortButton = findViewById(R.id.header_sort)
        playButton = findViewById(R.id.header_play)
        // Only shows (and the saved-episodes page) can be sorted.
        sortButton.visibility = if (item.isPodcastShow || item.isYourLibraryEpisode) View.VISIBLE else View.GONE
        SpotifyService.fetchItem(item, object : StringResultCallback {
            override fun onSuccess(result: String?) {
                val state: List<Boolean?>? = JsonUtils.fromJsonType(result, object : TypeToken<List<Boolean?>>() {})
                post { setLiked(state?.firstOrNull() ?: false) }
            }

            override fun onError(ex: Exception?) {
            }
        })
    }

    fun setOnMoreClickListener(listener: View.OnClickListener) = moreButton.setOnClickListener(listener)

    fun setOnSortClickListener(listener: View.OnClickListener) = sortButton.setOnClickListener(listener)

    fun setOnPlayClickListener(listener: View.OnClickListener) = playButton.setOnClickListener(listener)

    fun setSortEnable(enable: Boolean) {
        sortButton.isEnabled = enable
    }

    fun setPlayEnable(enable: Boolean) {
        playButton.isEnabled = enable
    }

    private fun setLiked(value: Boolean) {
        liked = value
        moreButton.isSelected = value
    }

    /** Saves or follows the item, or removes it when it is liked; the library pages are told (4 added, 5 removed). */
    fun likeOrUnlike() {
        val callback = object : StringResultCallback {
            override fun onSuccess(result: String?) {
                val type = if (liked) 5 else 4
                post { setLiked(!liked) }
                NotificationCenter.getInstance().post(
                    LPMSNotification.builder().setSource("ZentaliaSpotify").setType(type)
                        .setContent(JsonUtils.toJson(item)).build()
                )
            }

            override fun onError(ex: Exception?) {
            }
        }
        if (liked) {
            SpotifyService.unlikeItem(item, callback)
        } else {
            SpotifyService.updateItemState(item, callback)
        }
    }
}
