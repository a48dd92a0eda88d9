/*
 * Handles the reply to a thumbs-up rating request, in the same way as the thumbs-down callback. If
 * a click listener is set, ThumbUpResultRunnable gets the result on the UI thread. Otherwise
 * updateThumbStatus sets the fragment's rating icons, shows a tip for a thumbs-up, and saves the
 * rating for the last title. Unlike thumbs-down, it does not skip the song. Token, index and
 * failure replies are ignored.
 */
package com.galsaza.view.pagesmsccenter

import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication

import amazon.callback.MusicListCallback

import p9.ThreadUtils2

import app.resources3.ResourceUtils

class ThumbUpCallback private constructor(private val host: AllPlayViewFragment?, private val mode: String,
    @JvmField val clickListener: ThumbUpClickListener?) : MusicListCallback {

    /** The rating the request asked for, read by [ThumbUpResultRunnable]. */
    @JvmField val newState: String = mode
    /**
     * host!! throws when the listener constructor was used, but onMusicList reads fragment only
     * when clickListener is null.
     */
    private val fragment: AllPlayViewFragment get() = host!!

    constructor(fragment: AllPlayViewFragment, mode: String) : this(fragment, mode, null)

    /** For the play control page: the result goes to [ThumbUpResultRunnable]. */
    constructor(clickListener: ThumbUpClickListener, newState: String) : this(null, newState, clickListener)

    /**
     * For example, mode "thumbs_up" passes true for the thumb-up icon and false for the thumb-down
     * icon; any other mode passes false for both. The mode goes to pendingArtist and into
     * savePreference with the last title, or an empty string if there is none.
     */
    private fun updateThumbStatus(activity: AllPlayViewFragment, mode: String) {
         activity.pendingArtist = mode
         if(mode == "thumbs_up"){
             WAApplication.instance.showDialogTip(fragment.activity, true, ResourceUtils.getString("primemusic_We__ll_play_more_songs_like_this"))
             if(AllPlayViewFragment.getNextButton(fragment) != null){
                 fragment.setTintedIcon(R.drawable.icon_thumb_up_normal_muzo2_new, AllPlayViewFragment.getNextButton(fragment), true)
             }
             if(AllPlayViewFragment.getShuffleButton(fragment) != null){
                  fragment.setTintedIcon(R.drawable.icon_thumb_down_normal_muzo2_new, AllPlayViewFragment.getShuffleButton(fragment), false)
              }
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


    override fun onToken(s: String?) {
    }

    override fun onIndex(index: Int) {
    }

    override fun onFailure(e: Exception) {
    }

    override fun onMusicList(list: LPPlayMusicList?) {
        if (clickListener != null) {
            ThreadUtils2.runOnUiThread(ThumbUpResultRunnable(this))
            return
        }
        ThreadUtils2.runOnUiThread {updateThumbStatus(fragment, mode)
        }
    }
}
