/*
 * Supplies the security labels, read from string resources. The same strings are shown to the user
 * and compared against authLiveData, so the text of a label is also its identity. isWpaPersonal
 * checks a label against the two WPA personal entries.
 */
package com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel

import app.resources3.ResourceUtils
import pair.maps.PairMaps

object AuthKey {
    val none: String
        get() = noneKey
    val wep: String
        get() = wepKey
    val wpa: String
        get() = wpaKey
    val wpa2: String
        get() = wpa2Key
    val wpaEnterprise: String
        get() = wpaEnterpriseKey
    val wpa2Enterprise: String
        get() = wpa2EnterpriseKey
    /**
     * Each key is read when it is first needed. keyToLabel is built when the object starts up, so
     * the four keys it uses load as soon as AuthKey is first touched.
     */
    private val noneKey: String by lazy { ResourceUtils.getString("newadddevice_None") }
    private val wepKey: String by lazy { ResourceUtils.getString("newadddevice_WEP") }
    private val wpaKey: String by lazy { ResourceUtils.getString("newadddevice_WPA") }
    private val wpa2Key: String by lazy { ResourceUtils.getString("newadddevice_WPA_2") }
    private val wpa3Key: String by lazy { ResourceUtils.getString("WPA 3") }
    private val wpaEnterpriseKey: String by lazy { ResourceUtils.getString("newadddevice_WPA_Enterprise") }
    private val wpa2EnterpriseKey: String by lazy { ResourceUtils.getString("newadddevice_WPA2_Enterprise") }

    // Displayed security labels mapped to the auth names used in the network setup.
    val keyToLabel = PairMaps.mapOf(none to "OPEN", wep to "WEP", wpa to "WPAPSK", wpa2 to "WPA2PSK")
    /**
     * The check is an exact string match against the wpa and wpa2 labels, so null or any other
     * text gives false.
     */
    fun isWpaPersonal(security: String?): Boolean {
        return security in arrayOf(wpa, wpa2)
    }
}
