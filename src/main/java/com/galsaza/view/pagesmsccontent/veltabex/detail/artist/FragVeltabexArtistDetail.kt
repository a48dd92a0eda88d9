/*
 * Shows an artist page: a header view with cover, title, biography and menu buttons above a list
 * of the artist's track lists. When the enter animation ends, refreshData restores the saved
 * shuffle setting, then starts the track fetch and the favorite check. Their callbacks fill the
 * adapter and swap the like icon, with view updates posted to the UI thread. The liked and
 * shuffleOn flags are shared by these callbacks and the play, shuffle and like handlers set up in
 * bindSlots.
 */
package com.galsaza.view.pagesmsccontent.veltabex.detail.artist

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.veltabex.VeltabexApi
import app.resources3.ResourceUtils
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.widget.CustomDetailView
import com.galsaza.AudioPro.R
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem
import com.galsaza.app.WAApplication
import com.galsaza.model.menuslide.MessageMenuObject
import com.galsaza.model.menuslide.MessageMenuType
import com.galsaza.model.veltabex.observable.MessageItem
import com.galsaza.model.veltabex.observable.MessageType
import com.galsaza.model.veltabex.observable.VeltabexObervableInstaller
import com.galsaza.view.pagesmsccontent.veltabex.BiographyActivity
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper
import k7.HeaderAdapter
import p9.ThreadUtils2
import v4.AppContext
import java.util.Locale
import java.util.Observable
import java.util.Random

/**
 * Implements OnTouchListener only so that onViewCreated can attach it to the root view, where
 * onTouch consumes every touch.
 */
class FragVeltabexArtistDetail : FragVeltabexBase(), View.OnTouchListener {

    private var detailView: CustomDetailView? = null
    private var recyclerView: LPRecyclerView? = null
    private var concatAdapter: HeaderAdapter? = null
    private var playlistAdapter:  VeltabexArtistAdapter? = null

    private var playItem: VeltabexPlayItem? = null
    /**
     * Mirrors the server's favorite state for this artist. It is set by checkFavoriteStatus and by
     * a successful add or remove, and it decides whether a like click adds or removes.
     */
    private var liked = false
    /**
     * Shuffle state kept per artist trackId through VeltabexPlayHelper, so a toggle survives
     * reopening the page.
     */
    private var shuffleOn = false


    override fun onAnimationFinished() {
        // Loading starts 100 ms after the animation callback rather than inside it.
        ThreadUtils2.runDelayed({
            refreshData()
        }, 100);
    }

    fun refreshData() {

        // With no playItem, a null trackId is passed as the key.
        shuffleOn = VeltabexPlayHelper.isShuffleEnabled(playItem?.trackId)
        detailView?.setMenuShuffleState(shuffleOn)

        showLoadingView()
        // The track fetch and the favorite check run independently, so their callbacks may return
        // in either order.
        loadArtistTracks()
        checkFavoriteStatus()
    }


    /**
     * A null list (the error path) is passed to the adapter as is. Play and shuffle are shown only
     * when firstItemIsMore is true.
     */
    fun showTracks(tracks: MutableList<Any?>?) {
        dismissLoadingView()
        ThreadUtils2.runOnUiThread {
            // filterIsInstance drops every element that is not a NestedVeltabexMusicList,
            // including nulls. A null list stays null.
            playlistAdapter?.setItems(tracks?.filterIsInstance<NestedVeltabexMusicList>())

            // The HeaderAdapter wrapper is the adapter attached to the RecyclerView, so the
            // wrapper is the one notified.
            concatAdapter?.notifyDataSetChanged()

            playlistAdapter?.apply {
                val isFirstMore = firstItemIsMore
                detailView?.setMenuPlayVisible(isFirstMore)
                detailView?.setMenuShuffleVisible(isFirstMore)
            }
        }
    }

    private fun checkFavoriteStatus() {
        VeltabexApi.checkFavorite("artist", playItem?.trackId,
            object : VeltabexApi.BooleanCallback {
                override fun onResult(isLiked: Boolean) {
                    liked = isLiked
                    postLikeIcon()
                }

                // On failure, liked keeps its value and the icon stays as initView set it.
                override fun onError(e: Exception) {
                }
            })
    }

    fun setPlayItem(item: LPPlayItem) {
        // A JSON round trip copies the generic item's fields into a VeltabexPlayItem by matching JSON
        // names. Call this before initView, or the title and biography are empty.
        val json = JsonUtils.toJson(item)
        playItem = JsonUtils.fromJson(json, VeltabexPlayItem::class.java)

    }

    private fun loadArtistTracks() {
        playItem?.let { item ->
            showLoadingView()

            VeltabexApi.fetchArtistTracks(
                item,
                this,
                object : VeltabexApi.TracksCallback {
                    override fun onSuccess(tracks: MutableList<Any?>?) {
                        // The cover and biography are updated only on success; the error path only
                        // passes null to showTracks.
                        detailView?.setCover(item.trackImage)
                        updateBiography()
                        showTracks(tracks)
                    }

                    override fun onError(t: Throwable?, errorType: Int) {
                        showTracks(null)
                    }

                })
        }
    }

    private fun updateBiography() {
        // The click handler reads playItem when tapped and sends its biography under the extra key
        // "BiographyActivity".
        detailView?.setBiography(playItem?.biography) {
            val intent = Intent(getActivity(), BiographyActivity::class.java)
            intent.putExtra("BiographyActivity", playItem?.biography)
            startActivity(intent)
        }
    }

    private fun postLikeIcon() {
        // Callers include network callbacks, so the icon change is posted to the UI thread.
        ThreadUtils2.runOnUiThread {
            if (liked) {
                detailView?.setMenuOneImage(com.galsaza.AudioPro.R.drawable.lpms_icon_detail_header_liked);
            } else {
                detailView?.setMenuOneImage(com.galsaza.AudioPro.R.drawable.lpms_icon_detail_header_like)

            }
        }
    }

    override fun bindSlots() {
        detailView?.setOnMenuItemClickListener(object : CustomDetailView.OnMenuItemClickListener {
            override fun onPlayClick() {
                // The playback mode is switched to match shuffle before anything is opened.
                switchDlnaPlayMode(shuffleOn)
                var index = 0
                if(shuffleOn){
                    playlistAdapter?.also {
                        val list = it.firstList?.list
                        val size = list?.size ?: 0
                        if(size>0){
                            // Picks a random start in the first list. For example, with 12 tracks
                            // nextInt(12) gives 0 to 11; a null or empty list keeps index 0.
                            val seed = Random()
                            index = seed.nextInt(size)
                        }
                    }
                }
                // firstList may be null if no tracks were loaded.
                VeltabexPlayHelper.openPlayItem(
                    this@FragVeltabexArtistDetail,
                    playlistAdapter?.firstList, index = index)
            }

            override fun onShuffleClick() {
                shuffleOn = !shuffleOn
                // Saved under the artist's trackId, so refreshData reads it back next time.
                VeltabexPlayHelper.setShuffleEnabled(playItem?.trackId, shuffleOn)
                detailView?.setMenuShuffleState(shuffleOn)
            }


            override fun onLikeClick() {
                // The current liked flag chooses between removing and adding.
                if (liked) {
                    VeltabexApi.removeFavorite("artist_ids", playItem?.trackId, object :
                        VeltabexApi.ApiCallback {
                        override fun onSuccess(data: MutableList<Any?>?) {
                            // Observers are told about the change so other Veltabex pages can update
                            // their artist lists.
                            val msg = MessageItem(MessageType.Type_Delete_Artist)
                            VeltabexObervableInstaller.me().notifyVeltabexStatus(msg);

                            // liked flips only after the server confirms, so a failed remove
                            // leaves the icon unchanged.
                            liked = false
                            postLikeIcon()
                        }

                        override fun onError(t: Throwable?, errorType: Int) {

                        }

                    })
                } else {
                    VeltabexApi.addFavorite("artist_ids", playItem?.trackId, object :
                        VeltabexApi.ApiCallback {
                        override fun onSuccess(data: MutableList<Any?>?) {
                            val msg = MessageItem(MessageType.Type_Add_Artist)
                            VeltabexObervableInstaller.me().notifyVeltabexStatus(msg);

                            WAApplication.instance.showDialogTip(
                                getActivity(),
                                true,
                                "${playItem?.trackName} ${ResourceUtils.getString("veltabex_added_to_favorites").lowercase(
                                    Locale.ROOT)}"
                            )
                            // As with removal, the flag and icon change only on success.
                            liked = true
                            postLikeIcon()
                        }

                        override fun onError(t: Throwable?, errorType: Int) {
                            // A failed add shows a tip with the artist name and leaves liked
                            // false.
                            WAApplication.instance.showDialogTip(
                                getActivity(),
                                true,
                                "${playItem?.trackName} ${ResourceUtils.getString("veltabex_Added_failed").lowercase(
                                    Locale.ROOT)}"
                            )
                        }

                    })
                }
            }

            override fun onMenuTwoClick() {

            }

            override fun onMenuFourClick() {

            }

            override fun onMenuFiveClick() {

            }
        })
    }

    override fun initView() {
        // cview is the inflated layout from getLayoutId.
        detailView = cview.findViewById<CustomDetailView>(com.galsaza.AudioPro.R.id.veltabex_detail)

        recyclerView = detailView?.recyclerView
        playlistAdapter = VeltabexArtistAdapter(VeltabexArtistTypeFactory(this)).also {
            it.setListType("Nested List")
        }
        // The non-null assertion holds because playlistAdapter was assigned on the line above.
        concatAdapter = HeaderAdapter(playlistAdapter!!)
        recyclerView?.layoutManager = LinearLayoutManager(AppContext.context)

        recyclerView?.adapter = concatAdapter
        recyclerView?.setLoadMoreEnabled(false)
        recyclerView?.setPullRefreshEnabled(false)
        detailView?.setMenuOneVisible(true)
        detailView?.setMenuOneImage(com.galsaza.AudioPro.R.drawable.lpms_icon_detail_header_like)
        val activity = activity
        if (activity != null && activity is AppCompatActivity) {
            // Making the toolbar the action bar lets its home button reach onOptionsItemSelected
            // as android.R.id.home.
            activity.setSupportActionBar(detailView?.toolbar)
            // 在 Fragment 中调用这个方法，让 Activity 知道这个 Fragment 会添加一些到 ActionBar 的菜单项
            setHasOptionsMenu(true)
            // When the app does not fit system windows, the toolbar is pushed down by the status
            // bar height so it does not sit under the status bar.
            if (!AppContext.fitsSystemWindows) {
               val params = detailView?.toolbar?.layoutParams
                if(params is ViewGroup.MarginLayoutParams){
                    params.setMargins(0, ThreadUtils2.getStatusBarHeight(), 0, 0)
                    detailView?.toolbar?.requestLayout()
                }
            }
            // The custom back drawable replaces the default up arrow.
            activity.supportActionBar?.setHomeAsUpIndicator(R.drawable.select_lpms_header_back)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // The title and biography come from playItem, so it must already be set here; a missing
        // name gives an empty title.
        initPageView(cview)
        detailView?.setTitle(playItem?.trackName ?: "")
        updateBiography()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {


        // 这里处理菜单项的选择事件
        if (item.itemId == android.R.id.home) {
            // Only the home item pops this fragment. The method still returns true for every item,
            // marking all of them as handled.
            FragmentNavigator.popFragmentBackStack(this);
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!AppContext.fitsSystemWindows) {
            // Padding is cleared in the same case where the toolbar margin adds the status bar
            // offset.
            view.setPadding(0, 0, 0, 0)
        }
        view.requestLayout()
        view.setOnTouchListener(this);

    }

    override fun getLayoutId(): Int {
        return com.galsaza.AudioPro.R.layout.frag_veltabex_detail
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning true consumes each touch on the root view.
        return true
    }

    override fun update(observable: Observable?, data: Any?) {
        // The base class handles the message first; this class then reacts to menu messages.
        super.update(observable, data)


        if (data is MessageMenuObject) {
            // When a fragment-hide message arrives, the nested adapters are refreshed.
            if (data.type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                playlistAdapter?.refreshNestedAdapters()
            }
        }


    }


}
