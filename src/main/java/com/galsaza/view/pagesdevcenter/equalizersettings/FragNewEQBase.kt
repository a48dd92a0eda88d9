package com.galsaza.view.pagesdevcenter.equalizersettings

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.view.pagesdevcenter.equalizersettings.model.BandEQInfo
import com.galsaza.view.pagesmsccontent.FragTabBackBase

import app.eq.ui.BandEqAdapter
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import logging.Logger2

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Base of the EQ pages. The page view is inflated from getLayoutId without the loading wrapper, and
 * initView, bindSlots and initUtils run once the view exists, so a page that inflates its own view
 * (FragMixEQ with its binding) gets them too. A page shown inside FragMixEQ hides its own header.
 * Also holds the EQBand reading and sending the GEQ and PEQ pages share.
 */
open class FragNewEQBase : FragTabBackBase() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (cview == null) {
            cview = inflater.inflate(getLayoutId(), container, false)
        } else {
            (cview.parent as? ViewGroup)?.removeView(cview)
        }
        return cview
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        bindSlots()
        initUtils()
    }

    override fun useFullscreen(): Boolean = parentFragment == null

    override fun onBackKeyDown() {
        activity?.finish()
    }

    /**
     * Sets up R.id.rv_eq_band with a band adapter whose user changes go to onChange, and the
     * header (shown only when the page stands alone).
     */
    protected fun setupBandList(onChange: (BandEQInfo) -> Unit): BandEqAdapter {
        val adapter = BandEqAdapter(requireContext())
        adapter.setListener(object : BandEqAdapter.OnBandChangeListener {
            override fun onBandChanged(seekBar: SeekBar, band: BandEQInfo?) {
                // Progress set while binding is not a user change.
                if (seekBar.isPressed && band != null) onChange(band)
            }
        })
        cview?.findViewById<RecyclerView>(R.id.rv_eq_band)?.let {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = adapter
        }
        cview?.findViewById<View>(R.id.vheader)?.visibility = if (parentFragment == null) View.VISIBLE else View.GONE
        cview?.findViewById<View>(R.id.vback)?.setOnClickListener { onBackKeyDown() }
        return adapter
    }

    /**
     * The bands of an EQBand reply ({"EQBand":[{"param_name":..,"value":..}]}); with gainOnly only
     * the "_gain" parameters of a PEQ. A body that is not such JSON gives no bands.
     */
    protected fun parseBands(body: String?, gainOnly: Boolean): ArrayList<BandEQInfo> {
        val bands = ArrayList<BandEQInfo>()
        val array = (try {
            JSONObject(body ?: return bands).optJSONArray("EQBand")
        } catch (e: JSONException) {
            null
        }) ?: return bands
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            val name = item.optString("param_name")
            if (gainOnly && !name.endsWith("_gain")) continue
            bands.add(BandEQInfo(name, item.optDouble("value")))
        }
        return bands
    }

    /** Shows bands in adapter; null clears it. */
    protected fun showBands(adapter: BandEqAdapter?, bands: ArrayList<BandEQInfo>?) {
        adapter?.setBands(bands)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Sends one band of the plugin: without a source name to the EQ playing now (EQSetLV2Band),
     * with one to that input's EQ (EQSetLV2SourceBand).
     */
    protected fun sendBand(sourceName: String?, pluginURI: String, band: BandEQInfo) {
        val param = JSONObject().put("pluginURI", pluginURI).put(
            "EQBand", JSONArray().put(JSONObject().put("param_name", band.name).put("value", band.value))
        )
        val device = WAApplication.instance.selectedDevice
        val callback = object : ResponseCallback() {
            override fun onError(e: Exception) {
                Logger2.e("UI", "EQ set band e=$e")
            }
        }
        if (TextUtils.isEmpty(sourceName)) {
            DeviceSettingAction.setEqLv2Band(device, param.toString(), callback)
        } else {
            DeviceSettingAction.setEqLv2SourceBand(device, param.put("source_name", sourceName).toString(), callback)
        }
    }

    /** Reads the bands the device plays now (EQGetLV2Band) and hands the body to onBody on the UI thread. */
    protected fun fetchBand(onBody: (String) -> Unit) {
        DeviceSettingAction.getEqLv2Band(WAApplication.instance.selectedDevice, "", object : ResponseCallback() {
            override fun onSuccess(data: Any) {
                val body = (data as? ApiResponse)?.body ?: return
                activity?.runOnUiThread { onBody(body) }
            }

            override fun onError(e: Exception) {
                Logger2.e("UI", "EQGetLV2Band e=$e")
            }
        })
    }

    /** Switches the device to the plugin (EQChangeFX), then reads its bands as fetchBand does. */
    protected fun changePlugin(pluginURI: String, onBody: (String) -> Unit) {
        DeviceSettingAction.changeEqFx(WAApplication.instance.selectedDevice, pluginURI, object : ResponseCallback() {
            override fun onSuccess(data: Any) {
                fetchBand(onBody)
            }

            override fun onError(e: Exception) {
                Logger2.e("UI", "EQChangeFX $pluginURI e=$e")
            }
        })
    }
}
