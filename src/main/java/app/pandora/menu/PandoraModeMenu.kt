/*
 * Shows a full-window bottom popup that picks one of two station orders, kept in
 * PandoraPlayHelper's shared stationOrder. The init block builds and shows it only for an attached
 * fragment. updateModeIcon marks the current choice with an approval icon. A choice writes 0 or 1
 * to stationOrder, asks a FragmentPandoraIndex to reload its list and dismisses; Cancel only
 * dismisses.
 */
package app.pandora.menu

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import p9.ThreadUtils2
import com.zentalia.baseui.LoadingPopupWindow
import com.zentalia.lpmspandoraui.page.FragmentPandoraIndex
import com.zentalia.lpmspandoraui.utils.PandoraPlayHelper
import v4.AppContext
import l6.DimenIds
import app.resources.DrawableRes
import v6.IdRes
import v6.LayoutRes
import v6.StyleRes

class PandoraModeMenu(private val fragment: Fragment?) : LoadingPopupWindow(AppContext.context), View.OnClickListener {
    /**
     * Main-looper handler through which dismissal is posted, so it runs after the click handler
     * returns.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var firstModeButton: TextView? = null
    private var secondModeButton: TextView? = null
    private var cancelButton: TextView? = null
    private var contentView: View? = null

    private fun bindClickListeners() {
        firstModeButton?.setOnClickListener(this)
        secondModeButton?.setOnClickListener(this)
        cancelButton?.setOnClickListener(this)
    }

    /**
     * A value of 1 marks the second button; any other value, including unexpected ones, marks the
     * first. The icon is placed on the right side.
     */
    private fun updateModeIcon() {
        val textView = if (PandoraPlayHelper.instance.stationOrder == 1) secondModeButton else firstModeButton
        textView?.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(AppContext.context, DrawableRes.approval), null)
    }

    private fun findViews() {
        firstModeButton = contentView?.findViewById(IdRes.mode_menu_first)
        secondModeButton = contentView?.findViewById(IdRes.mode_menu_second)
        cancelButton = contentView?.findViewById(IdRes.mode_menu_cancel)
    }

    private fun dismissLater() {
        handler.post { this.dismiss() }
    }

    override fun getLoadingAnchor(): View? {
        return contentView
    }

    /**
     * A null view gives a null id and matches nothing.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (IdRes.mode_menu_first == id) {
            // The order is stored before reloadMusicList is called. Only a FragmentPandoraIndex is
            // reloaded; other fragment types just see the popup close.
            PandoraPlayHelper.instance.stationOrder = 0
            if (fragment is FragmentPandoraIndex) {
                fragment.reloadMusicList()
            }

            dismissLater()
            return
        }

        if (IdRes.mode_menu_second == id) {
            PandoraPlayHelper.instance.stationOrder = 1
            if (fragment is FragmentPandoraIndex) {
                fragment.reloadMusicList()
            }
            dismissLater()
            return
        }

        if (IdRes.mode_menu_cancel == id) {
            dismissLater()
        }
    }

    companion object PandoraModeMenuLauncher {
        fun show(fragment: Fragment?) {
            PandoraModeMenu(fragment)
        }
    }

    /**
     * A null or detached fragment leaves contentView null, and no popup appears.
     */
    init {
        if (fragment != null) {
            if (fragment.isAdded) {
                contentView = LayoutInflater.from(AppContext.context).inflate(LayoutRes.pandora_mode_menu, null)
                // extra bottom space on screens that need it
                if (ThreadUtils2.needsBottomPadding(fragment.activity)) {
                    contentView?.setPadding(0, 0, 0, AppContext.resources.getDimensionPixelSize(DimenIds.width_24))
                }

                setContentView(contentView)
                this.setBackgroundDrawable(null as Drawable?)
                this.width = ViewGroup.LayoutParams.MATCH_PARENT
                this.height = ViewGroup.LayoutParams.MATCH_PARENT
                this.isClippingEnabled = false
                this.isOutsideTouchable = false
                this.isFocusable = true
                this.animationStyle = StyleRes.dlg_favorite_anim_style
                // findViews must run first, because the listeners and the mode icon act on the
                // fields it sets. The popup is shown only after that.
                findViews()
                bindClickListeners()
                updateModeIcon()
                this.showAtLocation(fragment.view, Gravity.BOTTOM, 0, 0)
            }
        }
    }
}
