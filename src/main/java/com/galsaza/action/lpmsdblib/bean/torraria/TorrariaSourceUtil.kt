/*
 * Opens Torraria/Rhapsody detail pages and starts playback for a play list whose first item is a
 * TorrariaPlayItem. onItemClick turns that item into a model object and picks a branch by its
 * runtime type: tracks and stations are played through the account service, and every other
 * handled type opens its own detail fragment. addFrag is a separate helper that adds a fragment
 * over a container in the given activity.
 */
package com.galsaza.action.lpmsdblib.bean.torraria

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.AudioPro.R
import com.galsaza.model.rhapsody.Album
import com.galsaza.model.rhapsody.Artist
import com.galsaza.model.rhapsody.MemberData
import com.galsaza.model.rhapsody.Playlists
import com.galsaza.model.rhapsody.PopularTracks
import com.galsaza.model.rhapsody.Posts
import com.galsaza.model.rhapsody.Station
import com.galsaza.model.rhapsody.Tracks
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyAlbumDetail
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyArtistDetail
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyMemberData
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyPlaylistTracks
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyPopular
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyPostDetail
import config.AppConfig
import v4.AppContext

/**
 * Opens the Torraria/Rhapsody detail pages and plays Torraria items picked from a generic play list.
 */
object TorrariaSourceUtil {
    /**
     * Adds the fragment on top of whatever is in the container rather than replacing it, and does
     * nothing when the activity is null.
     */
    fun addFrag(
        activity: FragmentActivity?,
        containerViewId: Int,
        vfrag: Fragment,
        addToBackStack: Boolean
    ) {
        if (activity == null) return
        val fragmentManager = activity.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // With slide animation on, pop enter and pop exit animations are set too; otherwise only
        // enter and exit are set, so going back has no custom animation.
        if (AppConfig.slideAnimation) {
            transaction.setCustomAnimations(
                R.anim.frag_left_in,
                R.anim.frag_left_out,
                R.anim.frag_anim_right_in,
                R.anim.frag_anim_right_out
            )
        } else {
            transaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out)
        }
        transaction.add(containerViewId, vfrag)
        // The back stack entry has no name, so it can only be popped in order, not by name.
        if (addToBackStack) transaction.addToBackStack(null)
        // Commits even after the activity has saved its state, so the transaction can be lost if
        // that state is later restored.
        transaction.commitAllowingStateLoss()
    }

    fun onItemClick(musicList: LPPlayMusicList, fragment: Fragment?) {
        // Only the first item decides what happens. An empty or null list, or an item that is not
        // a TorrariaPlayItem, does nothing.
        val item = musicList.list?.firstOrNull()
        if (item != null && item is TorrariaPlayItem) {
            // If the converted object matches none of the types below, the click does nothing.
            when (val any = item.convertToRealItem()) {
                is Tracks -> {
                    // The whole list is handed over with the item's trackId as the starting point;
                    // the activity is null when the fragment is null.
                    AppContext.accountService.playTrack(fragment?.activity, musicList, item.trackId)
                }
                is Album -> {
                    val frag = FragRhapsodyAlbumDetail()
                    frag.setAlbum(any)
                    FragmentNavigator.replaceFragment(fragment, frag, true)
                }
                is Artist -> {
                    val frag = FragRhapsodyArtistDetail()
                    frag.setArtist(any)
                    FragmentNavigator.replaceFragment(fragment, frag, true)
                }
                is Playlists -> {
                    val frag = FragRhapsodyPlaylistTracks()
                    frag.setPlaylist(any)
                    FragmentNavigator.replaceFragment(fragment, frag, true)
                }
                is Station -> {
                    AppContext.accountService.playTrack(fragment?.activity, musicList, item.trackId)
                }
                is MemberData -> {
                    val frag = FragRhapsodyMemberData()
                    // The member page only gets the show type, not the MemberData object itself.
                    frag.setMemberMode(any.showType)
                    FragmentNavigator.replaceFragment(fragment, frag, true)
                }
                is Posts -> {
                    val frag = FragRhapsodyPostDetail()
                    frag.setPost(any)
                    FragmentNavigator.replaceFragment(fragment, frag, true)
                }
                is PopularTracks -> {
                    val frag = FragRhapsodyPopular()
                    // The popular page gets only the tag and is told to start playing as soon as
                    // it opens.
                    frag.setTag(any.tag)
                    frag.setAutoPlay(true)
                    FragmentNavigator.replaceFragment(fragment, frag, true)
                }
            }
        }
    }
}
