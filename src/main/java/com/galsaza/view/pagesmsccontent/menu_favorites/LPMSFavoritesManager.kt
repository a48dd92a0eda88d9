/*
 * Caches favorites from many music sources, plus the device preset slots and the recently played
 * list, and builds them into the ordered sections of the favorites menu. Each source's refresh
 * method runs on the TaskExecutor. It checks the login state and clears that source's cache when
 * the user is logged out. Otherwise it fetches data, skipping the fetch when the cached account
 * still matches and the refresh is not forced, and fills a FavoriteStore or LPFavoriteList. Each
 * change ends with postReloadAdapterData on the fragment, which leads to buildFavoriteLists being
 * read again. All state lives in singleton fields that executor and callback threads write and
 * buildFavoriteLists reads.
 */
package com.galsaza.view.pagesmsccontent.menu_favorites

import app.resources2.AppDatabase
import com.zentalia.linkplayamazonmusicsdk.model.AmazonMusicFavoriteResult
import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager
import com.zentalia.linkplaytuneinsdk.bean.TuneInFavoriteResult
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPMSFavoriteResult
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.TaskExecutor
import com.zentalia.lpmscalmradio.LPMSElmeTecManager
import com.zentalia.lpmsdeezer.LPMSDeezerManager
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager
import com.zentalia.lpmssoundmachine.LPMSIxsaVexManager
import com.zentalia.lpmstidal.LPMSTidalManager
import com.zentalia.lpmstidal.bean.TidalFavoriteResult
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceProperty
import com.galsaza.model.local_music.LocalMusicHelper
import com.galsaza.model.veltabex.VeltabexFavoriteResult
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.view.dlg.PresetKeyDialog
import com.galsaza.view.pagesmsccontent.menu_favorites.bean.LPFavoriteList
import com.galsaza.view.pagesmsccontent.menu_favorites.bean.RecentlyPlayItem
import com.galsaza.view.pagesmsccontent.menu_favorites.bean.SourcePlayItem
import com.galsaza.view.pagesmsccontent.menu_favorites.page.FragMenuContentFavorites
import app.telretia.BralaVioPlayListCallback
import app.telretia.BralaVioService
import amazon.callback.FavoriteCallback as AmazonFavoriteCallback
import presets.PresetItem
import app.analytics.TrackReporter
import app.veltabex.VeltabexApi
import p5.TuneInFavoriteListener
import pk.FavoriteStore
import app.tidal.TidalFavoriteCallback
import pandora.service.PandoraService
import lp.callback.FavoriteCallback
import analytics.Analytics
import v4.AppContext
import app.playlist3.PlayMusicListFactory
import app.resources3.ResourceUtils
import config.AppConfig
import java.util.LinkedList

/**
 * A singleton, so every cache below is shared by all callers and all fragments that pass
 * themselves in.
 */
object LPMSFavoritesManager {
    /**
     * The same instance is cleared and refilled by each buildFavoriteLists call and then returned,
     * so a caller that keeps it will see its contents replaced by the next build.
     */
    private val favoriteLists = LinkedList<LPFavoriteList>()
    /**
     * Set only by loadLocalMusicList and read by isSourceLoggedIn; it stays null until that method
     * has run.
     */
    private var localMusicList: List<*>? = null
    /**
     * Null means bralaVio has no section and no entry in the service list; refreshBralaVio creates
     * it or resets it to null.
     */
    private var bralaVioList: LPFavoriteList? = null

    /**
     * Created on first access, with its title taken from a string resource; loadPresetList
     * replaces its items on each preset refresh.
     */
    private val mPresets by lazy {
        val list = LPFavoriteList()
        list.mLayoutType = "Preset List"
        val head = LPPlayHeader()
        head.setHeadTitle(ResourceUtils.getString("NewPreset_Presets"))
        list.setHeader(head)
        list.setAccount(LPAccount())
        list
    }

    /**
     * Filled by loadRecentlyPlayed; buildFavoriteLists adds it directly, so it appears even when
     * it holds no items.
     */
    private val mRecently by lazy {
        val list = LPFavoriteList()
        list.mLayoutType = "Recently List"
        list.setAccount(LPAccount())
        val head = LPPlayHeader()
        head.setHeadTitle(ResourceUtils.getString("mymusic_Recently_Played"))
        list.setHeader(head)
        list
    }

    /**
     * The header is empty; buildFavoriteLists swaps its list for the sources that pass the login
     * and data checks on each build.
     */
    private val mMusicServices by lazy {
        val list = LPFavoriteList()
        list.mLayoutType = "Music Service List"
        list.setHeader(LPPlayHeader())
        list.setAccount(LPAccount())
        list
    }

    /**
     * There is one FavoriteStore per account-based source, each written only by its refresh method
     * and read by hasSourceData and buildFavoriteLists.
     */
    private val mAmazonMusicFavorites by lazy { FavoriteStore() }
    private val mTidalFavorites by lazy { FavoriteStore() }
    private val mVeltabexFavorites by lazy { FavoriteStore() }
    private val mDeezerFavorites by lazy { FavoriteStore() }
    private val mTuneInFavorites by lazy { FavoriteStore() }
    private val mSoundCloudFavorites by lazy { FavoriteStore() }
    private val mElmeTecFavorites by lazy { FavoriteStore() }

    /**
     * The order here sets the order of the service entries and of the per-source sections. The
     * track name is the shown label, while the source string is the key matched in
     * dispatchRefresh, hasSourceData, buildFavoriteLists and each refresh method's login check.
     * For example, the Deezer entry must keep the key "Deezer2" to be found by those branches.
     */
    private val mAllSourceList: ArrayList<SourcePlayItem> by lazy {
        val list = ArrayList<SourcePlayItem>()

        val prime = SourcePlayItem()
        prime.setTrackName("Amazon Music")
        prime.setSource("Prime")
        list.add(prime)

        val tidal = SourcePlayItem()
        tidal.setTrackName("TIDAL")
        tidal.setSource("Tidal")
        list.add(tidal)

        val veltabex = SourcePlayItem()
        veltabex.setTrackName("Veltabex")
        veltabex.setSource("Veltabex")
        list.add(veltabex)

        val deezer = SourcePlayItem()
        deezer.setTrackName("Deezer")
        deezer.setSource("Deezer2")
        list.add(deezer)

        val bralaVio = SourcePlayItem()
        bralaVio.setTrackName("bralaVio")
        bralaVio.setSource("bralaVio")
        list.add(bralaVio)

        val tuneIn = SourcePlayItem()
        tuneIn.setTrackName("TuneIn")
        tuneIn.setSource("newTuneIn")
        list.add(tuneIn)

        val soundCloud = SourcePlayItem()
        soundCloud.setTrackName("SoundCloud")
        soundCloud.setSource("SoundCloud")
        list.add(soundCloud)

        val elmeTec = SourcePlayItem()
        elmeTec.setTrackName("ElmeTec")
        elmeTec.setSource("ElmeTec")
        list.add(elmeTec)

        val pandora = SourcePlayItem()
        pandora.setTrackName("Pandora")
        pandora.setSource("Pandora2")
        list.add(pandora)

        val ixsaVex = SourcePlayItem()
        ixsaVex.setTrackName("IxsaVex")
        ixsaVex.setSource("IxsaVex")
        list.add(ixsaVex)

        val iHeart = SourcePlayItem()
        iHeart.setTrackName("jalsaLin")
        iHeart.setSource("jalsaLin")
        list.add(iHeart)

        list
    }
    /**
     * Declared after the source list but lazily created, so first use in a refresh or build
     * creates them.
     */
    private val mPandoraFavorites by lazy { FavoriteStore() }
    private val mIxsaVexFavorites by lazy { FavoriteStore() }

    private val mJalsaLinFavorites by lazy { FavoriteStore() }

    /**
     * The synchronous load with null data builds the slot list straight away from the device's
     * slot count. The queue query then replaces it in onSuccess. On failure, the null-based list
     * stays.
     */
    fun refreshPresets(mContentFavorites: FragMenuContentFavorites?) {
        PlaybackQueueHelper.queryQueueListDefault(object : PlaybackQueueHelper.QueueListCallback {
            override fun onSuccess(data: List<*>?) {
                loadPresetList(data, mContentFavorites)
            }

            override fun onFailure(e: Throwable) = Unit
        })
        loadPresetList(null, mContentFavorites)
    }

    /**
     * Runs on the executor because the recently played lookup is done in loadRecentlyPlayed rather
     * than on the caller's thread.
     */
    fun refreshRecently(mContentFavorites: FragMenuContentFavorites?) {
        TaskExecutor.getExecutor().execute {
            loadRecentlyPlayed(mContentFavorites)
        }
    }

    /**
     * A logged-in refresh shows the locally stored favorites at once and starts a remote fetch
     * whose result later overwrites them. onError only reports the failure, so the local data
     * stays on screen.
     */
    fun refreshBralaVio(mContentFavorites: FragMenuContentFavorites?) {
        if (!isSourceLoggedIn("bralaVio")) {
            // Setting this to null makes hasSourceData report no data for bralaVio, so its section
            // and its service entry disappear on the next build.
            bralaVioList = null
            mContentFavorites?.postReloadAdapterData()
            return
        }
        BralaVioService.getFavorites(object : BralaVioPlayListCallback {
            override fun onError(e: Exception?) {
                TrackReporter.getInstance().reportFavoriteFailure(6001, e?.message, "bralaVio")
            }

            override fun onSuccess(data: LPPlayMusicList?) {
                (bralaVioList ?: LPFavoriteList()).also {
                    it.mFragment = mContentFavorites
                    it.setData(data)
                    bralaVioList = it
                }
                mContentFavorites?.postReloadAdapterData()
            }
        })
        (bralaVioList ?: LPFavoriteList()).also {
            it.mFragment = mContentFavorites
            it.setData(BralaVioService.getFavoritesLocal())
            bralaVioList = it
        }
        mContentFavorites?.postReloadAdapterData()
    }

    /**
     * Must run before login checks are meant to exclude sources found in local music, since
     * isSourceLoggedIn only sees the list this stores.
     */
    fun loadLocalMusicList() {
        localMusicList = LocalMusicHelper.loadMainItems(AppContext.context)
    }

    /**
     * Hands the full refresh to the executor; presets and recently played then schedule their own
     * work from there.
     */
    fun refreshAll(mContentFavorites: FragMenuContentFavorites?) {
        TaskExecutor.getExecutor().execute {
            refreshAllSources(mContentFavorites)
        }
    }

    /**
     * Filters the sources, decides between showing all or only checked sources, then assembles the
     * sections. For example, suppose Tidal and TuneIn are logged in with data and Tidal is
     * checked. Presets and recently played are then skipped, the service list goes first, and only
     * Tidal's sections follow. With nothing checked, the order is the service list, presets if it
     * has items, recently played, then Tidal's and TuneIn's sections.
     */
    fun buildFavoriteLists(mContentFavorites: FragMenuContentFavorites?): LinkedList<LPFavoriteList> {
        favoriteLists.clear()
        val sourceList = ArrayList<LPPlayItem>()
        for (item in mAllSourceList) {
            // A source is listed only when its account is logged in, it is not a local music
            // source, and its cache has data.
            if (isSourceLoggedIn(item.source) && hasSourceData(item.source)) {
                sourceList.add(item)
            }
        }
        var isCheckAll = false
        // A single checked item is enough to switch the build into filtered mode.
        for (item in sourceList) if (item is SourcePlayItem && item.isChecked) isCheckAll = true
        // With no source checked, presets and recently played are shown and every source is listed
        if (!isCheckAll) {
            addFavoriteList(mPresets)
            favoriteLists.add(mRecently)
        }
        if (sourceList.isNotEmpty()) {
            // The service list is put at the head with insertTop, so it comes before presets and
            // recently played, which were appended earlier.
            mMusicServices.also {
                it.mFragment = mContentFavorites
                it.list = sourceList
                insertFavoriteList(true, it)
            }
            for (item in sourceList) {
                // In filtered mode only checked sources contribute sections; otherwise every
                // listed source does.
                if (item is SourcePlayItem && (item.isChecked || !isCheckAll)) {
                    val source = item.source
                    when {
                        "Prime" == source -> {
                            // Each category goes through addFavoriteList, so a null or empty
                            // category adds no section even though hasSourceData counted it.
                            addFavoriteList(mAmazonMusicFavorites.getTracks())
                            addFavoriteList(mAmazonMusicFavorites.getArtists())
                            addFavoriteList(mAmazonMusicFavorites.getAlbums())
                            addFavoriteList(mAmazonMusicFavorites.getPlaylists())
                        }

                        "Tidal" == source -> {
                            addFavoriteList(mTidalFavorites.getTracks())
                            addFavoriteList(mTidalFavorites.getArtists())
                            addFavoriteList(mTidalFavorites.getAlbums())
                            addFavoriteList(mTidalFavorites.getPlaylists())
                        }

                        "Veltabex" == source -> {
                            addFavoriteList(mVeltabexFavorites.getTracks())
                            addFavoriteList(mVeltabexFavorites.getArtists())
                            addFavoriteList(mVeltabexFavorites.getAlbums())
                            addFavoriteList(mVeltabexFavorites.getPlaylists())
                        }

                        "Deezer2" == source -> {
                            addFavoriteList(mDeezerFavorites.getTracks())
                            addFavoriteList(mDeezerFavorites.getArtists())
                            addFavoriteList(mDeezerFavorites.getAlbums())
                            addFavoriteList(mDeezerFavorites.getPlaylists())
                        }

                        "bralaVio" == source -> addFavoriteList(bralaVioList)
                        "newTuneIn" == source -> {
                            // Only artists and stations are shown for TuneIn, although
                            // refreshTuneIn also stores shows and episodes.
                            addFavoriteList(mTuneInFavorites.getArtists())
                            addFavoriteList(mTuneInFavorites.getStations())
                        }

                        "SoundCloud" == source -> {
                            addFavoriteList(mSoundCloudFavorites.getTracks())
                            addFavoriteList(mSoundCloudFavorites.getArtists())
                            addFavoriteList(mSoundCloudFavorites.getAlbums())
                            addFavoriteList(mSoundCloudFavorites.getPlaylists())
                        }

                        "ElmeTec" == source -> addFavoriteList(mElmeTecFavorites.getStations())
                        "Pandora2" == source -> addFavoriteList(mPandoraFavorites.getStations())
                        "IxsaVex" == source -> addFavoriteList(mIxsaVexFavorites.getStations())
                        "jalsaLin" == source -> addFavoriteList(mJalsaLinFavorites.getStations())
                    }
                }
            }
        }
        // Returns the shared field itself, not a copy.
        return favoriteLists
    }

    /**
     * Runs on the executor. forced makes account-based sources refetch even when the cached
     * account matches. TuneIn and bralaVio fetch regardless.
     */
    fun refreshSource(source: String?, forced: Boolean, mContentFavorites: FragMenuContentFavorites?) {
        // The executor decouples the caller from the login checks and network calls in the
        // source's refresh method.
        TaskExecutor.getExecutor().execute {
            dispatchRefresh(source, mContentFavorites, forced)
        }
    }

    /**
     * The slot count is the device's preset_key when a current device with status exists, else 11,
     * and it is capped at AppConfig.maxPresetCount. For example, with a preset_key of 8 and a cap
     * of 6, six slots are requested.
     */
    private fun loadPresetList(data: List<*>?, mContentFavorites: FragMenuContentFavorites?) {
        var presetNumber = 11
        val currentDevice = WAApplication.instance.currentDevice
        if (currentDevice != null) {
            val status: DeviceProperty? = currentDevice.devStatus
            if (status != null) {
                presetNumber = status.preset_key
            }
        }
        if (presetNumber > AppConfig.maxPresetCount) presetNumber = AppConfig.maxPresetCount
        mPresets.mFragment = mContentFavorites
        val presets = ArrayList<LPPlayItem>()
        // filterIsInstance drops entries that are not PresetItem; when data is null, null is
        // passed through so fillPresetList builds from the slot count alone.
        val presetItems = PresetKeyDialog.fillPresetList(data?.filterIsInstance<PresetItem>(), presetNumber)
        // When fillPresetList returns null, the preset list is set empty, and addFavoriteList then
        // leaves the presets section out of the build.
        if (presetItems != null) {
            for (item: PresetItem in presetItems) {
                presets.add(item.getPlayItem())
            }
        }
        mPresets.setList(presets)
        mContentFavorites?.postReloadAdapterData()
    }

    /**
     * Appends to the end of favoriteLists, subject to the same null and empty checks as
     * insertFavoriteList.
     */
    private fun addFavoriteList(list: LPFavoriteList?) {
        insertFavoriteList(false, list)
    }

    /**
     * Null lists and lists whose items are null or empty are dropped, so sections without content
     * never reach the adapter.
     */
    private fun insertFavoriteList(insertTop: Boolean, list: LPFavoriteList?) {
        val items = list?.getList()
        if (list == null || items.isNullOrEmpty()) return
        if (insertTop) favoriteLists.addFirst(list) else favoriteLists.add(list)
    }

    /**
     * Runs on the executor thread. Account-based sources pass false for forced, so a source whose
     * cached account still matches is not fetched again.
     */
    private fun refreshAllSources(mContentFavorites: FragMenuContentFavorites?) {
        refreshPresets(mContentFavorites)
        refreshRecently(mContentFavorites)
        refreshPrime(mContentFavorites, false)
        refreshTidal(mContentFavorites, false)
        refreshVeltabex(mContentFavorites, false)
        refreshDeezer(mContentFavorites, false)
        refreshBralaVio(mContentFavorites)
        refreshTuneIn(mContentFavorites)
        refreshTuneIn(mContentFavorites)
        refreshSoundCloud(mContentFavorites, false)
        refreshElmeTec(mContentFavorites, false)
        refreshPandora(mContentFavorites, false)
        refreshIxsaVex(mContentFavorites, false)
        refreshJalsaLin(mContentFavorites, false)
    }

    /**
     * The keys match the source strings in mAllSourceList; a null or unknown source matches no
     * branch and nothing is refreshed.
     */
    private fun dispatchRefresh(source: String?, mContentFavorites: FragMenuContentFavorites?, forced: Boolean) {
        when (source) {
            "Prime" -> refreshPrime(mContentFavorites, forced)
            "Tidal" -> refreshTidal(mContentFavorites, forced)
            "Veltabex" -> refreshVeltabex(mContentFavorites, forced)
            "Deezer2" -> refreshDeezer(mContentFavorites, forced)
            "bralaVio" -> refreshBralaVio(mContentFavorites)
            "newTuneIn" -> refreshTuneIn(mContentFavorites)
            "SoundCloud" -> refreshSoundCloud(mContentFavorites, forced)
            "ElmeTec" -> refreshElmeTec(mContentFavorites, forced)
            "Pandora2" -> refreshPandora(mContentFavorites, forced)
            "IxsaVex" -> refreshIxsaVex(mContentFavorites, forced)
            "jalsaLin" -> refreshJalsaLin(mContentFavorites, forced)
        }
    }

    /**
     * For store-backed sources this is true when any category is non-null, even if it is empty.
     * bralaVio needs a non-empty list. Empty categories are still filtered out later by
     * insertFavoriteList.
     */
    private fun hasSourceData(source: String?): Boolean {
        return when (source) {
            "Prime" -> mAmazonMusicFavorites.run {
                getTracks() != null || getArtists() != null || getAlbums() != null || getPlaylists() != null
            }
            "Tidal" -> mTidalFavorites.run {
                getTracks() != null || getArtists() != null || getAlbums() != null || getPlaylists() != null
            }
            "Veltabex" -> mVeltabexFavorites.run {
                getTracks() != null || getArtists() != null || getAlbums() != null || getPlaylists() != null
            }
            "Deezer2" -> mDeezerFavorites.run {
                getTracks() != null || getArtists() != null || getAlbums() != null || getPlaylists() != null
            }
            "bralaVio" -> !bralaVioList?.getList().isNullOrEmpty()
            "newTuneIn" -> mTuneInFavorites.run { getArtists() != null || getStations() != null }
            "SoundCloud" -> mSoundCloudFavorites.run {
                getTracks() != null || getArtists() != null || getAlbums() != null || getPlaylists() != null
            }
            "ElmeTec" -> mElmeTecFavorites.getStations() != null
            "Pandora2" -> mPandoraFavorites.getStations() != null
            "IxsaVex" -> mIxsaVexFavorites.getStations() != null
            "jalsaLin" -> mJalsaLinFavorites.getStations() != null
            else -> false
        }
    }

    /**
     * Both conditions must hold. The source's account must report logged in, and the source must
     * not appear in the local music list loaded by loadLocalMusicList.
     */
    private fun isSourceLoggedIn(source: String?): Boolean {
        return PlayMusicListFactory.getAccountBySource(source).isLoggedIn &&
            !LocalMusicHelper.containsSource(source, localMusicList)
    }

    /**
     * Each bean from the "Recently played" directory becomes a RecentlyPlayItem, which is added
     * even when parsing yields a null music list. A missing directory gives an empty list, which
     * is still set and posted.
     */
    private fun loadRecentlyPlayed(mContentFavorites: FragMenuContentFavorites?) {
        mRecently.mFragment = mContentFavorites
        val items = ArrayList<LPPlayItem>()
        val directoryDetails = Analytics.getInstance().getDirectoryDetails("Recently played")
        val contentBeans = directoryDetails?.getItems()
        contentBeans?.forEach { bean ->
            val item = RecentlyPlayItem()
            item.musicList = PlayMusicListFactory.parseMusicList(bean)?.toLPPLayMusicList()
            items.add(item)
        }
        mRecently.setList(items)
        mContentFavorites?.postReloadAdapterData()
    }

    /**
     * The account-based sources all follow this pattern. Logged out clears the store and reloads,
     * so the section and service entry vanish. A matching account without forced does nothing and
     * keeps the cache. A null result is ignored, and a failure is only reported, so the previous
     * data stays.
     */
    private fun refreshPrime(mContentFavorites: FragMenuContentFavorites?, forced: Boolean) {
        if (!isSourceLoggedIn("Prime")) {
            mAmazonMusicFavorites.clear()
            mContentFavorites?.postReloadAdapterData()
            return
        }
        // Comparing with the current account makes a switch of account trigger a fetch even when
        // forced is false.
        if (forced || !mAmazonMusicFavorites.isSameAccount(AppDatabase.getInstance().getAccount())) {
            AppDatabase.getInstance().loadFavorites(object : AmazonFavoriteCallback {
                override fun onFailure(e: Exception?) {
                    TrackReporter.getInstance().reportFavoriteFailure(6001, e?.message, "Prime")
                }

                override fun onResult(result: AmazonMusicFavoriteResult?) {
                    // A missing result or realResult returns before any setter, so the earlier
                    // favorites remain.
                    val data = result?.realResult ?: return
                    mAmazonMusicFavorites.apply {
                        setFragment(mContentFavorites)
                        setTracks(data.tracks)
                        setArtists(data.artists)
                        setAlbums(data.albums)
                        setPlaylists(data.playlists)
                    }
                    mContentFavorites?.postReloadAdapterData()
                }
            }, 5, 3, 2, 1)
        }
    }

    private fun refreshTidal(mContentFavorites: FragMenuContentFavorites?, forced: Boolean) {
        if (!isSourceLoggedIn("Tidal")) {
            mTidalFavorites.clear()
            mContentFavorites?.postReloadAdapterData()
            return
        }
        if (forced || !mTidalFavorites.isSameAccount(LPMSTidalManager.getInstance().getAccount())) {
            // The same flow as refreshPrime, with Tidal's manager supplying both the account for
            // comparison and the fetch.
            LPMSTidalManager.getInstance().loadFavoriteTypes(0, 50, WAApplication.instance.appContext, object : TidalFavoriteCallback {
                override fun onError(e: Exception?) {
                    TrackReporter.getInstance().reportFavoriteFailure(6001, e?.message, "Tidal")
                }

                override fun onFavoriteResult(result: TidalFavoriteResult?) {
                    val data = result?.realResult ?: return
                    mTidalFavorites.apply {
                        setFragment(mContentFavorites)
                        setTracks(data.tracks)
                        setArtists(data.artists)
                        setAlbums(data.albums)
                        setPlaylists(data.playlists)
                    }
                    mContentFavorites?.postReloadAdapterData()
                }
            }, 5, 3, 2, 1)
        }
    }

    private fun refreshVeltabex(mContentFavorites: FragMenuContentFavorites?, forced: Boolean) {
        if (!isSourceLoggedIn("Veltabex")) {
            mVeltabexFavorites.clear()
            mContentFavorites?.postReloadAdapterData()
            return
        }
        if (forced || !mVeltabexFavorites.isSameAccount(VeltabexApi.getAccount())) {
            // The same flow as refreshPrime, with VeltabexApi supplying the account and the
            // favorites.
            VeltabexApi.loadFavorites(0, 100, object : VeltabexApi.FavoriteCallback {
                override fun onFailure(e: Exception?) {
                    TrackReporter.getInstance().reportFavoriteFailure(6001, e?.message, "Veltabex")
                }

                override fun onResult(result: VeltabexFavoriteResult?) {
                    val data = result?.realResult ?: return
                    mVeltabexFavorites.apply {
                        setFragment(mContentFavorites)
                        setTracks(data.tracks)
                        setArtists(data.artists)
                        setAlbums(data.albums)
                        setPlaylists(data.playlists)
                    }
                    mContentFavorites?.postReloadAdapterData()
                }
            })
        }
    }

    private fun refreshDeezer(mContentFavorites: FragMenuContentFavorites?, forced: Boolean) {
        if (!isSourceLoggedIn("Deezer2")) {
            mDeezerFavorites.clear()
            mContentFavorites?.postReloadAdapterData()
            return
        }
        if (forced || !mDeezerFavorites.isSameAccount(LPMSDeezerManager.getAccount())) {
            // The same flow as refreshPrime; the Deezer result carries the same four categories.
            LPMSDeezerManager.loadMyLibrary(object : FavoriteCallback {
                override fun onError(e: Exception?) {
                    TrackReporter.getInstance().reportFavoriteFailure(6001, e?.message, "Deezer2")
                }

                override fun onResult(result: LPMSFavoriteResult?) {
                    val data = result?.realResult ?: return
                    mDeezerFavorites.apply {
                        setFragment(mContentFavorites)
                        setTracks(data.tracks)
                        setArtists(data.artists)
                        setAlbums(data.albums)
                        setPlaylists(data.playlists)
                    }
                    mContentFavorites?.postReloadAdapterData()
                }
            })
        }
    }

    /**
     * Unlike the other sources, this has no account comparison, so every call fetches. An error or
     * a null result clears the store, which removes TuneIn's section instead of keeping old data.
     */
    private fun refreshTuneIn(mContentFavorites: FragMenuContentFavorites?) {
        if (!isSourceLoggedIn("newTuneIn")) {
            mTuneInFavorites.clear()
            mContentFavorites?.postReloadAdapterData()
            return
        }
        LPMSTuneInManager.getInstance().loadFavorites(object : TuneInFavoriteListener {
            override fun onError(e: Exception?) {
                mTuneInFavorites.clear()
                mContentFavorites?.postReloadAdapterData()
                TrackReporter.getInstance().reportFavoriteFailure(6001, e?.message, "newTuneIn")
            }

            override fun onResult(result: TuneInFavoriteResult?) {
                val data = result?.realResult
                if (data == null) {
                    mTuneInFavorites.clear()
                    mContentFavorites?.postReloadAdapterData()
                    return
                }
                // All four categories are stored, but hasSourceData and buildFavoriteLists read
                // only artists and stations.
                mTuneInFavorites.apply {
                    setFragment(mContentFavorites)
                    setArtists(data.artists)
                    setStations(data.stations)
                    setShows(data.shows)
                    setEpisodes(data.episodes)
                }
                mContentFavorites?.postReloadAdapterData()
            }
        })
    }

    private fun refreshSoundCloud(mContentFavorites: FragMenuContentFavorites?, forced: Boolean) {
        if (!isSourceLoggedIn("SoundCloud")) {
            mSoundCloudFavorites.clear()
            mContentFavorites?.postReloadAdapterData()
            return
        }
        // The same flow as refreshPrime, with the SoundCloud manager's account and favorites.
        if (forced || !mSoundCloudFavorites.isSameAccount(LPMSSoundCloudManager.getAccount())) {
            LPMSSoundCloudManager.loadFavorites(object : FavoriteCallback {
                override fun onError(e: Exception?) {
                    TrackReporter.getInstance().reportFavoriteFailure(6001, e?.message, "SoundCloud")
                }

                override fun onResult(result: LPMSFavoriteResult?) {
                    val data = result?.realResult ?: return
                    mSoundCloudFavorites.apply {
                        setFragment(mContentFavorites)
                        setTracks(data.tracks)
                        setArtists(data.artists)
                        setAlbums(data.albums)
                        setPlaylists(data.playlists)
                    }
                    mContentFavorites?.postReloadAdapterData()
                }
            })
        }
    }

    /**
     * Station-only sources set just the stations, which is the only category hasSourceData and
     * buildFavoriteLists read for them.
     */
    private fun refreshElmeTec(mContentFavorites: FragMenuContentFavorites?, forced: Boolean) {
        if (!isSourceLoggedIn("ElmeTec")) {
            mElmeTecFavorites.clear()
            mContentFavorites?.postReloadAdapterData()
            return
        }
        if (forced || !mElmeTecFavorites.isSameAccount(LPMSElmeTecManager.getInstance().getAccount())) {
            LPMSElmeTecManager.getInstance().loadFavorites(object : FavoriteCallback {
                override fun onError(e: Exception?) {
                    TrackReporter.getInstance().reportFavoriteFailure(6001, e?.message, "ElmeTec")
                }

                override fun onResult(result: LPMSFavoriteResult?) {
                    val data = result?.realResult ?: return
                    mElmeTecFavorites.apply {
                        setFragment(mContentFavorites)
                        setStations(data.stations)
                    }
                    mContentFavorites?.postReloadAdapterData()
                }
            })
        }
    }

    private fun refreshPandora(mContentFavorites: FragMenuContentFavorites?, forced: Boolean) {
        if (!isSourceLoggedIn("Pandora2")) {
            mPandoraFavorites.clear()
            mContentFavorites?.postReloadAdapterData()
            return
        }
        // The same station-only flow as refreshElmeTec, with PandoraService supplying the account
        // and the callback result.
        if (forced || !mPandoraFavorites.isSameAccount(PandoraService.getAccount())) {
            PandoraService.addFavorite(object : FavoriteCallback {
                override fun onError(e: Exception?) {
                    TrackReporter.getInstance().reportFavoriteFailure(6001, e?.message, "Pandora2")
                }

                override fun onResult(result: LPMSFavoriteResult?) {
                    val data = result?.realResult ?: return
                    mPandoraFavorites.apply {
                        setFragment(mContentFavorites)
                        setStations(data.stations)
                    }
                    mContentFavorites?.postReloadAdapterData()
                }
            })
        }
    }

    private fun refreshIxsaVex(mContentFavorites: FragMenuContentFavorites?, forced: Boolean) {
        if (!isSourceLoggedIn("IxsaVex")) {
            mIxsaVexFavorites.clear()
            mContentFavorites?.postReloadAdapterData()
            return
        }
        // The same station-only flow as refreshElmeTec, using the IxsaVex manager's account and
        // fetchFavoritesResult.
        if (forced || !mIxsaVexFavorites.isSameAccount(LPMSIxsaVexManager.getInstance().getAccount())) {
            LPMSIxsaVexManager.getInstance().fetchFavoritesResult(object : FavoriteCallback {
                override fun onError(e: Exception?) {
                    TrackReporter.getInstance().reportFavoriteFailure(6001, e?.message, "IxsaVex")
                }

                override fun onResult(result: LPMSFavoriteResult?) {
                    val data = result?.realResult ?: return
                    mIxsaVexFavorites.apply {
                        setFragment(mContentFavorites)
                        setStations(data.stations)
                    }
                    mContentFavorites?.postReloadAdapterData()
                }
            })
        }
    }

    private fun refreshJalsaLin(mContentFavorites: FragMenuContentFavorites?, forced: Boolean) {
        if (!isSourceLoggedIn("jalsaLin")) {
            mJalsaLinFavorites.clear()
            mContentFavorites?.postReloadAdapterData()
            return
        }
        // The same station-only flow as refreshElmeTec, with JalsaLinRequestAction supplying the
        // account and the stations.
        if (forced || !mJalsaLinFavorites.isSameAccount(JalsaLinRequestAction.getAccount())) {
            JalsaLinRequestAction.loadStations(object : FavoriteCallback {
                override fun onError(e: Exception?) {
                    TrackReporter.getInstance().reportFavoriteFailure(6001, e?.message, "jalsaLin")
                }

                override fun onResult(result: LPMSFavoriteResult?) {
                    val data = result?.realResult ?: return
                    mJalsaLinFavorites.apply {
                        setFragment(mContentFavorites)
                        setStations(data.stations)
                    }
                    mContentFavorites?.postReloadAdapterData()
                }
            })
        }
    }
}
