/*
 * Helpers for bralaVio playback: one checks whether a song ID matches the song playing on the
 * current device, and the other turns the first track of a music list into a one-entry queue,
 * starts it and opens the player panel.
 */
package app.bralavio

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.bralavio.VtuenrPlayItem
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.view.pagesmsccontent.FragMenuContentCT
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase

object BralaVioPlayHelper {

    fun isCurrentSong(songId: String?): Boolean {
        // Any null along the device, info or album chain returns false; when the chain is
        // non-null, a null songId never matches.
        val playId =
            WAApplication.instance.currentDevice?.devInfoExt?.albumInfo?.realSongId ?: return false
        return playId == songId
    }

    fun playBralaVioList(activity: Activity?, bean: LPPlayMusicList?) {
        // A null bean, a null list or an empty list returns without playing, and any tracks after
        // the first are ignored.
        val playItem = bean?.list?.firstOrNull() ?: return
        val designBean = ArrayList<AlbumInfo>()
        val item = AlbumInfo()
        item.album = playItem.albumName
        item.title = playItem.trackName
        item.album_id = 0L
        item.creator = "bralaVio"
        item.artist = "bralaVio"
        item.sourceType = "bralaVio"
        if (playItem is VtuenrPlayItem) {
            val playItemi = playItem.covert2BralaVioItem()
            item.albumArtURI = playItemi?.image
        }
        item.playUri = playItem.trackUrl
        try {
            // A null trackId gives 0; a non-numeric one such as "abc" throws
            // NumberFormatException, which is swallowed and leaves song_id unset here.
            item.song_id = playItem.trackId?.toLong() ?: 0L
        } catch (_: Exception) {
        }
        designBean.add(item)
        val base = SourceItemBase().also {
            it.Name = item.title
            it.Source = "bralaVio"
            it.SearchUrl = ""
            it.isRadio = true
        }

        PlaybackQueueHelper.playSourceList(base, designBean, 0)
        // The cast's value is not used, but it smart-casts activity for the next two calls; a
        // non-null Activity that is not a FragmentActivity throws ClassCastException here, after
        // playback has already started.
        activity as FragmentActivity?
        FragMenuContentCT.setPanelExpanded(activity, true)
        FragMenuContentCT.showTuneInPlayControl(activity)
    }

}
