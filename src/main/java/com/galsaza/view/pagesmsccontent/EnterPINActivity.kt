/*
 * Takes a four-character PIN for the device currently held by DeviceSessionManager and submits it
 * encrypted. onCreate inflates the binding, applies ThemeColors and wires a watcher that enables
 * the button only at exactly four characters. submitPin builds an AES key from the first 16
 * characters of the device uuid, encrypts the PIN and sends it through
 * DeviceSettingAction.getDeviceSetting. AccessPinCallback stores any returned token, marks the
 * device's PIN check as passed and finishes the activity.
 */
package com.galsaza.view.pagesmsccontent

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ConvertUtils
import com.galsaza.action.DeviceSettingAction
import com.galsaza.databinding.ActivityEnterPinBinding
import com.galsaza.model.DeviceItem
import com.galsaza.utils.DeviceSessionManager
import config.ThemeColors
import logging.Logger2
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import org.json.JSONObject
import app.resources3.ResourceUtils
import com.lp.ble.utils.AesUtil
import ui.SystemBarHelper

class EnterPINActivity : AppCompatActivity() {
    /**
     * Set in onCreate; every later access goes through ?. so it tolerates null.
     */
    private var binding: ActivityEnterPinBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEnterPinBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        SystemBarHelper.setup(this, 40)

        applyTheme()
        setupListeners()
    }

    private fun applyTheme() {

        binding?.let {
            it.content?.setTextColor(ThemeColors.titleTextColor)
        }
        val drawable = ResourceUtils.createSelectorDrawable(
            "btn_background", ThemeColors.progressColor,
            "btn_background", ThemeColors.seekBarColor
        )

        // If the selector cannot be built, the button keeps its layout background.
        drawable?.let {
            binding?.button?.background = drawable
        }

        binding?.button?.setTextColor(ThemeColors.menuTextColor)
        binding?.editPin?.setTextColor(ThemeColors.cardBackgroundColor)
        binding?.editPin?.setHintTextColor(ThemeColors.subtextColor)
    }

    private fun setupListeners() {
        // Starts disabled because the field starts empty; afterTextChanged re-evaluates it on each
        // edit.
        binding?.button?.isEnabled = false

        binding?.editPin?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0
                // A null Editable counts as length 0. For example, "123" disables, "1234" enables
                // and "12345" disables again.
                binding?.button?.isEnabled = length == 4
            }
        })

        binding?.button?.setOnClickListener {
            submitPin()
        }
    }

    fun submitPin() {
        // With no current device it returns before touching the button.
        val deviceItem = DeviceSessionManager.getCurrentDevice() ?: return

        // Disabled so the PIN is not sent twice while the request runs; only the short-uuid path
        // below re-enables it, otherwise the callback finishes the activity.
        binding?.button?.isEnabled = false

        val uuid = deviceItem.devStatus?.uuid ?: ""
        // A missing uuid becomes "", length 0, which is below 16, so the button is re-enabled and
        // nothing is sent.
        if (uuid.length < 16) {
            binding?.button?.isEnabled = true
            return
        }
        // For a 32-character uuid, characters 0–15 form the encryption key, while the whole uuid
        // goes to the callback.
        val key = uuid.substring(0, 16)

        val encryptedPin = encryptPin(key)
        DeviceSettingAction.getDeviceSetting(
            deviceItem,
            encryptedPin,
            AccessPinCallback(uuid, deviceItem, this)
        )
    }

    /**
     * The PIN bytes are passed through ConvertUtils.bytes2HexString, encrypted with the key, and passed through ConvertUtils.bytes2HexString
     * again.
     */
    private fun encryptPin(key: String): String {
        val pin = binding?.editPin?.text.toString()
        // For example, PIN "1234" gives bytes 31 32 33 34, which is the hex string "31323334".
        val temp =
            ConvertUtils.bytes2HexString(pin.toByteArray(Charsets.UTF_8))
        val encryptedTemp = AesUtil.encrypt(temp, "", key, "")

        // Each UTF-8 byte becomes two hex characters, so an ASCII result of n characters returns
        // as 2n characters.
        return ConvertUtils.bytes2HexString(encryptedTemp.toByteArray(Charsets.UTF_8))
    }

    /**
     * The constructor parameter named key receives the full uuid from submitPin and is used as the
     * storage key for the token.
     */
    class AccessPinCallback(
        private val key: String,
        private val device: DeviceItem,
        private val activity: EnterPINActivity
    ) : ResponseCallback() {
        /**
         * A failure is only logged and the activity closes; nothing is retried.
         */
        override fun onFailure(e: Exception?) {
            Logger2.log("Device", "setAccessPIN:onFailure:e=$e")
            activity.finish()
        }

        override fun onSuccess(result: Any?) {
            result ?: return
            val response = result as ApiResponse
            val jsonString = response.body
            val tag = "Device"
            Logger2.log(tag, "setAccessPIN:onSuccess:result=$jsonString")

            try {
                val json = JSONObject(jsonString)
                // The token is saved and checkAccessPin set only when the body has a "token"
                // field; otherwise the activity just closes.
                if (json.has("token")) {
                    val token = json.getString("token")
                    DeviceSessionManager.saveToken(key, token)
                    device.checkAccessPin = true
                }
            } catch (e: Exception) {
                // Ignored; the activity is finished below
            } finally {
                // It runs whether parsing succeeds or throws, so a parsed reply always closes the
                // screen.
                activity.finish()
            }
        }
    }
}
