/*
 * Handles the reply to a thumbs-down rating request. If a click listener is set, the result goes
 * to ThumbDownResultRunnable on the UI thread. Otherwise updateThumbStatus updates the fragment's
 * rating icons, shows a tip, skips to the next song for a thumbs-down, and saves the rating for
 * the last title. Only onMusicList acts; token, index and failure replies are ignored.
 */
package com.galsaza.view.pagesmsccenter

import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication

import amazon.callback.MusicListCallback

import p9.ThreadUtils2

import app.resources3.ResourceUtils

class ThumbDownCallback private constructor(private val host: AllPlayViewFragment?, val mode: String,
    @JvmField val clickListener: ThumbDownClickListener?) : MusicListCallback {

    /** The rating the request asked for, read by [ThumbDownResultRunnable]. */
    @JvmField val newState: String = mode
    /**
     * This throws if host is null. Only the fragment constructor sets host, and only the path
     * without a listener reads it.
     */
    private val fragment: AllPlayViewFragment get() = host!!

    constructor(fragment: AllPlayViewFragment, mode: String) : this(fragment, mode, null)

    /** For the play control page: the result goes to [ThumbDownResultRunnable]. */
    constructor(clickListener: ThumbDownClickListener, newState: String) : this(null, newState, clickListener)

    /**
     * For example, mode "thumbs_down" passes false for the thumb-up icon and true for the
     * thumb-down icon; any other mode passes false for both. The mode is stored as pendingArtist
     * and saved with the last title, or an empty title if there is none.
     */
    private fun updateThumbStatus(activity: AllPlayViewFragment, mode: String) {
         activity.pendingArtist = mode
         if(mode == "thumbs_down"){
             WAApplication.instance.showDialogTip(fragment.activity, true, ResourceUtils.getString("primemusic_We_won__t_play_that_song_again_on_this_station"))
             if(AllPlayViewFragment.getNextButton(fragment) != null){
                 fragment.setTintedIcon(R.drawable.icon_thumb_up_normal_muzo2_new, AllPlayViewFragment.getNextButton(fragment), false)
             }
             if(AllPlayViewFragment.getShuffleButton(fragment) != null){
                  fragment.setTintedIcon(R.drawable.icon_thumb_down_normal_muzo2_new, AllPlayViewFragment.getShuffleButton(fragment), true)
              }
             // With no server provider playNext is skipped.
             val deviceService = WAApplication.instance.serverProvider
             deviceService?.playNext()
         }else {
             if (AllPlayViewFragment.getNextButton(fragment) != null) {
                 fragment.setTintedIcon(
                     R.drawable.icon_thumb_up_normal_muzo2_new,
                     AllPlayViewFragment.getNextButton(fragment), false
                 )
             }
             if (AllPlayViewFragment.getShuffleButton(fragment) != null) {
                 fragment.setTintedIcon(
                     R.drawable.icon_thumb_down_normal_muzo2_new,
                     AllPlayViewFragment.getShuffleButton(fragment), false
                 )
             }
         }
        fragment.savePreference(AllPlayViewFragment.getLastTitle(fragment) ?: "", mode)
    }


    override fun onToken(s: String) {
    }

    override fun onIndex(index: Int) {
    }

    override fun onFailure(e: Exception) {
    }

    /**
     * The listener check chooses the path, so a callback built with a listener never reads
     * fragment.
     */
    override fun onMusicList(list: LPPlayMusicList?) {
        if (clickListener != null) {
            ThreadUtils2.runOnUiThread(ThumbDownResultRunnable(this))
            return
        }
        ThreadUtils2.runOnUiThread {updateThumbStatus(fragment, mode)
        }
    }
}
