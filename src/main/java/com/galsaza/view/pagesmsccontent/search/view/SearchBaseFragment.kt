/*
 * Provides the shared base for search screens: it inflates a root view once and reuses it, holds a
 * SearchViewModel scoped to the activity, and sends taps on search results to handlers chosen by
 * source string. onCreate fetches the view model, onCreateView builds or re-detaches the cached
 * root, and onViewCreated runs initView and loadData only the first time. onStart registers a
 * media-info observer for SearchResultFragment and FragSearchAllResult and may refresh results;
 * onStop hides the keyboard, drops queued handler work and unregisters. playSearchItem mostly
 * shows per-source menus, while openSearchItem and playContent open the item and then report the
 * matching preset name to AppContext.
 */
package com.galsaza.view.pagesmsccontent.search.view

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import accountpopup.ChangeAccountPopup
import amazonmenu.AmazonMorePopup
import amazonmusic.AmazonItemConverter
import amazonplay.AmazonPlayHelper
import v4.AppContext
import app.playlist3.AccessManager
import app.playlist3.PlayMusicListFactory
import converter.LocalAlbumMapper
import peldarex.PeldaRexPopup
import app.deezer.popup.DeezerMorePopup
import app.deezer.DeezerSearchManager
import app.iheart.menu.IHeartMoreMenu
import torraria.search.TorrariaSearchManager
import app.telbemex.NasMorePopup
import app.veltabex.VeltabexApi
import app.veltabex.more.VeltabexMorePopup
import soundcloud.menu.SoundCloudMenuPopup
import audio.SourceConstants
import tidal.popup.TidalTrackPopup
import app.tunein.TuneInActions
import app.bralavio.more.BralaVioMorePopup

import com.zentalia.baseui.FragmentNavigator
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayHeader
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayItem
import com.zentalia.linkplaytuneinsdk.bean.TuneInHeader
import com.zentalia.linkplaytuneinsdk.bean.TuneInPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable
import com.zentalia.lpmdpkit.observer.LPDeviceObserverManager
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmsdbkit.bean.ContentBean
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader
import com.zentalia.lpmspandora.bean.LPPandoraPlayItem
import com.zentalia.lpmssoundcloud.bean.SoundCloudHeader
import com.zentalia.lpmssoundcloud.bean.SoundVelteFenItem
import com.zentalia.lpmsspotify.bean.SpotifyHeader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmstidal.bean.TidalPlayHeader
import com.zentalia.lpmstidal.bean.TidalPlayItem
import com.zentalia.lpmsdeezerui.utils.DeezerUtils
import com.zentalia.lpmspandoraui.utils.PandoraPlayHelper
import com.zentalia.lpmssoundcloudui.utils.SoundCloudBrowseUtil
import com.zentalia.lpmstidalui.utils.TidalPageData
import com.galsaza.action.lpmsdblib.bean.deezer.DeezerPlayItem
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem
import com.galsaza.action.lpmsdblib.bean.bralavio.VtuenrPlayItem
import com.galsaza.action.unifiedsearch.source.jalsalin.JalsaLinSearchManager
import com.galsaza.action.unifiedsearch.source.localmusic.LocalMusicSearchManager
import com.galsaza.action.unifiedsearch.source.veltabex.CynoLinManager
import com.galsaza.action.unifiedsearch.source.bralavio.BralaVioSearchManager
import com.galsaza.view.pagesmsccontent.LoadingFragment
import com.galsaza.view.pagesmsccontent.mymusic.nas.utils.NasSourceUtil
import com.galsaza.view.pagesmsccontent.search.adapter.SearchResultAdapter
import com.galsaza.view.pagesmsccontent.search.model.SearchItem
import com.galsaza.view.pagesmsccontent.search.utils.SearchSourceConfig
import com.galsaza.view.pagesmsccontent.search.viewModel.SearchViewModel

import java.util.ArrayList

/**
 * Subclasses pass their layout resource here; getLayoutId returns it and onCreateView inflates it.
 */
abstract class SearchBaseFragment(
    private val layoutId: Int
) : LoadingFragment() {

    /**
     * Set on the first onViewCreated and never cleared, so initView and loadData run once per
     * fragment instance even when the cached root view is handed back again.
     */
    private var viewInitialized = false
    /**
     * Time of the last accepted tap in playSearchItem. It starts at 0, so the first tap always
     * passes the 500 ms check.
     */
    private var lastClickTime = 0L

    /**
     * Assigned in onCreate from the activity's ViewModelProvider, so search fragments in the same
     * activity share one instance; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var viewModel: SearchViewModel

    /**
     * The Handler is built on the main looper only on first use. The call in onStop creates it
     * even if nothing was ever posted.
     */
    private val handlerLazy = lazy { Handler(Looper.getMainLooper()) }
    protected val handler: Handler by handlerLazy

    /**
     * Computed on every access by FragmentNavigator.findRootFragment and not cached; the popups
     * and open helpers below receive this fragment rather than this one.
     */
    val hostFragment: Fragment
        get() = FragmentNavigator.findRootFragment(this)

    /**
     * Notification types that trigger refreshResults straight away in handleNotification, without
     * checking the transport state.
     */
    private val playbackNotificationTypes = arrayOf(
        LPNotificationType.TRACK_SOURCE_CHANGED,
        LPNotificationType.META_DATA_CHANGED
    )

    /**
     * Compared with AppContext.transportState only when the notification is
     * TRANSPORT_STATE_CHANGED.
     */
    private val playingStates = arrayOf(
        "PLAYING",
        "TRANSITIONING"
    )

    /**
     * Values of viewModel.searchType for which onStart and handleNotification call refreshResults;
     * any other search type skips the refresh.
     */
    private val searchTypes = arrayOf(5, 4)

    /**
     * Cached across onCreateView calls and readable by subclasses, which cannot reassign it. For
     * LinearLayout or SwipeRefreshLayout layouts it holds the FrameLayout wrapper, not the
     * inflated view.
     */
    protected var rootView: View? = null
        private set

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity: FragmentActivity = requireActivity()
        viewModel = ViewModelProvider(activity).get(SearchViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // First creation: inflate without attaching, because the fragment manager attaches the
        // returned view itself.
        if (rootView == null) {
            inflater.inflate(layoutId, container, false).also { view ->
                val isLegacyFrameLayout =
                    view is LinearLayout || view is SwipeRefreshLayout

                if (!isLegacyFrameLayout) {
                    rootView = view
                    // return@also leaves only the lambda, so control still reaches the return of
                    // rootView below.
                    return@also
                }

                // LinearLayout and SwipeRefreshLayout roots are wrapped in a FrameLayout, so in
                // those cases the view returned to the fragment is the wrapper.
                rootView = FrameLayout(AppContext.context).apply {
                    // The wrapper fills its parent and is built with AppContext.context rather
                    // than the activity.
                    layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    addView(view)
                }
            }
        } else {
            // On later calls the cached root may still sit in the container of the previous view.
            // Removing it first avoids the IllegalStateException Android throws when a view that
            // already has a parent is added again.
            rootView?.parent?.let { parent ->
                if (parent is ViewGroup) {
                    parent.removeView(rootView)
                }
            }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Only these two subclasses observe device media info; every other subclass returns before
        // registering.
        if (this !is SearchResultFragment && this !is FragSearchAllResult) {
            return
        }

        LPDeviceObserverManager.getInstance().register(mediaInfoObservable)

        // The observer stays registered even when the search type is not 4 or 5; only the
        // immediate refresh is skipped.
        if (!searchTypes.contains(viewModel.searchType)) {
            return
        }

        refreshResults()
    }

    override fun onStop() {
        super.onStop()
        hideKeyboard()
        // Drops runnables queued by postAdapterRefresh so that no adapter update runs after the
        // fragment stops.
        handler.removeCallbacksAndMessages(null)
        LPDeviceObserverManager.getInstance().unregister(mediaInfoObservable)
    }

    /**
     * Called exactly once from onViewCreated, right after initView.
     */
    abstract fun loadData()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Because onCreateView returns the same cached root, onViewCreated can run again for that
        // view after back navigation; this early return keeps the views from being set up and
        // loaded a second time.
        if (viewInitialized) {
            return
        }

        viewInitialized = true
        initView()
        loadData()
    }

    protected fun playSearchItem(
        searchItem: SearchItem,
        index: Int
    ) {
        // Ignore repeated clicks within 500 ms
        if (System.currentTimeMillis() - lastClickTime <= 500L) {
            return
        }
        // Updated only for accepted taps, so the window counts from the last accepted one.
        // Example: taps at 1000 and 1400 ms give a difference of 400, which is <= 500, so the
        // second is ignored; a tap at 1501 ms passes.
        lastClickTime = System.currentTimeMillis()

        // The result is unused; requireActivity throws IllegalStateException when the fragment is
        // detached, so no menu is opened in that state.
        requireActivity()

        val lpPlayItem = searchItem.playItem
        val playHeader = searchItem.playHeader
        val mediaSource = searchItem.source

        // Keys here and in openSearchItem are SearchItem.source values such as "deezer" and
        // "veltabex". playContent matches ContentBean sources such as "Deezer" and "Veltabex" instead. A
        // source with no branch does nothing.
        when (mediaSource) {
            "deezer" -> {
                // This is the DeezerPlayItem from the lpmsdblib package; an item of any other type
                // leaves the tap with no effect.
                if (lpPlayItem is DeezerPlayItem) {
                    val playMusicList = searchItem.covert2LPPlayMusicList()
                    DeezerMorePopup.show(playMusicList, hostFragment)
                }
            }

            "bralaVio" -> {
                if (lpPlayItem is VtuenrPlayItem) {
                    BralaVioMorePopup.show(
                        hostFragment,
                        lpPlayItem.covert2BralaVioItem()
                    )
                }
            }

            "amazon_music",
            "amazon_music_my_music" -> {
                if (lpPlayItem is AmazonPlayItem &&
                    playHeader is AmazonPlayHeader
                ) {
                    val playMusicList = AmazonItemConverter.getInstance().convert(
                        playHeader,
                        lpPlayItem,
                        false
                    )
                    AmazonMorePopup.show(hostFragment, playMusicList)
                }
            }

            "Nas" -> {
                // Unlike the other branches, Nas passes the play item on without a type check.
                NasMorePopup.show(lpPlayItem, hostFragment)
            }

            "jalsaLin" -> {
                if (lpPlayItem is LPiHeartPlayItem) {
                    IHeartMoreMenu.show(hostFragment, lpPlayItem)
                }
            }

            "veltabex" -> {
                if (lpPlayItem is VeltabexPlayItem) {
                    // Builds a one-item list around the tapped Veltabex track, with the track name as
                    // the header title and the account from VeltabexApi.
                    val playMusicList = LPPlayMusicList()
                    // The account comes from VeltabexApi, not from searchItem.lpAccount as in
                    // openSearchItem.
                    playMusicList.account = VeltabexApi.getAccount()

                    val header = LPPlayHeader()
                    header.headTitle = lpPlayItem.trackName
                    header.mediaSource = "Veltabex"
                    header.headType = 5
                    playMusicList.header = header

                    val list = ArrayList<LPPlayItem?>()
                    list.add(lpPlayItem)

                    playMusicList.list = list
                    VeltabexMorePopup.FACTORY.show(
                        playMusicList,
                        hostFragment
                    )
                }
            }

            "deezer2" -> {
                // "deezer2" checks the other DeezerPlayItem class, the one from
                // com.zentalia.lpmsdeezer, and also needs a DeezerPlayHeader.
                if (lpPlayItem is com.zentalia.lpmsdeezer.bean.DeezerPlayItem &&
                    playHeader is DeezerPlayHeader
                ) {
                    val playMusicList = searchItem.covert2LPPlayMusicList()
                    PeldaRexPopup.show(
                        hostFragment,
                        playMusicList
                    )
                }
            }

            "Tidal" -> {
                if (lpPlayItem is TidalPlayItem &&
                    playHeader is TidalPlayHeader
                ) {
                    // This is the only branch in this method that forwards the index argument.
                    TidalTrackPopup.show(
                        hostFragment,
                        playHeader,
                        lpPlayItem,
                        index
                    )
                }
            }

            "sound_cloud" -> {
                if (lpPlayItem is SoundVelteFenItem &&
                    playHeader is SoundCloudHeader
                ) {
                    SoundCloudMenuPopup.open(
                        hostFragment,
                        searchItem.covert2LPPlayMusicList()
                    )
                }
            }

            "TuneIn" -> {
                if (lpPlayItem is TuneInPlayItem &&
                    playHeader is TuneInHeader
                ) {
                    // Uses TuneInActions.playItem with the item's subTitle, whereas openSearchItem
                    // uses handleItemClick for the same source.
                    TuneInActions.playItem(
                        hostFragment,
                        lpPlayItem.subTitle,
                        lpPlayItem,
                        playHeader
                    )
                }
            }

            "local_music" -> {
                // The single tapped item is wrapped in a one-element list, converted to album info
                // and stored at position 0. The inherited option setters are called before showDlg
                // is shown on the fragment's view, which is the cached root or its wrapper.
                val playMusicList = LPPlayMusicList().apply {
                    list = listOf(lpPlayItem)
                }
                val albumInfoList =
                    LocalAlbumMapper.toAlbumInfoList(playMusicList)
                setAlbumInfos(albumInfoList, 0)
                setWiiMFavorite(true)
                setDelOption(false)
                setFavoriteOption()

                val popupView = view
                showDlg(popupView)
            }
        }
    }

    /**
     * Opens a result given as a ContentBean. The list built by PlayMusicListFactory supplies the
     * item, header, index and account, and the source keys use ContentBean naming.
     */
    protected fun playContent(content: ContentBean) {
        hideKeyboard()

        val activity: FragmentActivity = requireActivity()
        // This is null whenever parseMusicList returns null; every value derived below then falls
        // back to null or 0.
        val resultPlayMusicList =
            PlayMusicListFactory.parseMusicList(content)?.toLPPLayMusicList()

        // For an unauthorized source it shows the account popup with the possibly null list and
        // returns before dispatch, so updateCurrentSource is not called either.
        if (!AccessManager.isAuthorized(content)) {
            ChangeAccountPopup.show(
                requireView(),
                resultPlayMusicList,
                hostFragment,
                0,
                false,
                null
            )
            return
        }

        // A null source becomes "", which matches no branch but is still passed to
        // findPresetNameBySource below.
        val source = content.source ?: ""
        val lpPlayItem =
            if (resultPlayMusicList != null &&
                resultPlayMusicList.list != null
            ) {
                // Only a null list is guarded; first() on an empty list throws
                // NoSuchElementException.
                resultPlayMusicList.list.first()
            } else {
                null
            }

        val playHeader = if (resultPlayMusicList != null) {
            resultPlayMusicList.header
        } else {
            null
        }

        // The index falls back to 0 when parsing yields no list.
        val index = if (resultPlayMusicList != null) {
            resultPlayMusicList.index
        } else {
            0
        }

        when (source) {
            "Prime" -> {
                if (lpPlayItem is AmazonPlayItem &&
                    playHeader is AmazonPlayHeader
                ) {
                    AmazonPlayHelper.openItem(
                        lpPlayItem,
                        null,
                        playHeader,
                        hostFragment
                    )
                }
            }

            "SoundCloud" -> {
                if (lpPlayItem is SoundVelteFenItem &&
                    playHeader is SoundCloudHeader
                ) {
                    SoundCloudBrowseUtil.onItemClick(
                        lpPlayItem,
                        playHeader,
                        hostFragment
                    )
                }
            }

            "Deezer2" -> {
                // "Deezer2" goes to DeezerUtils and needs the com.zentalia DeezerPlayItem type,
                // while "Deezer" below goes to DeezerSearchManager with no type checks.
                if (lpPlayItem is com.zentalia.lpmsdeezer.bean.DeezerPlayItem &&
                    playHeader is DeezerPlayHeader
                ) {
                    DeezerUtils.openPlayItem(
                        lpPlayItem,
                        null,
                        playHeader,
                        hostFragment
                    )
                }
            }

            "newTuneIn" -> {
                if (lpPlayItem is TuneInPlayItem &&
                    playHeader is TuneInHeader
                ) {
                    TuneInActions.handleItemClick(
                        lpPlayItem,
                        playHeader,
                        hostFragment
                    )
                }
            }

            "Tidal" -> {
                if (lpPlayItem is TidalPlayItem &&
                    playHeader is TidalPlayHeader
                ) {
                    TidalPageData.openItem(
                        lpPlayItem,
                        playHeader,
                        hostFragment
                    )
                }
            }

            "ZentaliaSpotify" -> {
                if (lpPlayItem is SpotifyPlayItem &&
                    playHeader is SpotifyHeader
                ) {
                    // Spotify items are not opened from here.
                }
            }

            "jalsaLin" -> {
                JalsaLinSearchManager.getInstance()
                    .openPlayItem(activity, lpPlayItem)
            }

            "bralaVio" -> {
                BralaVioSearchManager.getInstance().openPlayItem(
                    activity,
                    playHeader,
                    if (resultPlayMusicList != null) {
                        resultPlayMusicList.account
                    } else {
                        null
                    },
                    lpPlayItem
                )
            }

            "Deezer" -> {
                // The account comes from the parsed list and may be null; the header and item are
                // passed without type checks.
                DeezerSearchManager.getInstance().openResultDetail(
                    playHeader,
                    if (resultPlayMusicList != null) {
                        resultPlayMusicList.account
                    } else {
                        null
                    },
                    lpPlayItem,
                    index,
                    hostFragment
                )
            }

            "Veltabex" -> {
                CynoLinManager.getInstance().openSearchItem(
                    playHeader,
                    if (resultPlayMusicList != null) {
                        resultPlayMusicList.account
                    } else {
                        null
                    },
                    lpPlayItem,
                    index,
                    hostFragment
                )
            }

            // Matches on the SourceConstants constant rather than a string literal.
            SourceConstants.localMusic -> {
                // Passes the whole parsed list with its own index, while openSearchItem's
                // local_music branch always opens at 0.
                LocalMusicSearchManager.getInstance()
                    .openSourceDetail(resultPlayMusicList, index, hostFragment)
            }

            "Rhapsody" -> {
                TorrariaSearchManager.getInstance()
                    .openDetail(playHeader, lpPlayItem, hostFragment)
            }

            "UPnPServer" -> {
                // Receives this fragment, not hostFragment, as do both Pandora branches.
                NasSourceUtil.playItem(
                    resultPlayMusicList,
                    lpPlayItem,
                    this
                )
            }

            "Pandora2" -> {
                // This method matches "Pandora2", whereas openSearchItem matches "Pandora"; both
                // call loadAndPlay.
                if (lpPlayItem is LPPandoraPlayItem) {
                    PandoraPlayHelper.instance.loadAndPlay(lpPlayItem, this)
                }
            }
        }

        // Runs after every branch, including an unmatched or empty source; only the unauthorized
        // early return skips it.
        AppContext.updateCurrentSource(
            SearchSourceConfig.findPresetNameBySource(source)
        )
    }

    /**
     * Opens a SearchItem using its own play item, header and lpAccount. Unlike playContent there
     * is no authorization check, and unlike playSearchItem there is no tap debounce.
     */
    protected fun openSearchItem(
        searchItem: SearchItem,
        index: Int
    ) {
        hideKeyboard()

        val activity: FragmentActivity = requireActivity()
        // A null source becomes "", so no branch runs but updateCurrentSource is still called with
        // the result of the lookup for "".
        val mediaSource = searchItem.source ?: ""
        val lpPlayItem = searchItem.playItem
        val playHeader = searchItem.playHeader

        when (mediaSource) {
            "amazon_music",
            "amazon_music_my_music" -> {
                if (lpPlayItem is AmazonPlayItem &&
                    playHeader is AmazonPlayHeader
                ) {
                    AmazonPlayHelper.openItem(
                        lpPlayItem,
                        null,
                        playHeader,
                        hostFragment
                    )
                }
            }

            "deezer" -> {
                // Passes searchItem.lpAccount and the caller's index to DeezerSearchManager
                // without checking the item types.
                DeezerSearchManager.getInstance().openResultDetail(
                    playHeader,
                    searchItem.lpAccount,
                    lpPlayItem,
                    index,
                    hostFragment
                )
            }

            "deezer2" -> {
                if (lpPlayItem is com.zentalia.lpmsdeezer.bean.DeezerPlayItem &&
                    playHeader is DeezerPlayHeader
                ) {
                    DeezerUtils.openPlayItem(
                        lpPlayItem,
                        null,
                        playHeader,
                        hostFragment
                    )
                }
            }

            "bralaVio" -> {
                BralaVioSearchManager.getInstance().openPlayItem(
                    activity,
                    playHeader,
                    searchItem.lpAccount,
                    lpPlayItem
                )
            }

            "veltabex" -> {
                CynoLinManager.getInstance().openSearchItem(
                    playHeader,
                    searchItem.lpAccount,
                    lpPlayItem,
                    index,
                    hostFragment
                )
            }

            "jalsaLin" -> {
                JalsaLinSearchManager.getInstance()
                    .openPlayItem(activity, lpPlayItem)
            }

            "local_music" -> {
                // Converts the SearchItem to a list and always opens it at index 0, ignoring the
                // index argument.
                val playMusicList = searchItem.covert2LPPlayMusicList()
                LocalMusicSearchManager.getInstance()
                    .openSourceDetail(playMusicList, 0, hostFragment)
            }

            "Nas" -> {
                // Uses the SearchItem's existing musicList instead of converting it, as
                // playContent does with its parsed list.
                NasSourceUtil.playItem(
                    searchItem.musicList,
                    lpPlayItem,
                    this
                )
            }

            "Pandora" -> {
                if (lpPlayItem is LPPandoraPlayItem) {
                    PandoraPlayHelper.instance.loadAndPlay(lpPlayItem, this)
                }
            }

            "torraria" -> {
                // The "torraria" key here and "Rhapsody" in playContent both lead to
                // TorrariaSearchManager.openDetail.
                TorrariaSearchManager.getInstance()
                    .openDetail(playHeader, lpPlayItem, hostFragment)
            }

            "sound_cloud" -> {
                if (lpPlayItem is SoundVelteFenItem &&
                    playHeader is SoundCloudHeader
                ) {
                    SoundCloudBrowseUtil.onItemClick(
                        lpPlayItem,
                        playHeader,
                        hostFragment
                    )
                }
            }

            "Tidal" -> {
                if (lpPlayItem is TidalPlayItem &&
                    playHeader is TidalPlayHeader
                ) {
                    TidalPageData.openItem(
                        lpPlayItem,
                        playHeader,
                        hostFragment
                    )
                }
            }

            "Spotify" -> {
                if (lpPlayItem is SpotifyPlayItem &&
                    playHeader is SpotifyHeader
                ) {
                    // Spotify items are not opened from here.
                }
            }

            "TuneIn" -> {
                if (lpPlayItem is TuneInPlayItem &&
                    playHeader is TuneInHeader
                ) {
                    TuneInActions.handleItemClick(
                        lpPlayItem,
                        playHeader,
                        hostFragment
                    )
                }
            }
        }

        // Records the preset for the SearchItem's source key after any branch, or after none.
        AppContext.updateCurrentSource(
            SearchSourceConfig.findPresetNameBySource(mediaSource)
        )
    }

    /**
     * When the activity is null the manager is null and nothing happens. The safe call skips its
     * arguments in that case, so rootView!! is evaluated, and can throw, only once a manager
     * exists.
     */
    protected fun hideKeyboard() {
        val inputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager?
        inputMethodManager?.hideSoftInputFromWindow(
            rootView!!.windowToken,
            0
        )
    }

    /**
     * Pops the top entry of the parent fragment manager's back stack; the pop happens
     * asynchronously.
     */
    protected fun popFragment() {
        parentFragmentManager.popBackStack()
    }

    /**
     * Toggles the soft keyboard only while the input method manager reports it is active.
     * SHOW_IMPLICIT governs showing and HIDE_NOT_ALWAYS governs hiding.
     */
    protected fun toggleKeyboard() {
        val inputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager?

        if (inputMethodManager != null &&
            inputMethodManager.isActive &&
            inputMethodManager != null
        ) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Does nothing by default; subclasses override it to reload results when onStart or
     * handleNotification calls it.
     */
    open fun refreshResults() {
    }

    /**
     * Posts to the main-looper handler, so notifyDataSetChanged runs on the main thread whatever
     * thread calls this. onStop discards any post still pending.
     */
    fun postAdapterRefresh(adapter: SearchResultAdapter) {
        handler.post {
            notifyAdapterDataChanged(adapter)
        }
    }

    /**
     * One instance is kept so that the unregister in onStop matches the register in onStart; each
     * notification is passed to handleNotification.
     */
    private val mediaInfoObservable =
        LPDeviceMediaInfoObservable { notification ->
            handleNotification(notification)
        }

    /**
     * Filters run in order: the fragment must be visible and the search type must be 4 or 5.
     * Track-source and metadata changes then refresh at once. A transport change refreshes only
     * when the state is PLAYING or TRANSITIONING and the current source maps to "local_music". For
     * example, TRANSPORT_STATE_CHANGED with any other state does nothing.
     */
    private fun handleNotification(notification: LPNotification) {
        if (!isVisible) {
            return
        }

        if (!searchTypes.contains(viewModel.searchType)) {
            return
        }

        if (playbackNotificationTypes.contains(notification.type)) {
            refreshResults()
            return
        }

        if (notification.type == LPNotificationType.TRANSPORT_STATE_CHANGED &&
            playingStates.contains(AppContext.transportState)
        ) {
            val source = AppContext.currentSource
            val sourceKey = SearchSourceConfig.getSourceKey(source)

            if (sourceKey == "local_music") {
                refreshResults()
            }
        }
    }

    /**
     * Redraws every row, since notifyDataSetChanged gives no positions; it is reached only through
     * postAdapterRefresh.
     */
    private fun notifyAdapterDataChanged(adapter: SearchResultAdapter) {
        adapter.notifyDataSetChanged()
    }
}
