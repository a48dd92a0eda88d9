package al

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.galsaza.model.AlbumInfo
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.IndexResult
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog.MusicTrackActionDialog
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog.SelectSortTypeDialog
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog.SortType
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.dialog.IndexFailureDialog
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.dialog.IndexGuidanceDialog
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.dialog.IndexSuccessAsToastDialog
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.dialog.IndexSwitchLegacyModeDialog
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.dialog.SwitchModeBottomList
import utils.AppUtils2
import yk.ProgressListener

/**
 * Where the taps of the home-music (NAS / USB) pages lead: the track action sheet of a song, the
 * sort choices, and the index dialogs (guide, mode menus, result, failures).
 */
object ClickDispatcher {

    /** Opens the action sheet of a song row: play, queue, favorite, open its folder. */
    @JvmStatic
    @JvmOverloads
    fun playSong(
        from: Fragment, server: NasServer?, parent: ContainerItem?, playlist: List<*>, album: AlbumInfo,
        showFavorite: Boolean = false, backgroundUrl: String? = null
    ) {
        if (server == null || parent == null) return
        MusicTrackActionDialog(from, server, parent, playlist, album, showFavorite, backgroundUrl ?: "").show()
    }

    @JvmStatic
    @JvmOverloads
    fun dispatch(
        from: Fragment, server: NasServer?, parent: ContainerItem?, playlist: List<*>, album: AlbumInfo,
        showFavorite: Boolean = false, backgroundUrl: String? = null
    ) = playSong(from, server, parent, playlist, album, showFavorite, backgroundUrl)

    @JvmStatic
    @JvmOverloads
    fun dispatchClick(
        from: Fragment, server: NasServer?, parent: ContainerItem?, playlist: List<*>, album: AlbumInfo,
        showFavorite: Boolean = false, backgroundUrl: String? = null
    ) = playSong(from, server, parent, playlist, album, showFavorite, backgroundUrl)

    @JvmStatic
    @JvmOverloads
    fun openAlbum(
        from: Fragment, server: NasServer?, parent: ContainerItem?, playlist: List<*>, album: AlbumInfo,
        showFavorite: Boolean = false, backgroundUrl: String? = null
    ) = playSong(from, server, parent, playlist, album, showFavorite, backgroundUrl)

    /**
     * A USB drive whose files are not indexed yet opens like an indexed one: its index page starts
     * the scan it needs.
     */
    @JvmStatic
    fun dispatch(listener: View.OnClickListener) {
        listener.onClick(null)
    }

    /** The sort choices of a list; the pick is stored for the server and handed to the listener. */
    @JvmStatic
    @JvmOverloads
    fun showSortDialog(
        context: Context?, server: NasServer?, backgroundUrl: String?, listener: SelectSortTypeDialog.SortSelectListener?,
        isIndexPrivateFolderTitle: Boolean, isIndexPrivateFolder: Boolean, defaultType: SortType = SortType.Default
    ) {
        context ?: return
        SelectSortTypeDialog(
            context, server, backgroundUrl ?: "", listener,
            SortType.of(isIndexPrivateFolderTitle, isIndexPrivateFolder),
            SortType.getDefaultType(server, defaultType, isIndexPrivateFolderTitle, isIndexPrivateFolder)
        ).show()
    }

    @JvmStatic
    @JvmOverloads
    fun showSortMenu(
        context: Context?, server: NasServer?, backgroundUrl: String?, listener: SelectSortTypeDialog.SortSelectListener?,
        isIndexPrivateFolderTitle: Boolean, isIndexPrivateFolder: Boolean, defaultType: SortType = SortType.Default
    ) = showSortDialog(context, server, backgroundUrl, listener, isIndexPrivateFolderTitle, isIndexPrivateFolder, defaultType)

    /** The server is not indexed: rescan it or switch its index mode. */
    @JvmStatic
    fun showIndexDialog(context: Context?, server: NasServer?) {
        context ?: return
        SwitchModeBottomList(context, server).show()
    }

    /** The server is indexed: its statistics, a rescan and (when enabled) the switch to the legacy mode. */
    @JvmStatic
    fun showIndexedMenu(context: Context?, server: NasServer?, otherActionEnabled: Boolean) {
        context ?: return
        IndexSwitchLegacyModeDialog(context, server, otherActionEnabled).show()
    }

    @JvmStatic
    fun openIndexMore(context: Context?, server: NasServer?, otherActionEnabled: Boolean) =
        showIndexedMenu(context, server, otherActionEnabled)

    /** Explains indexing; its button starts the index. */
    @JvmStatic
    fun showIndexGuide(context: Context?, server: NasServer?, onStart: () -> Unit) {
        context ?: return
        IndexGuidanceDialog(context, server) { onStart() }.show()
    }

    /** A finished index: the songs-found note for the server, unless showResult is off (amp and USB servers). */
    @JvmStatic
    fun showIndexResult(context: Context?, server: NasServer?, result: IndexResult, showResult: Boolean) {
        if (showResult) {
            IndexSuccessAsToastDialog(server?.friendlyName ?: "").show()
        }
    }

    /** Indexing failed: the failure dialog, whose retry restarts the index with the same listener. */
    @JvmStatic
    fun showRetry(context: Context, server: NasServer?, listener: ProgressListener?) {
        server ?: return
        IndexFailureDialog(context, server, listener).show()
    }

    @JvmStatic
    fun showServerError(context: Context, server: NasServer) {
        IndexFailureDialog(context, server, null).show()
    }

    /** The scan of a device's USB drive failed. */
    @JvmStatic
    fun showDeviceError(context: Context, device: DeviceItem) {
        IndexFailureDialog(context, NasServer.createForUsb(device), null).show()
    }

    @JvmStatic
    fun logError(message: String) {
        AppUtils2.log("ClickDispatcher.$message")
    }
}
