/*
 * Pairs one device by fetching a pairing code, building a connect URL from it, and either loading
 * that URL in an embedded WebView or handing it to an external authorization flow. setParams must
 * be called before the fragment loads, because loadData sends deviceItem to the manager. Both
 * paths report through connectCallback, which keeps re-checking pair status until it passes or
 * fails. On success it asks the parent list to redraw and pops this page. shouldFinishOnResume
 * pops the page when the user comes back from the external flow.
 */
package com.galsaza.view.pagesmsccontent.soundtrack.page

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.ProgressWebChromeClient
import com.zentalia.lpmdpkit.utils.AuthLauncher
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.soundtrack.bean.SoundtrackDeviceItem
import app.callback7.BooleanCallback
import app.callback7.StringCallback
import app.soundtrack2.SoundtrackManager
import app.soundtrack2.SoundtrackWebViewSetup
import p9.ThreadUtils2
import v4.AppContext

class FragSoundtrackWeb : BaseFragment() {
    private var parentIndex: FragSoundtrackIndex? = null
    private var deviceItem: SoundtrackDeviceItem? = null
    private var deviceToken: String? = null
    private var connectUrl: String? = null
    /**
     * Set only before the external authorization flow starts, and cleared by a failed status check
     * so a later resume does not close the page mid-poll.
     */
    private var shouldFinishOnResume: Boolean = false
    private var container: LinearLayout? = null
    private var backButton: ImageView? = null
    private var refreshButton: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var webView: WebView? = null

    override fun getLayoutId(): Int {
        return R.layout.frag_soundtrack_web
    }

    override fun initViews() {
        container = rootView.findViewById(R.id.soundtrack_web_continer)
        backButton = rootView.findViewById(R.id.soundtrack_web_header_back)
        refreshButton = rootView.findViewById(R.id.soundtrack_web_header_refresh)
        progressBar = rootView.findViewById(R.id.soundtrack_web_pb)
        webView = rootView.findViewById(R.id.soundtrack_webView)
    }

    override fun initListeners() {
        backButton?.setOnClickListener { v: View? -> this.onBackClick(v) }
        refreshButton?.setOnClickListener(View.OnClickListener { v: View? -> this.onRefreshClick(v) })
    }

    override fun loadData() {
        // The loading view covers the pairing code request; any error pops the page, since no URL
        // can be built without a code.
        showLoadingView()
        SoundtrackManager.fetchPairingCode(deviceItem, object : StringCallback {
            override fun onSuccess(string: String?) {
                dismissLoadingView()
                deviceToken = string
                openConnectPage()
            }

            override fun onError(e: Exception?) {
                e?.printStackTrace()
                dismissLoadingView()
                FragmentNavigator.popFragmentBackStack(this@FragSoundtrackWeb)
            }
        })
    }

    /**
     * Also passed to checkDevicePairStatus as this, so one object drives the whole polling loop.
     */
    private val connectCallback: BooleanCallback = object : BooleanCallback {
        override fun onResult(pass: Boolean) {
            if (pass) {
                dismissLoadingView()
                parentIndex?.refreshAdapter()
                FragmentNavigator.popFragmentBackStack(this@FragSoundtrackWeb)
            } else {
                // A failed check starts another check with the same callback, so polling runs
                // until a pass or an error.
                shouldFinishOnResume = false
                showLoadingView()
                // Repeats until the status passes or an error arrives; no count or delay is
                // applied here.
                SoundtrackManager.checkDevicePairStatus(deviceItem, this)
            }
        }

        // Errors are logged and the loading view is dismissed; no further status check is started.
        override fun onError(e: Exception?) {
            e?.printStackTrace()
            dismissLoadingView()
        }
    }

    private fun onBackClick(v: View?) {
        FragmentNavigator.popFragmentBackStack(this)
    }

    private fun onRefreshClick(v: View?) {
        // Rebuilds and reloads the URL using the same deviceToken; no new pairing code is fetched.
        openConnectPage()
    }

    private fun openConnectPage() {
        // Called from the network callback too, so the WebView and activity work is moved to the
        // main thread.
        ThreadUtils2.runOnMainThread(Runnable { this.buildAndLoadUrl() })
    }

    private fun buildAndLoadUrl() {
        // The token is joined straight into the path; a null token gives the literal text null
        // there.
        connectUrl = "https://business.soundtrackyourbrand.com/zentalia/connect/" + deviceToken + "?appId=YOUR_APP_ID"
        if (AuthLauncher.isLoginRequired(AppContext.context)) {
            // Set before leaving for the external flow, so onResume pops this page once the user
            // returns.
            shouldFinishOnResume = true
            SoundtrackManager.startAuthorization(
                requireActivity(), connectUrl, connectCallback
            )
        } else {
            SoundtrackWebViewSetup.configure(activity, webView, connectCallback)
            webView?.setWebChromeClient(ProgressWebChromeClient(progressBar))
            // connectUrl was set just above on the same thread, so it is non-null here.
            webView?.loadUrl(connectUrl!!);
        }
    }

    override fun onDestroy() {
        // The WebView is detached from its parent before destroy so it is no longer in the view
        // tree.
        container?.removeView(webView)
        webView?.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (shouldFinishOnResume) {
            FragmentNavigator.popFragmentBackStack(this@FragSoundtrackWeb);
        }
    }

    /**
     * k receives refreshAdapter after a successful pairing, and m is the device sent to every
     * manager call.
     */
    fun setParams(k: FragSoundtrackIndex?, m: SoundtrackDeviceItem?) {
        parentIndex = k
        deviceItem = m
    }
}
