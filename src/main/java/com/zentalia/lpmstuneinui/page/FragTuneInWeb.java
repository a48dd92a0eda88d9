/*
 * Shows a web page inside the fragment with JavaScript on, loading the upsell address unless
 * setUrl gave another one before loadData ran. The back button steps back through the page's own
 * history and leaves the fragment only when that history is empty.
 */
package com.zentalia.lpmstuneinui.page;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.zentalia.baseui.FragmentNavigator;

import app.tunein2.TuneInUrls;

/**
 * A TuneIn web page inside the app; by default the premium subscription page ("Subscribe").
 */
public class FragTuneInWeb extends FragTuneInBase {

    /**
     * Only loadData reads this, so a setUrl call after the page has loaded changes nothing until
     * the page loads again.
     */
    private String url = TuneInUrls.upsellUrl;

    private WebView webView;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_tune_in_web;
    }

    @Override
    protected void initViews() {
        webView = contentView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this page rather than in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        ((TextView) contentView.findViewById(R.id.title_text)).setText("TuneIn");
    }

    @Override
    protected void initListeners() {
        // Relies on initViews having set webView before any tap on the button.
        contentView.findViewById(R.id.back_button).setOnClickListener((View v) -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                FragmentNavigator.popFragmentBackStack(FragTuneInWeb.this);
            }
        });
    }

    @Override
    protected void loadData() {
        webView.loadUrl(url);
    }
}
