/*
 * Wraps the local music index and its settings for the UI. Each query calls the IndexManager
 * singleton and keeps results by runtime type. Containers are narrowed to ContainerItem and
 * playlists to PlaylistEntity. Tracks are narrowed to MusicTrackEntity and then converted with
 * NasPlayItem.from. The list overloads concatenate the per-server results. Settings calls go to
 * IndexSettings, and setMode also posts an Event on the default EventBus. Fixed containers, preset
 * lists keyed by model name and localized strings are kept here as well.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data

import android.content.Context
import android.content.Intent
import android.text.Spanned
import veltefen.StringResources
import com.zentalia.wiimu.common.utils.HtmlUtils
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.ContainerActivity
import com.galsaza.model.ContentItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexManager
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MusicTrackEntity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.PlaylistEntity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.IndexSettings
import org.greenrobot.eventbus.EventBus

@Suppress("MemberVisibilityCanBePrivate")
object IndexClient {

    /**
     * Keys are matched exactly against NasServer.modelName in getPresetItems; a server whose model
     * is not a key gets no presets.
     */
    private val windowsPresets = mapOf(
        "Windows Media Player Sharing" to listOf(
            ContainerItem("4", "All Music")
        )
    )

    private val dsPresets = mapOf(
        "DS220j" to listOf(
            ContainerItem("21", "Music")
        )
    )

    @JvmField
    val foldersItem = ContainerItem().apply {
        // The backslash keeps $ as a literal character rather than the start of a Kotlin string
        // template; the same applies to the ids below.
        id = "1\$4"
        title = "Folders"
    }

    @JvmField
    val foldersNoBookmarkItem = ContainerItem().apply {
        id = "1\$14"
        title = "Folders"
        // Compared with foldersItem, this item has a different id and has bookmarking turned off.
        setSupportBookmark(false)
    }

    @JvmField
    val playlistsItem = ContainerItem().apply {
        id = "1\$F"
        title = "Playlists"
    }

    @JvmStatic
    fun openFeedback(context: Context) {
        // The intent sets no FLAG_ACTIVITY_NEW_TASK; Android requires that flag when startActivity
        // is called from a non-Activity context.
        context.startActivity(
            Intent(context, ContainerActivity::class.java)
                .putExtra("FRAGMENT_TAG", "send_us_deedback")
        )
    }

    fun canIndex(server: NasServer?): Boolean {
        return IndexSettings.isSwitchModeOne(server)
    }

    fun isIndexed(server: NasServer?): Boolean {
        return IndexSettings.isGuidanceShown(server)
    }

    fun startIndex(server: NasServer?) {
        // This only calls IndexSettings.setGuidanceShown; no scan is started here.
        IndexSettings.setGuidanceShown(server)
    }

    fun isIndexEnabled(): Boolean {
        return false
    }

    fun supportsIndex(server: NasServer?): Boolean {
        // isIndexEnabled returns false, so this is false for every server and returns before the
        // null check or supportIndex runs.
        return isIndexEnabled() && server != null && server.supportIndex()
    }

    fun getArtists(server: NasServer?): Collection<ContainerItem>? {
        // A null result from listContainers is passed on as null; otherwise entries that are not
        // ContainerItem are dropped.
        return IndexManager.getInstance().listContainers(server)?.filterIsInstance<ContainerItem>()
    }

    fun getAlbumList2(server: NasServer?): Collection<ContainerItem> {
        return IndexManager.getInstance().getAlbumList(server).filterIsInstance<ContainerItem>()
    }

    fun getPlaylists(server: NasServer?): List<NasPlayItem> {
        // Despite the function's name, the items come from listEntities and only MusicTrackEntity
        // entries survive playItems.
        val tracks = IndexManager.getInstance().listEntities(server)
        return playItems(tracks)
    }

    @JvmStatic
    fun getAlbumSongs(server: NasServer?, folderID: String?): List<NasPlayItem> {
        val tracks = IndexManager.getInstance().listByKey(server, folderID)
        return playItems(tracks)
    }

    @JvmStatic
    fun getArtistSongs(server: NasServer?, name: String?): List<NasPlayItem> {
        val tracks = IndexManager.getInstance().listByName(server, name)
        return playItems(tracks)
    }

    fun getAlbumsByArtist(server: NasServer?, artistId: String?): List<ContainerItem> {
        // Entries that are not ContainerItem are dropped.
        val tracks = IndexManager.getInstance().listTracksIn(server, artistId)
        // A new list, so the caller gets its own copy.
        return tracks.filterIsInstance<ContainerItem>()
    }

    fun getFolders(server: NasServer?): List<PlaylistEntity> {
        // Only PlaylistEntity entries are kept.
        val tracks = IndexManager.getInstance().listPlaylists(server)
        return tracks.filterIsInstance<PlaylistEntity>()
    }

    @JvmStatic
    fun getFolderItems(server: NasServer?, folderId: String?): List<NasPlayItem> {
        val tracks = IndexManager.getInstance().searchMusicTracks(server, folderId)
        return playItems(tracks)
    }

    fun getGenreList2(server: NasServer?): Collection<ContainerItem> {
        return IndexManager.getInstance().getGenreList(server).filterIsInstance<ContainerItem>()
    }

    fun getGenreSongs(server: NasServer?, genre: String?): List<NasPlayItem> {
        val tracks = IndexManager.getInstance().listByKeyword(server, genre)
        return playItems(tracks)
    }

    @JvmStatic
    fun highlight(text: String?, highlight: String?): Spanned? {
        return HtmlUtils.highlightText(text, highlight, R.color.high_light)
    }

    @JvmStatic
    fun getWindowsPresetItems(server: NasServer?): List<ContentItem>? {
        return getPresetItems(server, windowsPresets)
    }

    @JvmStatic
    fun getDsPresetItems(server: NasServer?): List<ContentItem>? {
        return getPresetItems(server, dsPresets)
    }

    private fun getPresetItems(server: NasServer?, presetsArray: Map<String, List<ContainerItem>>): List<ContentItem>? {
        if (server == null) {
            // A null server gets an empty list instead of null.
            return emptyList()
        }
        if (!presetsArray.containsKey(server.modelName)) {
            return emptyList()
        }
        val items = presetsArray[server.modelName]
        // Because containsKey passed and the map values are non-null lists, items is never null
        // here, so the result is non-null. Each preset is converted with the server's service.
        return items?.map { it.toContent(server.service) }
    }

    fun getFilteredSongs(inst: NasServer?, filterName: String?, filterValue: String?): List<NasPlayItem> {
        val tracks = IndexManager.getInstance().listByTwoKeys(inst, filterName, filterValue)
        return playItems(tracks)
    }

    /**
     * The star-projected input accepts any collection; elements that are not MusicTrackEntity are
     * dropped before conversion.
     */
    private fun playItems(tracks: Collection<*>): List<NasPlayItem> =
        NasPlayItem.from(tracks.filterIsInstance<MusicTrackEntity>())

    /** The playlists (folders) of every server of a portal. */
    fun getFolders(servers: List<NasServer>?): List<PlaylistEntity> =
        servers.orEmpty().flatMap { getFolders(it) }

    /**
     * Results are concatenated in server order with duplicates kept; a null list of servers gives
     * an empty list.
     */
    fun getAlbumList2(servers: List<NasServer>?): List<ContainerItem> = servers.orEmpty().flatMap { getAlbumList2(it) }

    /**
     * A server whose containers come back null adds nothing instead of failing the whole list.
     */
    fun getArtists(servers: List<NasServer>?): List<ContainerItem> = servers.orEmpty().flatMap { getArtists(it).orEmpty() }

    fun getGenreList2(servers: List<NasServer>?): List<ContainerItem> = servers.orEmpty().flatMap { getGenreList2(it) }

    /** Every track of every server of a portal. */
    fun getPlaylists(servers: List<NasServer>?): List<NasPlayItem> = servers.orEmpty().flatMap { getPlaylists(it) }

    /**
     * The event carries only its type and no server, so subscribers have to look the current state
     * up themselves.
     */
    class Event(val type: Type) {
        enum class Type { SetMode, StartIndex }
    }

    @JvmStatic
    fun postEvent(type: Event.Type) {
        // Posts to the process-wide default EventBus; with no subscribers registered the event is
        // not delivered.
        EventBus.getDefault().post(Event(type))
    }

    @JvmStatic
    fun setMode(server: NasServer?, mode: Int) {
        // The mode is stored first and the event is posted afterwards, so subscribers are notified
        // only after the write has been requested.
        IndexSettings.setSwitchMode(server, mode)
        postEvent(Event.Type.SetMode)
    }

    /**
     * Initialized on first access. Only the two search strings use real keys, with empty
     * fallbacks. Strings containing %s must be passed through String.format before they are shown.
     */
    object LocalizedStrings {
        private const val searchHintKey = "search_Find_your_favorite_music"
        private const val searchEmptyKey = "search_No_search_result"

        val searchHint = StringResources.localize(searchHintKey, "")

        val noResultMessage = StringResources.localize(searchEmptyKey, "")

        @JvmField
        val usbLibraryTitle = StringResources.localize("", "USB Media Library")

        /**
         * The %s is filled by the caller with a source name before display.
         */
        @JvmField
        val buildLibraryDesc = StringResources.localize("", "Build an enhanced music library from %s")

        @JvmField
        val experienceDesc = StringResources.localize("", "Experience quicker music discovery and an elevated playback experience with our improved music library.")

        @JvmField
        val rescanTitle = StringResources.localize("", "Rescan Your Music Server")

        @JvmField
        val switchAdvancedTitle = StringResources.localize("", "Switch to Advanced Mode")

        @JvmField
        val keyImprovementsLabel = StringResources.localize("", "Key improvements include:")

        @JvmField
        val improvementsList = StringResources.localize("", "1. Instant access to your content;\n2. Premium metadata management;\n3. Better user interface.")

        @JvmField
        val goToBuildLabel = StringResources.localize("", "Go to Build")

        @JvmField
        val accessErrorTitle = StringResources.localize("", "Unable to access your media server!")

        /**
         * Needs one argument, the song count, through String.format.
         */
        @JvmField
        val foundSongsFormat = StringResources.localize("", "Found %s Songs")

        @JvmField
        val noteText = StringResources.localize("", "*Note: Ensure the Veltro Home App is in the foreground while scanning your music server.")

        @JvmField
        val scanFinishedText = StringResources.localize("", "Scan finished. Dive into your tunes with our improved music library.")

        @JvmField
        val statisticsTitle = StringResources.localize("", "Media Library Statistics")

        @JvmField
        val getStartedLabel = StringResources.localize("", "Let's Get Started")

        @JvmField
        val rescanLabel = StringResources.localize("", "Rescan Your Music Server")

        @JvmField
        val switchLegacyTitle = StringResources.localize("", "Switch to Legacy Mode")

        @JvmField
        val accessErrorDetails = StringResources.localize("", "1. Please ensure that the server's network connection is stable and strong.\n\n2. Please avoid putting your computer into sleep mode.\n\n3. Please restart your media server and try again.\n\n4. If you still have issue, please help to send us feedback >")

        @JvmField
        val connectionErrorTitle = StringResources.localize("", "Connection Error")

        @JvmField
        val connectionErrorDetails = StringResources.localize("", "The app encountered an issue connecting to your amp. It's possible that something went wrong with the device. Please try restarting your amplifier and then re-scan your USB disk.\n\nIf the issue still persists, please help to send us feedback >")

        @JvmField
        val scanCompleteText = StringResources.localize("", "Music Library scan complete！")

        /**
         * Needs one argument, the song count, through String.format.
         */
        @JvmField
        val songsFoundFormat = StringResources.localize("", "%s songs found.")
    }
}
