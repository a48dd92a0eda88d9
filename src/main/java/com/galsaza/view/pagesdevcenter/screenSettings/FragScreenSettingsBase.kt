/*
 * Base for the screen-settings pages: it finds the shared header views, holds the target device
 * and that device's UI config, and reads and writes the config through DeviceSettingAction.
 * setDevice must be called before loadUiConfig or saveUiConfig, because both send to the stored
 * device. Subclasses react through two hooks: onUiConfigLoaded after a successful read, and
 * hideUiLayout when the device has no UI config to return.
 */
package com.galsaza.view.pagesdevcenter.screenSettings

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.model.DeviceItem
import com.galsaza.utils.JsonUtils
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesdevcenter.screenSettings.model.UIConfigInfo
import config.ThemeColors
import logging.Logger2
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback

open class FragScreenSettingsBase : FragDevCenterBase() {
    private var headerView: View? = null
    private var backButton: Button? = null
    private var titleView: TextView? = null
    /**
     * Readable from outside so pages can hand it on. It is replaced by setUiConfig or a successful
     * load, and subclasses mutate it in place before calling saveUiConfig.
     */
    var uiConfig: UIConfigInfo? = null
        private set
    private var device: DeviceItem? = null
    override fun initView() {
        headerView = rootView?.findViewById(R.id.vheader)
        backButton = rootView?.findViewById(R.id.vback)
        titleView = rootView?.findViewById(R.id.vtitle)
    }

    fun loadUiConfig() {
        // The loading view is dismissed on every path, either directly after a usable body or
        // through onFailure.
        showLoadingView()
        DeviceSettingAction.getUiConfig(device, object : ResponseCallback() {
            override fun onFailure(e: Exception) {
                dismissLoadingView()
                Logger2.e("Device-Setting", "get_ui_config  e$e")
            }

            override fun onSuccess(response: Any?) {
                try {
                    if (response !is ApiResponse) {
                        onFailure(Exception("response is null"))
                        return
                    }
                    val body: String? = response.body
                    // Only this case hides the UI block: an empty body or "unknown command" means
                    // there is nothing to show. A wrong response type or a parse error is just
                    // logged.
                    if (TextUtils.isEmpty(body) || TextUtils.equals("unknown command", body)) {
                        onFailure(Exception(body))
                        activity?.run {
                            runOnUiThread {
                                hideUiLayout()
                            }
                        }

                        return
                    }
                    Logger2.e("Device-Setting", "get_ui_config  body:$body")
                    dismissLoadingView()
                    setUiConfig(
                        JsonUtils.instance.fromJson(
                            body!!,
                            UIConfigInfo::class.java
                        ) as UIConfigInfo?
                    )
                    // The config is stored before the hook runs, so overrides can read uiConfig.
                    onUiConfigLoaded()
                } catch (e: Exception) {
                    onFailure(e)
                }
            }
        })
    }

    open fun hideUiLayout() {
    }

    protected fun getBackButton(): Button? {
        return backButton
    }

    protected fun getTitleView(): TextView? {
        return titleView
    }

    protected fun setDevice(device: DeviceItem?) {
        this.device = device
    }

    protected fun getDevice(): DeviceItem? {
        return this.device
    }

    fun saveUiConfig() {
        // Nothing is sent before a config exists. The whole config is serialised with toJson2, and
        // the result is only logged.
        val config = uiConfig ?: return
        val bodyString = JsonUtils.instance.toJson2(
            config
        )
        DeviceSettingAction.setUiConfig(device, bodyString, SetUiConfigCallback())
    }

    open fun updateTheme() {
        headerView?.setBackgroundColor(Color.TRANSPARENT)
        titleView?.setTextColor(ThemeColors.titleTextColor)
    }

    fun setUiConfig(config: UIConfigInfo?) {
        uiConfig = config
    }

    open fun onUiConfigLoaded() {
    }

    /**
     * Logs the outcome only. Nothing is reloaded, rolled back or shown to the user.
     */
    class SetUiConfigCallback : ResponseCallback() {
        override fun onFailure(e: Exception) {
            Logger2.e("Device-Setting", "set_ui_config error:$e")
        }

        override fun onSuccess(response: Any?) {
            super.onSuccess(response)
            Logger2.e("Device-Setting", "set_ui_config success")
        }
    }
}
