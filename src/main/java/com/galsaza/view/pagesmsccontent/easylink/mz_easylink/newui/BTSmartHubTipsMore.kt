/*
 * Shows the detailed troubleshooting screen for when the app cannot reach a speaker: a title and a
 * long fixed text telling the user to turn off the router's 5 GHz band. onCreateView inflates the
 * layout once, then looks up the two text views, colours them, sets their text and returns the
 * cached view. Like the short tips screen, onCreate listens on the app event bus for device-add
 * events that carry a payload. It shows a toast for each one and, three seconds later, finishes
 * the host activity unless a BLE dialog is showing.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.resources3.ResourceUtils
import com.blankj.utilcode.util.ToastUtils
import com.rxjava.rxlife.life
import com.galsaza.AudioPro.R
import com.galsaza.utils.BLEDialogUtil
import com.galsaza.utils.rxjava.RxBusEventType
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase
import config.ThemeColors
import rxbus.RxBus
import java.util.concurrent.TimeUnit

class BTSmartHubTipsMore : FragDirectLinkBase() {
    private var rootView: View? = null
    private var titleView: TextView? = null
    private var tipsView: TextView? = null

    /**
     * updateTheme colours the views that initView found, so initView must already have run.
     */
    fun initUtils() {
        updateTheme()
        titleView?.text = ResourceUtils.getString("App can't connect to ") + "Sonvale"
        // Unlike the title, this text is set on the view directly and does not go through
        // ResourceUtils.getString.
        tipsView?.text = "The issue is caused by the latest BT smart hub2 firmware that they aren't able to bridge the 2.4 GHz and 5 GHz communication. The Sonvale speaker is connected to the 2.4 GHz network while your phone is connected to 5 GHz network. In the properly configured router/AP, it should be able to communicate with each other. To work around this, could you please disable the 5G band in your router?" +
                "\n" + "\n" +
                "To disable 5GHz on BT Smart Hub 2 (it looks like that\u2019s what you\u2019ve got) please do the following:" + "\n" + "\n" +
                "1.Open http://192.168.1.254 \n" +
                "this is the configuration page for your router. You can open this on any browser, but I recommend using a screen bigger than a phone\u2019s." + "\n" + "\n" +
                "2.When you see the purple boxes, click on Wireless.\n" +
                "\n" +
                "3.At some point (perhaps not right now) you\u2019ll be asked for a password to log in. This can be found on a sticker on the router, and is called the Admin or Settings password." +
                "\n" + "\n" +
                "4.You\u2019ll see a page with details for 2.4 GHz and for 5 GHz. Turn off 5GHz only - there will be an on/off switch for it.\n" +
                "\n" +
                "5.Save your changes." +
                "\n" + "\n" +
                "Test for a day or two until you\u2019re happy it\u2019s better or have determined that it hasn\u2019t helped. If it hasn\u2019t helped, turn 5GHz back on again. " +
                "\n" + "\n" +
                "If possible, you could also get the third party dual band router instead of this one without waiting for BT figure this out."
    }

    /**
     * Both lookups need the rootView set by onCreateView. If it is still null, the non-null
     * assertion throws.
     */
    fun initView() {
        titleView = rootView!!.findViewById<View>(R.id.tv_title) as TextView
        tipsView = rootView!!.findViewById<View>(R.id.tv_tips) as TextView
    }

    /**
     * Empty because this screen has no clickable views apart from the back action.
     */
    fun bindSlots() {

    }

    /**
     * After the base class handles the back click, this screen is removed from the navigator's
     * stack.
     */
    override fun onClickPrev() {
        super.onClickPrev()
        FragmentNavigator.popTopFragment(activity)
    }

    /**
     * 注册事件监听
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the same chain as the short tips screen: only DEVICE_ADD events with a payload
        // pass, each one toasts at once, and then there is a three-second wait.
        val flowable = RxBus.getInstance().observe()
            .filter { it.eventType === RxBusEventType.DEVICE_ADD }
            .filter { it.eventObject != null }
            .map { ToastUtils.showShort("You have found the device") }
            .delay(3, TimeUnit.SECONDS)
        // The subscription is bound to this fragment's lifecycle through life(this).
        flowable.life(this)
            .subscribe {
                // While a BLE dialog is open, the activity stays open for this event.
                if (BLEDialogUtil.isShowing()) return@subscribe
                activity?.finish()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated only on the first call, and later calls reuse the same root view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_bt_smart_hub_tips_more, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    fun updateTheme() {
        // Sets only the text colours, because this screen has no button to tint.
        titleView?.setTextColor(ThemeColors.cardBackgroundColor)
        tipsView?.setTextColor(ThemeColors.subtextColor)
    }
}
