/*
 * Decides whether tablet adaptation applies and, when it does, drives it across the app.
 * isSupported needs a constant flag, the tablet check made at load, the flag passed to init and
 * the unfolded state, so it is false until init runs. init always tracks currentActivity and locks
 * the orientation to portrait when tablet mode is off. When it is on, it also checks the fold
 * state once, sets the orientation from the auto-rotate setting, registers ViewAdapter activities,
 * and reacts to configuration and setting changes. Grid helpers use 4 columns in tablet layout and
 * 2 otherwise.
 */
package com.zentalia.wiimu.common.widget.tablet

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.database.ContentObserver
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.wiimu.common.utils.AppUtils
import com.zentalia.wiimu.common.utils.FoldUtils
import com.zentalia.wiimu.common.utils.ResourceUtils
import com.zentalia.wiimu.common.utils.SystemBarUtils
import com.zentalia.wiimu.common.utils.ThreadUtils
import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.utils.lazyNone
import com.pulltorefresh.library.view.PTRGridView
import callback.ResultCallback
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.EventBus
import utils.AppUtils2
import s9.DimenResources
import wa.ActivityLifecycleAdapter
import wa.MediaItemRegistry
import wa.TabletHelper
import app.setup.ViewAdapter
import java.util.LinkedList

@Suppress("DEPRECATION")
object TabletUtils {
    /**
     * Single adaptives go at the head, and the whole list is re-applied on every configuration
     * change.
     */
    val adaptiveList by lazyNone { LinkedList<ViewAdapter>() }
    /**
     * Cleared on stop only if the stopped activity is still the current one, so an older activity
     * stopping after a newer one has started leaves it set.
     */
    var currentActivity: Activity? = null
    private var tabletSupport = false
    private var foldCheckDone = false
    /**
     * Read once at load; FoldStateCallback can later change it, which switches isSupported.
     */
    private var notFolded = !FoldUtils.isFolded()

    private val isTabletDevice = AppUtils.isTablet()

    @JvmStatic
    fun isAdaptive(any: Any) = isSupported() && any is ViewAdapter
    @JvmStatic
    fun markViewAdaptive(view: View) {
        if (!isSupported()) return
        TabletHelper.setAdaptive(view, true)
    }

    @JvmStatic
    fun isTabletLayout(): Boolean {
        return isSupported() && TabletHelper.isTablet()
    }

    @JvmStatic
    @JvmOverloads
    fun scaleChild(child: View, baseView: View? = null) {
        if (!isSupported()) return
        if (child !is ViewGroup) return
        TabletHelper.scaleChildren(child, 0.8f, baseView)
    }

    @JvmStatic
    @JvmOverloads
    fun setViewAdaptive(view: View, adaptive: Boolean = false) {
        if (!isSupported()) return
        TabletHelper.setAdaptive(view, adaptive)
    }

    @JvmStatic
    @JvmOverloads
    fun addAdaptive(adaptive: ViewAdapter, single: Boolean = true) {
        if (!isSupported()) return
        TabletHelper.register(adaptive)
        // With single false the adaptive is only registered with TabletHelper and the list is left
        // unchanged.
        if (single) adaptiveList.add(0, adaptive)
    }

    @JvmStatic
    fun removeAdaptive(adaptive: ViewAdapter) {
        if (!isSupported() && adaptive !in adaptiveList) return
        // remove does nothing if the adaptive is not in the list.
        adaptiveList.remove(adaptive)
    }

    /**
     * Zero means not computed yet; getColumnWidth fills it on first use.
     */
    private var columnWidth = 0

    @JvmStatic
    fun scaleValue(value: Float): Float {
        return if (isSupported())
            // The factor depends on whether tablet layout is active; unsupported devices get the
            // value back unchanged.
            value * TabletHelper.scaleFactor(isTabletLayout())
        else
            value
    }

    @JvmStatic
    fun init(
        app: Application,
        tabletSupport: Boolean,
        layoutHeightPixel: Int
    ) {
        // Stored before the check because isSupported reads this field.
        this.tabletSupport = tabletSupport
        if (isSupported()) {
            log("init.support = true")
            TabletHelper.init(app, layoutHeightPixel)
            initRegister(app)
        } else {
            log("init.support = false")
        }
        // Registered even when tablet mode is off, so currentActivity and the system bar color are
        // always handled.
        app.registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (!isSupported()) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                SystemBarUtils.setBarColor(activity, -0x1000000)
            }

            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityStarted(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityStopped(activity: Activity) {
                if (currentActivity == activity) currentActivity = null
            }
        })
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun setOrientation(
        activity: Activity,
        isRotatable: Boolean
    ) {
        //开启系统横竖屏切换后，此处会根据android的屏幕方向传感器判断横竖屏
        log("setRequestedOrientation.activity = ${activity.javaClass.simpleName}, isRotatable = $isRotatable")
        // SENSOR follows the device sensor; USER keeps the orientation the user prefers while
        // auto-rotate is off.
        activity.requestedOrientation =
            if (isRotatable) ActivityInfo.SCREEN_ORIENTATION_SENSOR
            else ActivityInfo.SCREEN_ORIENTATION_USER
    }

    @JvmStatic
    fun isSupported(): Boolean {
        // featureEnabled is constant true, so the other three conditions decide the result.
        return featureEnabled && isTabletDevice && tabletSupport && notFolded
    }

    private fun initRegister(application: Application) {
        if (!isSupported()) return
        application.registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Only the first activity created while unfolded starts the fold check.
                checkFoldable(activity)
                MediaItemRegistry.register(activity)
                setOrientation(activity,AppUtils.isAutoRotateEnabled())
                if (activity is ViewAdapter) {
                    launchGlobal {
                        delay(32)
                        // Registered after a 32 ms delay with single false, so activities are not
                        // added to adaptiveList.
                        addAdaptive(activity, false)
                    }
                }
            }

            override fun onActivityStopped(activity: Activity) {
                super.onActivityDestroyed(activity)
                if (activity is ViewAdapter) {
                    removeAdaptive(activity)
                }
            }

        })
        application.registerComponentCallbacks(ConfigurationCallbacks())
        // The main handler makes onChange run on the main thread, where orientations are set.
        val settingsObserver = SettingsObserver(ThreadUtils.getMainHandler())
        AppUtils.registerAutoRotateObserver(
            settingsObserver
        )

    }

    private fun checkFoldable(activity: Activity) {
        // If the device is folded at load, no check is ever started.
        if (!foldCheckDone && notFolded) {
            log("checkFoldable")
            foldCheckDone = true
            FoldUtils.checkFolded(activity, FoldStateCallback())
        }
    }

    private val featureEnabled = true
    /**
     * Read once when the object loads.
     */
    private val spacing = ResourceUtils.getDimensionPixelSize2(DimenResources.gridSpacing)

    private fun calculateColumnWidth() {
        // Integer division, for example width 1080, spacing 16 and 2 columns gives (1080 - 48) / 2
        // = 516.
        columnWidth =
            (AppUtils2.getApp().resources.displayMetrics.widthPixels - spacing * (getColumnCount() + 1)) / getColumnCount()
    }

    @JvmStatic
    fun setGridColumns(gridView: GridView?) {
        gridView?.numColumns = getColumnCount()
    }

    @JvmStatic
    fun setGridLayoutColumns(gridView: RecyclerView?) {
        (gridView?.layoutManager as? GridLayoutManager)?.apply {
            spanCount = getColumnCount()
            // A new span count needs every item rebound to lay out in the new grid.
            gridView.adapter?.notifyDataSetChanged()
        }
    }

    @JvmStatic
    fun setPullToRefreshGridColumns(pullToRefreshGridView: PTRGridView?) {
        // The inner GridView is passed on; null input leaves nothing to change.
        setGridColumns(pullToRefreshGridView?.refreshableView)
    }

    @JvmStatic
    fun getColumnCount() = if (isTabletLayout()) 4 else 2

    @JvmStatic
    fun getColumnWidth(): Int {
        // After the first call the value changes only when a configuration change recomputes it.
        if (columnWidth == 0) calculateColumnWidth()
        return columnWidth
    }

    @JvmStatic
    fun getScreenWidth(): Int = if (isSupported())
        TabletHelper.screenWidth()
    else AppUtils2.getApp().resources.displayMetrics.widthPixels
    @JvmStatic
    fun log(message: String){
        AppUtils2.log("TabletUtils.$message")
    }

    class FoldStateCallback : ResultCallback<Boolean> {
        override fun onSuccess(res: Boolean?) {
            updateFoldState(res!!)
        }

        private fun updateFoldState(isFold: Boolean) {
            // Later isSupported calls reflect the reported fold state.
            notFolded = !isFold
        }

        /**
         * A failed check leaves the fold state read at load.
         */
        override fun onFailure(failure: Throwable) {

        }
    }

    /** 屏幕发生变化回调广播 */
    class ConfigurationCallbacks : ComponentCallbacks {
        override fun onConfigurationChanged(configuration: Configuration) {
            log("registerComponentCallbacks.onConfigurationChanged")

            // TabletHelper is updated first, so the re-registration and column count below use the
            // new configuration.
            TabletHelper.onConfigurationChanged(configuration)
            // re-apply the tablet layout to every registered adaptive
            adaptiveList.forEach {
                // Passing false keeps the list unchanged while forEach walks it.
                addAdaptive(it, false)
            }
            calculateColumnWidth()
            // Subscribers receive the new configuration after the column width has been
            // recomputed.
            EventBus.getDefault().post(TabletConfig(configuration))
        }

        override fun onLowMemory() {

        }
    }

    /** 横竖屏自动旋转开关监听回调*/
    class SettingsObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            val isRotatable =AppUtils.isAutoRotateEnabled()
            // Every activity in the app's activity list gets the new orientation, not just the
            // current one.
            AppUtils2.getActivityList().forEach {
                setOrientation(it, isRotatable)
            }
        }
    }
}
