/*
 * A full-screen dialog with no title whose content comes from a view binding, inflated lazily from
 * the dialog's runtime class. onCreate sets up the window, registers the dialog with a lifecycle
 * owner when the context is one, runs the onInitView and then the onInitListener hooks, and plays
 * the enter animation. The enter and exit animations are held as two resource ids, which the set
 * and apply methods change. Dismissing, cancelling and releasing the back key all play the exit
 * animation. When the dialog is a ViewAdapter, show and dismiss add it to and remove it from
 * TabletUtils.
 */
package com.zentalia.wiimu.common.widget.dialog

import app.setup.ViewAdapter
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleObserver
import androidx.viewbinding.ViewBinding
import com.zentalia.wiimu.common.app.internal.DialogCallbacks
import com.zentalia.wiimu.common.utils.AppUtils
import com.zentalia.wiimu.common.utils.lazyNone
import com.zentalia.wiimu.common.utils.DialogUtils
import com.zentalia.wiimu.common.utils.setGone
import com.zentalia.wiimu.common.utils.ViewBindingUtils
import com.zentalia.wiimu.common.widget.dialog.extend.BottomListDialog
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import support.AnimRes
import support.ColorRes
import v6.StyleRes

open class XDialog<VB : ViewBinding>(context: Context) : Dialog(context, StyleRes.dialog),
    DialogCallbacks<VB>, LifecycleObserver {

    /**
     * Built on the first read of viewBinding. It passes the runtime class, so a subclass's own
     * type is what ViewBindingUtils.inflate receives, and the cast to VB is unchecked.
     */
    private val viewBindingLazy = lazyNone {
        val type = javaClass
        val layoutInflater = LayoutInflater.from(context)
        ViewBindingUtils.inflate(type, layoutInflater) as VB
    }

    companion object {

        private val topEnterAnim = AnimRes.topEnter
        private val topExitAnim = AnimRes.topExit

        private val centerEnterAnim = AnimRes.centerEnter
        private val centerExitAnim = AnimRes.centerExit

        private val defaultEnterAnim = AnimRes.bottomEnter
        private val defaultExitAnim = AnimRes.bottomExit

        /**
         * 创建 Builder 对象
         */
        @JvmStatic
        fun newBuilder(context: Context): BottomListDialog.Builder =
            BottomListDialog.newBuilder(context)

    }

    /**
     * The defaults are the bottom pair, so a plain XDialog animates the same way as a
     * BottomDialog.
     */
    private var enterAnim: Int = defaultEnterAnim
    private var exitAnim: Int = defaultExitAnim

    private fun cancelAnimation() {
        viewBinding.root.clearAnimation()
    }

    private fun bindLifecycle(context: Context?) {
        // If the context is not a LifecycleOwner, nothing is registered and the method returns
        // without error.
        val owner: LifecycleOwner = context as? LifecycleOwner ?: return
        val lifecycle = owner.lifecycle ?: return
        lifecycle.addObserver(this)
    }

    private fun handleBackKey(event: KeyEvent): Boolean {
        // Returning true for the back key-up consumes it, so the dialog's own back handling is
        // skipped. Every other event returns false and passes on.
        if (event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
            // 播放消失动画
            playExitAnimation()
            // 关闭对话框
            dismiss()
            return true
        }
        return false
    }

    /**
     * These setters only store ids, which are loaded when an animation plays. Calling one after
     * onCreate therefore changes only the exit animation, because the enter animation has already
     * played.
     */
    fun setAnimations(enterAnim: Int, exitAnim: Int): XDialog<VB> {
        setEnterAnimation(enterAnim)
        setExitAnimation(exitAnim)
        return this
    }

    fun applyCenterAnimation(): XDialog<VB> {
        return setAnimations(centerEnterAnim, centerExitAnim)
    }

    fun applyBottomAnimation(): XDialog<VB> {
        return setAnimations(defaultEnterAnim, defaultExitAnim)
    }

    fun applyTopAnimation(): XDialog<VB> {
        return setAnimations(topEnterAnim, topExitAnim)
    }

    fun setEnterAnimation(enterAnim: Int): XDialog<VB> {
        this.enterAnim = enterAnim
        return this
    }

    fun setExitAnimation(exitAnim: Int): XDialog<VB> {
        this.exitAnim = exitAnim
        return this
    }

    private fun playEnterAnimation() {
        viewBinding.root.startAnimation(AnimationUtils.loadAnimation(context, enterAnim))
    }

    private fun playExitAnimation() {
        viewBinding.root.startAnimation(AnimationUtils.loadAnimation(context, exitAnim))
    }

    /**
     * Final, so every read goes through the single lazy instance.
     */
    final override val viewBinding: VB
        get() = viewBindingLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there is no window, all setup is skipped, including both init hooks and the enter
        // animation.
        window?.let { window ->
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setContentView(viewBinding.root)
            window.setBackgroundDrawableResource(ColorRes.background)
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Because setCancelable is overridden, passing false here adds no click-to-dismiss
            // listener to the root.
            setCancelable(false)
            val _context = window.context
            bindLifecycle(_context)
            // The hooks run after the content is attached and before the enter animation starts.
            onInitView(viewBinding)
            onInitListener(viewBinding)
            playEnterAnimation()
            DialogUtils.adapt(this)
            DialogUtils.adaptView(viewBinding.root)
        }
    }

    override fun onInitView(viewBinding: VB) {}

    /**
     * A subclass that overrides this without calling super loses the exit animations and the
     * back-key handling.
     */
    override fun onInitListener(viewBinding: VB) {
        setOnDismissListener { playExitAnimation() }
        setOnCancelListener { playExitAnimation() }
        setOnShowListener { cancelAnimation() }
        setOnKeyListener { _, _, event -> handleBackKey(event) }
    }

    override fun setCancelable(flag: Boolean) {
        super.setCancelable(flag)
        // Only true adds the root click listener. Passing false later does not remove one that was
        // added. Reading viewBinding here forces inflation.
        if (flag) {
            viewBinding.root.setOnClickListener { dismiss() }
        }
    }

    override fun show() {
        // Skip showing when the context can no longer host the dialog
        if (AppUtils.isContextInvalid(context)) {
            return
        }
        // The dialog is registered with TabletUtils only after super.show() returns.
        super.show()
        if (this is ViewAdapter) {
            TabletUtils.addAdaptive(this)
        }
    }

    override fun dismiss() {
        super.dismiss()
        if (this is ViewAdapter) {
            TabletUtils.removeAdaptive(this)
        }
    }

    protected fun setViewVisibility(view: View, visible: Boolean) {
        // For example, visible = false becomes setGone(true).
        view.setGone(!visible)
    }

}
