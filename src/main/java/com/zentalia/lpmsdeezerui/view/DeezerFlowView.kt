/*
 * Builds a clickable Deezer tile that plays a list made from the header and item given at
 * construction. The init block stores those values first and then picks the phone or tablet
 * layout. Each layout sizes the tile and wires the same click handler. Playback goes through the
 * account service: inside the fragment while the app context is running, and through the activity
 * otherwise.
 */
package com.zentalia.lpmsdeezerui.view

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.zentalia.lpmsdeezer.LPMSDeezerManager
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader
import com.zentalia.lpmsdeezer.bean.DeezerPlayItem
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.zentalia.lpmsrecyclerview.LayoutIds
import res.ViewIds
import v4.AppContext

@SuppressLint("ViewConstructor", "InflateParams")
class DeezerFlowView(
    fragment: Fragment?,
    playHeader: DeezerPlayHeader?,
    playItem: DeezerPlayItem?
) : RelativeLayout(AppContext.context) {


    val fragment: Fragment?
    val header: DeezerPlayHeader?
    val playItem: DeezerPlayItem?

    init {
        this.fragment = fragment
        this.header = playHeader
        this.playItem = playItem
        if (TabletUtils.isSupported()) {
            initForTablet()
        } else {
            initForNormal()
        }
    }

    private fun initForNormal() {
        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // the layout params set below size the tile itself.
        val rootView: View =
            inflate(AppContext.context, LayoutIds.flowView,
                this
            )
        val screenWidth = AppContext.resources.displayMetrics.widthPixels
        // The height equals the screen width, which makes a square tile on phones.
        rootView.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth)
        val btnClick: View = rootView.findViewById(ViewIds.clickArea)
        initListener(btnClick)
    }

    private fun initForTablet() {
        val rootView: View =
            inflate(AppContext.context, LayoutIds.flowViewTablet,
                this
            )
        // On tablets the tile is half the screen width tall, and the square area inside it is set
        // to that same size on both sides.
        val screenWidth = TabletUtils.getScreenWidth() / 2
        rootView.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth)
        val layoutParams = findViewById<View>(ViewIds.squareArea).layoutParams
        layoutParams.width = screenWidth
        layoutParams.height = screenWidth
        val btnClick: View = rootView.findViewById(ViewIds.clickArea)
        initListener(btnClick)
    }

    private fun initListener(rootView: View) {
        rootView.setOnClickListener {
            if (AppContext.isRunning) {
                AppContext.accountService.playInFragment(
                    fragment,
                    LPMSDeezerManager.buildPlayList(header, playItem, null)
                )
            } else {
                AppContext.accountService.play(
                    fragment?.activity,
                    LPMSDeezerManager.buildPlayList(header, playItem, null),
                    ""
                )
            }
        }
    }
}
