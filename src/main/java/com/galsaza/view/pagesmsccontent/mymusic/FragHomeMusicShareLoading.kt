/*
 * Shows a centred spinner while media servers are searched for. onStart subscribes to EventBus and
 * starts NasServerRepository's search, and onStop unsubscribes. Each NasEvent is handled on the
 * main thread; once the repository holds at least one server, the page replaces itself with
 * FragTabMusicRemote, titled for home music sharing.
 */
package com.galsaza.view.pagesmsccontent.mymusic

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasServerRepository
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Shown while no media server has answered: searches for servers, then opens the server list. */
class FragHomeMusicShareLoading : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            addView(ProgressBar(context), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }

    override fun onStart() {
        super.onStart()
        // Registered before the search starts, so an event fired right away is not missed; pairing
        // register and unregister with onStart and onStop keeps the fragment off the bus while it
        // is stopped.
        EventBus.getDefault().register(this)
        NasServerRepository.trySearchNasServer()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: NasServerRepository.NasEvent) {
        // An event that leaves the repository empty keeps the spinner showing and waits for the
        // next event.
        if (NasServerRepository.getInstance().isEmpty) return
        val remote = FragTabMusicRemote()
        remote.setTitle(HomeMusicClient.HomeMusicStrings.homeMusicShareTitle)
        // Not added to the back stack, so Back from the server list does not return to this
        // loading page.
        HomeMusicClient.replaceFragment(this, remote, addToBackStack = false)
    }
}
