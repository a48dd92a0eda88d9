/*
 * Pairs devices with the Soundtrack service by combining an HTTP call to the partner API with
 * per-device login and user-info calls over UPnP/DLNA service providers. fetchPairingCode records
 * startTime and runs requestPairingCode on a background task, which posts a JSON body and passes
 * the first non-empty pairing code to the callback. If no code is found, the failure is reported
 * to TrackReporter with the elapsed time since startTime. checkDevicePairStatus and
 * checkAllDevices ask devices whether they are paired, and the nested callbacks read a "paired"
 * field from each device's "Result" value. initHelper registers the URL handler that
 * startAutorization later gives a listener, so it has to run first.
 */
package app.soundtrack2

import android.app.Activity
import android.text.TextUtils
import app.analytics.TrackReporter
import app.callback7.BooleanCallback
import app.callback7.StringCallback
import callback.DevicesResultCallback
import app.http2.HttpClientSingleton
import logging.Logger2
import callback.ResultCallback
import com.zentalia.lpmdpkit.utils.AuthLauncher
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.LogUtils
import com.zentalia.lpmdpkit.utils.TaskExecutor
import com.galsaza.AudioPro.R
import com.galsaza.action.lpmslib.soundtrack.bean.SoundtrackDevicesResult
import com.galsaza.action.lpmslib.soundtrack.bean.SoundtrackPostBody
import com.galsaza.action.lpmslib.soundtrack.bean.SoundtrackPostResult
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.service.DlnaServiceProviderPool
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.view.pagesmsccontent.soundtrack.bean.SoundtrackDeviceItem
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import v4.AppContext

object SoundtrackManager {
    /**
     * Set only by fetchPairingCode, and every elapsed-time report subtracts it; until a fetch has
     * run it stays 0, so the reported duration is the current epoch time in milliseconds.
     */
    private var startTime: Long = 0
    /**
     * Null until initHelper runs; startAuthorization only sets a listener when this is non-null.
     */
    private var helper: SoundtrackUrlHandler? = null
    fun getStartTime(): Long {
        return startTime
    }

    // Requests a pairing code for the device from the Soundtrack partner API
    private fun requestPairingCode(
        soundtrackDeviceItem: SoundtrackDeviceItem?,
        stringCallback: StringCallback?,
    ) {
        // Holds the response body first and then gets error details appended; the final text
        // becomes the exception message passed to onError.
        var result = ""
        try {
            // If the item or its lower-case UUID is null, the body is sent with none of its fields
            // set.
            val postBody = SoundtrackPostBody().also {
                if (soundtrackDeviceItem != null) {
                    val hardwareId = soundtrackDeviceItem.lowerCaseUUID
                    if (hardwareId != null) {
                        it.label = soundtrackDeviceItem.label
                        it.hardwareIds = listOf(hardwareId)
                        it.description =
                            soundtrackDeviceItem.device?.devStatus?.project
                    }
                }
            }
            val postBodyStr = JsonUtils.toJson(postBody)
            LogUtils.log("Soundtrack", "getDevicePairingCode requestBody = $postBodyStr")
            val request = Request.Builder()
                .url("https://partner.soundtrackyourbrand.com/api").post(
                    RequestBody.create(
                        "application/json; charset=UTF-8".toMediaTypeOrNull(), postBodyStr
                    )
                )
                .addHeader("Authorization", AppContext.getSafeString(R.string.soundtrack_basic))
                .addHeader("Content-Type", "application/json").build()
            val client = HttpClientSingleton.getInstance().getClient().newBuilder().build()
            // execute blocks the calling thread, which is why fetchPairingCode runs this method
            // through TaskExecutor.
            val response = client.newCall(request = request).execute()
            // A null body skips straight to the error path, so the message then holds only the
            // status code.
            response.body?.let { out ->
                result = out.string()
                out.close()
                LogUtils.log("Soundtrack", "getDevicePairingCode = $result")
                // A non-2xx status, an empty body or a result with no usable code falls through to
                // the error report.
                if (response.isSuccessful && !TextUtils.isEmpty(result)) {
                    JsonUtils.fromJson(
                        result, SoundtrackPostResult::class.java
                    )?.data?.generatePairingCodes?.codes?.firstOrNull()?.pairingCode?.let { code ->
                        if (code.isNotEmpty()) {
                            stringCallback?.onSuccess(code)
                            // Returning here skips the failure report and onError, so on success
                            // the callback is called once.
                            return
                        }
                    }
                }
            }
            // For example, a 401 response with body "{}" yields the message "{} error code = 401".
            result += " error code = ${response.code}"
        } catch (e: Exception) {
            e.printStackTrace()
            // When the exception has no message, Kotlin string concatenation appends the text
            // "null".
            result += e.message
        }
        LogUtils.log("Soundtrack", "getDevicePairingCode error = $result")
        // Every failure is reported with status -1 and code "500", whatever the HTTP status was.
        TrackReporter.getInstance().reportUserLoginForDevice(
            soundtrackDeviceItem?.device,
            "Soundtrack",
            -1,
            System.currentTimeMillis() - startTime,
            "500"
        )
        stringCallback?.onError(Exception(result))
    }

    fun checkDevicePairStatus(
        soundtrackDeviceItem: SoundtrackDeviceItem?,
        booleanCallback: BooleanCallback?,
    ) {
        // This local value is the device's service provider from the application, not the URL
        // handler field.
        val helper =
            WAApplication.instance.getOrCreateServiceProvider(soundtrackDeviceItem?.device)
        if (helper != null) {
            helper.loginService(
                "Soundtrack",
                "",
                "",
                "",
                UpnpLoginCallback(soundtrackDeviceItem, booleanCallback)
            )
        } else {
            // Without a provider the callback still receives true, just as it does after either
            // login outcome.
            booleanCallback?.onResult(true)
        }
    }

    fun checkAllDevices(callback: DevicesResultCallback?) {
        val result = SoundtrackDevicesResult()
        // Each supported device is counted before its query is sent, and the shared result
        // collects the answers from the per-device callbacks.
        UpnpDeviceManager.getInstance().masterDeviceItems?.forEach {
            it?.let { device ->
                if (device.servicesCapability?.isSupportSoundtrack == true) {
                    result.addTotal()
                    // When the device has no DLNA helper, the failure comes back synchronously
                    // inside this loop, before any later devices are counted.
                    queryUserInfo(device, PairedResultCallback(result, device, callback))
                }
            }
        }
        // This runs after the loop, so the error is sent only once every master device has been
        // checked.
        if (result.noDevices()) {
            callback?.onError(Exception("null devices"))
        }
    }

    fun fetchPairingCode(item: SoundtrackDeviceItem?, callback: StringCallback?) {
        // Resetting here makes all later reports measure time from the start of this pairing
        // attempt.
        startTime = System.currentTimeMillis()
        TaskExecutor.getInstance().execute {
            requestPairingCode(item, callback)
        }
    }

    fun getDeepLinkUri(): String {
        return "${AppContext.getSafeString(com.zentalia.lpmsdbkit.R.string.lp_custom_tabs_deep_link_scheme)}://${
            AppContext.getSafeString(
                com.zentalia.lpmsdbkit.R.string.lp_custom_tabs_deep_link_host
            )
        }"
    }

    fun queryUserInfo(device: DeviceItem?, callback: lp.callback.StringCallback?) {
        // The helper is looked up by UUID, so a null device gives a null UUID lookup and takes the
        // failure branch.
        val helper =
            DlnaServiceProviderPool.getInstance().getDlnaHelper(device?.uuid)
        if (helper != null) {
            helper.getUserInfo("Soundtrack", UserInfoCallback(callback))
        } else {
            callback?.onFailure(Exception("null service provider"))
        }
    }

    fun initHelper() {
        // Each call registers a new handler, and the field keeps only the latest one.
        helper = SoundtrackUrlHandler().also {
            AuthLauncher.register(it)
        }
    }

    fun startAuthorization(
        activity: Activity,
        url: String?,
        booleanCallback: BooleanCallback?,
    ) {
        // If initHelper never ran, no listener is attached, but the launch still goes ahead.
        helper?.setListener(booleanCallback)
        AuthLauncher.launch(activity, url)
    }

    class UserInfoCallback(private val callback: lp.callback.StringCallback?) : ResultCallback<Map<*, *>> {
        override fun onFailure(e: Throwable?) {
            Logger2.log("Soundtrack", "getUserInfo  onFailure: ${e?.localizedMessage}")
            callback?.onFailure(Exception(e?.localizedMessage))
        }

        override fun onSuccess(map: Map<*, *>?) {
            // Only the "Result" entry is used, and its value is forwarded in its string form.
            map?.get("Result")?.run {
                Logger2.log("Soundtrack", "getUserInfo: result = $this")
                callback?.onSuccess(this.toString())
                return
            }
            // A null map or a missing "Result" entry is routed through onFailure, so the caller
            // gets a "null result" failure.
            onFailure(Exception("null result"))
        }
    }

    class PairedResultCallback(
        private val result: SoundtrackDevicesResult,
        private val item: DeviceItem?,
        private val callback: DevicesResultCallback?,
    ) : lp.callback.StringCallback {
        override fun onFailure(e: Exception?) {
            result.setResult(false, item, callback)
        }

        /**
         * A progress message counts as an unpaired result for this device.
         */
        override fun onProgress(message: String?) {
            result.setResult(false, item, callback)
        }

        override fun onSuccess(data: String?) {
            data?.let {
                // For example, {"paired":"true"} gives true and {"paired":"no"} gives false; a
                // missing key or text that is not JSON throws JSONException, which yields null.
                val paired = try {
                    JSONObject(data).getString("paired")
                } catch (e: JSONException) {
                    null
                }
                if (paired != null) {
                    result.setResult("true" == paired, item, callback)
                    return
                }
            }
            // Null data or an unreadable "paired" field ends up as a false result through
            // onFailure.
            onFailure(Exception("error result"))
        }
    }

    class UpnpLoginCallback(
        private val item: SoundtrackDeviceItem?,
        private val callback: BooleanCallback?,
    ) : ResultCallback<Map<*, *>> {
        override fun onFailure(e: Throwable?) {
            e?.printStackTrace()
            LogUtils.log("Soundtrack", "UPNP Login error : ${e?.message}")
            // The error message is treated as a JSON payload that may carry an errorCode.
            val json = e?.message ?: ""
            // The error message may not be JSON; fall back to the default code then
            val error = try {
                JSONObject(json).let {
                    return@let if (it.has("errorCode")) it.getInt("errorCode")
                    else -1
                }
            } catch (ex: JSONException) {
                -1
            }
            TrackReporter.getInstance().reportUserLoginForDevice(
                item?.device,
                "Soundtrack",
                -1,
                System.currentTimeMillis() - startTime,
                if (error > 0) error.toString() else 500.toString()
            )
            // The callback receives true even after a failed login.
            callback?.onResult(true)
        }

        override fun onSuccess(datamap: Map<*, *>?) {
            datamap?.get("Result")?.let {
                LogUtils.log("Soundtrack", "checkDevicePairStatus : $it")
                JSONObject(it.toString()).run {
                    if (this.has("paired") && item != null) {
                        // isPaired changes only when the key is present; otherwise it keeps its
                        // previous value.
                        item.isPaired = "true" == this.getString("paired")
                    }
                }
                if (item?.isPaired == true) {
                    // A paired device is reported with status 0 and an empty code, and an unpaired
                    // one with -1 and "-1".
                    TrackReporter.getInstance().reportUserLoginForDevice(
                        item.device,
                        "Soundtrack",
                        0,
                        System.currentTimeMillis() - startTime,
                        ""
                    )
                } else {
                    TrackReporter.getInstance().reportUserLoginForDevice(
                        item?.device,
                        "Soundtrack",
                        -1,
                        System.currentTimeMillis() - startTime,
                        "-1"
                    )
                }
                // true is passed whatever the pairing outcome, so callers read item.isPaired for
                // the actual state.
                callback?.onResult(true)
                return
            } ?: run {
                // A null map or a missing "Result" entry goes through onFailure; its message is
                // not JSON, so it is reported as "500".
                onFailure(Exception("UPNP Login null result..."))
            }
        }
    }
}
