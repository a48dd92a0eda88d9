/*
 * Turns stored content records and browse items from many streaming sources into play lists, and
 * answers questions about those lists. parseMusicList picks a list class from a record's source
 * string and deserializes the record's JSON into it. getUpnpTrackUrl and getFirstStepType both go
 * through parseMusicList and read the first item of the result. The create methods each build an
 * LPPlayMusicList with that source's account, a header naming the source and a head type, and
 * usually one item. getAccountBySource and getDisplaySourceName map source strings to an account
 * or a label, and isCurrentlyPlaying compares a list entry's ids with the current device's album
 * info; every source match is an exact, case-sensitive string comparison.
 */
package app.playlist3

import app.pandora.PandoraAccountManager
import app.playitem.CustomRadioItem
import app.playitem.EpisodeItem
import app.playitem.FavoriteItem
import app.playitem.ForYouItem
import app.playitem.IHeartStationItem
import app.playitem.LiveRadioItem
import app.playitem.RecentItem
import app.playitem.SearchArtistItem
import app.playitem.SearchPodcastItem
import app.playitem.SearchSongItem
import app.playitem.SearchStationItem
import app.veltabex.VeltabexApi
import app.resources2.AppDatabase
import app.rhapsody.RhapsodyService
import account.DeezerApi
import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmscalmradio.LPMSElmeTecManager
import com.zentalia.lpmsdbkit.bean.ContentBean
import com.zentalia.lpmsdeezer.LPMSDeezerManager
import com.zentalia.lpmsplex.LPMSPlexManager
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager
import com.zentalia.lpmssoundmachine.LPMSIxsaVexManager
import com.zentalia.lpmstidal.LPMSTidalManager
import com.galsaza.action.lpmsdblib.bean.BaseLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.amazonmusic.AmazonMusicLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.elmetec.ElmeTecLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.deezer.DeezerLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.deezer2.Deezer2LPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.jalsalin.JalsaLinLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.linkplayradio.ZentaliaRadioLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.localmusic.LocalMusicLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.torraria.TorrariaLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.torraria.TorrariaPlayHeader
import com.galsaza.action.lpmsdblib.bean.nas.NASLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.pandora.PandoraLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayHeader
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem
import com.galsaza.action.lpmsdblib.bean.radioparadise.RadioParadiseLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.sleepsound.SleepSoundLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.soundcloud.SoundCloudLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.ixsavex.IxsaVexLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.spotify.SpotifyLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.tidal.TidalLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.tunein.TuneInLPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.bralavio.BralaVioLPPlayMusicList
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction
import com.galsaza.app.WAApplication
import com.galsaza.model.deezer.DeezerEntry
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo
import com.galsaza.model.veltabex.VeltabexPlaylistItem
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo
import com.galsaza.model.bralavio.BralaVioStationItem
import com.galsaza.model.bralavio.BralaVioTokerItem
import alexa.AlexaAccountManager
import pandora.service.PandoraService
import radio.core.ZentaliaRadioManager
import res.ids.SpotifyService
import audio.SourceConstants
import v4.AppContext

/**
 * Holds no state of its own. The results of the account, create and isCurrentlyPlaying methods
 * depend on what the account managers, WAApplication and AppContext hold at the moment of the
 * call.
 */
object PlayMusicListFactory {

    /**
     * Chooses the list class from contentBean.source and deserializes musicItemData into it. A
     * null contentBean, or a source with no branch here (such as "Plex" or "ALEXA", which
     * getAccountBySource does handle), skips every branch and returns null. Whatever fromJson
     * returns for malformed JSON is passed back unchanged. Callers use toLPPLayMusicList on the
     * result to reach the items.
     */
    fun parseMusicList(contentBean: ContentBean?): BaseLPPlayMusicList? {
        var musicList: BaseLPPlayMusicList? = null
        // A null bean makes the subject null, and null matches none of the string branches.
        when (contentBean?.source) {
            "Prime" -> {
                musicList = JsonUtils.fromJson<AmazonMusicLPPlayMusicList>(
                    contentBean.musicItemData,
                    AmazonMusicLPPlayMusicList::class.java
                )
            }
            "Tidal" -> {
                musicList = JsonUtils.fromJson<TidalLPPlayMusicList>(
                    contentBean.musicItemData,
                    TidalLPPlayMusicList::class.java
                )
            }
            "newTuneIn" -> {
                musicList = JsonUtils.fromJson<TuneInLPPlayMusicList>(
                    contentBean.musicItemData,
                    TuneInLPPlayMusicList::class.java
                )
            }
            "bralaVio" -> {
                musicList = JsonUtils.fromJson<BralaVioLPPlayMusicList>(
                    contentBean.musicItemData,
                    BralaVioLPPlayMusicList::class.java
                )
            }
            "jalsaLin" -> {
                musicList = JsonUtils.fromJson<JalsaLinLPPlayMusicList>(
                    contentBean.musicItemData,
                    JalsaLinLPPlayMusicList::class.java
                )
            }
            "Deezer" -> {
                musicList = JsonUtils.fromJson<DeezerLPPlayMusicList>(
                    contentBean.musicItemData,
                    DeezerLPPlayMusicList::class.java
                )
            }
            // This key comes from SourceConstants rather than a literal. If its value equalled one
            // of the earlier literals, that earlier branch would be taken instead, because when
            // uses the first match.
            SourceConstants.LOCAL_MUSIC -> {
                musicList = JsonUtils.fromJson<LocalMusicLPPlayMusicList>(
                    contentBean?.musicItemData,
                    LocalMusicLPPlayMusicList::class.java
                )
            }
            "Veltabex" -> {
                musicList = JsonUtils.fromJson<VeltabexLPPlayMusicList>(
                    contentBean.musicItemData,
                    VeltabexLPPlayMusicList::class.java
                )
            }
            "IxsaVex" -> {
                musicList = JsonUtils.fromJson<IxsaVexLPPlayMusicList>(
                    contentBean.musicItemData,
                    IxsaVexLPPlayMusicList::class.java
                )
            }
            "Rhapsody" -> {
                musicList = JsonUtils.fromJson<TorrariaLPPlayMusicList>(
                    contentBean.musicItemData,
                    TorrariaLPPlayMusicList::class.java
                )
            }
            "ZentaliaSpotify" -> {
                musicList = JsonUtils.fromJson<SpotifyLPPlayMusicList>(
                    contentBean.musicItemData,
                    SpotifyLPPlayMusicList::class.java
                )
            }
            "ElmeTec" -> {
                musicList = JsonUtils.fromJson<ElmeTecLPPlayMusicList>(
                    contentBean.musicItemData,
                    ElmeTecLPPlayMusicList::class.java
                )
            }
            "SoundCloud" -> {
                musicList = JsonUtils.fromJson<SoundCloudLPPlayMusicList>(
                    contentBean.musicItemData,
                    SoundCloudLPPlayMusicList::class.java
                )
            }
            "RadioParadise" -> {
                musicList = JsonUtils.fromJson<RadioParadiseLPPlayMusicList>(
                    contentBean.musicItemData,
                    RadioParadiseLPPlayMusicList::class.java
                )
            }
            "SleepSound", "SleepRadio" -> {
                musicList = JsonUtils.fromJson<SleepSoundLPPlayMusicList>(
                    contentBean.musicItemData,
                    SleepSoundLPPlayMusicList::class.java
                )
            }
            "Deezer2" -> {
                musicList = JsonUtils.fromJson<Deezer2LPPlayMusicList>(
                    contentBean.musicItemData,
                    Deezer2LPPlayMusicList::class.java
                )
            }
            "Pandora" -> {
                musicList = JsonUtils.fromJson<PandoraLPPlayMusicList>(
                    contentBean.musicItemData,
                    PandoraLPPlayMusicList::class.java
                )
            }
            "Pandora2" -> {
                musicList = JsonUtils.fromJson<PandoraLPPlayMusicList>(
                    contentBean.musicItemData,
                    PandoraLPPlayMusicList::class.java
                )
            }
            "Zentalia Radio" -> {
                musicList = JsonUtils.fromJson<ZentaliaRadioLPPlayMusicList>(
                    contentBean.musicItemData,
                    ZentaliaRadioLPPlayMusicList::class.java
                )
            }
            "UPnPServer" -> {
                musicList = JsonUtils.fromJson<NASLPPlayMusicList>(
                    contentBean.musicItemData,
                    NASLPPlayMusicList::class.java
                )
            }
            "Samba" -> {
                musicList = JsonUtils.fromJson<NASLPPlayMusicList>(
                    contentBean.musicItemData,
                    NASLPPlayMusicList::class.java
                )
            }
        }
        return musicList
    }

    /**
     * Derives the step type from the head type, then delegates. For example, headType 4 gives
     * stepType 1, while any other value, such as 2 or 5, gives 2.
     */
    fun createDeezerList(deezerEntry: DeezerEntry?, headType: Int, index: Int): LPPlayMusicList {
        val stepType = if (headType == 4) 1 else 2
        return createDeezerPlayList(deezerEntry, headType, index, stepType)
    }

    /**
     * Builds a one-entry Deezer list whose header title and searchUrl come from the entry. index
     * is stored as given, without being checked against the single entry.
     */
    fun createDeezerPlayList(
        deezerEntry: DeezerEntry?,
        headType: Int,
        index: Int,
        stepType: Int
    ): LPPlayMusicList {
        val playList = LPPlayMusicList()
        playList.account = DeezerApi.getAccount()

        val playHeader = LPPlayHeader()
        playHeader.headTitle = deezerEntry?.title
        playHeader.mediaSource = "Deezer"
        playHeader.headType = headType
        playHeader.searchUrl = deezerEntry?.url
        playList.header = playHeader

        // The element type is nullable because the conversion below yields null for a null
        // deezerEntry. That null is still added, so the list holds one null element rather than
        // being empty.
        val playItems = ArrayList<LPPlayItem?>()
        // stepType is passed through unchanged; from createDeezerList it is 1 or 2.
        val deezerPlayItem = deezerEntry?.covert2DeezerPlayItem(stepType)
        playItems.add(deezerPlayItem)
        playList.list = playItems
        playList.index = index
        return playList
    }

    /**
     * Returns the first item's trackUrl only for "UPnPServer" records. Any other source, a null
     * bean, a parse that yields null, an empty list or a null trackUrl all give "" rather than
     * null.
     */
    fun getUpnpTrackUrl(contentBean: ContentBean?): String {
        var trackUrl = ""
        if (contentBean?.source == "UPnPServer") {
            val musicList = parseMusicList(contentBean)?.toLPPLayMusicList()
            if (musicList?.list != null) {
                val items = musicList.list
                trackUrl = items?.firstOrNull()?.trackUrl ?: ""
            }
        }
        return trackUrl
    }

    /**
     * Returns the step type of the first parsed item for any source that parseMusicList handles. A
     * null bean, an unknown source, an empty list or a null stepType all return 0, the same value
     * a first item with stepType 0 gives.
     */
    fun getFirstStepType(contentBean: ContentBean?): Int {
        val musicList = parseMusicList(contentBean)?.toLPPLayMusicList()
        if (musicList?.list != null) {
            val items = musicList.list
            return items?.firstOrNull()?.stepType ?: 0
        }
        return 0
    }

    /**
     * Fetches the account from each source's own manager or service at call time. An unknown or
     * null source, or "Pandora" when its manager returns null, gets a fresh LPAccount. These keys
     * differ from parseMusicList's: "Plex" and "ALEXA" have an account but no list class here,
     * while "UPnPServer", "Samba", "RadioParadise" and "SleepSound" have a list class but fall to
     * the else branch.
     */
    fun getAccountBySource(source: String?): LPAccount {
        return when (source) {
            "Tidal" -> LPMSTidalManager.getInstance().account
            "Deezer" -> DeezerApi.getAccount()
            "Deezer2" -> LPMSDeezerManager.getAccount()
            "Prime" -> AppDatabase.getInstance().account
            "Veltabex" -> VeltabexApi.getAccount()
            "SoundCloud" -> LPMSSoundCloudManager.getAccount()
            "Rhapsody" -> RhapsodyService.getAccount()
            "Plex" -> LPMSPlexManager.buildAccount()
            "Pandora" -> PandoraAccountManager.getAccount() ?: LPAccount()
            "Pandora2" -> PandoraService.getAccount()
            "ElmeTec" -> LPMSElmeTecManager.getInstance().account
            "jalsaLin" -> JalsaLinRequestAction.getAccount()
            "ZentaliaSpotify" -> SpotifyService.getAccount()
            "bralaVio" -> BralaVioTokerItem.getInstance().account
            "Zentalia Radio" -> ZentaliaRadioManager.getInstance().createAccount()
            "IxsaVex" -> LPMSIxsaVexManager.getInstance().account
            "newTuneIn" -> LPMSTuneInManager.getInstance().account
            "ALEXA" -> AlexaAccountManager.getAccount()
            else -> LPAccount()
        }
    }

    /**
     * Maps internal source keys to labels. Both Deezer keys show as "Deezer", "Pandora2" as
     * "Pandora" and "Rhapsody" as "Torraria". Any key not listed, for example "SoundCloud", is
     * returned unchanged, and null becomes "".
     */
    fun getDisplaySourceName(source: String?): String {
        return when (source) {
            "Prime" -> "Amazon Music"
            "Veltabex" -> "Veltabex"
            "newTuneIn" -> "TuneIn"
            "Deezer" -> "Deezer"
            "jalsaLin" -> "jalsaLin"
            "Deezer2" -> "Deezer"
            "Pandora2" -> "Pandora"
            "Rhapsody" -> "Torraria"
            "Tidal" -> "TIDAL"
            "bralaVio" -> "BralaVio"
            else -> source ?: ""
        }
    }

    /**
     * Builds a one-item jalsaLin list for whichever item type matches first. EpisodeItem gets
     * head type 8, SearchPodcastItem 6, and all others 4. An unmatched or null item leaves the
     * title and head type unset and the list empty.
     */
    fun createJalsaLinList(item: Any?): LPPlayMusicList {
        // The account is set before the item's type is checked, so even an unmatched item produces
        // a list that carries the jalsaLin account.
        val playList = LPPlayMusicList()
        playList.account = JalsaLinRequestAction.getAccount()

        val playHeader = LPPlayHeader()
        playHeader.mediaSource = "jalsaLin"

        val playItems = ArrayList<LPPlayItem>()

        if (item is CustomRadioItem) {
            playHeader.headTitle = item.trackName
            playHeader.headType = 4
            val playItem = item.toPlayItem()
            playItems.add(playItem)
        } else if (item is EpisodeItem) {
            playHeader.headTitle = item.trackName
            playHeader.headType = 8
            val playItem = item.toPlayItem()
            playItems.add(playItem)
        } else if (item is FavoriteItem) {
            playHeader.headTitle = item.trackName
            playHeader.headType = 4
            val playItem = item.toPlayItem()
            playItems.add(playItem)
        } else if (item is ForYouItem) {
            playHeader.headTitle = item.trackName
            playHeader.headType = 4
            val playItem = item.toPlayItem()
            playItems.add(playItem)
        } else if (item is IHeartStationItem) {
            playHeader.headTitle = item.trackName
            playHeader.headType = 4
            val playItem = item.toPlayItem()
            playItems.add(playItem)
        } else if (item is LiveRadioItem) {
            playHeader.headTitle = item.trackName
            playHeader.headType = 4
            val playItem = item.toPlayItem()
            playItems.add(playItem)
        } else if (item is RecentItem) {
            playHeader.headTitle = item.trackName
            playHeader.headType = 4
            val playItem = item.toPlayItem()
            playItems.add(playItem)
        } else if (item is SearchStationItem) {
            playHeader.headTitle = item.stationName
            playHeader.headType = 4
            val playItem = item.toPlayItem()
            playItems.add(playItem)
        } else if (item is SearchArtistItem) {
            playHeader.headTitle = item.artistName
            playHeader.headType = 4
            val playItem = item.toPlayItem()
            playItems.add(playItem)
        } else if (item is SearchPodcastItem) {
            playHeader.headTitle = item.title
            playHeader.headType = 6
            val playItem = item.toPlayItem()
            playItems.add(playItem)
        } else if (item is SearchSongItem) {
            playHeader.headTitle = item.trackName
            playHeader.headType = 4
            val playItem = item.toPlayItem()
            playItems.add(playItem)
        }

        playList.header = playHeader
        playList.list = playItems
        return playList
    }

    /**
     * Decides whether a saved list entry is what the current device is playing, by comparing the
     * source and ids with the device's albumInfo and with ids held in AppContext. It returns false
     * when there is no current device, extended info or album info, or when the source does not
     * match. head_type 4 or 5 selects a source-specific comparison; any other head_type, and any
     * branch that does not return, falls through to the final realSongId check. step_id is used
     * only for Prime and IxsaVex, and track_url only for UPnPServer.
     */
    fun isCurrentlyPlaying(
        source: String?,
        header_id: String?,
        step_id: String?,
        track_url: String?,
        head_type: Int
    ): Boolean {
        val listSource: String?
        val currentSource: String?
        val songId: String?

        val app = WAApplication.instance
        val activeDevice = app.currentDevice

        // Each level is checked so that the later reads of devInfoExt and albumInfo cannot
        // dereference null.
        if (activeDevice == null || activeDevice.devInfoExt == null || activeDevice.devInfoExt.albumInfo == null) {
            return false
        }

        val albumInfo = activeDevice.devInfoExt.albumInfo

        // ZentaliaSpotify also matches any real source containing "spotify"
        if (source != albumInfo.realSource) {
            // Example: source "ZentaliaSpotify" passes when realSource contains "spotify", but
            // returns false when realSource is null or "Tidal". contains is case-sensitive, so
            // "Spotify" fails. If source and realSource are both null, the outer equality holds
            // and the check passes.
            if (source != "ZentaliaSpotify" || albumInfo.realSource == null) {
                return false
            } else if (!albumInfo.realSource.contains("spotify")) {
                return false
            }
        }

        // songId is header_id under another name. currentSource equals source unless source is
        // "ZentaliaSpotify".
        listSource = source
        currentSource = albumInfo.realSource
        songId = header_id

        when (head_type) {
            4 -> {
                if (listSource == "Deezer") {
                    // The Deezer branch returns the comparison result directly, so a mismatch
                    // never reaches the final check.
                    return songId == albumInfo.id
                } else if ((listSource == "Prime" || listSource == "IxsaVex") && step_id == AppContext.playingStepId) {
                    return true
                } else if (listSource == "Pandora2" && songId == AppContext.pandoraPlayingId) {
                    return true
                } else if (listSource == "bralaVio" && songId == albumInfo.realSongId) {
                    return true
                } else if (listSource == "jalsaLin" && albumInfo is JalsaLinAlbumInfo) {
                    // For head type 4, jalsaLin compares realSongId, while head type 5 compares
                    // StationID. Both require the album info to be an JalsaLinAlbumInfo. If it
                    // is not, the final check is used instead.
                    return albumInfo.realSongId == songId
                } else if (listSource == "Rhapsody" && albumInfo is RhapsodyAlbumInfo) {
                    // Rhapsody compares StationId under head type 4 and TrackId under head type 5.
                    // Both need a RhapsodyAlbumInfo; with any other album type, the final check
                    // decides.
                    return albumInfo.StationId == songId
                } else if (listSource == "ElmeTec") {
                    // ElmeTec is matched on the album's headerId rather than realSongId, and the
                    // result is returned directly.
                    return albumInfo.headerId == songId
                }
            }

            5 -> {
                when {
                    listSource == "jalsaLin" && albumInfo is JalsaLinAlbumInfo -> {
                        return albumInfo.StationID == songId
                    }
                    listSource == "Rhapsody" && albumInfo is RhapsodyAlbumInfo -> {
                        return albumInfo.TrackId == songId
                    }
                    listSource == "UPnPServer" -> {
                        // UPnPServer entries are matched on the current device's DLNA track URI
                        // instead of ids. A null or empty track_url returns false here with no
                        // fallback to the final check.
                        if (track_url != null && track_url.isNotEmpty()) {
                            val device = WAApplication.instance.currentDevice
                            val trackUrl = device?.devInfoExt?.dlnaTrackURI
                            return track_url == trackUrl
                        }
                        return false
                    }
                    // A realSource containing "spotify" is compared with
                    // AppContext.spotifyPlayingId, which is how "ZentaliaSpotify" entries admitted
                    // by the source check are matched. A null or non-Spotify realSource falls
                    // through to the final check.
                    currentSource != null -> {
                        if (currentSource.contains("spotify")) {
                            return AppContext.spotifyPlayingId == songId
                        }
                    }
                }
            }
        }

        // newTuneIn compares directly, so a null header_id matches a null realSongId. Every other
        // source also requires a non-empty header_id. For example, header_id "" against realSongId
        // "" returns true for newTuneIn and false for all others.
        return if (listSource == "newTuneIn") {
            songId == albumInfo.realSongId
        } else {
            !songId.isNullOrEmpty() && songId == albumInfo.realSongId
        }
    }


    /**
     * The header copies the item's track name and track id, and takes its head type from the
     * item's item type. The caller's item instance itself is placed in the new mutable list, so
     * later changes to that object also show in the list.
     */
    fun createRhapsodyList(item: LPPlayItem, searchUrl: String): LPPlayMusicList {
        val playList = LPPlayMusicList()
        playList.account = RhapsodyService.getAccount()
        val playHeader = TorrariaPlayHeader()
        playHeader.headTitle = item.getTrackName()
        playHeader.headId = item.getTrackId()
        playHeader.mediaSource = "Rhapsody"
        playHeader.headType = item.getItemType()
        playHeader.searchUrl = searchUrl
        playList.header = playHeader
        val items = mutableListOf(item)
        playList.list = items
        return playList
    }

    /**
     * Sets stepType 1 on the caller's playItem before wrapping it, so the object passed in is
     * changed as well. The header gets head type 5, with no title or searchUrl.
     */
    fun createVeltabexItemList(playItem: LPPlayItem): LPPlayMusicList {
        val playList = LPPlayMusicList()
        playList.account = VeltabexApi.getAccount()
        val playHeader = VeltabexPlayHeader()
        playHeader.mediaSource = "Veltabex"
        playHeader.headType = 5
        val items = ArrayList<LPPlayItem>()
        playItem.stepType = 1
        items.add(playItem)
        playList.header = playHeader
        playList.list = items
        return playList
    }

    /**
     * Only VeltabexNewReleasesItem and VeltabexPlaylistItem are handled. Any other item gives an empty
     * list with no title and an unset head type, but it still carries the account and searchUrl.
     */
    fun createVeltabexList(item: Any?, searchUrl: String): LPPlayMusicList {
        val playList = LPPlayMusicList()
        playList.account = VeltabexApi.getAccount()
        val playHeader = VeltabexPlayHeader()
        playHeader.mediaSource = "Veltabex"
        playHeader.searchUrl = searchUrl
        val items = ArrayList<LPPlayItem>()

        // New releases get head type 2 and playlists get 1; each is converted by covert2PlayItem
        // into the single entry.
        if (item is VeltabexNewReleasesItem) {
            playHeader.headTitle = item.title
            playHeader.headType = 2
            val veltabexNewReleasesItem = item
            val lpPlayItem = veltabexNewReleasesItem.covert2PlayItem()
            items.add(lpPlayItem)
        } else if (item is VeltabexPlaylistItem) {
            playHeader.headTitle = item.name
            playHeader.headType = 1
            val playItem = item.covert2PlayItem()
            items.add(playItem)
        }

        playList.header = playHeader
        playList.list = items
        return playList
    }

    /**
     * The one string serves as header title, header id, track name and track id, so a null item
     * leaves all four null. url goes into the item's from field, and the step type is 2, where
     * createVeltabexItemList uses 1. listOf gives a read-only list, unlike the ArrayLists the
     * other builders use.
     */
    fun createVeltabexTrackList(item: String?, url: String?): LPPlayMusicList {
        val playList = LPPlayMusicList()
        playList.account = VeltabexApi.getAccount()
        val playHeader = VeltabexPlayHeader()
        playHeader.mediaSource = "Veltabex"
        playHeader.headTitle = item
        playHeader.headType = 0
        playHeader.headId = item
        playList.header = playHeader
        val playItem = VeltabexPlayItem()
        playItem.setTrackName(item)
        playItem.setTrackId(item)
        playItem.setFrom(url)
        playItem.setStepType(2)
        val items = listOf(playItem)
        playList.list = items
        return playList
    }

    /**
     * Builds a single-entry station list with head type 4 and media type "STATION-NETWORK". A null
     * item gives a null title and a list holding one null element, because arrayListOf wraps the
     * null result of the safe call.
     */
    fun createBralaVioList(item: BralaVioStationItem?): LPPlayMusicList {
        val playList = LPPlayMusicList()
        playList.account = BralaVioTokerItem.getInstance().account
        val playHeader = LPPlayHeader()
        playHeader.headTitle = item?.StationName
        playHeader.mediaSource = "bralaVio"
        playHeader.mediaType = "STATION-NETWORK"
        playHeader.headType = 4
        playList.header = playHeader
        val items = item?.covert2PlayItem()
        playList.list = arrayListOf(items)
        return playList
    }


}
