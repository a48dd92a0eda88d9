package com.galsaza.view.pagesdevcenter.equalizersettings

import android.widget.TextView

import com.galsaza.AudioPro.R
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQType

import app.eq.ui.BandEqAdapter
import app.resources3.ResourceUtils

/**
 * The graphic EQ page from EQ version 2: shows and sets the bands of the 10band plugin the device
 * plays. Replies that come after leaveGeq are not shown.
 */
open class FragNewEQV2 : FragNewEQBase() {
    private var adapter: BandEqAdapter? = null
    private var shown = false

    override fun getLayoutId(): Int = R.layout.frag_new_eq

    override fun initView() {
        cview?.findViewById<TextView>(R.id.vtitle)?.text = ResourceUtils.getString("NewDeviceList_Graphic_EQ")
        adapter = setupBandList { sendBand(null, EQType._10band.ename, it) }
    }

    /** Switches the device to the 10band plugin and shows its bands. */
    fun showGeq() {
        shown = true
        changePlugin(EQType._10band.ename) { showIfShown(it) }
    }

    /** From version 3 the host switches per input; this only shows the bands the device plays. */
    fun showGeqV3() {
        shown = true
        fetchBand { showIfShown(it) }
    }

    fun leaveGeq() {
        shown = false
    }

    private fun showIfShown(body: String) {
        if (shown) showBands(adapter, parseBands(body, false))
    }
}
