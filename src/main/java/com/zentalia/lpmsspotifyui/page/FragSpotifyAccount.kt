/*
 * Shows the signed-in Spotify account: avatar, display name, product and email from cached user
 * info, plus back and logout buttons. initViews looks up the views into nullable fields,
 * initListeners wires the buttons, and loadData fills the title and user fields. Each later method
 * null-checks the fields, so a layout lacking one of the views is tolerated. Nothing is fetched
 * here; only what SpotifyAuth already holds is shown, with the avatar loaded through ImageLoader
 * using buildAvatarConfig.
 */
package com.zentalia.lpmsspotifyui.page

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.utils.glide.ImageLoadConfig
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.lpmsspotify.bean.SpotifyUserInfo
import f8.SpotifyAuth
import app.resources.DrawableRes
import res.SpotifyLayouts
import res.SpotifyStrings
import res.SpotifyViewIds
import res.ids.SpotifyService
import app.playback.PlaybackManager
import v4.AppContext

open class FragSpotifyAccount : BaseFragment() {

    private var backButton: View? = null
    private var accountHint: View? = null
    private var titleView: TextView? = null
    private var avatarView: ImageView? = null
    private var nameView: TextView? = null
    private var productView: TextView? = null
    private var emailView: TextView? = null
    private var logoutButton: TextView? = null
    private val handler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int =
        SpotifyLayouts.accountLayout

    override fun initViews() {
        backButton = rootView.findViewById(SpotifyViewIds.backButton)
        titleView = rootView.findViewById(SpotifyViewIds.titleView)
        // The hint is hidden here through a local found with a safe call; findViewById yields null
        // when the id is absent.
        val hintView: View? = rootView?.findViewById(SpotifyViewIds.accountHint)
        if (hintView != null) {
            hintView.visibility = View.GONE
        }

        avatarView = rootView.findViewById(SpotifyViewIds.avatarView)
        nameView = rootView.findViewById(SpotifyViewIds.nameView)
        productView = rootView.findViewById(SpotifyViewIds.productView)
        emailView = rootView.findViewById(SpotifyViewIds.emailView)
        logoutButton = rootView.findViewById(SpotifyViewIds.logoutButton)
    }

    override fun initListeners() {
        if (backButton != null) {
            backButton!!.setOnClickListener {
                // Removes this page through FragmentNavigator, returning to the previous one.
                FragmentNavigator.popFragmentBackStack(this@FragSpotifyAccount)
            }
        }

        if (logoutButton != null) {
            logoutButton!!.setOnClickListener {
                // If no account service is available the tap does nothing; otherwise logout is
                // requested with this fragment and the value from SpotifyService.getAccount().
                val account: PlaybackManager? = AppContext.accountService
                account?.logout(this, SpotifyService.getAccount())
            }
        }
    }

    override fun loadData() {
        if (accountHint != null) {
            accountHint!!.visibility = View.GONE
        }
        if (titleView != null) {
            titleView!!.text = AppContext.getString(SpotifyStrings.accountTitle)
        }

        // Bind cached user info if available
        val cached: SpotifyUserInfo? = SpotifyAuth.getUserInfo()
        // When nothing is cached, or the cached info has no user, the avatar and text views keep
        // what the layout gave them.
        val user = cached?.user
        if (user != null) {
            ImageLoader.load(
                AppContext.context, avatarView, user.userImage,
                buildAvatarConfig(), null
            )
            if (nameView != null) nameView!!.text = user.display_name
            if (productView != null) productView!!.text = user.product
            if (emailView != null) emailView!!.text = user.email
        }
    }

    fun buildAvatarConfig(): ImageLoadConfig {
        // Starts from the loader's default config and overrides it: no circle crop, cacheable, the
        // same placeholder for loading and for failure, and disk caching of the source image.
        return ImageLoadConfig.with(ImageLoader.defaultConfig)
            .setCircleCrop(false)
            .setCacheable(true)
            .setPlaceholder(DrawableRes.avatarPlaceholder)
            .setErrorImage(DrawableRes.avatarPlaceholder)
            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
            .build()
    }
}
