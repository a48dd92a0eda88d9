package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.utils.ProjectConfigReader;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.resources3.ResourceUtils;

/**
 * The voice assistant's skills store as a web page, from the project config's
 * "evnonex_skills_store_url". Back goes back in the page first, then pops the page.
 */
public class FragEvnonexSkillWebView extends FragEvnonexBase {
    private WebView webView;
    /** Whether the speaker's voice account is signed in, as queried by the opener. */
    private boolean loggedIn;

    public void setLoginStatus(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_faq, null);
            initPageView(cview);
            ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getLocalizedString("evnonex_skills_store"));
            View back = cview.findViewById(R.id.vback);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(v -> onBackKeyDown());
            webView = cview.findViewById(R.id.webview);
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.loadUrl(new ProjectConfigReader().getString("evnonex_skills_store_url"));
        }
        return cview;
    }

    @Override
    public void onBackKeyDown() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity() != null) {
            FragmentNavigator.popTopFragment(getActivity());
        }
    }
}
