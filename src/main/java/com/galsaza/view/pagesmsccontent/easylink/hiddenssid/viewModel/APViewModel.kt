/*
 * Holds state that the hidden-SSID pages share for one activity: the chosen security label, an AP
 * list holder and the security options.
 */
package com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.netconfig.SecurityItem

class APViewModel : ViewModel() {
    val authLiveData = MutableLiveData<String>()
    val apList: MutableLiveData<Any> = MutableLiveData()
    /**
     * The list is built once for each view model, so the selected flags stay set between fragment
     * instances.
     */
    val securityList: ArrayList<SecurityItem> by lazy {
        arrayListOf(
                SecurityItem(AuthKey.none),
                SecurityItem(AuthKey.wep),
                SecurityItem(AuthKey.wpa),
                SecurityItem(AuthKey.wpa2)
        )
    }
}
