/*
 * Prepares a WebView for the Soundtrack pages. configure turns on JavaScript, DOM storage, wide
 * viewport and pinch zoom without on-screen zoom controls, then installs a client that logs page
 * events. The client stops navigation to the SoundtrackManager deep link followed by '?category='
 * and reports false to the listener, while other URLs load as usual.
 */
package app.soundtrack2;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.callback7.BooleanCallback;
import com.zentalia.lpmdpkit.utils.LogUtils;

public abstract class SoundtrackWebViewSetup {

    public static void configure(Context context, WebView webView, BooleanCallback listener) {
        // A null WebView is reported through onError and nothing is configured. Without a
        // listener, the call just returns.
        if (webView == null) {
            if (listener != null) {
                listener.onError(new Exception("WebView is null"));
            }
            return;
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);

        webView.requestFocus();
        webView.setWebViewClient(new SoundtrackWebViewClient(context, listener));
    }

    private static final class SoundtrackWebViewClient extends WebViewClient {

        private BooleanCallback listener;
        private Context context;

        SoundtrackWebViewClient(Context ctx, BooleanCallback listener) {
            this.listener = listener;
            this.context = ctx;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            LogUtils.log("Soundtrack", "onPageFinished === " + url);
            super.onPageFinished(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            LogUtils.log("Soundtrack", "onPageStarted === " + url);
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            LogUtils.log("Soundtrack", "onReceivedError === " + errorCode + description + "   failingUrl === " + failingUrl);
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtils.log("Soundtrack", "shouldOverrideUrlLoading === " + url);
            // The match is a substring test on the deep link plus '?category=', so extra text
            // around it still matches. Returning true keeps the WebView from loading that URL
            // itself.
            if (url.contains(SoundtrackManager.INSTANCE.getDeepLinkUri() + "?category=")) {
                if (listener != null) {
                    listener.onResult(false);
                }
                return true;
            }
            // Other URLs fall through to WebViewClient's default handling, which lets the WebView
            // load them.
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }
}
