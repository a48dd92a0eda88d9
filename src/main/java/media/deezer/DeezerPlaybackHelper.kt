/*
 * Starts Deezer playback in two ways. buildPlayUrl turns one track into a single-entry AlbumInfo
 * list and lets PlaylistPlayer build the URL. playDeezerList builds a Deezer source from a list's
 * header and starts the playback queue at a position. It then expands the player panel and shows
 * the play controls.
 */
package media.deezer

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.model.AlbumInfo
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.view.pagesmsccontent.FragMenuContentCT
import account.AccountManager
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase
import playlist.PlaylistPlayer

object DeezerPlaybackHelper {

    fun buildPlayUrl(source: SourceItemBase?, item: LPPlayItem): String {
        val albumInfo = AlbumInfo().apply {
            title = item.trackName
            album = item.albumName
            artist = item.trackArtist
            albumArtURI = item.trackImage
            creator = item.trackArtist
            duration = item.trackDuration
            sourceType = "Deezer"
            isVideo = false
        }
        
        // If trackId is not numeric, toLong throws after playUri is already set. The URL is then
        // built with playUri but with song_id left at its default.
        try {
            albumInfo.playUri = "wiimu_search://${item.trackId}"
            albumInfo.song_id = item.trackId.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        return PlaylistPlayer.buildUrl(source, listOf(albumInfo))
    }
    
    fun playDeezerList(activity: Activity?, svrList: LPPlayMusicList?) {
        // A null list or a null header returns without playing anything.
        val header = svrList?.header ?: return
        val source = SourceItemBase().apply {
            Name = header.headTitle
            Source = "Deezer"
            SearchUrl = header.searchUrl
            // userID is left unset when no user is logged in.
            if (AccountManager.getInstance().userInfo != null) {
                userID = AccountManager.getInstance().userInfo.user_name
            }
        }
        // The list's index is shifted by one before being passed as the start position, so index 0
        // becomes 1.
        PlaybackQueueHelper.playSourceAt(source, svrList.index + 1)
        FragMenuContentCT.setPanelExpanded(activity as FragmentActivity?, true)
        FragMenuContentCT.showTuneInPlayControl(activity)
    }
}
