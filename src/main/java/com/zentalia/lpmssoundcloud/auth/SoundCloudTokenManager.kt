/*
 * Keeps SoundCloud credentials as JSON in preferences, one entry per customer id. The current id
 * is read from LPMSSoundCloudManager on every call, so all getters follow whichever entry that id
 * selects. getAccessToken hands out a stored token while it is unexpired. Otherwise it asks the
 * protocol to fetch user info and answers through TokenCallback. Saving or clearing an entry
 * notifies the protocol that the SoundCloud source changed for that id.
 */
package com.zentalia.lpmssoundcloud.auth

import android.text.TextUtils
import app.callback.StringCallback
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.LogUtils
import com.zentalia.lpmdpkit.utils.SortPrefs
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager
import com.zentalia.lpmssoundcloud.R
import com.zentalia.lpmssoundcloud.bean.SoundCloudUserInfo
import lp.callback.StringCallback as LoginCallback
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Stores one user entry per customer id in preferences under "sound_cloud_user_info" plus the id.
 * The current id is LPMSSoundCloudManager.getProtocolUrl().
 */
object SoundCloudTokenManager {
    private val userInfoThread: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    /**
     * Synchronized on the object, so only one caller at a time checks the stored token.
     */
    @Synchronized
    fun getAccessToken(callback: StringCallback?) {
        val userInfo = getCurrentUserInfo()
        // A missing entry or an empty token reports an error without trying a refresh.
        if (userInfo == null || TextUtils.isEmpty(userInfo.accessToken)) {
            LogUtils.error("LPMSSoundCloud", "getSoundCloudAccessToken error null account")
            callback?.onError(Exception("error null account"))
            return
        }
        val expires = userInfo.expires
        // Expiry is kept in epoch seconds, so the current time in milliseconds is divided by 1000
        // before comparing.
        val now = System.currentTimeMillis() / 1000
        // Only a token that has not yet expired is handed out directly
        if (expires > now) {
            // Example with now = 1000: expires 1001 is returned. Expires 1000 or earlier waits for
            // the refresh below.
            callback?.onSuccess(userInfo.accessToken)
            return
        }

        // The refreshed token comes back through TokenCallback rather than this method.
        LPMSSoundCloudManager.getProtocol()?.fetchUserInfo("SoundCloud", TokenCallback(callback))
    }

    fun getClientId(): String? {
        val userInfo = getCurrentUserInfo()
        // The stored clientId wins; otherwise the app's string resource is used, or null when no
        // context is available.
        return userInfo?.clientId ?: LPMSSoundCloudManager.getAppContext()?.resources?.getString(R.string.sound_cloud_client_id)
    }

    fun getCodeVerifier(): String {
        // Returns an empty string when there is no entry or no stored verifier.
        return getCurrentUserInfo()?.codeVerifier ?: ""
    }

    fun getRedirectUrl(): String? {
        val userInfo = getCurrentUserInfo()
        return userInfo?.redirectUrl ?: LPMSSoundCloudManager.getAppContext()?.resources?.getString(R.string.sound_cloud_redirect_url)
    }

    fun getUserInfo(customerId: String?): SoundCloudUserInfo? {
        if (customerId.isNullOrEmpty()) {
            return null
        }
        val preferences = LPMSSoundCloudManager.getPreferences()
        // The key is the prefix joined directly to the id, so id "abc" reads
        // "sound_cloud_user_infoabc".
        val json = SortPrefs.getString(preferences, "sound_cloud_user_info${customerId}")
        return JsonUtils.fromJson(json, SoundCloudUserInfo::class.java)
    }

    fun clearUserInfo(customerId: String?) {
        if (customerId.isNullOrEmpty()) {
            return
        }
        val preferences = LPMSSoundCloudManager.getPreferences()
        // Only this id's entry is removed, then the protocol is told about the change for the same
        // id.
        SortPrefs.remove(preferences, "sound_cloud_user_info$customerId")
        val protocol = LPMSSoundCloudManager.getProtocol()
        protocol?.notifySourceChanged(customerId, "SoundCloud")
    }

    fun getCurrentUserInfo(): SoundCloudUserInfo? {
        val customerId = LPMSSoundCloudManager.getProtocolUrl()
        return getUserInfo(customerId)
    }

    fun saveUserInfo(userInfo: SoundCloudUserInfo?) {
        // The JSON is built and logged before the uuid check, so an entry without uuid is logged
        // but never stored.
        val json = JsonUtils.toJson(userInfo)
        LogUtils.info("LPMSSoundCloud", "saveUserInfoFromDevice = $json")
        if (userInfo?.uuid.isNullOrEmpty()) {
            return
        }
        val preferences = LPMSSoundCloudManager.getPreferences()
        // Entries are written under uuid but read under the customer id, so getCurrentUserInfo
        // finds this entry only when the two match.
        SortPrefs.putString(preferences, "sound_cloud_user_info${userInfo?.uuid}", json)
        val protocol = LPMSSoundCloudManager.getProtocol()
        protocol?.notifySourceChanged(userInfo?.uuid, "SoundCloud")
    }

    /**
     * Adapts the login callback to the caller's StringCallback; progress URLs are ignored.
     */
    private class TokenCallback(private val callback: StringCallback?) : LoginCallback {
        override fun onFailure(e: Exception?) {
            callback?.onError(e)
        }

        override fun onProgress(loginUrl: String?) {
        }

        // The device's user info (with the fresh token) is stored before success is reported.
        override fun onSuccess(accessToken: String?) {
            // A token stored for the current id takes priority, and the token passed in is used
            // only when none is found.
            callback?.onSuccess(getCurrentUserInfo()?.accessToken ?: accessToken)
        }
    }
}
