/*
 * Builds and sends the HTTP requests for a cloud account and device service: sign-up, login and
 * password flows, device registration and listing, token refresh and exchange, and enabling an
 * Alexa skill. Host, client id and RSA key live in companion fields that setIotConfig fills;
 * getInstance runs it once with nulls, so defaults come from AppConfig and string resources. Calls
 * that need a login go through postWithAuth, which reuses the stored access token while the login
 * is under an hour old and otherwise refreshes it first through RefreshTokenHandler. Skill
 * enablement first asks for the account's API endpoints, then a background thread tries them one
 * at a time until one succeeds or all fail.
 */
package com.galsaza.action.iotaccountcontrol

import android.text.TextUtils
import app.net.retry.ApiResponse
import app.net.retry.HttpApiBase
import app.net.retry.HttpApiBase.HttpHeader
import app.net.retry.HttpClient2
import app.net.retry.ResponseCallback
import com.google.gson.Gson
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.AudioPro.R
import com.galsaza.model.DeviceItem
import com.galsaza.model.amazon.AlexaProfileInfo
import com.galsaza.view.iotaccountcontrol.autoenable.EnableSkillsCallback
import com.galsaza.view.iotaccountcontrol.model.callback.ApiEndPoint
import com.galsaza.view.iotaccountcontrol.model.callback.GetPDADeviceInfoCallBack
import com.galsaza.view.iotaccountcontrol.model.callback.LPAuthCodeBean
import com.galsaza.view.iotaccountcontrol.model.upload.AddDeviceUpload
import com.galsaza.view.iotaccountcontrol.model.upload.DeleteDeviceUpload
import com.galsaza.view.iotaccountcontrol.model.upload.ForgetPasswordUpload
import com.galsaza.view.iotaccountcontrol.model.upload.ForgetPasswordVerificationUpload
import com.galsaza.view.iotaccountcontrol.model.upload.GetDeviceListUpload
import com.galsaza.view.iotaccountcontrol.model.upload.LookUpMemberEmailUpload
import com.galsaza.view.iotaccountcontrol.model.upload.LookUpMemberUsernameUpload
import com.galsaza.view.iotaccountcontrol.model.upload.ProjectDeviceListUpload
import com.galsaza.view.iotaccountcontrol.model.upload.RefreshTokenUpload
import com.galsaza.view.iotaccountcontrol.model.upload.ResendConfirmCodeUpload
import com.galsaza.view.iotaccountcontrol.model.upload.SignInUpload
import com.galsaza.view.iotaccountcontrol.model.upload.SignUpUpload
import com.galsaza.view.iotaccountcontrol.model.upload.UpdateDeviceUpload
import com.galsaza.view.iotaccountcontrol.model.upload.VerificationUpload
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil
import com.galsaza.view.iotaccountcontrol.utils.RsaCipher
import alexa.AlexaAccountApi
import config.AppConfig
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import logging.Logger2
import v4.AppContext
import java.security.MessageDigest
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * The private constructor means the only instance comes from getInstance, which also applies the
 * default config.
 */
class IotAccountService private constructor() {

    /**
     * Assigns the shared companion Gson. Because construction happens only through getInstance,
     * this runs before any method serializes a body.
     */
    init {
        gson = Gson()
    }

    companion object {
        private var instance: IotAccountService? = null
            private set

        /**
         * Creation is guarded both by the companion lock and by the class lock inside, so only one
         * instance is built. setIotConfig(null, null, null) runs right after creation, so host,
         * clientId and rsaKey are set before the first caller receives the instance.
         */
        @Synchronized
        fun getInstance(): IotAccountService {
            if (instance == null) {
                synchronized(IotAccountService::class.java) {
                    if (instance == null) {
                        instance = IotAccountService()
                        instance!!.setIotConfig(null, null, null)
                    }
                }
            }
            return instance!!
        }

        private const val testHost = "https://cloudtest.vendor.example"
        private const val prodHost = "https://cloud.vendor.example"
        private const val euHost = "https://cloud-eu.vendor.example"

        private const val signUpPath = "/security/signup"
        private const val loginPath = "/security/login"
        private const val confirmPath = "/security/confirm"
        private const val forgetPasswordPath = "/security/forgetPassword"
        private const val confirmForgotPasswordPath = "/security/confirmForgotPassword"
        private const val resendConfirmCodePath = "/security/resendConfirmCode"
        private const val refreshTokenPath = "/security/refreshToken"
        private const val logoutPath = "/security/logout"

        private const val deviceRegisterPath = "/device/register"
        private const val deviceRegisterV2Path = "/device/register/v2"
        private const val deviceUpdatePath = "/device/update"
        private const val deviceListPath = "/device/list"
        private const val deviceDeletePath = "/device/delete"
        private const val deviceListEndpointPath = "/device/listEndpoint"

        private const val logAddPath = "/message/log/add"

        private const val lookupMemberPath = "/security/lookupMember"

        private const val oauthLoginPath = "/security/oauth/login"
        private const val oauthVerifiedCodePath = "/security/oauth/verifiedCode"
        private const val getVerifiedCodePath = "/member/getVerifiedCode"

        private const val projectDeviceListPath = "/device/projectDeviceList"

        private const val alexaSavePath = "/device/alexa/save"

        //enable alexa skills
        private const val retrieveNoTokenPath = "/skill/auth/retrieveNoToken"
        private const val enableNoTokenPath = "/skill/auth/enableNoToken"
        private const val reportEventPath = "/skill/reportEvent"

        private const val getAuthCodePath = "/security/oauth/getAuthCode"

        private const val getSkillStatePath = "/rest/api/getSkillState"
        private const val getSkillByProjectIdPath = "/rest/api/getSkillByProjectId"

        private const val lookupMemberUidPath = "/member/lookupMemberUid"

        private const val pidByAppIdUrl = "https://cloud-api-us.vendor.example/v1/rest/api/getPidByAppId"

        /**
         * host, rsaKey and clientId are shared by every request and are replaced whenever
         * setIotConfig runs. URL builders read host with !!, so they depend on it having been set.
         */
        private var host: String? = null
        private var rsaKey: String? = null
        private lateinit var gson: Gson//全局的GSON实例

        private var clientId: String? = null
    }

    /**
     * Goes through postWithAuth with an empty body, so a stale token is refreshed before the
     * logout request is sent.
     */
    fun logout(callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}$logoutPath"

        postWithAuth(url, "", callback)

    }

    /**
     * Sent without Authorization because its purpose is to get a new token. postWithAuth calls it
     * with the stored email as username and a RefreshTokenHandler that replays the deferred
     * request.
     */
    fun refreshToken(username: String, refreshToken: String, callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}$refreshTokenPath"

        val uploader = RefreshTokenUpload().apply {
            this.refreshToken = refreshToken
            this.username = username
        }

        val body = gson.toJson(uploader)

        HttpClient2.getInstance().postTextWithHeaders(url, callback, getSimpleHeader(false), body)

    }

    fun signUp(username: String, password: String, email: String, callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}$signUpPath"

        // If RSA encryption throws, the stack trace is printed and an empty string is sent as the
        // password. The request still goes out.
        val rsaPass =
            try {
                RsaCipher.encrypt(rsaKey, password)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

        val uploader = SignUpUpload().apply {
            // Example with username "u" and email "e": with neither flag set the body has u and e.
            // emailAsUsername makes the username e, and usernameAsEmail makes the email u. With
            // both flags set the two values swap.
            this.username = if (AppConfig.emailAsUsername) email else username
            this.password = rsaPass
            this.email = if (AppConfig.usernameAsEmail) username else email
        }

        val body = gson.toJson(uploader)

        Logger2.info("IOT_SERVICE", "iotSignUpAccount request body:$body")

        HttpClient2.getInstance().postTextWithHeaders(url, callback, getSimpleHeader(false), body)

    }

    /**
     * The login field takes a username or an email unchanged. Only the password is RSA-encrypted
     * with the configured key.
     */
    fun signIn(usernameOrEmail: String, password: String, callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}$loginPath"

        val rsaPass =
            try {
                RsaCipher.encrypt(rsaKey, password)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

        Logger2.info("IOT_SERVICE", "iotSignInAccount currentHost:$host currentClientID:$clientId")

        val uploader = SignInUpload().apply {
            this.username = usernameOrEmail
            this.password = rsaPass
        }

        val body = gson.toJson(uploader)

        HttpClient2.getInstance().postTextWithHeaders(url, callback, getSimpleHeader(false), body)

    }

    /**
     * Confirms a newly signed-up account with the code the user received. Like the other account
     * calls using getSimpleHeader(false), it carries no token.
     */
    fun verifyAccount(username: String, code: String, callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}$confirmPath"

        val uploader = VerificationUpload().apply {
            this.username = username
            this.code = code
        }

        val body = gson.toJson(uploader)

        HttpClient2.getInstance().postTextWithHeaders(url, callback, getSimpleHeader(false), body)

    }

    /**
     * First step of a password reset: it asks the server for a code, and confirmForgotPassword
     * then sends that code with the new password.
     */
    fun forgetPassword(username: String, callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}$forgetPasswordPath"

        val uploader = ForgetPasswordUpload().apply {
            this.username = username
        }

        val body = gson.toJson(uploader)

        HttpClient2.getInstance().postTextWithHeaders(url, callback, getSimpleHeader(false), body)

    }

    fun confirmForgotPassword(username: String, newPassword: String, code: String, callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}$confirmForgotPasswordPath"

        val rsaPass =
            try {
                RsaCipher.encrypt(rsaKey, newPassword)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

        val uploader = ForgetPasswordVerificationUpload().apply {
            this.code = code
            this.newPassword = rsaPass
            this.username = username
        }

        val body = gson.toJson(uploader)

        HttpClient2.getInstance().postTextWithHeaders(url, callback, getSimpleHeader(false), body)

    }

    /**
     * This and lookUpMemberByUsername post to the same lookupMember path. They differ only in
     * which field the body carries.
     */
    fun lookUpMemberByEmail(email: String, callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}$lookupMemberPath"

        val uploader = LookUpMemberEmailUpload().apply {
            this.setEmail(email)
        }

        val body = gson.toJson(uploader)

        HttpClient2.getInstance().postTextWithHeaders(url, callback, getSimpleHeader(false), body)

    }

    /**
     * Unlike the other methods, the callback may be null here. It is passed straight to
     * HttpClient2.
     */
    fun resendConfirmCode(username: String, callback: HttpApiBase.ResultCallback?) {

        val url = "${host!!}$resendConfirmCodePath"

        val uploader = ResendConfirmCodeUpload().apply {
            this.username = username
        }

        val body = gson.toJson(uploader)

        HttpClient2.getInstance().postTextWithHeaders(url, callback, getSimpleHeader(false), body)

    }

    fun lookUpMemberByUsername(username: String, callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}$lookupMemberPath"

        val uploader = LookUpMemberUsernameUpload().apply {
            this.username = username
        }

        val body = gson.toJson(uploader)

        HttpClient2.getInstance().postTextWithHeaders(url, callback, getSimpleHeader(false), body)

    }

    fun addDevice(
        deviceToServiceItem: IotRegisterRequest,
        deviceEndpoint: GetPDADeviceInfoCallBack,
        childDevicesInfoList: List<String>?,
        callback: HttpApiBase.ResultCallback
    ) {

        var url = host!!

        // Uses v2 registration only when the firmware version is all digits and at least 20181204.
        // "20190101" gives v2, while "20180101", "", "4.2.1" or null give the original path. A
        // digit string beyond Int range makes toInt throw.
        val path = deviceToServiceItem.firmwareVersion?.let {
            if (it.isEmpty() || !TextUtils.isDigitsOnly(it) || deviceToServiceItem.firmwareVersion!!.toInt() < 20181204) {
                deviceRegisterPath
            } else {
                deviceRegisterV2Path
            }
        } ?: deviceRegisterPath

        url += path

        // Maps the register request onto the upload body: serialNumber becomes activationCode,
        // category becomes deviceGroupName, type becomes deviceTypeId and uuid becomes deviceUid.
        val uploader = AddDeviceUpload().apply {

            this.activationCode = deviceToServiceItem.serialNumber

            this.childDevices = childDevicesInfoList

            this.deviceEndpoint = deviceEndpoint

            this.deviceGroupName = deviceToServiceItem.category

            this.deviceName = deviceToServiceItem.name

            this.deviceTypeId = deviceToServiceItem.type

            this.macAddress = deviceToServiceItem.macAddress

            this.deviceUid = deviceToServiceItem.uuid

            this.deviceVersion = deviceToServiceItem.firmwareVersion

            this.projectId = deviceToServiceItem.projectId

            this.projectName = deviceToServiceItem.project

        }


        val body = gson.toJson(uploader)

        postWithAuth(url, body, callback)

    }

    /**
     * Identifies the device by deviceUid and activationCode and sends the new name and endpoint
     * info, authenticated through postWithAuth.
     */
    fun updateDevice(
        deviceUid: String,
        activationCode: String,
        deviceName: String,
        deviceEndpoint: GetPDADeviceInfoCallBack,
        callback: HttpApiBase.ResultCallback
    ) {

        val url = "${host!!}$deviceUpdatePath"

        val uploader = UpdateDeviceUpload().apply {

            this.activationCode = activationCode

            this.deviceName = deviceName

            this.deviceUid = deviceUid

            this.deviceEndpoint = deviceEndpoint

        }

        val body = gson.toJson(uploader)

        postWithAuth(url, body, callback)


    }

    /**
     * Deletion is keyed by the same deviceUid and activationCode pair as updateDevice.
     */
    fun deleteDevice(deviceUid: String, activationCode: String, callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}$deviceDeletePath"

        val uploader = DeleteDeviceUpload().apply {

            this.activationCode = activationCode

            this.deviceUid = deviceUid

        }

        val body = gson.toJson(uploader)

        postWithAuth(url, body, callback)

    }


    fun getDeviceList(callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}$deviceListPath"

        val uploader = GetDeviceListUpload().apply {
            // The group "device" and hasConnectStatus "1" are fixed values, not parameters.
            this.deviceGroupName = "device"
            this.hasConnectStatus = "1"
        }

        val body = gson.toJson(uploader)

        postWithAuth(url, body, callback)

    }

    fun getProjectDeviceList(callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}$projectDeviceListPath"

        val uploader = ProjectDeviceListUpload().apply {
            // The app id comes from the iot_appid string resource, the same value getPidByAppId
            // sends.
            this.appId = AppContext.getString(R.string.iot_appid)
        }

        postWithAuth(url, gson.toJson(uploader), callback)

    }

    /**
     * Trades a one-time auth code for tokens. It uses the signed header without Authorization,
     * because no token exists yet.
     */
    fun exchangeAuthCode(code: String, callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}/security/oauth/authCodeExchangeToken"

        val headers = getIotRequestHeader(false)

        // The code is inserted into the JSON text as-is, without escaping.
        val body = "{\"code\":\"$code\"}"

        HttpClient2.getInstance().postTextWithHeaders(
            url,
            callback,
            headers,
            body
        )

    }

    fun getVerifiedCode(callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}$getVerifiedCodePath"

        postWithAuth(url, "", callback)

    }

    /**
     * Entry point for enabling a skill; all work is asynchronous and starts with the endpoint
     * lookup. Results reach the listener through EnableSkillHandler, either directly or through
     * SkillEnableListener.
     */
    fun enableSkill(
        enableToken: String,
        zentaliaAuthCode: String,
        skillId: String,
        stage: String,
        info: AlexaProfileInfo,
        listener: EnableSkillsCallback
    ) {

        fetchAlexaApiEndpoint(enableToken, zentaliaAuthCode, skillId, stage, info, listener)

    }

    /**
     * This, getAuthCode and getMemberUid send the access token passed in rather than the stored
     * one. They bypass postWithAuth, so no refresh happens for them.
     */
    fun reportSkillEvent(access_token: String, callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}$reportEventPath"

        val headers = ArrayList<HttpHeader>()
        headers.add(HttpHeader("Content-Type", "application/json"))
        headers.add(HttpHeader("clientId", clientId))
        headers.add(HttpHeader("Authorization", access_token))

        HttpClient2.getInstance().postTextWithHeaders(
            url,
            callback,
            headers,
            ""
        )

    }

    fun getAuthCode(access_token: String, callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}$getAuthCodePath"

        val headers = ArrayList<HttpHeader>()
        headers.add(HttpHeader("Content-Type", "application/json"))
        headers.add(HttpHeader("clientId", clientId))
        headers.add(HttpHeader("Authorization", access_token))

        HttpClient2.getInstance().postTextWithHeaders(
            url,
            callback,
            headers,
            ""
        )

    }

    fun setIotConfig(_clientId: String?, _host: String?, _rsaKey: String?) {

        // A blank client id falls back to a default. In the formal environment that is the
        // built-in default or the formal resource; otherwise it is the test resource. A non-blank
        // id is used as given.
        if (StringUtils.isBlank(_clientId)) {
            Logger2.error("IOT_SERVICE", "clientID null")
            if (!TextUtils.equals("iotclientid_unconfiged", "iotclientid_unconfiged")) {
                Logger2.error("IOT_SERVICE", "iot client id !null")
                clientId = "iotclientid_unconfiged"
            } else if (AppConfig.formalEnvironment) {
                Logger2.error("IOT_SERVICE", "bIOTFormalEnvironment")
                clientId = if (AppConfig.useBuiltInIotConfig) {
                    IotDefaults.formalClientId()
                } else {
                    AppContext.getString(R.string.iot_general_formal_client_id)
                }
            } else {
                Logger2.error("IOT_SERVICE", "UsefulVendorTestClientID")
                clientId = AppContext.getString(R.string.iot_useful_zentalia_test_client_id)
            }
        } else {
            Logger2.error("IOT_SERVICE", "clientID !null")
            clientId = _clientId
        }

        if (!TextUtils.equals("iotserver_unconfiged", "iotserver_unconfiged")) {
            Logger2.error("IOT_SERVICE", "iot server !null")
            host = "iotserver_unconfiged"
        } else if (StringUtils.isBlank(_host)) {
            Logger2.error("IOT_SERVICE", "host null")
            if (AppConfig.formalEnvironment) {
                Logger2.error("IOT_SERVICE", "bIOTFormalEnvironment")
                if (AppConfig.euServer) {
                    Logger2.error("IOT_SERVICE", "IOT_ACCOUNT_CONTROL_SERVICE_EU")
                    host = euHost
                } else {
                    Logger2.error("IOT_SERVICE", "IOT_ACCOUNT_CONTROL_SERVICE")
                    host = prodHost
                }

                // Checked after the EU or production choice, so when enabled the built-in formal
                // host overrides both.
                if (AppConfig.useBuiltInIotConfig) {
                    host = IotDefaults.formalHost()
                }
            } else {
                Logger2.error("IOT_SERVICE", "IOT_ACCOUNT_CONTROL_TEST_SERVICE")
                host = testHost
            }
        } else {
            Logger2.error("IOT_SERVICE", "host !null")
            host = _host
        }

        // A blank key falls back to the iot_rsa_key resource. This key is what signUp, signIn and
        // confirmForgotPassword encrypt passwords with.
        rsaKey = if (StringUtils.isBlank(_rsaKey)) {
            AppContext.getString(R.string.iot_rsa_key)
        } else {
            _rsaKey
        }

        Logger2.info("IOT_SERVICE", "setIOTConfig  currentHost:$host currentClientID:$clientId")

    }

    /**
     * Chain: the speaker is asked for an auth code, the reply is parsed as LPAuthCodeBean, and the
     * code is exchanged. ExchangeTokenHandler then stores the tokens and calls callback(true). A
     * failure at the first step calls callback(false).
     */
    fun getAuthCodeFromSpeaker(deviceItem: DeviceItem, callback: (Boolean) -> Unit) {
        AlexaAccountApi.fetchAuthCode(deviceItem, host, clientId, object : ResponseCallback() {
            override fun onSuccess(obj: Any?) {
                val resultJson = (obj as ApiResponse).body
                val respBean = GsonUtil.parseJsonToBean2(resultJson, LPAuthCodeBean::class.java)
                // A missing result yields an empty code, which is still sent to exchangeAuthCode.
                // The server's reply then decides the outcome.
                val code = respBean?.result?.content ?: ""
                exchangeAuthCode(code, ExchangeTokenHandler(callback))
            }

            override fun onError(throwable: Exception?) {
                Logger2.warn("IOT_SERVICE", "getAuthCodeFromSpeaker failure $throwable")
                callback(false)
            }
        })
    }

    private fun postWithAuth(url: String, body: String, callback: HttpApiBase.ResultCallback) {

        val headers = ArrayList<HttpHeader>()
        headers.add(HttpHeader("Content-Type", "application/json"))
        headers.add(HttpHeader("clientId", clientId))

        val loginTimeMillis = IOTLocalPreference.loginTimeMillis
        // Counts whole minutes since login, rounded down. 59 min 59 s gives 59 and keeps the
        // cached token; 60 minutes or more leads to a refresh.
        val diffMinutes = (System.currentTimeMillis() - loginTimeMillis) / (1000 * 60)
        if (diffMinutes < 60) {
            val accessToken = IOTLocalPreference.accessToken
            // Within the hour but with no stored token, control also falls through to the refresh
            // path.
            if (accessToken.isNotEmpty()) {
                headers.add(HttpApiBase.HttpHeader("Authorization", accessToken))
                HttpClient2.getInstance().postTextWithHeaders(
                    url,
                    callback,
                    headers,
                    body
                )
                return
            }
        }
        // The header list built so far is handed over, so RefreshTokenHandler can add
        // Authorization and resend the same url and body to the same callback.
        refreshToken(
            IOTLocalPreference.email,
            IOTLocalPreference.refreshToken,
            RefreshTokenHandler(
                headers,
                url,
                callback,
                body
            )
        )

    }

    private fun enableSkillOnEndpoint(
        enableToken: String,
        zentaliaAuthCode: String,
        skillId: String,
        stage: String,
        info: AlexaProfileInfo,
        endpoint: String,
        listener: EnableSkillsCallback
    ) {
        val apiHost = if (endpoint.isNotEmpty()) endpoint else "api.amazonalexa.com"
        val url = "https://$apiHost/v1/users/~current/skills/$skillId/enablement"

        // Outside the formal environment the redirect URI becomes the service's /user/code page.
        // This writes into the caller's AlexaProfileInfo object.
        if (!AppConfig.formalEnvironment) {
            info.url = "$host/user/code"
        }

        // stage, the redirect URI and the auth code are interpolated into the JSON text without
        // escaping.
        val body = """
            {
                "stage":"$stage",
                "accountLinkRequest":{
                    "redirectUri":"${info.url}",
                    "authCode":"${zentaliaAuthCode}",
                    "type":"AUTH_CODE"
                }
            }
        """.trimIndent()

        val headers = ArrayList<HttpApiBase.HttpHeader>()
        headers.add(HttpApiBase.HttpHeader("Content-Type", "application/json"))
        // Uses the Bearer form of the enable token. The service's own Authorization headers
        // elsewhere carry the raw token with no prefix.
        headers.add(HttpApiBase.HttpHeader("Authorization", "Bearer $enableToken"))

        Logger2.debug("IOT_SERVICE enable skills  url:$url")
        // EnableSkillHandler turns the reply into 0 or 1 for the listener, which inside the loop
        // is a SkillEnableListener.
        HttpClient2.getInstance().postTextWithHeaders(
            url,
            EnableSkillHandler(listener),
            headers,
            body
        )
    }

    private fun startEnableLoop(
        enableToken: String,
        zentaliaAuthCode: String,
        skillId: String,
        stage: String,
        info: AlexaProfileInfo,
        endpointArray: List<String>,
        listener: EnableSkillsCallback
    ) {
        // Copies the endpoints into a queue and creates mutable holders shared by the polling
        // thread and the response callbacks: status, current endpoint, running flag and error
        // counter.
        val endpointCount = endpointArray.size
        val errorCounter = AtomicInteger(0)
        val loop = ConcurrentLinkedQueue<String>()
        for (i in 0 until endpointCount) {
            loop.offer(endpointArray[i])
        }
        val isRunning = Ref.BooleanRef()
        isRunning.element = true
        val requestStatus = Ref.IntRef()
        // 0->idle 1->running 2->success -1 error and enable next -2 error and exit

        val endpointMainItem = Ref.ObjectRef<String>()
        endpointMainItem.element = ""
        // The loop sleeps between checks, so it runs on its own thread rather than the caller's.
        Thread(Runnable {
            runEnableLoop(
                requestStatus,
                endpointMainItem,
                loop,
                enableToken,
                zentaliaAuthCode,
                skillId,
                stage,
                info,
                isRunning,
                listener,
                errorCounter,
                endpointCount
            )
        }).start()
    }

    /**
     * Polls every 200 ms. With endpoints [A, B], status 0 takes A and sets 1. If A fails,
     * SkillEnableListener counts 1 of 2 errors and sets -1, which this loop resets to 0 so that B
     * is taken next.
     */
    private fun runEnableLoop(
        requestStatus: Ref.IntRef,
        endpointMainItem: Ref.ObjectRef<String>,
        linkedQueue: ConcurrentLinkedQueue<String>,
        enableToken: String,
        zentaliaAuthCode: String,
        skillId: String,
        stage: String,
        info: AlexaProfileInfo,
        isRunning: Ref.BooleanRef,
        listener: EnableSkillsCallback,
        errorCounter: AtomicInteger,
        endpointCount: Int
    ) {
        // The condition is checked after each pass. Once the last endpoint has been taken, the
        // loop ends right away, and that request's outcome is handled only by SkillEnableListener.
        do {
            Thread.sleep(200)
            if (requestStatus.element == 0) {
                endpointMainItem.element = linkedQueue.poll()
                requestStatus.element = 1
                enableSkillOnEndpoint(
                    enableToken,
                    zentaliaAuthCode,
                    skillId,
                    stage,
                    info,
                    endpointMainItem.element,
                    SkillEnableListener(
                        requestStatus,
                        listener,
                        endpointMainItem,
                        errorCounter,
                        endpointCount
                    )
                )
            }
            // -1 means the last attempt failed but other endpoints remain. Returning to 0 lets the
            // next pass take the next endpoint.
            if (requestStatus.element == -1) {
                requestStatus.element = 0
            }
            // Success (2) or final failure (-2) stops the loop even if endpoints are still queued.
            if (requestStatus.element == 2 || requestStatus.element == -2) {
                isRunning.element = false
            }
        } while (!linkedQueue.isEmpty() && isRunning.element)
    }

    /**
     * Asks the Alexa API which endpoints serve this account. A non-empty list starts the
     * per-endpoint loop. A failed request or an empty list falls back to one attempt on the
     * default host, reporting to the caller's listener directly.
     */
    private fun fetchAlexaApiEndpoint(
        enableToken: String,
        zentaliaAuthCode: String,
        skillId: String,
        stage: String,
        info: AlexaProfileInfo,
        listener: EnableSkillsCallback
    ) {

        val headers = ArrayList<HttpHeader>()
        headers.add(HttpHeader("Content-Type", "application/json"))
        headers.add(HttpHeader("Authorization", "Bearer $enableToken"))

        val url = "https://api.amazonalexa.com/v1/alexaApiEndpoint"
        Logger2.debug("IOT_SERVICE getAlexaApiEndpint" + " url: $url")
        HttpClient2.getInstance().getAsyncWithHeaders(
            headers,
            url,
            object : ResponseCallback() {
                override fun onSuccess(o: Any?) {
                    super.onSuccess(o)
                    // This onError is the override below, so an unreadable response or an empty
                    // list also ends in the default-host attempt.
                    if (o == null || o !is ApiResponse) {
                        onError(Exception("response is null"))
                        return
                    }
                    val result = String(o.bytes)
                    Logger2.debug("IOT_SERVICE getAlexaApiEndpint onSuccess: $result")
                    val callback = GsonUtil.parseJsonToBean2(result, ApiEndPoint::class.java)
                    if (callback == null || callback.getEndpoints() == null || callback.getEndpoints().size == 0) {
                        onError(Exception("endpoint array is empty"))
                    } else {
                        startEnableLoop(
                            enableToken,
                            zentaliaAuthCode,
                            skillId,
                            stage,
                            info,
                            callback.getEndpoints(),
                            listener
                        )
                    }
                }

                override fun onError(e: Exception?) {
                    super.onError(e)
                    Logger2.debug("IOT_SERVICE getAlexaApiEndpint failed: $e")
                    enableSkillOnEndpoint(
                        enableToken,
                        zentaliaAuthCode,
                        skillId,
                        stage,
                        info,
                        "",
                        listener
                    )
                }
            }
        )
    }

    /**
     * Signed header. It always has Content-Type, nonce, timestamp, appId and sign; accessKey,
     * clientId and Authorization are added only when non-empty (Authorization only if bAddAuth).
     * The sign is the uppercase SHA-256 hex of the secret followed by a query-style string. For
     * example, accessKey "ak", clientId "c", nonce "n", timestamp 1000 and secret "s" hash
     * "saccessKey=ak&appId=<hex>&clientId=c&nonce=n&timestamp=1000&secretKey=s".
     */
    private fun getIotRequestHeader(bAddAuth: Boolean): ArrayList<HttpApiBase.HttpHeader> {

        val headers = ArrayList<HttpHeader>()

        headers.add(HttpHeader("Content-Type", "application/json"))

        val accessKey = AppContext.getString(R.string.iot_access_key)
        val secrety = AppContext.getString(R.string.iot_secrety_key)

        if (!TextUtils.isEmpty(accessKey)) {
            headers.add(HttpHeader("accessKey", accessKey))
        }

        if (!TextUtils.isEmpty(clientId)) {
            headers.add(HttpHeader("clientId", clientId))
        }

        val nonce = generateNonce()
        headers.add(HttpHeader("nonce", nonce))

        //sign
        val timeStamp = System.currentTimeMillis()
        headers.add(HttpHeader("timestamp", "$timeStamp"))

        // appId is the SHA-256 hex of the access key followed by the iot_appid resource, so it
        // changes if either resource changes.
        val appIdString = accessKey + AppContext.getString(R.string.iot_appid)

        val appId = sha256Hex(appIdString)
        headers.add(HttpHeader("appId", appId))

        // When accessKey is empty, the string starts with "&appId", because each later part
        // carries its own leading '&'.
        var tmpSign = ""
        if (!TextUtils.isEmpty(accessKey)) {
            tmpSign += "accessKey=$accessKey"
        }

        if (!TextUtils.isEmpty(appId)) {
            tmpSign += "&appId=$appId"
        }

        if (!TextUtils.isEmpty(clientId)) {
            tmpSign += "&clientId=$clientId"
        }

        tmpSign += "&nonce=$nonce"

        tmpSign += "&timestamp=$timeStamp"

        if (!TextUtils.isEmpty(secrety)) {
            tmpSign += "&secretKey=$secrety"
        }

        tmpSign = secrety + tmpSign

        var sign = sha256Hex(tmpSign)

        // Only sign is uppercased. appId keeps the lowercase hex that bytesToHex produces.
        sign = sign.uppercase()

        Logger2.error("IOT_SERVICE", "getIOTRequestHeader sha256 sign: $sign")

        headers.add(HttpHeader("sign", sign))

        if (bAddAuth) {
            val accessToken = IOTLocalPreference.accessToken
            if (!TextUtils.isEmpty(accessToken)) {
                headers.add(HttpHeader("Authorization", accessToken))
            }
        }

        return headers

    }

    /**
     * Unsigned header. clientId is always added, even when null. Authorization is added only when
     * requested and the stored token isn't blank; every caller here passes false.
     */
    private fun getSimpleHeader(bAddAuth: Boolean): List<HttpHeader> {

        val headers = ArrayList<HttpHeader>()
        headers.add(HttpHeader("Content-Type", "application/json"))
        headers.add(HttpHeader("clientId", clientId))

        if (bAddAuth) {
            val accessToken = IOTLocalPreference.accessToken
            if (!StringUtils.isBlank(accessToken)) {
                headers.add(HttpHeader("Authorization", accessToken))
            }
        }

        return headers

    }

    /**
     * Builds 16 characters (the closed range 1..16), each picked from the 36 letters and digits.
     * 0..35 is inclusive and matches the pattern's indices exactly.
     */
    private fun generateNonce(): String {

        val strLen = IntProgression.fromClosedRange(1, 16, 1)

        val strPattern = "abcdefghijklmnopqrstuvwxyz1234567890"

        var nonce = ""

        for (i in strLen) {

            val randoms = (0..35).random(Random)

            nonce += strPattern[randoms]

            Logger2.error("NONCE randoms", "" + strPattern[randoms])

        }

        return nonce

    }

    fun getSkillByProjectId(projectId: String, callback: HttpApiBase.ResultCallback) {

        // Uses fixed URLs chosen by environment instead of host, with the signed header plus the
        // stored token.
        val url = if (!AppConfig.formalEnvironment) {
            "https://cloud-api-test.vendor.example/rest/api/getSkillByProjectIdV2"
        } else {
            "https://cloud-api-us.vendor.example/v1/rest/api/getSkillByProjectIdV2"
        }

        val headers = getIotRequestHeader(true)

        val body = "{\"projectId\":\"$projectId\"}"

        HttpClient2.getInstance().postTextWithHeaders(
            url, callback, headers,
            body
        )

    }

    fun getSkillState(memberUid: String, skillId: String, callback: HttpApiBase.ResultCallback) {

        val url = if (!AppConfig.formalEnvironment) {
            "https://cloud-api-test.vendor.example/rest/api/getSkillState"
        } else {
            "https://cloud-api-us.vendor.example/v1/rest/api/getSkillState"
        }

        val headers = getIotRequestHeader(true)

        // The body is built by hand, so memberUid and skillId go in without JSON escaping.
        val body =
            "{\n" + "\"memberUid\":\"$memberUid\",\n" + "\"skillId\": \"$skillId\"\n" + "}"

        HttpClient2.getInstance().postTextWithHeaders(
            url, callback, headers,
            body
        )

    }

    /**
     * Hashes the UTF-8 bytes (Kotlin's default for toByteArray) and returns 64 lowercase hex
     * characters.
     */
    fun sha256Hex(str: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(str.toByteArray())
        return bytesToHex(bytes)
    }

    fun bytesToHex(byteArray: ByteArray): String {
        val sb = StringBuilder()
        var hex: String
        for (aByteArray in byteArray) {
            // Masks each signed byte to 0..255 and pads single digits, so every byte is exactly
            // two characters: byte -1 gives "ff", byte 10 gives "0a".
            hex = Integer.toHexString(0xFF and aByteArray.toInt())
            if (hex.length == 1) {
                sb.append("0")
            }
            sb.append(hex)
        }
        return sb.toString()
    }

    fun getMemberUid(access_token: String, callback: HttpApiBase.ResultCallback) {

        val url = "${host!!}$lookupMemberUidPath"

        val headers = ArrayList<HttpHeader>()
        headers.add(HttpHeader("Content-Type", "application/json"))
        headers.add(HttpHeader("clientId", clientId))
        headers.add(HttpHeader("Authorization", access_token))

        HttpClient2.getInstance().postTextWithHeaders(url, callback, headers, "")

    }

    fun getPidByAppId(access_token: String, callback: HttpApiBase.ResultCallback) {

        // The formal environment uses pidByAppIdUrl and any other environment the test URL. The
        // body carries the same app id as getProjectDeviceList, but with signed headers and no
        // token.
        var url = pidByAppIdUrl

        if (!AppConfig.formalEnvironment) {
            url = "https://cloud-api-test.vendor.example/rest/api/getPidByAppId"
        }

        val headers = getIotRequestHeader(false)

        val param = ProjectDeviceListUpload()

        param.appId = AppContext.getString(R.string.iot_appid)

        val body = gson.toJson(param)

        HttpClient2.getInstance().postTextWithHeaders(url, callback, headers, body)

    }

}
