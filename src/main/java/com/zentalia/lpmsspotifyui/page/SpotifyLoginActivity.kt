/*
 * Handles Spotify login. onCreate opens the authorization page under request 272, asking for an
 * authorization code, and shows a loading view. onActivityResult exchanges a returned code through
 * SpotifyAuth, and the page finishes after a denial, an error or a success. launchLogin stores a
 * LoginCallback in the companion and starts the page; onDestroy calls its onComplete, so the
 * caller learns that the flow ended but not its outcome.
 */
package com.zentalia.lpmsspotifyui.page

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.callback.StringCancelCallback
import com.zentalia.view.loadingview.LoadingView
import com.spotify.sdk.android.auth.AuthorizationClient
import com.spotify.sdk.android.auth.AuthorizationRequest
import com.spotify.sdk.android.auth.AuthorizationResponse
import f8.SpotifyAuth
import api.SpotifyUrls
import res.SpotifyLayouts
import res.SpotifyViewIds
import k8.LoginCallback
import v4.AppContext

/**
 * Spotify 登录页
 */
public class SpotifyLoginActivity : AppCompatActivity() {

    private var loadingView: LoadingView? = null
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val response = AuthorizationClient.getResponse(resultCode, data)
        // Logs the request and result codes for every activity result.
        Log.e("LPMSSpotifyUI", "requestCode = $requestCode, resultCode = $resultCode")

        // Only the login request started in onCreate is handled. An empty code means no grant came
        // back, so the page closes without an exchange.
        if (272 == requestCode) {
            if (TextUtils.isEmpty(response.code)) {
                loadingView?.dismiss()
                finish()
                return
            }

            SpotifyAuth.exchangeCode(response.code, object : StringCancelCallback {
                override fun onError(e: Exception) {
                    // Posted so the loading view is dismissed and the page finished on the main
                    // thread.
                    handler.post {
                        loadingView?.dismiss()
                        this@SpotifyLoginActivity.finish()
                    }
                }

                override fun onSuccess(authCode: String) {
                    loadingView?.dismiss()
                    handler.post {
                        // Login cookies are cleared after a successful exchange, so the next login
                        // does not reuse this session.
                        AuthorizationClient.clearCookies(AppContext.context)
                        this@SpotifyLoginActivity.finish()
                    }
                }

                override fun onCancel() {
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(SpotifyLayouts.activitySpotifyLogin)

        // Opens the Spotify authorization page, requesting an authorization code
        AuthorizationClient.openLoginActivity(this, 272,
            AuthorizationRequest.Builder(SpotifyAuth.getClientId(), AuthorizationResponse.Type.CODE,
                SpotifyAuth.getRedirectUri()).setShowDialog(true).setScopes(SpotifyUrls.getScopes()).build())

        // The loading view covers the page until the authorization result arrives.
        loadingView = LoadingView.newBuilder(findViewById(SpotifyViewIds.loadingContainer)).build()
        loadingView?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including failed or declined logins.
        pendingCallback?.onComplete()
        // A rotation recreates this page, which still finishes the login and notifies the caller.
        if (!isChangingConfigurations) pendingCallback = null
    }

    override fun onResume() {
        super.onResume()
        Log.e("LPMSSpotifyUI", "onResume...")
    }

    override fun onStart() {
        super.onStart()
        Log.e("LPMSSpotifyUI", "onStart...")
    }

    public companion object {
        /**
         * Only one callback is held at a time; a second launchLogin replaces the first.
         */
        private var pendingCallback: LoginCallback? = null

        @JvmStatic
        public fun launchLogin(callback: LoginCallback) {
            pendingCallback = callback
            val intent = Intent(AppContext.context, SpotifyLoginActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppContext.context.startActivity(intent)
        }
    }
}
