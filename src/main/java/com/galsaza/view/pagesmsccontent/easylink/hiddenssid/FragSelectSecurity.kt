/*
 * Lets the user pick the security type for a hidden network from the shared security list in an
 * activity-scoped APViewModel. onCreateView inflates the step page and sets up its header.
 * initView marks the item whose value equals authLiveData and builds the adapter, bindSlots wires
 * the row clicks, and updateTheme styles the page. A click moves the mark and posts the item's
 * value back to authLiveData, where the other pages of the same activity can read it.
 */
package com.galsaza.view.pagesmsccontent.easylink.hiddenssid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.adapter.SecurityAdapter
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel.APViewModel

class FragSelectSecurity : FragDirectLinkBase(), ViewAdapter {
    private val viewModel by activityViewModels<APViewModel>()
    private lateinit var cview: View
    private lateinit var securityAdapter: SecurityAdapter
    /**
     * -1 means no item is marked, either because authLiveData matched nothing or because nothing
     * was set yet.
     */
    private var selectedPosition = -1
    override fun onClickPrev() {
        super.onClickPrev()
        FragmentNavigator.popTopFragment(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        cview = inflater.inflate(R.layout.frag_hidden_ssid_select_security, null)
        bindSlots4StepPrevNext(cview)
        showHeaderTitleView(cview, true)
        showPrevViewInVisible(cview, true)
        showNextViewInVisible(cview, false)
        setHeaderTitle(cview, ResourceUtils.getString("Security"))

        // initView must run before bindSlots because it assigns the lateinit securityAdapter that
        // bindSlots uses.
        initView()
        bindSlots()
        updateTheme()
        return cview
    }


    override fun getAdaptRootView(): View? {
        return cview.findViewById(R.id.recycleView)
    }

    fun bindSlots() {
        securityAdapter.setOnItemClickListener { adapter, view, position ->
            onSecurityItemClick(this, adapter, view, position)
        }
    }

    fun initView() {
        val recycleView = cview.findViewById<View>(R.id.recycleView) as RecyclerView
        // A null value becomes a non-null string so it can be compared with each item's value.
        val securityStr = viewModel.authLiveData.value ?: ""
        val securityList = viewModel.securityList
        // Every flag is rewritten here because the items belong to the view model and keep their
        // flags from earlier visits to this page. For example, if authLiveData holds AuthKey.wpa,
        // index 2 is marked and all the other items are cleared.
        securityList.forEachIndexed { index, item ->
            if (securityStr == item.value) {
                selectedPosition = index
                item.selected = true
            } else {
                item.selected = false
            }
        }
        securityAdapter = SecurityAdapter(securityList)
        recycleView.adapter = securityAdapter
    }



    // Moves the selection mark to the clicked item and publishes its value.
    private fun onSecurityItemClick(fragment: FragSelectSecurity, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val last = fragment.selectedPosition

        // Tapping the item that is already marked does nothing, so the same value is not posted
        // again.
        if (last == position) {
            return
        }
        val size = fragment.securityAdapter.itemCount
        // This guard skips the -1 "nothing selected" state, so there is no out-of-range getItem
        // call on the first pick.
        if (last in 0 until size) {
            fragment.securityAdapter.getItem(fragment.selectedPosition).selected = false
            fragment.securityAdapter.notifyItemChanged(fragment.selectedPosition)
        }

        fragment.selectedPosition = position
        val item = fragment.securityAdapter.getItem(position)
        item.selected = true
        fragment.securityAdapter.notifyItemChanged(position)
        // postValue delivers the value on the main thread later, so observers do not see it during
        // this call.
        fragment.viewModel.authLiveData.postValue(item.value)
    }



    fun updateTheme() {
        applyStepTheme(cview)
    }
}
