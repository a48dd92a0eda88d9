/*
 * Shows a dialog for one track, with its title, artist and cover on top and a list of options
 * below. The options come from OptionMenus, picked by showFavorite and by whether the track is
 * already a favorite. That favorite state is read once from AlbumInfoDao on first use. Tapping an
 * option closes the dialog and then runs favorite toggling, folder opening, play next or add to
 * queue for currentPlay. The host fragment is used for navigation and its activity for playback.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog

import androidx.fragment.app.Fragment
import com.zentalia.wiimu.common.utils.RecyclerViewHelper
import com.bumptech.glide.Glide
import com.zentalia.wiimu.common.utils.createLazy
import com.zentalia.wiimu.common.utils.ImageUtils
import com.zentalia.wiimu.common.utils.setVisible
import com.zentalia.wiimu.common.widget.dialog.XDialog
import com.galsaza.AudioPro.R
import com.galsaza.action.AlbumInfoDao
import com.galsaza.databinding.DialogNasMusicTrackActionBinding
import com.galsaza.model.AlbumInfo
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.PlaybackUtils
import app.playback.PlaybackManager
import app.resources3.ResourceUtils
import utils.AppUtils2

class MusicTrackActionDialog(
    from: Fragment,
    private val nasServer: NasServer,
    parent: ContainerItem,
    private val playlist: List<*>,
    private val currentPlay: AlbumInfo,
    private val showFavorite: Boolean,
    private val backgroundUrl: String
) : XDialog<DialogNasMusicTrackActionBinding>((from.context ?: AppUtils2.getApp())!!) {

    private val fragment: Fragment = from
    private val parentItem: ContainerItem = parent
    private val albumAction by createLazy { AlbumInfoDao() }
    /**
     * Built from the parent container and server. Play next and add to queue replace its items
     * with the single current track before passing it to PlaybackManager.
     */
    private val musicList by createLazy { parentItem.toPlayMusicList(nasServer) }
    /**
     * Lazy, so the favorite lookup runs once, when actionList is first built. It is not read again
     * after toggleFavorite; by then the dialog has already been dismissed.
     */
    private val collectedFlag by createLazy { albumAction.existsFavorite(currentPlay) }
    private val actionList by createLazy {
        // A true showFavorite selects the base option set and false selects the extended one. Both
        // receive the current favorite state.
        if (showFavorite) {
            OptionMenus.getBaseOptions(collected)
        } else {
            OptionMenus.getExtendedOptions(collected)
        }
    }

    private val collected: Boolean get() = collectedFlag

    override fun onInitListener(viewBinding: DialogNasMusicTrackActionBinding) {
        super.onInitListener(viewBinding)
        viewBinding.cancel.setOnClickListener { dismiss() }
    }

    override fun onInitView(viewBinding: DialogNasMusicTrackActionBinding) {
        super.onInitView(viewBinding)
        viewBinding.title.text = currentPlay.title
        viewBinding.subTitle.text = currentPlay.artist
        viewBinding.subTitle.setVisible(AppUtils2.isNotEmpty(viewBinding.subTitle.text))
        Glide.with(context)
            .load(currentPlay.albumArtURI)
            .placeholder(R.mipmap.common_cover_songs_default)
            .into(viewBinding.avatar)

        val adapter = ListAdapter()
        adapter.setList(actionList)
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // The favorite state read here decides whether the favorite action removes or adds the
            // track.
            onActionSelected(item, collected)
        }
        RecyclerViewHelper.setAdapter(viewBinding.rv, adapter)
        // With an empty URL, no background image is loaded.
        if (AppUtils2.isNotEmpty(backgroundUrl)) {
            ImageUtils.loadBackground(viewBinding.root, backgroundUrl)
        }
    }

    private fun onActionSelected(action: OptionItem, collected: Boolean) {
        dismiss()
        // Ids 1 to 4 map to the actions below. Any other id only closes the dialog.
        when (action.id) {
            1 -> toggleFavorite(collected)
            2 -> openFolder()
            3 -> playNext()
            4 -> addToQueue()
            else -> {}
        }
    }

    private fun openFolder() {
        FragmentNavigator.replaceInParentOrActivity(fragment, FragTabMyLocalFolder().apply {
            setAddMode(true)
            setAlbumInfo(currentPlay)
            setPlaylistMode(true)
        }, R.id.vfrag, true)
    }

    private fun toggleFavorite(collected: Boolean) {
        if (collected) {
            // Delete and insert use the same key string, so the two branches undo each other.
            albumAction.deleteAlbumInfo(currentPlay, "@Favorite5_@_2_@_0Default")
            AppUtils2.showToast("Removed successfully")
        } else {
            albumAction.insertAlbumInfo(currentPlay, "@Favorite5_@_2_@_0Default")
            AppUtils2.showToast(ResourceUtils.getString("content_Added_successfully"))
        }
    }

    private fun addToQueue() {
        musicList.setList(listOf(NasPlayItem.from(currentPlay)))
        PlaybackManager.getInstance().addToQueue(fragment.requireActivity(), musicList)
    }


    private fun playNext() {
        // A device without the play queue gets the track after the current one the old way.
        if (!PlaybackManager.getInstance().isLegacyQueue()) {
            musicList.setList(listOf(NasPlayItem.from(currentPlay)))
            PlaybackManager.getInstance().playNext(fragment.requireActivity(), musicList)
        } else {
            PlaybackUtils.showAlbumDialog(fragment.requireActivity(), currentPlay)
        }
    }
}
