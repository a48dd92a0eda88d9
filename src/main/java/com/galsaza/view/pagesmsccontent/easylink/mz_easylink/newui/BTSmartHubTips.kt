/*
 * Shows a help screen for when the app cannot reach a speaker, with a themed next button that pops
 * this screen and an underlined link that opens the detailed tips screen. onCreateView inflates
 * the layout once, then looks up the views, binds the clicks and applies the theme and text, in
 * that order, because each later step works on the views found first. From onCreate, it also
 * listens on the app event bus for device-add events and finishes the host activity three seconds
 * after one arrives, unless a BLE dialog is showing.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.resources3.ResourceUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.rxjava.rxlife.life
import com.galsaza.AudioPro.R
import com.galsaza.utils.BLEDialogUtil
import com.galsaza.utils.rxjava.RxBusEventType
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase
import config.ThemeColors
import rxbus.RxBus
import java.util.concurrent.TimeUnit

class BTSmartHubTips : FragDirectLinkBase() {
    private var rootView: View? = null
    private var nextButton: Button? = null
    private var titleView: TextView? = null
    private var tipsView: TextView? = null
    private var learnMoreView: TextView? = null

    /**
     * Must run after initView, because before that the view fields are null and every safe call
     * here does nothing.
     */
    fun initUtils() {
        updateTheme()
        SpanUtils.with(learnMoreView).append(ResourceUtils.getString("Learn more>")).setUnderline().create()
        titleView?.text = ResourceUtils.getString("App can't connect to ") + "Sonvale"
    }

    fun initView() {
        // rootView is set in onCreateView before this runs, so the non-null assertions hold on
        // that path.
        nextButton = rootView!!.findViewById<View>(R.id.btn_next) as Button
        titleView = rootView!!.findViewById<View>(R.id.tv_title) as TextView
        tipsView = rootView!!.findViewById<View>(R.id.tv_tips) as TextView
        learnMoreView = rootView!!.findViewById<View>(R.id.tv_learnMore) as TextView
    }

    fun bindSlots() {
        nextButton?.setOnClickListener {
            FragmentNavigator.popTopFragment(activity)
        }
        learnMoreView?.setOnClickListener {
            // Puts the detailed tips screen in place through the host activity, passing true to
            // replaceFragment.
            val more = BTSmartHubTipsMore()
            (activity as LinkDeviceAddActivity?)?.replaceFragment(more, true)
        }
    }

    override fun onClickPrev() {
        super.onClickPrev()
        FragmentNavigator.popTopFragment(activity)
    }

    /**
     * 注册事件监听
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only DEVICE_ADD events with a payload get through. Each one shows a toast at once, and
        // the subscriber runs three seconds later.
        val flowable = RxBus.getInstance().observe()
            .filter { it.eventType === RxBusEventType.DEVICE_ADD }
            .filter { it.eventObject != null }
            .map { ToastUtils.showShort("You have found the device") }
            .delay(3, TimeUnit.SECONDS)
        // life(this) ties the subscription to this fragment's lifecycle.
        flowable.life(this)
            .subscribe {
                // While a BLE dialog is open, this event leaves the activity running.
                if (BLEDialogUtil.isShowing()) return@subscribe
                activity?.finish()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated only on the first call and then reused, but the views are looked
        // up and bound again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_bt_smart_hub_tips, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    fun updateTheme() {
        // Builds a tinted background from two theme colours. If the result is null, the button
        // keeps its current background.
        val drawable = ResourceUtils.getTintedDrawable(
            "btn_background",
            ThemeColors.progressColor,
            "btn_background",
            ThemeColors.seekBarColor
        )
        drawable?.let { nextButton?.background = it }
        nextButton?.setTextColor(ThemeColors.menuTextColor)
        titleView?.setTextColor(ThemeColors.cardBackgroundColor)
        tipsView?.setTextColor(ThemeColors.subtextColor)
        learnMoreView?.setTextColor(ThemeColors.subtextColor)
    }
}
