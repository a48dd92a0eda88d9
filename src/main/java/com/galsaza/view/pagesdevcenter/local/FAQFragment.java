/*
 * Shows a web page in a WebView under a header that the host configures through setters before the
 * view is made. The setters only store values; the header, back button, help button and page load
 * are applied once, on the first onCreateView, so calling them later leaves the existing view
 * unchanged. The same view is then reused and detached from its old parent.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.resources3.ResourceUtils;

/**
 * The FAQ (or any help page) at url in a WebView under a titled header. With needMoreHelp a button
 * below the page opens the feedback page. Back goes back in the page's history first; then it
 * closes ContainerActivity, which hosts only this page, or pops the fragment elsewhere.
 */
public class FAQFragment extends Fragment {

    private View rootView;
    protected WebView webView;
    private String title = "";
    private String url = "";
    private boolean showHeader = true;
    private boolean showBack = true;
    private boolean needMoreHelp = false;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Same as setUrl; like every setter, it only takes effect before the first onCreateView.
     */
    public void setPageUrl(String url) {
        setUrl(url);
    }

    /** Whether the header and its back button show. */
    public void setDisplayFlags(boolean showHeader, boolean showBack) {
        this.showHeader = showHeader;
        this.showBack = showBack;
    }

    public void setNeedMoreHelp(boolean needMoreHelp) {
        this.needMoreHelp = needMoreHelp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_faq, null);
            rootView.findViewById(R.id.vheader).setVisibility(showHeader ? View.VISIBLE : View.GONE);
            ((TextView) rootView.findViewById(R.id.vtitle)).setText(title);
            Button back = rootView.findViewById(R.id.vback);
            // INVISIBLE rather than GONE keeps the button's space in the header when back is
            // hidden.
            back.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
            back.setOnClickListener(v -> onBackKeyDown());
            Button moreHelp = rootView.findViewById(R.id.vmore_help);
            moreHelp.setVisibility(needMoreHelp ? View.VISIBLE : View.GONE);
            moreHelp.setText(ResourceUtils.getString("setting_Send_us_feedback"));
            moreHelp.setOnClickListener(v -> {
                // The activity is checked because the click can arrive while the fragment has
                // none.
                if (getActivity() != null) startActivity(new Intent(getActivity(), FeedbackActivity.class));
            });
            webView = rootView.findViewById(R.id.webview);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // A null or empty url leaves the WebView blank.
            if (url != null && !url.isEmpty()) webView.loadUrl(url);
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * After following two links, the first two backs go back within the WebView and the third
     * leaves: it finishes ContainerActivity or pops the top fragment. Without an activity, nothing
     * happens.
     */
    public void onBackKeyDown() {
        if (getActivity() == null) return;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            FragmentNavigator.popTopFragment(getActivity());
        }
    }
}
